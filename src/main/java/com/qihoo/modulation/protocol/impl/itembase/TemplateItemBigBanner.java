/*
 * Builds banner resource info through the parent and then marks it with bannerType -1, a value
 * outside the four declared banner type constants.
 */
package com.qihoo.modulation.protocol.impl.itembase;

import com.qihoo.product.BannerResInfo;
import com.qihoo.product.BaseResInfo;

public class TemplateItemBigBanner extends TemplateItemBanner {
    public static final int BANNER_TYPE_TIMER_TIPS = 1; /** 限时小tips */
    public static final int BANNER_TYPE_TIMER_BANNER = 2; /** 限时banner */
    public static final int BANNER_TYPE_TIPS = 3;
    public static final int BANNER_TYPE_BANNER = 4; /** banner */
    @Override
    protected BaseResInfo createResInfo() {
        BaseResInfo bannerAttrInfo = super.createResInfo();
        // The cast runs only when the parent returns a BannerResInfo; any other result is returned
        // unchanged.
        if(bannerAttrInfo instanceof BannerResInfo) {
            ((BannerResInfo) bannerAttrInfo).bannerType = -1;
        }
        return bannerAttrInfo;
    }
}

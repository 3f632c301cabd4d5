package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2001;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.modulation.view.support.GridLayout;

import beltaza.AppContext;
import beltaza.ContainerFactory;
import beltaza.DeviceInfo2;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;

/**
 * Card of the OEM home with a four-column grid of child containers (1004 items), one per entry in
 * items. The grid is centred and its gaps equal the margins left at its sides.
 */
public class ContainerCardRecommend2001 extends ContainerBase {

    private View mTopDivider;
    private View mBottomDivider;

    private TemplateCardRecommend2001 mTemplateCard2001;

    private GridLayout mGridLayout;

    public ContainerCardRecommend2001(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerCardRecommend2001(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerCardRecommend2001(Context context, TemplateAdapter cardAdapter) {
        super(context, cardAdapter);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_card_2001, this);
    }

    @Override
    protected void initViewInner(TemplateBase tempObj) {
        mTopDivider = findViewById(ResourceIds.IdRes.container_divider_top);
        mBottomDivider = findViewById(ResourceIds.IdRes.container_divider_bottom);
        mGridLayout = (GridLayout) findViewById(ResourceIds.IdRes.gridlayout);
    }

    @Override
    protected void updateViewInner(TemplateBase tempObj) {
        mTemplateCard2001 = (TemplateCardRecommend2001) tempObj;
        updateContainer();
        mTopDivider.setVisibility(mTemplateCard2001.local_runtime_show_top_divider ? VISIBLE : GONE);
        mBottomDivider.setVisibility(mTemplateCard2001.local_runtime_show_bottom_divider ? VISIBLE : GONE);
    }

    /**
     * Matches the grid's children to items by index, as 2002 and 2003 do.
     */
    private void updateContainer() {
        if (mTemplateCard2001 == null || mTemplateCard2001.items == null) {
            return;
        }
        int oldChildCount = mGridLayout.getChildCount();
        int newChildCount = mTemplateCard2001.items.size();
        for (int index = oldChildCount - 1; index >= newChildCount; index--) {
            mGridLayout.removeViewAt(index);
        }
        for (int index = 0; index < newChildCount; index++) {
            TemplateBase tpBase = (TemplateBase) mTemplateCard2001.items.get(index);
            View oldView = mGridLayout.getChildAt(index);
            if (oldView != null && TextUtils.equals(((ContainerBase) oldView).getTemplate().containerid, tpBase.containerid)) {
                ((ContainerBase) oldView).updateView(tpBase);
            } else {
                if (oldView != null) {
                    mGridLayout.removeView(oldView);
                }
                newContainer(mGridLayout, index, tpBase);
            }
        }
        requestGridLayout();
    }

    private void newContainer(ViewGroup viewGroup, int index, TemplateBase tpBase) {
        ContainerBase arrangeContainer = ContainerFactory.createContainer(getContext(), tpBase.containerid, mCardAdapter);
        arrangeContainer.initView(tpBase);
        arrangeContainer.updateView(tpBase);
        viewGroup.addView(arrangeContainer, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void requestGridLayout() {
        if (mTemplateCard2001.items.size() > 0) {
            int column = 4;
            int screenWidth = DeviceInfo2.getScreenWidth(AppContext.getContext());
            int itemWidth = AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.item_1004_match_width);
            int itemHeight = AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.item_1004_match_height);
            int columnMargin = (screenWidth - column * itemWidth) / (column + 1);
            mGridLayout.updateLayoutSize(mTemplateCard2001.items.size(), column, itemWidth, itemHeight, columnMargin, 0);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateCard2001;
    }
}

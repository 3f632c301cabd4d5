package com.qihoo.appstore.rank;

import com.qihoo.product.ApkResInfo;

public class RankData {
    /**
     * rankLabel 角标标志
     * rankHighlighted 排名高亮
     * rankVisible 控制角标显示
     */
    public static class RankApkResInfo extends ApkResInfo {
        public String rankLabel;
        public boolean rankHighlighted = false;
        /**
         * Defaults to false, so the label stays hidden until set.
         */
        public boolean rankVisible;
    }
}

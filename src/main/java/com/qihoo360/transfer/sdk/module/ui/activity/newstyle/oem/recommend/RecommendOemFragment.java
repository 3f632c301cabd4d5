/*
 * Behaves as RecommendFragment but sends false as the cache flag to RecommendLoader.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem.recommend;

public class RecommendOemFragment extends RecommendFragment {

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }
}

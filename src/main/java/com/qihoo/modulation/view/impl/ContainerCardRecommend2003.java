/*
 * Renders a card with a four-column grid of child containers, one for each template item, plus top
 * and bottom dividers. updateViewInner stores the template, syncs the grid children by position,
 * and sets divider visibility. Children are reused when their containerid matches and are
 * otherwise rebuilt through ContainerFactory. Column spacing depends on the card's own measured
 * width, which onMeasure records once. Until that width is known, the grid is laid out with zero
 * spacing.
 */
package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2003;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.modulation.view.support.GridLayout;

import beltaza.AppContext;
import beltaza.ContainerFactory;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;

/**
 * mTemplateCard2003 holds the last template bound through updateViewInner and is returned by
 * getTemplate for a parent's reuse checks.
 */
public class ContainerCardRecommend2003 extends ContainerBase{

    private View mTopDivider;
    private View mBottomDivider;

    private TemplateCardRecommend2003 mTemplateCard2003;

    private GridLayout mGridLayout;

    public ContainerCardRecommend2003(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerCardRecommend2003(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerCardRecommend2003(Context context, TemplateAdapter cardAdapter) {
        super(context, cardAdapter);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_card_2003, this);
    }

    @Override
    protected void initViewInner(TemplateBase tempObj) {
        mTopDivider = findViewById(ResourceIds.IdRes.container_divider_top);
        mBottomDivider = findViewById(ResourceIds.IdRes.container_divider_bottom);
        mGridLayout = (GridLayout) findViewById(ResourceIds.IdRes.gridlayout);
    }

    @Override
    protected void updateViewInner(TemplateBase tempObj) {
        mTemplateCard2003 = (TemplateCardRecommend2003) tempObj;
        updateContainer();
        mTopDivider.setVisibility(mTemplateCard2003.local_runtime_show_top_divider ? VISIBLE : GONE);
        mBottomDivider.setVisibility(mTemplateCard2003.local_runtime_show_bottom_divider ? VISIBLE : GONE);
    }

    // 2003宽度适应屏幕
    private int mMeasureWidth;
    /**
     * Stores the first non-zero measured width, then recomputes grid spacing from it.
     * mMeasureWidth is never reset afterwards, so later width changes do not update the spacing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMeasureWidth == 0) {
            int width = getMeasuredWidth();
            if (width != 0) {
                mMeasureWidth = width;
                requestGridLayout();
            }
        }
    }

    /**
     * Syncs grid children with items by index: it adds the missing tail and refreshes the rest, or
     * removes the surplus from the end and refreshes the rest, or refreshes all. Only the growing
     * branch calls requestGridLayout; the shrinking branch only requests a layout.
     */
    private void updateContainer() {
        if (mTemplateCard2003 == null || mTemplateCard2003.items == null || mTemplateCard2003.items.size() < 0) {
            return;
        }

        //根据返回的数据：Item列表配置。
        int oldChildCount = mGridLayout.getChildCount();
        int newChildCount = mTemplateCard2003.items.size();
        if (newChildCount > oldChildCount) {
            // 复用 old 个。
            for (int index = oldChildCount; index < newChildCount; index++) {
                TemplateBase tpBase = (TemplateBase) mTemplateCard2003.items.get(index);
                newContainer(mGridLayout, index, tpBase);
            }
            for (int index = 0; index < oldChildCount; index++) {
                TemplateBase tpBase = (TemplateBase) mTemplateCard2003.items.get(index);
                refreshContainer(mGridLayout, index, tpBase);
            }

            requestGridLayout();
        } else if (newChildCount < oldChildCount) {
            // 删除 old - new 个。
            for (int index = oldChildCount - 1; index >= newChildCount; index--) {
                delContainer(mGridLayout, index);
            }
            for (int index = 0; index < newChildCount; index++) {
                TemplateBase tpBase = (TemplateBase) mTemplateCard2003.items.get(index);
                refreshContainer(mGridLayout, index, tpBase);
            }

            mGridLayout.requestLayout();
        } else if (newChildCount == oldChildCount) {
            // 复用所有。
            for (int index = 0; index < newChildCount; index++) {
                TemplateBase tpBase = (TemplateBase) mTemplateCard2003.items.get(index);
                refreshContainer(mGridLayout, index, tpBase);
            }
        }

    }

    /**
     * Builds a child for tpBase.containerid, runs initView and then updateView, and inserts it at
     * index as full width and wrap content. A null from the factory adds nothing.
     */
    private void newContainer(ViewGroup viewGroup, int index, TemplateBase tpBase) {
        ContainerBase arrangeContainer = ContainerFactory.createContainer(getContext(), tpBase.containerid, mCardAdapter);
        if (arrangeContainer != null) {
            arrangeContainer.initView(tpBase);
            arrangeContainer.updateView(tpBase);
            viewGroup.addView(arrangeContainer, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Nothing is removed when getChildAt returns null for an index out of range.
     */
    private void delContainer(ViewGroup viewGroup, int index) {
        View oldView = viewGroup.getChildAt(index);
        if (oldView != null) {
            viewGroup.removeView(oldView);
        }
    }

    /**
     * Reuses the child at index when its template has the same containerid, with TextUtils.equals
     * treating two nulls as equal. Otherwise it removes the child and builds a replacement at the
     * same index. Every child is assumed to be a ContainerBase.
     */
    private void refreshContainer(ViewGroup viewGroup, int index, TemplateBase tpBase) {
        View oldView = viewGroup.getChildAt(index);
        if ((oldView == null)
                || !TextUtils.equals(((ContainerBase) oldView).getTemplate().containerid, tpBase.containerid)) {
            // 删除，新建。
            delContainer(viewGroup, index);
            newContainer(viewGroup, index, tpBase);
        } else {
            // 复用，再刷新数据。
            ((ContainerBase) oldView).updateView(tpBase);
        }
    }

    /**
     * Both branches use the same fixed item size and four columns; they differ only in the column
     * gap. The gap is zero before onMeasure has seen a width and is derived from that width
     * afterwards.
     */
    private void requestGridLayout() {
        if (mTemplateCard2003.items != null && mTemplateCard2003.items.size() > 0) {
            int itemWidth = 0;
            int itemHeight = 0;
            int columnMargin = 0;
            int columnPadding = 0;
            int column = 4;

            if (mMeasureWidth == 0) {
                // 尚未测量宽度，列间距为0
                itemWidth = AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.item_1006_match_width);
                itemHeight = AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.item_1006_match_height);
                columnMargin = 0;
                columnPadding = 0;

                mGridLayout.updateLayoutSize(mTemplateCard2003.items.size(), column, itemWidth, itemHeight, columnMargin, columnPadding);
            } else {
                itemWidth = AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.item_1006_match_width);
                itemHeight = AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.item_1006_match_height);

                // The leftover width is spread over the three gaps. For example, a 1000 px card
                // with 200 px items gives (1000 - 800) / 3 = 66 px, because integer division drops
                // the remainder.
                columnMargin = (mMeasureWidth - column * itemWidth)  / Math.max(1, column - 1);
                columnPadding = 0;

                mGridLayout.updateLayoutSize(mTemplateCard2003.items.size(), column, itemWidth, itemHeight, columnMargin, columnPadding);
            }

        }
    }

    /**
     * Returns null until updateViewInner has run once.
     */
    @Override
    public TemplateBase getTemplate() {
        return mTemplateCard2003;
    }
}

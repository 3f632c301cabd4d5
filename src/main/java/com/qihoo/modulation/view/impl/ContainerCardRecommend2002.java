/*
 * Renders a recommendation card made of a clickable title row and a five-column grid of child
 * containers, one for each template item. initViewInner looks up the views once and makes the
 * title row open a recommendation list activity. updateViewInner must run after it: it fills the
 * title, the action text and its color, syncs the grid, then sets divider visibility. Grid syncing
 * works by position: it reuses a child whose template has the same containerid, builds new
 * children through ContainerFactory, and drops surplus ones. Column spacing comes from the screen
 * width minus both side margins and a fixed item width.
 */
package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2002;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.modulation.view.support.GridLayout;

import beltaza.AppContext;
import beltaza.CardTitleBinder;
import beltaza.ColorUtils;
import beltaza.ContainerFactory;
import beltaza.DeviceInfo2;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;

/**
 * mTemplateCard2002 keeps the last template given to updateViewInner and is what getTemplate
 * returns, so a parent's refresh logic can compare its containerid when deciding whether to reuse
 * this view.
 */
public class ContainerCardRecommend2002 extends ContainerBase {

    private View mTitleArea;
    private TextView mTitle;
    private TextView mMore;

    private View mTopDivider;
    private View mBottomDivider;

    private TemplateCardRecommend2002 mTemplateCard2002;

    private GridLayout mGridLayout;

    public ContainerCardRecommend2002(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerCardRecommend2002(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerCardRecommend2002(Context context, TemplateAdapter cardAdapter) {
        super(context, cardAdapter);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_card_2002, this);
    }

    @Override
    protected void initViewInner(TemplateBase tempObj) {
        mTitleArea = findViewById(ResourceIds.IdRes.container_card_title_area);
        mTitle = (TextView) findViewById(ResourceIds.IdRes.container_card_title);
        mMore = (TextView) findViewById(ResourceIds.IdRes.container_card_more);
        mTopDivider = findViewById(ResourceIds.IdRes.container_divider_top);
        mBottomDivider = findViewById(ResourceIds.IdRes.container_divider_bottom);
        mGridLayout = (GridLayout) findViewById(ResourceIds.IdRes.gridlayout);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when getContext() is not an Activity,
        // where Android otherwise throws.
        mTitleArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(getContext(), "com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem.RecommendListActivity");
                getContext().startActivity(intent);
            }
        });


    }

    @Override
    protected void updateViewInner(TemplateBase tempObj) {
        mTemplateCard2002 = (TemplateCardRecommend2002) tempObj;

        mTitleArea.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(mTemplateCard2002.card_attr.title)) {
            mTitle.setText(mTemplateCard2002.card_attr.title);
        } else {
            // An empty or null title falls back to a string resource, so the title never shows
            // stale text from a previous bind.
            mTitle.setText(ResourceIds.StringRes.recommend_app_default_title);
        }

        if (!TextUtils.isEmpty(mTemplateCard2002.card_attr.action_text)) {
            mMore.setVisibility(View.VISIBLE);
            mMore.setText(mTemplateCard2002.card_attr.action_text);
        } else {
            // With no action text, the "more" label is hidden rather than left showing earlier
            // text.
            mMore.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mTemplateCard2002.card_attr.action_color)) {
            // An unparseable action_color yields the 0xffff0000 fallback from parseColorOr; when
            // no color is given at all, a fixed gray is used.
            mMore.setTextColor(ColorUtils.parseColorOr(mTemplateCard2002.card_attr.action_color, 0xffff0000));
        } else {
            mMore.setTextColor(ColorUtils.parseColorOr("#8d8d8d", 0xffff0000));
        }
        CardTitleBinder.bindTitle(this, mTemplateCard2002);
        updateContainer();

        // The divider flags come from the template, so the views around this card decide which
        // separators it shows.
        mTopDivider.setVisibility(mTemplateCard2002.local_runtime_show_top_divider ? VISIBLE : GONE);
        mBottomDivider.setVisibility(mTemplateCard2002.local_runtime_show_bottom_divider ? VISIBLE : GONE);
    }

    /**
     * Reconciles mGridLayout's children with items by index. With 3 old children and 5 items, it
     * builds children 3 and 4, then refreshes 0 to 2. With 5 old and 3 items, it removes index 4
     * then 3, going from the end so lower indices stay valid, then refreshes 0 to 2. Only the
     * growing branch recomputes grid sizing through requestGridLayout. The shrinking branch only
     * requests a layout, and equal counts do neither.
     */
    private void updateContainer() {
        if (mTemplateCard2002 == null || mTemplateCard2002.items == null || mTemplateCard2002.items.size()<0) {
            return;
        }

        //根据返回的数据：Item列表配置。
        int oldChildCount = mGridLayout.getChildCount();
        int newChildCount = mTemplateCard2002.items.size();
        if (newChildCount > oldChildCount) {
            // 复用 old 个。
            for (int index = oldChildCount; index < newChildCount; index++) {
                TemplateBase tpBase = (TemplateBase) mTemplateCard2002.items.get(index);
                newContainer(mGridLayout, index, tpBase);
            }
            for (int index = 0; index < oldChildCount; index++) {
                TemplateBase tpBase = (TemplateBase) mTemplateCard2002.items.get(index);
                refreshContainer(mGridLayout, index, tpBase);
            }

            requestGridLayout();
        } else if (newChildCount < oldChildCount) {
            // 删除 old - new 个。
            for (int index = oldChildCount - 1; index >= newChildCount; index--) {
                delContainer(mGridLayout, index);
            }
            for (int index = 0; index < newChildCount; index++) {
                TemplateBase tpBase = (TemplateBase) mTemplateCard2002.items.get(index);
                refreshContainer(mGridLayout, index, tpBase);
            }

            mGridLayout.requestLayout();
        } else if (newChildCount == oldChildCount) {
            // 复用所有。
            for (int index = 0; index < newChildCount; index++) {
                TemplateBase tpBase = (TemplateBase) mTemplateCard2002.items.get(index);
                refreshContainer(mGridLayout, index, tpBase);
            }
        }

    }

    /**
     * Creates a child for tpBase.containerid and runs initView before updateView, then inserts it
     * at index as full width and wrap content. If the factory returns null, nothing is added for
     * that item.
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
     * getChildAt returns null for an index out of range, in which case nothing is removed.
     */
    private void delContainer(ViewGroup viewGroup, int index) {
        View oldView = viewGroup.getChildAt(index);
        if (oldView != null) {
            viewGroup.removeView(oldView);
        }
    }

    /**
     * Keeps the child at index only when its current template has the same containerid;
     * TextUtils.equals counts two nulls as equal. Otherwise the child is removed and a new one is
     * built at the same position. Each child is cast to ContainerBase, so the grid must hold only
     * containers.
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
     * Five columns of fixed item size spread across the screen width less both side margins. For
     * example, a 1080 px screen with 24 px margins leaves 1032 px; five 180 px items take 900 px,
     * so each of the four gaps is (1032 - 900) / 4 = 33 px, using integer division.
     */
    private void requestGridLayout() {
        if (mTemplateCard2002.items != null && mTemplateCard2002.items.size() > 0) {
            int itemWidth = 0;
            int itemHeight = 0;
            int columnMargin = 0;
            int columnPadding = 0;
            int column = 5;
            int screenWidth = DeviceInfo2.getScreenWidth(AppContext.getContext());
            screenWidth -= 2*AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.card_2002_title_left_margin);
            itemWidth = AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.item_1005_match_width);
            itemHeight = AppContext.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.item_1005_match_height);
            // Math.max keeps the divisor at 1 or more, so a single column cannot divide by zero.
            columnMargin = (screenWidth - column*itemWidth)/Math.max(1, column-1);
            columnPadding = 0;

            mGridLayout.updateLayoutSize(mTemplateCard2002.items.size(), column, itemWidth, itemHeight, columnMargin, columnPadding);

        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateCard2002;
    }

}

/*
 * Shows a loader's data in a ListView and keeps the list's empty, loading, error and footer views
 * in step with the loader's state. onCreateView builds the list once and wraps it, or
 * emptyContainer, in rootContainer. onViewCreated adds a full-size refresh overlay, and
 * onActivityCreated creates the loader and restores the scroll position. reloadData applies page
 * parameters to the URL once, starts the loader and calls refreshList2(false). Subclasses call
 * refreshList2(true) when data arrives, which also rebuilds the adapter. refreshList2 treats
 * loader state 3 as loading, 2 as failed and 4 as end. onDestroyView releases the adapter, the
 * loader, the views and the network listener so the next view starts fresh.
 */
package com.qihoo.modulation.fragment.base;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qihoo.utils.AndroidUtilsCompat;

import beltaza.BaseLoader;
import beltaza.DebugLog;
import beltaza.NetworkStatusManager;
import beltaza.ResourceIds;
import beltaza.UrlBuilder;
import beltaza.ViewWrapper;

/**
 * Base class for fragments that display content in a ListView.
 */
public abstract class BaseListFragment
        extends BaseFragment
        implements View.OnClickListener, AbsListView.OnScrollListener, NetworkStatusManager.NetworkListener {

    /**
     * Created in onActivityCreated when null, destroyed and nulled in onDestroyView; most callers
     * check it for null.
     */
    protected BaseLoader dataLoader;
    /**
     * Built once by onCreateView and kept until onDestroyView nulls it.
     */
    public ListView listView;
    /**
     * When a subclass sets this before rootContainer is built, the root wraps it instead of the
     * list.
     */
    protected View emptyContainer;
    protected View footerView;
    public View refreshRoot;
    protected View refreshLayout;
    /**
     * Set by the first applyQueryParams call; nothing here resets it, so page parameters go into
     * the URL at most once.
     */
    protected boolean loadRequested;
    /**
     * Last value passed to onScrollStateChanged; ExtendListFragment skips item updates unless it
     * is idle.
     */
    protected int scrollState;
    private int pendingSelection = -1;
    /**
     * Captured in onPause and replayed in restoreScrollState.
     */
    private Parcelable savedListState;
    /**
     * Recorded each time scrolling goes idle and applied with savedTopOffset through
     * setSelectionFromTop.
     */
    private int savedFirstPosition;
    private int savedTopOffset;
    protected boolean showRetry = true;
    //end_footer
    public boolean showEndFooter = false;
    protected ViewGroup rootContainer;
    /**
     * Not cleared in onDestroyView, so onFirstLoad runs once per fragment instance, not once per
     * view.
     */
    private boolean firstLoadDone = false;
    /**
     * Reset in onDestroyView because the next view gets a new refreshLayout whose stubs are not
     * inflated yet.
     */
    private boolean refreshStubInflated = false;

    /**
     * Create the ListView. Subclasses must return a ListView instance.
     * The list view must then be initialized by {@link #initListView()}.
     */
    protected abstract ListView createListView();

    /**
     * Called after a call to {@link #createListView()} to perform any call on the list view
     * before it's used, such as adding header and footer views.
     */
    protected abstract void initListView();

    /**
     * Update the adapter that binds items to the list view.
     */
    protected abstract void updateAdapter();

    /**
     * Called during fragment destruction to free the associated adapter.
     */
    protected abstract void releaseAdapter();

    /**
     * Create the data loader for this page.
     */
    protected abstract BaseLoader createLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The list view survives view recreation; it is built once and cleared only in onDestroyView.
        if (listView == null) {
            // The scroll listener feeds scrollState and the idle position tracking in
            // onScrollStateChanged.
            listView = createListView();
            listView.setOnScrollListener(this);
            // OverScroll modes: 0 = ALWAYS, 1 = IF_CONTENT_SCROLLS, 2 = NEVER
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

            scrollState = SCROLL_STATE_IDLE;

            // When useFooterPadding() is true, the footer is added later by refreshList2 instead
            // of here.
            if (!useFooterPadding()) {
                addFooter();
            }
            initListView();
        }

        // Added on every view creation; removed only in onDestroyView.
        NetworkStatusManager.getInstance().addListener(this);

        // Wraps emptyContainer when a subclass set one, otherwise the list; built once per view.
        if (rootContainer == null)
            rootContainer = ViewWrapper.wrap(emptyContainer == null ? listView : emptyContainer);
        return rootContainer;
    }

    protected void runFirstLoadOnce() {
        if (!firstLoadDone) {
            firstLoadDone = true;
            onFirstLoad();
        }
    }

    /**
     * Called once, the first time the fragment is visible when it is resumed or its
     * activity is created.
     */
    protected void onFirstLoad() {
        // subclasses override to perform deferred loads
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated without a parent, hence the suppressed lint. onDestroyView drops it, so the next view
        // gets a fresh one.
        if (refreshRoot == null) {
            // refreshLayout is looked up once from the new root; inflateRefreshStubs and
            // updateEmptyViews depend on it.
            refreshRoot = LayoutInflater.from(getSafeContext()).inflate(ResourceIds.layout.common_listview_refreshroot_stub, null);
            refreshLayout = refreshRoot.findViewById(ResourceIds.id.refresh_layout);
        }
        addRefreshView();
    }

    protected void addRefreshView() {
        // Does nothing before rootContainer exists; -1 by -1 is MATCH_PARENT in both directions,
        // so the overlay covers the list.
        if (rootContainer != null)
            rootContainer.addView(refreshRoot, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Returns false, so touches are never consumed here and the list handles them as usual.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Keeps an existing loader; a new one is created only after onDestroyView has nulled the
        // old one.
        if (dataLoader == null) {
            dataLoader = createLoader();
        }

        // Also called from onResume, so a fragment that is already visible when its activity is
        // created gets its first load and position here.
        restoreScrollState();
    }

    private void retryIfFailed() {
        // State 2 is the state refreshList2 treats as failed; reconnecting does not retry other
        // states.
        if (dataLoader != null && dataLoader.getState() == 2) {
            reloadData();
        }
    }

    /**
     * 数据为空且未在加载时重新加载
     */
    protected void loadMoreIfNeeded() {
        if (dataLoader != null) {
            // Reloads only when the loader is not in state 3 (loading) and has no data, moving it
            // to state 1 first; with no loader, it only refreshes the adapter and views.
            if (dataLoader.getState() != 3
                    && dataLoader.isDataEmpty()) {
                dataLoader.setState(1);
                reloadData();
            }
        } else {
            refreshList2(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollState();
    }

    private void restoreScrollState() {
        // 恢复状态时若已被 getUserVisibleHint() 显示，触发延迟的首次加载
        if (getUserVisibleHint()) {
            runFirstLoadOnce();
        }
        if (listView != null && savedListState != null) {
            listView.onRestoreInstanceState(savedListState);
        }
        if (listView != null) {
            // Applied after the saved list state; before any idle scroll both values are 0, which
            // puts the list at the top.
            listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
        }
        // Reloads only when getUserVisibleHint() is true and the data is empty and not loading.
        if (getUserVisibleHint()) {
            loadMoreIfNeeded();
        }
    }

    @Override
    public void onPause() {
        // Saved before super.onPause(); listView must still be set here.
        savedListState = listView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The adapter and loader are released before the list is nulled, and the network listener
        // is removed before the superclass tears the view down.
        releaseAdapter();
        if (dataLoader != null) {
            dataLoader.destroy();
            dataLoader = null;
        }
        if (listView != null) {
            listView.setOnScrollListener(null);
            listView = null;
        }
        refreshRoot = null;
        refreshLayout = null;
        footerView = null;
        rootContainer = null;
        refreshStubInflated = false;
        NetworkStatusManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * 是否在列表刷新后再添加footer（仅19及以上生效）
     */
    protected boolean needsLegacyFooter() {
        return false;
    }

    private boolean useFooterPadding() {
        // KITKAT is API 19; below that, the footer is always added when the list is built.
        return needsLegacyFooter() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Showing the footer creates it on demand, so the footer exists whenever listView does; hiding
     * it never creates it.
     */
    protected void setFooterVisible(boolean visible) {
        if (visible) {
            if (footerView == null) {
                addFooter();
            }
            footerView.setVisibility(View.VISIBLE);
        } else if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    protected void addFooter() {
        if (footerView == null && listView != null) {
            footerView = LayoutInflater.from(getSafeContext()).inflate(ResourceIds.layout.common_list_foot_refresh, null);
            listView.addFooterView(footerView);
            footerView.findViewById(ResourceIds.id.footer_refresh_retry).setOnClickListener(this);
            //新增一个view，高度为底部栏的高度
            //view的背景与footer的背景相同
            if (innerViewPager) {
                View anchorView = new View(getSafeContext());
                if (footerView.getBackground() != null && footerView.getBackground().getConstantState() != null)
                    AndroidUtilsCompat.setBackground(anchorView, footerView.getBackground().getConstantState().newDrawable());
                anchorView.setLayoutParams(new AbsListView.LayoutParams(-1, getSafeContext().getResources().getDimensionPixelOffset(ResourceIds.dimen.bottom_bar_margin_bottom)));
                listView.addFooterView(anchorView);
            }
        }
    }


    /*
 * 刷新list
 * @param isNeedreload = true表示list刷新数据有变化，如下拉上拉加载更多
 * @param isNeedreload = false表示list中的相关数据更新，如下载，无需更新整个list数据
 */
    public void refreshList2(boolean isNeedreload) {
        if (DebugLog.isDebug()) {
            DebugLog.log("BaseListFragment", "speedUp refreshList() " + this);
        }

        // true also inflates the stubs and rebinds the adapter; false only updates view visibility
        // for the current loader state.
        if (isNeedreload) {
            inflateRefreshStubs();
            this.updateAdapter();
        }

        // With no loader or an empty URL, nothing past the adapter update happens.
        if (dataLoader != null && !TextUtils.isEmpty(dataLoader.getUrl())) {
            int state = dataLoader.getState();
            boolean adapterEmpty = isLoaderEmpty();
            final boolean isLoading = (state == 3);
            final boolean isFailed = (state == 2);
            final boolean isEnd = (state == 4);

            // Example: state 3 with no data shows only the loading panel and hides the footer.
            // State 4 with data and showEndFooter true shows the footer with the progress view
            // gone and EndFooter shown.
            updateEmptyViews(adapterEmpty, isLoading, isFailed);
            setViewVisible(refreshLayout, adapterEmpty);
            // Hidden when there is no data; otherwise visible unless the state is 4 (end) and
            // showEndFooter is false.
            setFooterVisible(adapterEmpty ? false : ((showEndFooter && isEnd) || !isEnd));

            // 页尾刷新显示状态
            if (DebugLog.isDebug()) {
                DebugLog.log("BaseListFragment", "mRefreshFoot = " + footerView
                        + "    isEnd = " + isEnd + "    isFailed = " + isFailed + "    isLoading = " + isLoading);
            }
            if (footerView != null && !adapterEmpty) {
                View progress = footerView.findViewById(ResourceIds.id.RefreshProgress);
                // Inside this block the loader has data, so the progress view shows only in state
                // 3; in states other than 2, 3 and 4 its visibility is left as it was.
                if (!isEnd && !isFailed && (isLoading || dataLoader.isDataEmpty())) {
                    progress.setVisibility(View.VISIBLE);
                } else if (isEnd) {
                    progress.setVisibility(View.GONE);
                } else if (isFailed) {
                    progress.setVisibility(View.INVISIBLE);
                }
                if (showRetry) {
                    setViewVisible(footerView.findViewById(ResourceIds.id.RefreshRetry), isFailed);
                } else {
                    setViewVisible(footerView.findViewById(ResourceIds.id.RefreshRetry), false);
                }
                if (showEndFooter) {
                    // States are exclusive, so this shows EndFooter exactly when the state is 4.
                    setViewVisible(footerView.findViewById(ResourceIds.id.EndFooter), !isEnd ? false : (isFailed ? false : (isLoading ? false : true)));
                }
            }

            // The delayed footer is added after the first refresh that has a URL; later calls do
            // nothing, because addFooter checks footerView.
            if (useFooterPadding()) {
                addFooter();
            }
        }
    }

    protected void inflateRefreshStubs() {
        // The flag is set before any stub is inflated, so the stubs are inflated at most once per
        // view, even if the lookups find nothing.
        if (refreshLayout == null || refreshStubInflated)
            return;
        refreshStubInflated = true;
        View refreshViewStub = refreshLayout.findViewById(ResourceIds.id.RefreshLinear);
        // The retry and empty-content stubs, and both click listeners, are handled only while the
        // RefreshLinear stub is still uninflated.
        if (refreshViewStub != null) {
            ((ViewStub) refreshViewStub).inflate();
            View connectViewStub = refreshLayout.findViewById(ResourceIds.id.common_retry_layout);
            if (connectViewStub != null)
                ((ViewStub) connectViewStub).inflate();
            View notContentViewStub = refreshLayout.findViewById(ResourceIds.id.common_not_content);
            if (notContentViewStub != null)
                ((ViewStub) notContentViewStub).inflate();
            refreshLayout.findViewById(ResourceIds.id.common_refresh_retry).setOnClickListener(this);
            refreshLayout.findViewById(ResourceIds.id.common_goto_essential).setOnClickListener(this);
        }
    }

    protected final void updateEmptyViews(boolean isEmpty, boolean isLoading, boolean isFailed) {
        // 确保stub已 inflate
        inflateRefreshStubs();
        // Needs refreshLayout, so it only works after onViewCreated. The three panels exclude each
        // other, and all are hidden when isEmpty is false.
        setViewVisible(refreshLayout.findViewById(ResourceIds.id.RefreshLinear_layout), isEmpty && isLoading);
        setViewVisible(refreshLayout.findViewById(ResourceIds.id.common_retry_layout_inflator), isEmpty && isFailed);
        setViewVisible(refreshLayout.findViewById(ResourceIds.id.common_not_content_inflator), isEmpty && !isLoading && !isFailed);
    }

    private boolean isLoaderEmpty() {
        return dataLoader != null && dataLoader.isDataEmpty();
    }

    protected void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the footer retry and the full-page retry button go through reloadData.
        if (id == ResourceIds.id.footer_refresh_retry || id == ResourceIds.id.common_refresh_retry) {
            reloadData();
        } else if (id == ResourceIds.id.common_goto_essential) {

        }
    }

    /**
     * 重新从网络加载数据
     */
    protected void reloadData() {
        if (dataLoader != null) {
            // Parameters go into the URL before the first load starts; the views are refreshed
            // even when there is no loader.
            applyQueryParams();
            dataLoader.load();
        }
        refreshList2(false);
    }

    private void applyQueryParams() {
        if (loadRequested) {
            return;
        }
        loadRequested = true;
        if (dataLoader != null) {
            String url = dataLoader.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // The URL is rewritten through UrlBuilder with this page's name and stored back on
                // the loader for later requests.
                url = UrlBuilder.buildUrlWithPageParams(url, getPageName());
                dataLoader.setUrl(url);
            }
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        if (listView != null && totalItemCount <= listView.getHeaderViewsCount() + listView.getFooterViewsCount()) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // On idle, saves the first visible position and the top child's offset. For example, a top
        // child at -40 restores that row partly scrolled off.
        if (scrollState == SCROLL_STATE_IDLE && listView != null) {
            savedFirstPosition = listView.getFirstVisiblePosition();
            View topView = listView.getChildAt(0);
            savedTopOffset = (topView == null) ? 0 : topView.getTop();
            // In state 1, a reload starts when the last visible position is count - 1. ListView
            // counts header and footer views, so reaching the footer triggers it.
            if (dataLoader != null
                    && dataLoader.getState() == 1
                    && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                reloadData();
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // Only a transition to connected is acted on, and only a failed load is retried.
        if (connected) {
            retryIfFailed();
        }
    }
}

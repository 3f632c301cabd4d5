/*
 * Shows a paged recommendation list. The first page is loaded through RecommendLoader, the
 * received cards are kept in a RecommendPager, and later pages are served from that pager. Loads,
 * responses and timeouts all pass as messages through FragmentHandler, so their effects run in
 * queue order on the handler's thread. onCreateView must run before onViewCreated and onEnter,
 * because they use the list, adapter, cache and container it builds. showStatus switches between a
 * loading, an error and a content view; page counts the pages appended, and paging ends after the
 * third.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem.recommend;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;

import com.qihoo.modulation.fragment.base.BaseFragment;
import com.qihoo.modulation.fragment.newbase.LoadMoreFooterView;
import com.qihoo.modulation.fragment.newbase.LoadMoreListView;
import com.qihoo.modulation.protocol.impl.TemplateBase;

import java.lang.ref.WeakReference;
import java.util.List;

import beltaza.AntiCheatReporter;
import beltaza.DebugLog;
import beltaza.FragmentLifecycleReporter;
import beltaza.OemConfigManager;
import beltaza.PageResponse;
import beltaza.RecommendLoader;
import beltaza.RecommendPager;
import beltaza.ResourceIds;
import beltaza.ScrollThrottle;
import beltaza.TemplateAdapter;
import beltaza.ViewWrapper;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    /**
     * Currently shown STATUS_* value; 0 matches none of them, so the first showStatus call always
     * takes effect and inflates the stubs.
     */
    private int status = 0;
    private LoadMoreListView listView;
    private LoadMoreFooterView footerView;
    /**
     * Receives every load, response and timeout message; see FragmentHandler.
     */
    protected final FragmentHandler handler = new FragmentHandler(this);
    private RecommendPager cache;
    /**
     * Number of pages appended so far; the next request asks for page + 1, so 0 means nothing is
     * shown yet.
     */
    private int page = 0;
    /**
     * User key seen on the last onEnter; it stays empty until the first entry, which isUserChanged
     * never treats as a change.
     */
    private String lastUserId = "";

    private String url;
    private List<TemplateBase> templates;
    private TemplateAdapter adapter;
    /**
     * Returned by isCacheEnabled and passed to RecommendLoader with each network request.
     */
    private boolean cacheEnabled = true;

    private ViewGroup rootContainer;
    private View refreshStubView;
    private View refreshLayout;
    /**
     * Set once the three ViewStubs under refreshLayout are inflated, so showStatus inflates them
     * only once.
     */
    private boolean stubInflated = false;

    /**
     * Returns this so calls can chain; set it before onEnter, since the page name that is reported
     * and loaded comes from url.
     */
    public RecommendFragment setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * When set, loadIfEmpty shows these templates instead of requesting page 1 from the network.
     */
    public RecommendFragment setTemplates(List<TemplateBase> templates) {
        this.templates = templates;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                  Bundle bundle) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "onCreateView");
        }

        context = getSafeContext();
        listView = (LoadMoreListView) LayoutInflater.from(context)
                .inflate(ResourceIds.LayoutRes.modulation_list_view, null, false);
        footerView = new LoadMoreFooterView(context);
        footerView.setOnLoadNextPageListener(new LoadMoreFooterView.OnLoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                // Asks for the page after the last one appended; for example, with page 1 shown
                // this calls requestPage(2), which is served from the cache.
                requestPage(page + 1);
            }
        });
        listView.setFooterView(footerView);
        adapter = new TemplateAdapter(getSafeContext());
        listView.setAdapter(adapter);

        //滚动监听
        listView.setOnInterceptScrollListener(
                new LoadMoreListView.OnInterceptScrollListener() {
                    @Override
                    public void onScroll2(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        //nothing to do
                    }

                    @Override
                    public void onScrollStateChanged2(AbsListView absListView, int scrollState) {
                        ScrollThrottle.onScrollStateChanged(getPageName());
                    }
                }
        );

        // Holds the cards from the first network response; requestPage reads every later page from
        // it.
        cache = new RecommendPager(12);

        // The wrapper is kept so onViewCreated can add the refresh overlay on top of the list.
        rootContainer = ViewWrapper.wrap(listView);
        return rootContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The refresh overlay is inflated once per fragment instance and reused if the view is
        // recreated.
        if (refreshStubView == null) {
            refreshStubView = LayoutInflater.from(getSafeContext()).inflate(ResourceIds.LayoutRes.common_listview_refreshroot_stub, null);
            refreshLayout = refreshStubView.findViewById(ResourceIds.IdRes.refresh_layout);
        }
        if (rootContainer != null && refreshStubView != null) {
            // A reused overlay may still sit in its old container, and ViewGroup.addView throws
            // for a child that already has a parent.
            if (refreshStubView.getParent() instanceof ViewGroup) {
                ((ViewGroup) refreshStubView.getParent()).removeView(refreshStubView);
            }
            rootContainer.addView(refreshStubView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Status starts at 0, so this first call also inflates the stubs and shows the spinner
        // while the list is hidden.
        showStatus(STATUS_LOADING);
    }

    @Override
    protected String getPageName() {
        return url;
    }

    @Override
    protected String getReferPage() {
        return null;
    }

    private boolean isUserChanged() {
        // False while lastUserId is empty, so only a switch between two known user keys clears the
        // list.
        return !TextUtils.isEmpty(lastUserId) && !lastUserId.equals(OemConfigManager.getUserIdKey());
    }

    @Override
    public void onEnter() {
        // entered comes from BaseFragment; this block runs only on the transition into the page,
        // and only when url is set.
        if (!entered && !TextUtils.isEmpty(getPageName())) {
            FragmentLifecycleReporter.onFragmentEnter(getPageName());

            //当userid发生变化，重新刷新卡片数据
            if (isUserChanged()) {
                // Drops the pending loader callback so a response meant for the old user cannot
                // append to the cleared list.
                RecommendLoader.removeCallback(this.hashCode());
                cache.clearCards();
                page = 0;
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                showStatus(STATUS_LOADING);
            }

            // Posted rather than called, so the load runs after messages already queued;
            // loadIfEmpty does nothing while the adapter still has items.
            handler.sendEmptyMessage(MSG_LOAD_IF_EMPTY);
            AntiCheatReporter.reportAntiCheatEvent(4);
        }
        // Updated on every call, even a repeated enter, so the next comparison uses the latest
        // key.
        lastUserId = OemConfigManager.getUserIdKey();
        super.onEnter();
    }

    @Override
    public void onLeave() {
        if (entered && !TextUtils.isEmpty(getPageName())) {
            FragmentLifecycleReporter.onFragmentLeave(getPageName());
        }
        super.onLeave();
    }

    @Override
    public void onDestroy() {
        FragmentLifecycleReporter.onFragmentDestroy(getPageName());
        // Same key that is passed to RecommendLoader.request, so no callback reaches a destroyed
        // fragment.
        RecommendLoader.removeCallback(this.hashCode());
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.IdRes.common_refresh_retry) {
            // After a first-page failure page stays 0 and the retry asks for page 1; the loading
            // view is shown here only when page is 1.
            if (page == 1) {
                showStatus(STATUS_LOADING);
            }
            requestPage(page + 1);
        }
    }

    // 列表状态："加载中","网络异常","显示内容"
    protected final static int STATUS_LOADING = 1;
    protected final static int STATUS_ERROR = 2;
    protected final static int STATUS_CONTENT = 3;

    /**
     * Message codes handled by FragmentHandler; RESPONSE and CACHE_RESPONSE both cancel a pending
     * TIMEOUT.
     */
    private static final int MSG_LOAD_IF_EMPTY = 0;
    private static final int MSG_HANDLER_RESPONSE = 1;
    private static final int MSG_HANDLER_CACHE_RESPONSE = 2;
    private static final int MSG_HANDLER_TIMEOUT = 3;

    /**
     * Static and holding a weak reference, so queued messages do not keep a departed fragment
     * alive; messages that arrive after it is collected are dropped.
     */
    public static class FragmentHandler extends Handler {
        private final WeakReference<RecommendFragment> fragmentRef;

        public FragmentHandler(RecommendFragment fragment) {
            this.fragmentRef = new WeakReference<RecommendFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_LOAD_IF_EMPTY:
                        fragment.loadIfEmpty();
                        break;
                    case MSG_HANDLER_RESPONSE:
                        // A response that arrives within the delay cancels the error view the
                        // timeout would show.
                        removeMessages(MSG_HANDLER_TIMEOUT);
                        fragment.handleResponse(msg);
                        break;
                    case MSG_HANDLER_CACHE_RESPONSE:
                        removeMessages(MSG_HANDLER_TIMEOUT);
                        fragment.handleCacheResponse(msg);
                        break;
                    case MSG_HANDLER_TIMEOUT:
                        // Also clears any other queued timeout, for example the delayed one when
                        // an empty loader result sends a timeout at once.
                        removeMessages(MSG_HANDLER_TIMEOUT);
                        fragment.handleTimeout(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadIfEmpty() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "handleShow");
        }
        // Only an empty list is filled, so re-entering the page keeps what was already loaded.
        if (adapter.getCount() == 0) {
            if (templates != null) {
                showTemplates(templates);
                if (DebugLog.isEnabled()) {
                    DebugLog.log("RecommendFragment", "handleShow step1");
                }
            } else {
                requestPage(1);
                if (DebugLog.isEnabled()) {
                    DebugLog.log("RecommendFragment", "handleShow step2");
                }
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "handleShow end");
        }
    }

    @SuppressWarnings("unchecked")
    private void handleCacheResponse(Message msg) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "handleCacheResponse");
        }
        if (msg == null || msg.obj == null) {
            return;
        }

        List<TemplateBase> items = (List<TemplateBase>) msg.obj;
        int count = items.size();
        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "handleCacheResponse step1 count:" + count);
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        showStatus(STATUS_CONTENT);
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(Message msg) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "handleResponse");
        }
        if (msg == null || msg.obj == null) {
            // no next page
            footerView.notifyLoadAll();
            return;
        }

        List<TemplateBase> items = (List<TemplateBase>) msg.obj;
        int count = items.size();
        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "handleResponse step1 count:" + count);
        }
        if (count > 0) {
            page++;

            if (page == 1) {
                showStatus(STATUS_CONTENT);
            }

            footerView.notifyLoadFinished();
            // Paging stops after three pages, even if the cache holds more.
            if (page == 3) {
                footerView.notifyLoadAll();
            }
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
        } else {
            if (page == 0) {
                showStatus(STATUS_ERROR);
            } else {
                footerView.notifyLoadFail();
            }
        }
    }

    /**
     * Only a real message switches to the error view; page is left unchanged, so a retry requests
     * the same next page.
     */
    private void handleTimeout(Message msg) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "handleTimeout");
        }
        if (msg != null) {
            showStatus(STATUS_ERROR);
        }
    }

    private void showStatus(int sta) {
        // Ignores a repeat of the current status, so visibility changes only on a real transition.
        if (status == sta) {
            return;
        }
        this.status = sta;

        if (DebugLog.isEnabled()) {
            DebugLog.log("RecommendFragment", "showStaus staus：" + sta);
        }

        //refreshStub 在第一次切换状态时才inflate
        if (refreshLayout != null && !stubInflated) {
            // The *_inflator ids used below exist only after these stubs inflate, so this block
            // must run before the visibility switch.
            stubInflated = true;

            View mRefreshLinearStub = refreshLayout.findViewById(ResourceIds.IdRes.RefreshLinear);
            if (mRefreshLinearStub != null) {
                ((ViewStub) mRefreshLinearStub).inflate();
            }

            View commonRetryLayoutStub = refreshLayout.findViewById(ResourceIds.IdRes.common_retry_layout);
            if (commonRetryLayoutStub != null) {
                ((ViewStub) commonRetryLayoutStub).inflate();
            }

            View commonNotContentStub = refreshLayout.findViewById(ResourceIds.IdRes.common_not_content);
            if (commonNotContentStub != null) {
                ((ViewStub) commonNotContentStub).inflate();
            }

            // The retry button comes from an inflated stub, so its click listener can only be set
            // after inflation.
            refreshLayout.findViewById(ResourceIds.IdRes.common_refresh_retry).setOnClickListener(this);
        }

        // Before onCreateView, or without the overlay, no views change, although status has
        // already been updated.
        if (refreshLayout != null && listView != null) {
            if (sta == STATUS_LOADING) {
                refreshLayout.findViewById(ResourceIds.IdRes.RefreshLinear_layout).setVisibility(View.VISIBLE);
                refreshLayout.findViewById(ResourceIds.IdRes.common_retry_layout_inflator).setVisibility(View.GONE);
                refreshLayout.findViewById(ResourceIds.IdRes.common_not_content_inflator).setVisibility(View.GONE);
                listView.setVisibility(View.GONE);

                refreshStubView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else if (sta == STATUS_ERROR) {
                refreshLayout.findViewById(ResourceIds.IdRes.RefreshLinear_layout).setVisibility(View.GONE);
                refreshLayout.findViewById(ResourceIds.IdRes.common_retry_layout_inflator).setVisibility(View.VISIBLE);
                refreshLayout.findViewById(ResourceIds.IdRes.common_not_content_inflator).setVisibility(View.GONE);
                listView.setVisibility(View.GONE);

                refreshStubView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else if (sta == STATUS_CONTENT) {
                refreshLayout.findViewById(ResourceIds.IdRes.RefreshLinear_layout).setVisibility(View.GONE);
                refreshLayout.findViewById(ResourceIds.IdRes.common_retry_layout_inflator).setVisibility(View.GONE);
                refreshLayout.findViewById(ResourceIds.IdRes.common_not_content_inflator).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                refreshLayout.setVisibility(View.GONE);
                refreshStubView.setVisibility(View.GONE);
            }
            if (DebugLog.isEnabled()) {
                DebugLog.log("RecommendFragment", "showStaus end");
            }
        }
    }

    // 随首页请求一起传给加载器
    protected boolean isCacheEnabled() {
        // Subclasses such as RecommendOemFragment override this to change the flag the loader
        // receives.
        return cacheEnabled;
    }

    /**
     * Only page 1 with nothing cached goes to the network; any other page is posted from the cache
     * at once, and a null slice means no more pages. For example, requestPage(2) with getPage(2)
     * returning null posts an empty response, and handleResponse marks the footer as all loaded.
     */
    protected void requestPage(final int page) {
        List<TemplateBase> requestCache = cache.getPage(page);
        if (requestCache != null || page != 1) {
            Message message = handler.obtainMessage(MSG_HANDLER_RESPONSE);
            message.obj = requestCache;
            message.sendToTarget();
        } else {
            Message msg = handler.obtainMessage();
            msg.what = MSG_HANDLER_TIMEOUT;
            // Shows the error view after 6 seconds unless a response message removes it first.
            handler.sendMessageDelayed(msg, 6000L);

            RecommendLoader.request(context, getPageName(), new RecommendLoader.LoadCallback() {
                @Override
                public void onLoaded(PageResponse response, List<TemplateBase> list) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("RecommendFragment", "requestData onResponse");
                    }
                    // An empty result takes the error path at once instead of waiting for the
                    // delay.
                    if (list == null || list.size() == 0) {
                        handler.obtainMessage(MSG_HANDLER_TIMEOUT).sendToTarget();
                    } else if (page > RecommendFragment.this.page) {
                        Message message = handler.obtainMessage(MSG_HANDLER_RESPONSE);
                        // All returned cards go into the pager, and only the slice for the
                        // requested page is posted.
                        cache.setCards(list);
                        message.obj = cache.getPage(page);
                        message.sendToTarget();
                    }
                }
            }, hashCode(), page, isCacheEnabled());
        }
    }

    /**
     * Posts the preset list as the first page through the same path as network data; the timeout
     * is queued first, so the response, handled right after it, cancels it.
     */
    protected void showTemplates(List<TemplateBase> list) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_HANDLER_TIMEOUT;
        handler.sendMessageDelayed(msg, 6000L);

        Message message = handler.obtainMessage(MSG_HANDLER_RESPONSE);
        message.obj = list;
        message.sendToTarget();
    }

}

/*
 * Shows received-software templates in a list fragment and keeps them in step with a
 * ReceiveSoftLoader that is started when the list view is created. The paged loader built in
 * createLoader issues no request of its own: its requestPage registers callbacks on the
 * ReceiveSoftLoader, and when the need-install list arrives a fixed JSON status object is passed
 * to the paged loader's handleResponse. parseList, whenever the paged loader calls it, hands back
 * the shared templates list. Later flash-item callbacks merge entries into that same list by
 * package name and refresh the list. onDataLoaded, onEnter and onLeave track the first template's
 * view id and the time spent on it, and report durations and page shows through StatHelper.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.received;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo.modulation.fragment.base.ExtendListFragment;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashPkgs1002;
import com.qihoo.modulation.protocol.impl.TemplateItemNeedInstall1001;
import com.qihoo.modulation.protocol.support.ModulationActionCalc;
import com.qihoo.product.Request;
import com.qihoo.product.request.RequestError;
import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.transfer.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import beltaza.NetUtils;
import beltaza.ReceiveSoftLoader;
import beltaza.CommonDialog;
import beltaza.UrlBuilder;
import beltaza.StatHelper;
import beltaza.TemplateAdapter;
import beltaza.CardLayoutHelper;
import beltaza.PageResponse;
import beltaza.BaseLoader;
import beltaza.PagedLoader;
import beltaza.ActionPagedLoader;
import beltaza.FragmentLifecycleReporter;
import beltaza.ScrollThrottle;
import beltaza.NotifyListener;
import beltaza.DownloadTask;
import beltaza.AppContext;
import beltaza.DebugLog;

/**
 * Also a NotifyListener, so onNotify receives template-removal events; the templates field is the
 * single list that the loader callbacks change and the adapter displays.
 */
public class ReceiveSoftFragment extends ExtendListFragment implements NotifyListener {
    /**
     * Read once when the class loads, so only the onViewCreated log depends on it; the other
     * methods query DebugLog.isEnabled() on each call.
     */
    private static final boolean debugLog = DebugLog.isEnabled();
    /**
     * Kept so showLoadFailedDialog can skip building a second dialog while one is showing, and so
     * onDestroy can dismiss it.
     */
    private CommonDialog loadErrorDialog;

    /**
     * Replaced by onNeedInstallLoaded and onDataLoaded, grown and pruned in place by the flash
     * callbacks, and handed to the adapter by updateAdapter; the flash callbacks do nothing while
     * it is null.
     */
    protected List<TemplateBase> templates;

    private List<String> pendingNames = null;
    private Handler mainHandler;
    /**
     * Null until createListView runs, so reloadData2 does nothing before then.
     */
    private ReceiveSoftLoader loader;
    /**
     * Created by the first updateAdapter call; onScroll and onNotify skip their work until it
     * exists.
     */
    private TemplateAdapter adapter2;
    private DataListener listener;
    /**
     * Set when any need-install result arrives while the activity is alive, whether the list was
     * null or not; it gates listener.onLoadComplete in onFlashListUpdated.
     */
    private boolean dataLoaded;

    /**
     * onLoadComplete fires only from onFlashListUpdated once dataLoaded is set; onTemplatesLoaded
     * fires on each updateAdapter call with the current shared list.
     */
    public interface DataListener {
        void onLoadComplete();
        void onTemplatesLoaded(List<TemplateBase> templates);
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a header view that hosts recommendFragment in its R.id.myfragmentid container; it uses
     * listView, so it must run after createListView. count is an extra pixel offset added to the
     * dimension-resource height.
     */
    public void addRecommendFragment(Fragment recommendFragment, final int count) {
        final View dialog = LayoutInflater.from(getContext())
                .inflate(R.layout.activity_receive_soft_recommend_dialog, null);
        final int height = AppContext.getResources().getDimensionPixelOffset(
                R.dimen.receive_soft_top_recommend_bottom_margin_height);
        // The listener removes itself after its first pass, so the margin shift and the refresh
        // happen once, after the header has been laid out; left in place it would add the offset
        // again on every layout pass.
        dialog.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (refreshRoot != null) {
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) refreshRoot.getLayoutParams();
                            if (params != null) {
                                // Only the top margin grows, by count plus the resource height;
                                // e.g. top 0, count 40 and height 24 give a top margin of 64.
                                params.setMargins(params.leftMargin, params.topMargin
                                        + count + height, params.rightMargin, params.bottomMargin);
                            }
                        }
                        refreshList2(true);
                        AndroidUtilsCompat.removeOnGlobalLayoutListener(dialog.getViewTreeObserver(), this);
                    }
                });
        listView.addHeaderView(dialog);
        // commit is asynchronous, so the child fragment is attached after this method returns.
        getChildFragmentManager().beginTransaction().add(R.id.myfragmentid, recommendFragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ListView createListView() {
        listView = (ListView) LayoutInflater.from(getSafeContext()).inflate(
                R.layout.common_list_view, null, false);
        showEndFooter = false;
        // The handler and ReceiveSoftLoader are created and started together with the list view.
        // onDestroy later clears the handler's pending callbacks and stops the loader.
        mainHandler = new Handler(Looper.getMainLooper());
        loader = new ReceiveSoftLoader();
        loader.start();
        return listView;
    }

    /**
     * Left empty because the list view is set up in createListView and the adapter is attached in
     * updateAdapter.
     */
    @Override
    protected void initListView() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (debugLog) {
            Log.d("ReceiveSoftFragment", "onViewCreated pageField:" + getPageName2());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reports the enter only on a transition from not entered and only with a non-empty page name;
     * the stay timer restarts only once onDataLoaded has recorded a view id.
     */
    @Override
    public void onEnter() {
        if (!entered) {
            if (!TextUtils.isEmpty(getPageName())) {
                FragmentLifecycleReporter.onFragmentEnter(getPageName2());
                if (viewId > 0) {
                    stayStartMillis = System.currentTimeMillis();
                }
            }
        }
        super.onEnter();
    }

    @Override
    public void onLeave() {
        // Mirrors onEnter: a stay report goes out only when a view id is known and the timer is
        // running, and useFooterPadding resets the timer so the same span is not reported twice.
        if (entered) {
            if (!TextUtils.isEmpty(getPageName())) {
                FragmentLifecycleReporter.onFragmentLeave(getPageName2());
                if (viewId > 0 && stayStartMillis > 0) {
                    useFooterPadding();
                }
            }
        }
        super.onLeave();
    }

    /**
     * Last recorded visible item range; -1 until onScroll first runs with an adapter.
     */
    protected int firstVisible = -1;
    protected int lastVisible = -1;
    /**
     * Start of the current stay period in milliseconds; 0 means no period is being timed.
     */
    protected long stayStartMillis = 0;
    /**
     * View id of the first template of the current data; 0 means none seen yet.
     */
    protected int viewId = 0;

    /**
     * Logs the milliseconds since stayStartMillis as dur, with the view id and page name, and
     * resets the timer to 0; callers check stayStartMillis > 0 first, since otherwise dur would be
     * the raw current time. E.g. start 1000 and now 6500 give dur 5500.
     */
    public void useFooterPadding() {
        long curr = System.currentTimeMillis();
        long footerPaddingHeight = curr - stayStartMillis;
        stayStartMillis = 0;
        Map<String, String> params = new HashMap<String, String>();
        params.put("viewid", "" + viewId);
        params.put("dur", "" + footerPaddingHeight);
        params.put("curpage", getPageName());
        StatHelper.logEventMap("__ZS_DUR__", params);
        if (DebugLog.isEnabled()) {
            DebugLog.log("maofei", "reportStayTime " + params.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Stops the loader and dismisses a showing error dialog before the base teardown runs.
        FragmentLifecycleReporter.onFragmentDestroy(getPageName2());
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (loader != null) {
            loader.stop();
        }

        if (loadErrorDialog != null && loadErrorDialog.isShowing()) {
            loadErrorDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Download-task changes and badges are not shown in this list, so these base hooks stay empty.
     */
    @Override
    protected void onItemChanged(DownloadTask task) {
    }

    @Override
    protected void updateBadge(String pkg, String tip) {
    }

    @Override
    protected void onItemChangedAt(DownloadTask task, int position) {
    }

    @Override
    protected BaseLoader createLoader() {
        // The home URL is tagged with from= and the page name, and ModulationActionCalc is
        // prepared for this page before the paged loader is built.
        String url = UrlBuilder.buildHomeUrl();
        url += "&from=" + getPageName2();
        ModulationActionCalc.prepare(getPageName2());
        ActionPagedLoader<TemplateBase> pagedLoader = new ActionPagedLoader<TemplateBase>(
                url, false, isLoaderEmpty()) {
            @Override
            protected Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }

            @Override
            public boolean isDataEmpty() {
                // The page counts as empty while the list is null or empty.
                return templates == null || templates.isEmpty();
            }

            @Override
            protected void requestPage() {
                bindLoaderCallbacks(this);
            }

            @Override
            public void load() {
                super.load();
                // The PULL_UP action is recorded after each load. The returned counter is later
                // passed into PageResponse by parseTemplates.
                unusedCounter = ModulationActionCalc.calcAction(
                        getPageName2(),
                        ModulationActionCalc.UserAction.PULL_UP);
            }

            @Override
            protected List<TemplateBase> parseList(JSONObject data) {
                // The offset is the current list size when appending, but 0 when another page or a
                // cached result is reported, the same condition under which onDataLoaded replaces
                // the list; e.g. 8 templates, no next page, not cached gives 8.
                int off = templates != null ? templates.size() : 0;
                if (this.isHasNextPage() || wasFromCache()) {
                    off = 0;
                }
                // Page-show stats go out only when cacheHit is false; an action of -1 makes the
                // page number negative, e.g. page 3 is reported as -3.
                if (!cacheHit) {
                    String action = data.optString("action");
                    String page = data.optString("page");
                    if ("-1".equals(action)) page = "-" + page;
                    String id = data.optString("viewid");
                    //统计
                    reportPageShow(id, page);
                }
                return parseTemplates(this, data, off);
            }

            @Override
            protected void onLoaded(List<TemplateBase> templates) {
                onDataLoaded(this, templates);
            }

            @Override
            protected void onRequestError(RequestError e) {
                // On failure the list is refreshed with false and the applyQueryParams hook runs;
                // the templates themselves are left as they are.
                refreshList2(false);
                applyQueryParams();
            }

            @Override
            protected String buildUrl() {
                // Subclasses can rewrite the URL through decorateUrl; by default it passes through
                // unchanged.
                return decorateUrl(super.buildUrl());
            }
        };

        return pagedLoader;
    }

    /**
     * Logs a page-show event keyed by view id and page, with StatHelper's stat version in the
     * prepage slot.
     */
    private void reportPageShow(String id, String page) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("viewid", "" + id);
        map.put("curpage", getPageName());
        map.put("prepage", StatHelper.getStatVersion());
        map.put("page", page);
        StatHelper.logEventMap("__ZS_PAGE_SHOW__", map);
        if (DebugLog.isEnabled()) {
            DebugLog.log("cyy3", "modulationShowStat " + map.toString());
        }
    }

    /**
     * Hook whose value is passed to the paged loader's constructor; subclasses may override it,
     * the default is true.
     */
    protected boolean isLoaderEmpty() {
        return true;
    }

    protected String decorateUrl(String url) {
        return url;
    }

    /**
     * Hook run after a request error; empty here so subclasses can add behaviour.
     */
    protected void applyQueryParams() {
    }

    // 数据加载回调接口
    private void bindLoaderCallbacks(final PagedLoader pagedLoader) {
        // Each callback first checks that the activity exists and is not finishing, so results
        // that arrive after the screen closes are dropped.
        loader.setListener(new ReceiveSoftLoader.FlashListener() {
            @Override
            public void onNeedInstallLoaded(final List<TemplateBase> templates1) {
                if (null != getActivity() && !getActivity().isFinishing()) {
                    if (null != templates1) {
                        // The list is stored before the success status (errno 0) is handed over,
                        // because parseList returns this field; a null list sends errno -1
                        // instead.
                        templates = templates1;
                        JSONObject jobj;
                        try {
                            jobj = new JSONObject("{\"errno\":0,\"errmsg\":\"ok\",\"action\":1,\"end_state\":1,\"total\":\"\"}");
                            pagedLoader.handleResponse(jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        JSONObject jobj;
                        try {
                            jobj = new JSONObject("{\"errno\":-1,\"errmsg\":\"err\",\"action\":1,\"end_state\":1,\"total\":\"\"}");
                            pagedLoader.handleResponse(jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Set in both the success and the error branch, so a later flash-list update
                    // can report completion either way.
                    dataLoaded = true;
                }
            }

            @Override
            public void onLocalFlashLoaded(final List<TemplateBase> templates1) {
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }

                // Only FlashPkgs1002 entries are added, and only when no template already carries
                // the same package; nothing happens while the need-install list is still null.
                if (null != templates1 && null != templates) {
                    for (TemplateBase t : templates1) {
                        if (null == t) continue;
                        if (t instanceof TemplateItemFlashPkgs1002) {
                            if (matchesPackage(((TemplateItemFlashPkgs1002) t).mPackageName)) {
                                continue;
                            }
                            templates.add(t);
                        }
                    }

                    refreshList2(true);
                }
            }

            @Override
            public void onCachedFlashLoaded(final List<TemplateBase> templates1) {
                if (null == getActivity() || getActivity().isFinishing()) return;

                // Each incoming item goes through mergeFlashApp, which replaces entries for the
                // same package instead of duplicating them.
                if (null != templates1 && null != templates) {
                    for (TemplateBase t : templates1) {
                        mergeFlashApp(t);
                    }

                    refreshList2(true);
                }
            }

            @Override
            public void onFlashListUpdated(final List<TemplateBase> templates1) {
                if (null == getActivity() || getActivity().isFinishing()) return;

                if (null != templates1 && null != templates) {
                    for (TemplateBase t : templates1) {
                        mergeFlashApp(t);
                    }

                    refreshList2(true);
                }


                // Fires even when templates1 was null, but only after a need-install result has
                // been seen.
                if (dataLoaded && null != listener) {
                    listener.onLoadComplete();
                }
            }

            @Override
            public void onLocalPkgsFound() {
                // Shows the load-failed dialog, which lets the user retry the load.
                showLoadFailedDialog(getContext());
            }

            // Compares against every template type that carries a package: need-install and
            // flash-package items by mPackageName, flash-app items by item_attr_apkid. Null
            // entries are skipped and a null list never matches.
            private boolean matchesPackage(String packageName) {
                List<TemplateBase> tL = templates;
                if (null != tL) {
                    for (TemplateBase t : tL) {
                        if (null == t) continue;
                        if (t instanceof TemplateItemNeedInstall1001) {
                            if (TextUtils.equals(((TemplateItemNeedInstall1001)t).mPackageName, packageName)) return true;
                        }else if (t instanceof TemplateItemFlashPkgs1002) {
                            if (TextUtils.equals(((TemplateItemFlashPkgs1002)t).mPackageName, packageName)) return true;
                        } else if (t instanceof TemplateItemFlashApp1003) {
                            if (TextUtils.equals(((TemplateItemFlashApp1003) t).item_attr_apkid,
                                    packageName)) return true;
                        }
                    }
                }

                return false;
            }

            // Only FlashApp1003 items with a non-empty apkid are merged. Existing flash-package
            // items with that package and flash-app items with that apkid are removed, and the new
            // item is appended at the end. A checked state on a removed item carries over, but an
            // unchecked one never clears the new item's flag; e.g. a checked 1002 for package a
            // plus a new unchecked 1003 for a leave one checked 1003 at the end.
            private void mergeFlashApp(TemplateBase newItem) {
                if (null == templates || null == newItem) return;
                if (newItem instanceof TemplateItemFlashApp1003) {
                    if (!TextUtils.isEmpty(((TemplateItemFlashApp1003) newItem).item_attr_apkid)) {
                        for (Iterator<TemplateBase> iterator = templates.iterator();
                             iterator.hasNext(); ) {
                            TemplateBase existing = iterator.next();
                            if (null == existing) continue;
                            if (existing instanceof TemplateItemFlashPkgs1002) {
                                if (TextUtils.equals(
                                        ((TemplateItemFlashPkgs1002) existing).mPackageName,
                                        ((TemplateItemFlashApp1003) newItem).item_attr_apkid)) {

                                    if (((TemplateItemFlashPkgs1002) existing).bChecked) {
                                        ((TemplateItemFlashApp1003) newItem).bChecked
                                                = ((TemplateItemFlashPkgs1002) existing).bChecked;
                                    }

                                    // Removing through the iterator keeps the loop valid while the
                                    // shared list is being walked, avoiding
                                    // ConcurrentModificationException.
                                    iterator.remove();
                                }
                            }
                            if (existing instanceof TemplateItemFlashApp1003) {
                                if (TextUtils.equals(
                                        ((TemplateItemFlashApp1003) existing).item_attr_apkid,
                                        ((TemplateItemFlashApp1003) newItem).item_attr_apkid)) {
                                    if (((TemplateItemFlashApp1003) existing).bChecked) {
                                        ((TemplateItemFlashApp1003) newItem).bChecked
                                                = ((TemplateItemFlashApp1003) existing).bChecked;
                                    }

                                    iterator.remove();
                                }
                            }

                        }

                        templates.add(newItem);
                    }
                }
            }
        });
    }

    /**
     * Builds a PageResponse from the page name, the loader's counter and cache flag, the current
     * action key and a fresh random UUID, then returns the shared list itself rather than parsing
     * data.
     */
    protected List<TemplateBase> parseTemplates(ActionPagedLoader loader,
                                                JSONObject data,
                                                int off) {
        String actionKey = ModulationActionCalc.getActionKey(getPageName2());
        String stCacheKey = UUID.randomUUID().toString();
        new PageResponse(getPageName2(), 0, loader.unusedCounter, loader.wasFromCache(), actionKey, stCacheKey);
        return templates;
    }

    // 数据加载回调
    protected void onDataLoaded(final ActionPagedLoader loader,
                                final List<TemplateBase> templates) {
        // A new page or a cached result replaces the list; otherwise the loaded items are
        // appended.
        if (loader.isHasNextPage() || loader.wasFromCache()) {
            this.templates = templates;
        } else {
            this.templates.addAll(templates);
        }

        if (this.templates.size() > 0) {
            TemplateBase t = this.templates.get(0);
            if (null != t && null != t.stat) {
                // The first template's view id marks the shown page: the first id seen starts the
                // stay timer, and a changed id reports the stay for the old one, if timed, before
                // switching. E.g. viewId 12 being timed and a new id 15 report 12, then time 15
                // from now.
                int firstViewId = this.templates.get(0).stat.loc.viewid;
                if (viewId == 0) {
                    stayStartMillis = System.currentTimeMillis();
                    viewId = firstViewId;
                } else if (firstViewId != viewId) {
                    if (viewId > 0 && stayStartMillis > 0) {
                        useFooterPadding();
                    }
                    viewId = firstViewId;
                    stayStartMillis = System.currentTimeMillis();
                }
            }
        }


        // Dividers are set by CardLayoutHelper for this paged loader before the list is refreshed.
        CardLayoutHelper.markDividers(this.templates, loader);

        refreshList2(true);

        if (DebugLog.isEnabled()) {
            DebugLog.log("ReceiveSoftFragment", "onDataLoaded");
        }


    }

    /**
     * Each non-null item except the last gets a bottom divider; with 3 items, indices 0 and 1 show
     * one and index 2 does not. Null or empty lists are left untouched.
     */
    public static void updateDividers(List<TemplateBase> templateList) {
        if (null != templateList && !templateList.isEmpty()) {
            int n = templateList.size();
            if (n > 0) {
                for (int i = 0; i < n; ++i) {
                    TemplateBase t = templateList.get(i);
                    if (null != t) {
                        t.local_runtime_show_bottom_divider = i != n - 1;
                    }
                }
            }
        }
    }

    // 刷新列表项
    @Override
    protected void updateAdapter() {
        // Recomputed on every update, because the flash callbacks append items after what was the
        // last one, which then needs a divider.
        updateDividers(templates);
        // The first call creates the adapter and attaches it to the list; later calls reuse it and
        // notify it of the change.
        if (null != adapter2) {
            adapter2.setItems(templates);
            adapter2.notifyDataSetChanged();
        } else {
            adapter2 = new TemplateAdapter(getSafeContext());
            adapter2.setItems(templates);
            listView.setAdapter(adapter2);
        }

        if (null != listener) {
            listener.onTemplatesLoaded(templates);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (null != listView && null != adapter2) {
            // Looks up the template at each visible position through the adapter.
            for (int i = 0; i < visibleItemCount; i++) {
                adapter2.getTemplate(firstVisibleItem + i);
            }

            // The last visible index is clamped to the adapter's last position; e.g. first 10 and
            // count 5 give 14, but with 12 items it becomes 11.
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            int mItemCount = adapter2.getCount();
            lastVisibleItem = Math.min(lastVisibleItem, mItemCount - 1);
            updateVisibleRange(firstVisibleItem, lastVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Each scroll state change is passed to ScrollThrottle under this page's name.
        ScrollThrottle.onScrollStateChanged(getPageName2());
    }

    /**
     * The first call only records the range. Later the range is stored only when it reaches above
     * the old first or below the old last; a range inside the old bounds returns early, e.g.
     * stored 10..14 and new 11..13 stay 10..14.
     */
    private void updateVisibleRange(int first, int last) {
        if (firstVisible < 0 || lastVisible < 0) {
        } else if (first < firstVisible) {
            // 新进入可见区域的范围，未再使用
            int visibleFirstNew = firstVisible - 1;
            int visibleLastNew = last + 1;
            int oldLast = lastVisible;
        } else if (last > lastVisible) {
            int visibleFirstNew = lastVisible + 1;
            int oldFirst = firstVisible;
            int visibleLastNew = first - 1;
        } else {
            return;
        }


        firstVisible = first;
        lastVisible = last;
    }

    // 处理移除模板的通知
    @Override
    public void onNotify(String event, String from, String key, Bundle param) {
        // Only the template-removal event is handled; param must then be non-null, and nothing is
        // removed before the adapter exists.
        if (TextUtils.equals(event, "method_remove_template")) {
            if (null != adapter2) {
                adapter2.removeById(param.getString("key_template_uniqueid"));
            }
        }
    }

    @Override
    protected String getPageName() {
        return "ReceiveSoftFragment";
    }

    /**
     * Returns the same name as getPageName but is private and cannot be overridden, so the stats,
     * URL and action-calc keys stay fixed even if a subclass changes getPageName.
     */
    private String getPageName2() {
        return "ReceiveSoftFragment";
    }

    /**
     * Returns the live shared list, so changes made by callers show up in the fragment.
     */
    public List<TemplateBase> getTemplates() {
        return templates;
    }

    public void refreshData() {
        refreshList2(true);
    }

    public void reloadData2() {
        // Asks the ReceiveSoftLoader to load again; its callbacks then update the list as on the
        // first load.
        if (null != loader) {
            loader.reload();
        }
    }


    private void showLoadFailedDialog(Context context) {
        // Builds a new dialog only when none is showing, so repeated onLocalPkgsFound calls do not
        // stack dialogs; a dismissed one is built anew.
        if (null == loadErrorDialog || !loadErrorDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.setMessage("\u79d2\u4f20\u6570\u636e\u672a\u52a0\u8f7d\u6210\u529f\uff0c\u8bf7\u5207\u6362\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5!");
            builder.setDescription("\u91cd\u65b0\u52a0\u8f7d");
            builder.setNegativeText("\u53d6\u6d88");
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    // The reload runs and the dialog closes only when the network is connected;
                    // otherwise a toast is shown and the dialog stays open.
                    if (NetUtils.isNetworkConnected(AppContext.getContext())) {
                        reloadData2();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(AppContext.getContext(), "\u60a8\u7684\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u65e0\u6cd5\u91cd\u65b0\u52a0\u8f7d\u54e6", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            loadErrorDialog = builder.create();
            // Touches outside the dialog do not close it, and its cancel listener does nothing.
            loadErrorDialog.setCanceledOnTouchOutside(false);
            loadErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            loadErrorDialog.show();
            Log.e("ReceiveSoftFragment", "showFlashPkgsRemain");
        }
    }
}

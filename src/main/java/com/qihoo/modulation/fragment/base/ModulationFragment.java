/*
 * Loads a paged list of template cards and shows them, and sends page-show, enter, leave and
 * stay-time statistics. createLoader builds an ActionPagedLoader from getRequestUrl(). Its
 * parseList reports the page show and turns the JSON into TemplateBase items through
 * TemplateFactory, and onLoaded passes them to onDataLoaded. onDataLoaded replaces or appends
 * templates, tracks the viewid of the first card for stay time, marks dividers and calls
 * refreshList2(true), which reaches updateAdapter and TemplateAdapter. onEnter and onLeave time
 * the stay per viewid, and onNotify removes a card by id.
 */
package com.qihoo.modulation.fragment.base;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.support.ModulationActionCalc;
import com.qihoo.product.Request;
import com.qihoo.product.request.RequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import beltaza.ActionPagedLoader;
import beltaza.BaseLoader;
import beltaza.CardLayoutHelper;
import beltaza.DebugLog;
import beltaza.DownloadTask;
import beltaza.FragmentLifecycleReporter;
import beltaza.NotifyListener;
import beltaza.ResourceIds;
import beltaza.ScrollThrottle;
import beltaza.StatHelper;
import beltaza.TemplateAdapter;
import beltaza.PageResponse;
import beltaza.TemplateFactory;

public abstract class ModulationFragment extends ExtendListFragment implements NotifyListener {

    /**
     * Created on the first updateAdapter call and reused after that.
     */
    private TemplateAdapter templateAdapter;
    /**
     * Null until the first load; replaced by a fresh page or cached data, appended to otherwise.
     * The loader's isDataEmpty reads it.
     */
    protected List<TemplateBase> templates;
    private static final boolean debugLog = DebugLog.isDebug();
    /**
     * Both stay -1 until the first onScroll records a visible range.
     */
    protected int lastFirstVisible = -1;
    protected int lastLastVisible = -1;
    /**
     * 0 means no timer is running; reportStayTime sets it back to 0.
     */
    protected long viewStartTime = 0;
    /**
     * 0 means no viewid has been seen; positive values allow timing and stay reports.
     */
    protected int currentViewId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public ListView createListView() {
        listView = (ListView) LayoutInflater.from(getSafeContext()).inflate(ResourceIds.layout.common_list_view,
                null, false);
        // Turns on the end footer from BaseListFragment for every page of this kind.
        showEndFooter = true;
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (debugLog)
            Log.d("ModulationFragment", "onViewCreated pageField:" + getPageField());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public abstract String getPageField();

    public abstract String getRequestUrl();

    @Override
    public void onEnter() {
        // While the keyguard is in restricted input mode nothing is reported and super.onEnter is
        // skipped, so entered stays false and a later onEnter can still report.
        boolean isPhoneLocked = ((KeyguardManager) getSafeContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        if (isPhoneLocked) {
            return;
        }

        // The timer restarts only on a fresh enter after a viewid is known; before that,
        // onDataLoaded starts it.
        if (!entered && !TextUtils.isEmpty(getPageName())) {
            FragmentLifecycleReporter.onFragmentEnter(getPageField());

            // 已有viewid时重新开始计时
            if (currentViewId > 0) {
                viewStartTime = System.currentTimeMillis();
            }
        }

        // Called last, because the base class checks entered being false and then sets it true.
        super.onEnter();
    }

    @Override
    public void onLeave() {
        // The stay time is sent only while a timer runs, then super.onLeave clears entered.
        if (entered && !TextUtils.isEmpty(getPageName())) {
            FragmentLifecycleReporter.onFragmentLeave(getPageField());

            // 上报停留时长
            if (currentViewId > 0 && viewStartTime > 0) {
                reportStayTime();
            }
        }

        super.onLeave();
    }

    public void reportStayTime() {
        // Milliseconds since the timer started; for example, a start at 1000 and a current time of
        // 4500 report dur 3500. Resetting the start to 0 stops the same interval being reported
        // twice.
        long durTime = System.currentTimeMillis() - viewStartTime;
        viewStartTime = 0;

        Map<String, String> loc = new HashMap<String, String>();
        loc.put("viewid", "" + currentViewId);
        loc.put("dur", "" + durTime);
        loc.put("curpage", getPageName());
        StatHelper.logEventMap("__ZS_DUR__", loc);
        if (DebugLog.isDebug())
            DebugLog.log("staytime_dev", "reportStayTime " + loc.toString());
    }

    @Override
    public void onDestroy() {
        // Reported before super.onDestroy() runs.
        FragmentLifecycleReporter.onFragmentDestroy(getPageField());
        super.onDestroy();
    }


    @Override
    public void onItemChanged(DownloadTask task) {
    }


    @Override
    public void updateBadge(String pkg, String tip) {
    }

    @Override
    public void onItemChangedAt(DownloadTask task, int operType) {

    }

    @Override
    public BaseLoader createLoader() {
        String url = getRequestUrl();

        // 在请求前调用该方法
        ModulationActionCalc.prepare(getPageField());

        ActionPagedLoader l = new ActionPagedLoader<TemplateBase>(url, false, shouldCache()) {
            @Override
            protected Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }

            @Override
            public boolean isDataEmpty() {
                // Checks the fragment's displayed templates, so BaseListFragment's empty panels
                // follow what is on screen.
                return templates == null || templates.isEmpty();
            }

            @Override
            public void load() {
                // The request starts first; calcAction's result then lands in unusedCounter, which
                // buildTemplates passes into PageResponse.
                super.load();
                // 发起请求后调用该方法
                unusedCounter = ModulationActionCalc.calcAction(getPageField(), ModulationActionCalc.UserAction.PULL_UP);
            }

            @Override
            protected List<TemplateBase> parseList(JSONObject response) {
                // The count of cards already shown is the numbering base for an appended page, for
                // example 12 shown gives base 12. It is 0 when onDataLoaded will replace the list.
                int cardNumBase = templates != null ? templates.size() : 0;
                if (this.isHasNextPage() || this.wasFromCache()) {
                    cardNumBase = 0;
                }

                // The page show is not reported when cacheHit is set. An action of "-1" prefixes
                // the page with a minus, so page "3" is reported as "-3".
                if (!cacheHit) {
                    String action = response.optString("action");
                    String page = response.optString("page");
                    if ("-1".equals(action)) {
                        page = "-" + page;
                    }
                    String viewid = response.optString("viewid");
                    reportPageShow(viewid, page);
                }
                return buildTemplates(this, response, cardNumBase);
            }

            @Override
            protected void onLoaded(List<TemplateBase> newItems) {
                onDataLoaded(this, newItems);
            }

            @Override
            protected void onRequestError(RequestError e) {
                // Refreshes the views so the footer or panels reflect the loader's state, then
                // runs the subclass hook.
                refreshList2(false);
                onLoadFailed();
            }

            @Override
            protected String buildUrl() {
                // Every URL the loader builds passes through transformUrl, which returns it
                // unchanged by default.
                return transformUrl(super.buildUrl());
            }

        };

        return l;
    }

    /*
     * 页面展示日志上报
     */
    private void reportPageShow(String viewId, String page) {
        Map<String, String> loc = new HashMap<String, String>();
        loc.put("viewid", "" + viewId);
        loc.put("curpage", getPageName());
        loc.put("prepage", StatHelper.getStatVersion());
        loc.put("page", page);
        StatHelper.logEventMap("__ZS_PAGE_SHOW__", loc);
        if (DebugLog.isDebug())
            DebugLog.log("pageshow_dev", "modulationShowStat " + loc.toString());
    }

    protected boolean shouldCache() {
        return true;
    }

    protected String transformUrl(String url) {
        return url;
    }

    protected void onLoadFailed() {
    }

    /**
     * 解析模版
     */
    public List<TemplateBase> buildTemplates(ActionPagedLoader loader, JSONObject response, int cardNumBase) {
        // Each parse gets a new random UUID in its PageResponse; a null result becomes an empty
        // list, so callers always get a list.
        String key = ModulationActionCalc.getActionKey(getPageField());
        String uuid = UUID.randomUUID().toString();
        PageResponse context = new PageResponse(getPageField(), cardNumBase, loader.unusedCounter, loader.wasFromCache(), key, uuid);
        List<TemplateBase> newTemplates = TemplateFactory.parseCards(getSafeContext(), loader.getStartTime(), loader.getEndTime(), context, response);
        if (newTemplates == null)
            newTemplates = new ArrayList<TemplateBase>();
        return newTemplates;
    }

    /**
     * 处理返回的数据
     */
    protected void onDataLoaded(ActionPagedLoader loader, List<TemplateBase> newItems) {
        // Replacement happens under the same condition that set cardNumBase to 0 in parseList.
        if (loader.isHasNextPage() || loader.wasFromCache()) {
            templates = newItems;
        } else {
            templates.addAll(newItems);
        }

        if (templates.size() > 0) {
            // The first card's viewid drives stay timing. For example, with current 7 and new 9
            // while a timer runs, a report is sent for 7, then timing starts for 9.
            final int srcViewId = templates.get(0).stat.loc.viewid;
            if (currentViewId == 0) {
                viewStartTime = System.currentTimeMillis();
                currentViewId = srcViewId;
            } else if (srcViewId != currentViewId) {
                // viewid有变化时上报停留时长
                if (currentViewId > 0 && viewStartTime > 0) {
                    reportStayTime();
                }
                currentViewId = srcViewId;
                viewStartTime = System.currentTimeMillis();
            }
        }

        // 处理卡片间的divider
        CardLayoutHelper.markDividers(templates, loader);

        // Runs after the dividers are marked, so the rebuilt adapter sees them.
        refreshList2(true);

        if (DebugLog.isDebug()) {
            DebugLog.log("ModulationFragment", "onDataLoaded");
        }
    }

    @Override
    public void updateAdapter() {
        // The first call creates the adapter and attaches it to the list; later calls only swap
        // the items and notify.
        if (templateAdapter != null) {
            templateAdapter.setItems(templates);
            templateAdapter.notifyDataSetChanged();
        } else {
            templateAdapter = new TemplateAdapter(getSafeContext());
            templateAdapter.setItems(templates);
            listView.setAdapter(templateAdapter);
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int count, int total) {
        super.onScroll(view, first, count, total);
        if (listView == null || templateAdapter == null)
            return;
        for (int i = 0; i < count; i++) {
            templateAdapter.getTemplate(first + i);
        }

        // Clamped to the adapter's last index; for example, first 8, count 5 and 10 items give
        // min(12, 9) = 9.
        int last = Math.min(first + count - 1, templateAdapter.getCount() - 1);
        updateVisibleRange(first, last);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Passed on for every scroll state change, after the base class has saved its position and
        // possibly started a load.
        ScrollThrottle.onScrollStateChanged(getPageField());
    }


    private void updateVisibleRange(int first, int last) {
        // 记录当前可见范围
        if (lastFirstVisible < 0 || lastLastVisible < 0) {
            lastFirstVisible = first;
            lastLastVisible = last;
            return;
        }
        if (first < lastFirstVisible) {
            int newFirstVisible = lastFirstVisible - 1;
            int newLastVisible = last + 1;
            int oldLastVisible = lastLastVisible;
            lastFirstVisible = first;
            lastLastVisible = last;
            return;
        }
        if (last > lastLastVisible) {
            int newFirstVisible = lastLastVisible + 1;
            int oldFirstVisible = lastFirstVisible;
            int newLastVisible = first - 1;
            lastFirstVisible = first;
            lastLastVisible = last;
            return;
        }
    }

    @Override
    public void onNotify(String moduleName, String data, String cmd, Bundle extras) {
        // Only the "method_remove_template" module is handled, and for it extras must be non-null;
        // other modules are ignored.
        if (TextUtils.equals(moduleName, "method_remove_template") && templateAdapter != null) {
            String templateId = extras.getString("key_template_uniqueid");
            templateAdapter.removeById(templateId);
        }
    }

}

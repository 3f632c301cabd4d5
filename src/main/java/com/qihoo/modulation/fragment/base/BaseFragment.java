/*
 * Reports page enter and leave statistics as the fragment resumes and pauses, and gives subclasses
 * a few shared helpers. onCreateView records whether the container sits inside a ViewPager.
 * onResume and onPause use that flag, the visible flag and hasInnerViewPager() to decide whether
 * to call onEnter and onLeave. The entered flag makes those two calls alternate, so each enter
 * report is followed by at most one leave report. onDestroy asks RequestManager to cancel requests
 * for this fragment, and getSafeContext falls back to the application context.
 */
package com.qihoo.modulation.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import beltaza.AppContext;
import beltaza.DebugLog;
import beltaza.DrawableFieldUtils;
import beltaza.RequestManager;
import beltaza.StatHelper;

public abstract class BaseFragment extends Fragment {

    /**
     * Set true by a reported enter and false by a reported leave; onEnter and onLeave check it, so
     * repeated calls on either side send nothing.
     */
    public boolean entered = false;

    /**
     * True when the container has a ViewPager ancestor; computed in onCreateView, so it is false
     * until the first view is built.
     */
    protected boolean innerViewPager;
    /**
     * Only read here, and false by default; while innerViewPager is true, something must set this
     * to true or onResume and onPause never report.
     */
    protected boolean visible = false;
    protected boolean resumed = false;
    protected boolean attached = false;
    private static String logTag = "BaseFragment";

    public long enterTime = 0;

    /**
     * A subclass that returns true turns off the automatic onEnter and onLeave calls in onResume
     * and onPause, and must call them itself.
     */
    protected boolean hasInnerViewPager() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already read the bundle; clearing the same object means code that
        // runs after this line sees it empty.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        if (DebugLog.isDebug()) {
            DebugLog.log(logTag, "speedUp onCreate " + this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tests ancestors starting at the container's parent, so a container that is itself a
        // ViewPager does not count; returns null, so subclasses supply the real view.
        innerViewPager = isInViewPager(container, 1);
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DebugLog.isDebug()) {
            DebugLog.log(logTag, "speedUp onAttach " + this);
        }
    }

    @Override
    public void onPause() {
        if (DebugLog.isDebug()) {
            DebugLog.log(logTag, "speedUp onPause " + this + " hasInnerViewPager: " + hasInnerViewPager() + " mIsInnerViewPager:  " + innerViewPager + " isVisible " + visible);
        }
        // Reduces to: no own pager, and either not inside a pager or marked visible. Leave is
        // reported before super.onPause() runs.
        if (!hasInnerViewPager() && ((innerViewPager && visible) || (!innerViewPager))) {
            onLeave();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.isDebug()) {
            DebugLog.log(logTag, "speedUp onResume " + this + " isVisible: " + visible);
        }
        // Same condition as in onPause, so enter and leave reports stay paired.
        if (!hasInnerViewPager() && ((innerViewPager && visible) || (!innerViewPager))) {
            onEnter();
        }
    }

    @Override
    public void onDestroy() {
        RequestManager.getInstance().cancelRequest(this);
        super.onDestroy();
    }

    protected abstract String getPageName();

    protected String getReferPage() {
        return null;
    }

    public void onEnter() {
        if (DebugLog.isDebug()) {
            DebugLog.log(logTag, "speedUp onEnter " + this + " isVisible: " + visible);
        }
        // An empty page name turns reporting off entirely and entered stays false; a second
        // onEnter before onLeave sends nothing.
        if (!entered && !TextUtils.isEmpty(getPageName())) {
            StatHelper.reportRaw(getPageName());
            entered = true;
            if (DebugLog.isDebug()) {
                DebugLog.log(logTag, "speedUp onEnter ... " + this + " isVisible: " + visible);
            }
        }
    }

    public void onLeave() {
        if (DebugLog.isDebug()) {
            DebugLog.log(logTag, "speedUp onLeave " + this + " isVisible: " + visible);
        }
        // Sends a leave only after a recorded enter, paired with getReferPage(), which is null
        // unless overridden.
        if (entered && !TextUtils.isEmpty(getPageName())) {
            StatHelper.reportRawKeyValue(getPageName(), getReferPage());
            entered = false;
            if (DebugLog.isDebug()) {
                DebugLog.log(logTag, "speedUp onLeave ... " + this + " isVisible: " + visible);
            }
        }
    }

    public Context getSafeContext() {
        Context context = getActivity();
        // Falls back to the application context when getActivity() gives null or a context from another
        // class loader.
        if (context == null
                || context.getClassLoader() != AppContext.getContext().getClassLoader()) {
            context = AppContext.getContext();
        }
        return context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 兼容部分4.0.3机型
        if (Build.VERSION.SDK_INT <= 15) {
            outState.putString("BUG_FIX_4_0_3", "BUG_FIX_4_0_3");
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 判断view的第hierarchy层ViewPager祖先是否存在
     */
    public static boolean isInViewPager(View view, int hierarchy) {
        // A null view, or a hierarchy of zero or less (the counter starts at 1 and only grows),
        // gives false.
        if (null != view) {
            ViewParent viewParent = view.getParent();
            // Counts ViewPager ancestors from the nearest one up. With hierarchy 1 the first pager
            // found matches. With hierarchy 2 the first pager only raises the counter to 2, and a
            // second pager further up is needed.
            int currentHierarchy = 1;
            boolean result = false;
            while (viewParent != null) {
                if (ViewPager.class.isAssignableFrom(viewParent.getClass())) {
                    if (currentHierarchy == hierarchy) {
                        result = true;
                        break;
                    }
                    currentHierarchy++;
                }
                viewParent = viewParent.getParent();
            }
            // After the loop, viewParent is the matching pager, or null when the walk reached the
            // root without a match.
            if (DebugLog.isDebug()) {
                DebugLog.log(DrawableFieldUtils.class.getName(), "isInViewPager.result = "
                        + result + ", view = " + view + ", viewParent = " + viewParent);
            }
            return result;
        } else {
            return false;
        }
    }

}

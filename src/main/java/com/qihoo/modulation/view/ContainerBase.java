package com.qihoo.modulation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qihoo.modulation.protocol.impl.TemplateBase;

import beltaza.ReportTasks;
import beltaza.TemplateAdapter;

/**
 * The view of one template in a template list. ContainerFactory creates it through its (Context,
 * TemplateAdapter) constructor; TemplateAdapter calls initView once for a new container and
 * updateView for every template the row then shows.
 */
public abstract class ContainerBase extends FrameLayout {
    /** The adapter of the list this container sits in; cards create their children with it. */
    protected TemplateAdapter mCardAdapter;
    private boolean inflated;

    public ContainerBase(Context context, TemplateAdapter cardAdapter) {
        super(context);
        mCardAdapter = cardAdapter;
    }

    public ContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Inflates the layout (once) and looks up its views. */
    public void initView(TemplateBase template) {
        if (!inflated) {
            inflateViewInner();
            inflated = true;
        }
        initViewInner(template);
    }

    public void updateView(TemplateBase template) {
        updateViewInner(template);
    }

    public abstract TemplateBase getTemplate();

    protected abstract void inflateViewInner();

    protected abstract void initViewInner(TemplateBase template);

    protected abstract void updateViewInner(TemplateBase template);

    /** The page showing this container came to the front. */
    public void onFragmentEnter() {
    }

    /** The page showing this container went to the back. */
    public void onFragmentLeave() {
    }

    public void onFragmentDestory() {
    }

    /** Sends the shown template's reports: page view, DJ, PMP and app show. */
    protected void handlePvReport(TemplateBase template) {
        ReportTasks.runCardReports(getContext(), template);
    }
}

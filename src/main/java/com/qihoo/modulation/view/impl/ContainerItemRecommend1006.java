/*
 * Shows one recommended app as a selectable card: an icon, a name, an optional ad flag and a check
 * box whose state lives in the template's bChecked field. updateViewInner refreshes the check box
 * on every call but reloads the icon, name and flag only when TemplateUtils reports a different
 * template. It also schedules a page-view report three seconds later on the main looper. Tapping
 * the check box flips bChecked and notifies the hosting fragment through NotifierRegistry, while
 * tapping elsewhere opens the detail page and sends a click report.
 */
package com.qihoo.modulation.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1006;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.modulation.view.utils.CheckBoxView;

import beltaza.DetailSwitcher;
import beltaza.ImageLoaderHolder;
import beltaza.ModuleConfig;
import beltaza.NotifierRegistry;
import beltaza.ReportTasks;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;
import beltaza.TemplateUtils;

public class ContainerItemRecommend1006 extends ContainerBase implements View.OnClickListener {

	/**
	 * Action value put under "key_fragment_msg_action" when the check box changes.
	 */
	public final static int VALUE_FRAGMENT_MSG_SELECTED_CHANGE = 2; 
    
    /**
     * Bound to the main looper, so the delayed report runs on the UI thread whichever thread posts
     * it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private View mRootView;
    private ImageView mAppIcon;
    private TextView mAppName;
    private ImageView mFirmSdkFlag;
    private CheckBoxView mCheckBox;

    private TemplateItemRecommend1006 mTemplateItem100001;

    public ContainerItemRecommend1006(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerItemRecommend1006(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerItemRecommend1006(Context context, TemplateAdapter templateAdapter) {
        super(context, templateAdapter);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_item_1006, this);
    }

    @Override
    protected void initViewInner(TemplateBase template) {
        mRootView = findViewById(ResourceIds.IdRes.recommend_item_root);
        mAppIcon = findViewById(ResourceIds.IdRes.recommend_card_img);
        mAppName = findViewById(ResourceIds.IdRes.recommend_card_title);
        mCheckBox = findViewById(ResourceIds.IdRes.container_item_layout_checkbox);
        setOnClickListener(this);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current state from the template rather than the view, so the toggle
                // starts from what updateViewInner last applied.
                updateCheckBox(!mTemplateItem100001.bChecked);

                // The fragment is addressed by the template's pageField and unique_id, and the
                // action value 2 tells it that a selection changed.
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("key_fragment_msg_action", ContainerItemRecommend1006.VALUE_FRAGMENT_MSG_SELECTED_CHANGE);
                //通知fragment 
                NotifierRegistry.notify(mTemplateItem100001.pageField, "method_call_on_msg_to_fragment", null, mTemplateItem100001.unique_id, msgBundle);
            }
        });
        mFirmSdkFlag = findViewById(ResourceIds.IdRes.firm_sdk_info_flag);
    }

    @Override
    protected void updateViewInner(TemplateBase template) {
    	final TemplateItemRecommend1006 templateData = (TemplateItemRecommend1006) template;

        boolean isDiff = !TemplateUtils.isSameTemplate(mTemplateItem100001, templateData);

        mTemplateItem100001 = templateData;
        
        // Applied outside the isDiff check because the same template can come back with bChecked
        // changed.
        updateCheckBox(mTemplateItem100001.bChecked);

        if (isDiff) {

            ImageLoaderHolder.loadThumbnail(mAppIcon, mTemplateItem100001.item_attr_logo_url);
            if (!TextUtils.isEmpty(mTemplateItem100001.item_attr_name)) {
                mAppName.setText(mTemplateItem100001.item_attr_name);
            }
            
            if (ModuleConfig.silentMode) {
                if (mTemplateItem100001.item_attr_is_ad == 1) {
                    mFirmSdkFlag.setVisibility(VISIBLE);
                } else {
                    mFirmSdkFlag.setVisibility(INVISIBLE);
                }
            }
            
        }

        // Each call posts its own report, so binding the same template twice within three seconds
        // posts two reports. The captured templateData is the one reported, even if the view has
        // been rebound since.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                // Skips the report when the view's context is not an Activity or the Activity is
                // finishing.
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    handlePvReport(templateData);
                }
            }
        }, 3000);
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateItem100001;
    }

    @Override
    public void onClick(View v) {
        if (mTemplateItem100001 != null) {
            if (mTemplateItem100001.getResInfo() != null) {
                DetailSwitcher.switchToDetail(getContext(), mTemplateItem100001.item_attr_apkid, new Bundle());
            }
            ReportTasks.runClickReport(getContext(), getTemplate());
        }
    }

    @Override
    public void onFragmentEnter() {

    }

    @Override
    public void onFragmentLeave() {

    }

    @Override
    public void onFragmentDestory() {

    }
    
    /**
     * Writes the state into the bound template before the view, so the template carries the
     * selection; a template must already be bound. The mark colour is set again on every call.
     */
    public void updateCheckBox(boolean isChecked) {
        mTemplateItem100001.bChecked = isChecked;
        mCheckBox.setChecked(mTemplateItem100001.bChecked);
        mCheckBox.setMarkBgColor(Color.parseColor("#14B928"));
    }

}

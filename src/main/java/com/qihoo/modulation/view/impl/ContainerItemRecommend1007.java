/*
 * Shows one recommended app as a list row with an icon, a name, a download count, a size, an ad
 * flag and a download button driven by a DownloadButtonPresenter. initViewInner looks up the views
 * of the inflated layout and binds the presenter. updateViewInner sets the bottom divider on every
 * call but refills the texts, icon and download handler only when TemplateUtils reports a
 * different template. onFragmentLeave releases the presenter and onFragmentEnter binds it again
 * with the current template. A click anywhere on the row opens the detail page for the template's
 * apk id.
 */
package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.modulation.download.view.button.CircularProgressButton;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1007;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.product.ApkResInfo;

import beltaza.DetailSwitcher;
import beltaza.DownloadButtonPresenter;
import beltaza.DownloadClickHandler;
import beltaza.DownloadViewUtils;
import beltaza.FileSizeUtils;
import beltaza.FormatUtils;
import beltaza.ImageLoaderHolder;
import beltaza.ModuleConfig;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;
import beltaza.TemplateDownloadHandler;
import beltaza.TemplateUtils;

public class ContainerItemRecommend1007 extends ContainerBase implements View.OnClickListener {

    private final static String TAG = "ContainerItemFlashApp1007";

    public final static String KEY_FRAGMENT_MSG_ACTION = "key_fragment_msg_action";
    public final static int VALUE_FRAGMENT_MSG_SELECTED_CHANGE = 1;
    private TextView mAppName;
    private TextView mUseCount;
    private TextView mSize;
    private ImageView mAppIcon;
    private View mBoxLabel;
    private View mAppFlag;
    private TextView mDesc;
    private ImageView mFirmSdkFlag;
    private View mBottomDivider;
    private Button mDownloadBtn;

    /**
     * Last bound template, compared with the next one in updateViewInner and returned by
     * getTemplate.
     */
    private TemplateItemRecommend1007 mTemplateItemRecommend1007;
    private DownloadClickHandler mDownloadBtnClickHandler;
    private DownloadButtonPresenter mStatusHandler;
    private CircularProgressButton mProgressButton;
    private View mProgressBarContainer;

    public ContainerItemRecommend1007(Context context, TemplateAdapter templateAdapter) {
        super(context, templateAdapter);
    }

    public ContainerItemRecommend1007(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerItemRecommend1007(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_item_1007, this);
    }

    @Override
    protected void initViewInner(TemplateBase template) {
        mAppIcon = findViewById(ResourceIds.IdRes.common_list_icon);
        mAppName = findViewById(ResourceIds.IdRes.common_list_name);
        mUseCount = findViewById(ResourceIds.IdRes.body_2_tv_desc_1);
        mSize = findViewById(ResourceIds.IdRes.common_list_tv_desc_3);
        mDesc = findViewById(ResourceIds.IdRes.common_list_desc);
        mBoxLabel = findViewById(ResourceIds.IdRes.app_box_label);
        mAppFlag = findViewById(ResourceIds.IdRes.app_flag);
        mFirmSdkFlag = findViewById(ResourceIds.IdRes.firm_sdk_info_flag);
        mBottomDivider = findViewById(ResourceIds.IdRes.bottom_divider);
        mDownloadBtn = findViewById(ResourceIds.IdRes.common_list_download_proxy);

        mProgressButton = findViewById(ResourceIds.IdRes.common_list_download);
        mProgressBarContainer = findViewById(ResourceIds.IdRes.download_progress_container);
        mStatusHandler = new DownloadButtonPresenter();
        mStatusHandler.bind(getContext(), mProgressButton, mProgressBarContainer, this);

        setOnClickListener(this);
    }

    @Override
    protected void updateViewInner(TemplateBase data) {


        // Compared before the field changes. An equal template keeps the earlier texts, icon and
        // download handler.
        boolean isDiff = !TemplateUtils.isSameTemplate(mTemplateItemRecommend1007, (TemplateItemRecommend1007) data);

        mTemplateItemRecommend1007 = (TemplateItemRecommend1007) data;

        // Applied outside the isDiff check, so the divider follows the current flag even when the
        // template is unchanged.
        mBottomDivider.setVisibility(mTemplateItemRecommend1007.local_runtime_show_bottom_divider ? VISIBLE : GONE);

        if (isDiff) {
            ImageLoaderHolder.loadThumbnail(mAppIcon, mTemplateItemRecommend1007.item_attr_logo_url);
            if (!TextUtils.isEmpty(mTemplateItemRecommend1007.item_attr_name)) {
                mAppName.setText(mTemplateItemRecommend1007.item_attr_name);
            }
            // A null or empty count leaves the previous text in place, and the same holds for the
            // size below.
            if (!TextUtils.isEmpty(mTemplateItemRecommend1007.item_attr_download_times)) {

                // The raw string is parsed to a number and rendered by formatCount with the two
                // patterns given. The result fills the string resource's format.
                long downloadTimes = TemplateUtils.parseDownloadTimes(mTemplateItemRecommend1007.item_attr_download_times);

                mUseCount.setText(String.format(getContext().getString(ResourceIds.StringRes.ten_thousand_times_download_soft), FormatUtils.formatCount(downloadTimes,"%1$d万","%1$s亿")));
            }
            // The size line and the description show the same formatted size, each parsed
            // separately from item_attr_size.
            if (!TextUtils.isEmpty(mTemplateItemRecommend1007.item_attr_size)) {
                mSize.setText(FileSizeUtils.formatSize(TemplateUtils.parseSize(mTemplateItemRecommend1007.item_attr_size)));
                mDesc.setText(FileSizeUtils.formatSize(TemplateUtils.parseSize(mTemplateItemRecommend1007.item_attr_size)));
            }
            // The app flag is hidden for every new template.
            mAppFlag.setVisibility(INVISIBLE);
            
            // Outside silent mode the ad flag keeps its earlier visibility, and INVISIBLE keeps
            // its space in the row.
            if (ModuleConfig.silentMode) {
                if (mTemplateItemRecommend1007.item_attr_is_ad == 1) {
                    mFirmSdkFlag.setVisibility(VISIBLE);
                } else {
                    mFirmSdkFlag.setVisibility(INVISIBLE);
                }
            }
            
            ApkResInfo apkResInfo = DownloadViewUtils.getApkResInfo(mTemplateItemRecommend1007);
            mDownloadBtnClickHandler = new TemplateDownloadHandler(getTemplate(), getContext(), apkResInfo);
            // Records when the handler was created for this template.
            mDownloadBtnClickHandler.startTime = System.currentTimeMillis();
            mDownloadBtn.setOnClickListener(mDownloadBtnClickHandler);
            mStatusHandler.bindTemplate(mTemplateItemRecommend1007);
        }

    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateItemRecommend1007;
    }

    @Override
    public void onClick(View v) {

        // The switch has only a default branch, so every clicked view is handled the same way.
        switch (v.getId()) {
            default:
                break;
        }

        // Opens the detail page whenever a template is bound, with no resource-info check and no
        // click report.
        if (mTemplateItemRecommend1007 != null) {
            DetailSwitcher.switchToDetail(getContext(), mTemplateItemRecommend1007.item_attr_apkid,new Bundle());
        }
    }

    @Override
    public void onFragmentEnter() {
        // Restores what onFragmentLeave released, passing the current template, which is null
        // before the first update.
        mStatusHandler.bind(getContext(), mProgressButton, mProgressBarContainer, this);
        mStatusHandler.bindTemplate(mTemplateItemRecommend1007);
    }

    @Override
    public void onFragmentLeave() {
        mStatusHandler.release();
    }

    @Override
    public void onFragmentDestory() {

    }
}

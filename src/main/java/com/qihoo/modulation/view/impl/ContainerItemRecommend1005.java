/*
 * Shows one recommended app as a compact card with an icon, a name, an optional ad flag and a
 * download button whose progress is driven by a DownloadButtonPresenter. inflateViewInner inflates
 * the layout that initViewInner then searches, and initViewInner binds the presenter once.
 * updateViewInner binds a template but rebuilds the template-dependent parts only when
 * TemplateUtils reports a different template. onFragmentLeave releases the presenter and
 * onFragmentEnter binds it again with the current template, so those two calls work as a pair.
 * Clicking the card opens the detail page and sends a click report.
 */
package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.modulation.download.view.button.CircularProgressButton;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1005;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.product.ApkResInfo;

import beltaza.DeviceInfo2;
import beltaza.DensityUtils;
import beltaza.DownloadButtonPresenter;
import beltaza.DownloadClickHandler;
import beltaza.DownloadViewUtils;
import beltaza.DetailSwitcher;
import beltaza.ImageLoaderHolder;
import beltaza.ModuleConfig;
import beltaza.ReportTasks;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;
import beltaza.TemplateDownloadHandler;
import beltaza.TemplateUtils;

public class ContainerItemRecommend1005 extends ContainerBase implements View.OnClickListener {

    private TextView mAppName;
    private ImageView mAppIcon;
    private Button mDownloadBtn;
    private ImageView mFirmSdkFlag;
    private View mRootView;

    /**
     * Last template passed to updateViewInner. It is null until the first update and is compared
     * with the next one to decide whether the views are rebuilt.
     */
    private TemplateItemRecommend1005 mTemplateItem100001;
    /**
     * Created anew for each different template, so its ApkResInfo and startTime match the template
     * shown. It is set as the listener of the download proxy button.
     */
    private DownloadClickHandler mDownloadBtnClickHandler;
    private DownloadButtonPresenter mStatusHandler;
    private com.qihoo.modulation.download.view.button.CircularProgressButton mProgressButton;
    private View mProgressBarContainer;

    public ContainerItemRecommend1005(Context context, TemplateAdapter templateAdapter) {
        super(context, templateAdapter);
    }

    public ContainerItemRecommend1005(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerItemRecommend1005(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_item_1005, this);
    }

    @Override
    protected void initViewInner(TemplateBase template) {
        mRootView = findViewById(ResourceIds.IdRes.recommend_item_root);
        mAppIcon = findViewById(ResourceIds.IdRes.recommend_card_img);
        mAppName = findViewById(ResourceIds.IdRes.recommend_card_title);
        mFirmSdkFlag = findViewById(ResourceIds.IdRes.firm_sdk_info_flag);
        mDownloadBtn = findViewById(ResourceIds.IdRes.common_list_download_proxy);

        mProgressButton = findViewById(ResourceIds.IdRes.recommend_item_download);
        mProgressBarContainer = findViewById(ResourceIds.IdRes.download_progress_container);
        mStatusHandler = new DownloadButtonPresenter();
        // Gives the presenter the progress button, its container and this container.
        // onFragmentEnter repeats the same bind after a release.
        mStatusHandler.bind(getContext(), mProgressButton, mProgressBarContainer, this);
        setOnClickListener(this);
        // At a reported screen width of 700 or less, both the title and the root are narrowed to a
        // fixed 45 dp, whatever width the layout declared.
        if (DeviceInfo2.getScreenWidth(getContext()) <= 700){
            changeWidthByScreenWidth(mAppName);
            changeWidthByScreenWidth(mRootView);
        }
    }

    public void changeWidthByScreenWidth(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // A view can have no layout params yet. The fallback only contributes a WRAP_CONTENT
        // height, since the width is replaced right after.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.width = DensityUtils.dpToPx(45.0F);
        v.setLayoutParams(lp);
    }

    @Override
    protected void updateViewInner(TemplateBase data) {
        TemplateItemRecommend1005 templateData = (TemplateItemRecommend1005) data;

        // Compared before the field is overwritten. With an equal template, the icon, name, flag
        // and download handler from the earlier bind are kept.
        boolean isDiff = !TemplateUtils.isSameTemplate(mTemplateItem100001, templateData);

        mTemplateItem100001 = (TemplateItemRecommend1005) data;

        if (isDiff) {
            ImageLoaderHolder.loadThumbnail(mAppIcon, mTemplateItem100001.item_attr_logo_url);
            if (!TextUtils.isEmpty(mTemplateItem100001.item_attr_name)) {
                mAppName.setText(mTemplateItem100001.item_attr_name);
            }

            // Outside silent mode the flag is left as the layout or an earlier bind set it.
            // INVISIBLE keeps its space, so the row does not shift.
            if (ModuleConfig.silentMode) {
                if (mTemplateItem100001.item_attr_is_ad == 1) {
                    mFirmSdkFlag.setVisibility(VISIBLE);
                } else {
                    mFirmSdkFlag.setVisibility(INVISIBLE);
                }
            }

            ApkResInfo apkResInfo = DownloadViewUtils.getApkResInfo(mTemplateItem100001);
            mDownloadBtnClickHandler = new TemplateDownloadHandler(getTemplate(), getContext(), apkResInfo);
            // Stamped at bind time, so the handler holds when this template was shown.
            mDownloadBtnClickHandler.startTime = System.currentTimeMillis();
            mDownloadBtn.setOnClickListener(mDownloadBtnClickHandler);
            mStatusHandler.bindTemplate(mTemplateItem100001);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateItem100001;
    }

    @Override
    public void onClick(View v) {
        if (mTemplateItem100001 != null) {
            // A template without resource info still produces a click report but does not open the
            // detail page.
            if (mTemplateItem100001.getResInfo() != null) {
                DetailSwitcher.switchToDetail(getContext(), mTemplateItem100001.item_attr_apkid, new Bundle());
            }
            ReportTasks.runClickReport(getContext(), getTemplate());
        }
    }

    @Override
    public void onFragmentEnter() {
        mStatusHandler.bind(getContext(), mProgressButton, mProgressBarContainer, this);
        // Restores what release in onFragmentLeave dropped. Before the first update the template
        // passed here is null.
        mStatusHandler.bindTemplate(mTemplateItem100001);
    }

    @Override
    public void onFragmentLeave() {
        mStatusHandler.release();
    }

    @Override
    public void onFragmentDestory() {

    }
}

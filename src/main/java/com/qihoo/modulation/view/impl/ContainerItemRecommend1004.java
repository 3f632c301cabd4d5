/*
 * Binds one recommended app to a compact card with an icon, name, count line, flag badges and a
 * download button with circular progress, using a TemplateItemRecommend1004. initViewInner looks
 * up the views, binds a DownloadButtonPresenter and, on narrow screens, shrinks the card and its
 * texts. updateViewInner redraws only when the bound item changes, choosing the count text by item
 * type and the badge by flag priority. Clicking the card opens the detail page when resource info
 * exists and sends a click report whenever an item is bound. Fragment enter and leave rebind and
 * release the presenter.
 */
package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.modulation.download.view.button.CircularProgressButton;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1004;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.product.ApkResInfo;

import beltaza.TemplateUtils;
import beltaza.DensityUtils;
import beltaza.DetailSwitcher;
import beltaza.DeviceInfo2;
import beltaza.DownloadButtonPresenter;
import beltaza.DownloadClickHandler;
import beltaza.DownloadViewUtils;
import beltaza.FormatUtils;
import beltaza.ImageLoaderHolder;
import beltaza.ModuleConfig;
import beltaza.ReportTasks;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;
import beltaza.TemplateDownloadHandler;

/**
 * Descption:推荐列表项的布局
 */
public class ContainerItemRecommend1004 extends ContainerBase implements View.OnClickListener {

    private View mRootView;
    private ImageView mAppIcon;
    private TextView mAppName;
    private TextView mDesc;
    private Button mDownloadBtn;
    private View mBoxLabel;
    private View mAppFlag;
    private ImageView mFirmSdkFlag;
    private View mProgressBarContainer;
    private CircularProgressButton mProgressButton;
    private DownloadClickHandler mDownloadBtnClickHandler;
    private DownloadButtonPresenter mStatusHandler;
    /**
     * Template currently bound; it is null until the first updateViewInner, and onClick does
     * nothing while it is null.
     */
    private TemplateItemRecommend1004 mTemplateItem100001;

    public ContainerItemRecommend1004(Context context, TemplateAdapter adapter) {
        super(context, adapter);
    }

    public ContainerItemRecommend1004(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerItemRecommend1004(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_item_1004, this);
    }

    @Override
    protected void initViewInner(TemplateBase item) {
        mRootView = findViewById(ResourceIds.IdRes.recommend_item_root);
        mAppIcon = (ImageView) findViewById(ResourceIds.IdRes.recommend_card_img);
        mAppName = (TextView) findViewById(ResourceIds.IdRes.recommend_card_title);
        mDesc = (TextView) findViewById(ResourceIds.IdRes.recommend_card_desc);
        mBoxLabel = findViewById(ResourceIds.IdRes.app_box_label);

        mAppFlag = findViewById(ResourceIds.IdRes.app_flag);
        //静默静默模式SDK推广信息
        mFirmSdkFlag = (ImageView) findViewById(ResourceIds.IdRes.firm_sdk_info_flag);

        //下载的实现
        mDownloadBtn = (Button) findViewById(ResourceIds.IdRes.common_list_download_proxy);
        mProgressButton = (CircularProgressButton) findViewById(ResourceIds.IdRes.recommend_item_download);
        mProgressBarContainer = findViewById(ResourceIds.IdRes.download_progress_container);
        mStatusHandler = new DownloadButtonPresenter();
        // Bound once here; onFragmentEnter binds it again after onFragmentLeave releases it.
        mStatusHandler.bind(getContext(), mProgressButton, mProgressBarContainer, this);

        // Only the whole card listens here; the download button gets its own handler in
        // updateViewInner.
        setOnClickListener(this);

        //窄屏时缩小卡片宽度和字号
        if(DeviceInfo2.getScreenWidth(getContext()) <= 700){//长度是像素为单位
            changeWidthByScreenWidth(mAppName);
            // Font sizes are given in dip, so they scale with density like the 73 dp width.
            mAppName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            changeWidthByScreenWidth(mDesc);
            mDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
            changeWidthByScreenWidth(mRootView);
        }
    }

    /**
     * Forces a view to a fixed width of 73 dp converted to pixels. A view with no layout params
     * gets new MATCH_PARENT by WRAP_CONTENT ones, whose width is then overwritten, so only the
     * height default remains.
     */
    public void changeWidthByScreenWidth(View view){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(params == null){
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = DensityUtils.dpToPx(73);
        view.setLayoutParams(params);
    }

    @Override
    protected void updateViewInner(TemplateBase item) {
        // Compared with the previously bound template before it is overwritten; a matching item
        // skips all of the refresh below.
        boolean refreshUI = !TemplateUtils.isSameTemplate(mTemplateItem100001, (TemplateItemRecommend1004)item);
        mTemplateItem100001 = (TemplateItemRecommend1004)item;
        //更新数据
        if(refreshUI) {

            ImageLoaderHolder.loadThumbnail(mAppIcon, mTemplateItem100001.item_attr_logo_url);

            if (!TextUtils.isEmpty(mTemplateItem100001.item_attr_name)) {
                mAppName.setText(mTemplateItem100001.item_attr_name);
            }

            if (!TextUtils.isEmpty(mTemplateItem100001.item_attr_download_times)) {
                // Type 2 from parseType selects the play-count string and any other type the
                // use-count string; both scale the parsed count with the 万 and 亿 patterns.
                if (2==TemplateUtils.parseType(mTemplateItem100001.item_attr_type)) {
                    mDesc.setText(
                            String.format(getContext().getString(ResourceIds.StringRes.app_list_item_play_count_format),
                                    FormatUtils.formatCount(TemplateUtils.parseDownloadTimes(mTemplateItem100001.item_attr_download_times), "%1$d万", "%1$s亿")));
                } else {
                    mDesc.setText(
                            String.format(getContext().getString(ResourceIds.StringRes.app_list_item_use_count_format),
                            FormatUtils.formatCount(TemplateUtils.parseDownloadTimes(mTemplateItem100001.item_attr_download_times), "%1$d万", "%1$s亿")));
                }
            }

            //红包标记优先于礼包标记
            if (mTemplateItem100001.item_attr_hbFlag) {
                mAppFlag.setVisibility(VISIBLE);
                mAppFlag.setBackgroundResource(ResourceIds.DrawableRes.common_list_hb_flag);
            } else if (mTemplateItem100001.item_attr_isgift) {
                mAppFlag.setVisibility(VISIBLE);
                mAppFlag.setBackgroundResource(ResourceIds.DrawableRes.common_list_lb_flag);
            } else {
                mAppFlag.setVisibility(INVISIBLE);
            }

            //静默安装状态下
            if (ModuleConfig.silentMode) {
                if(mTemplateItem100001.item_attr_is_ad==1) {
                    mFirmSdkFlag.setVisibility(VISIBLE);
                }else {
                    mFirmSdkFlag.setVisibility(INVISIBLE);
                }
            }


            ApkResInfo info = DownloadViewUtils.getApkResInfo(mTemplateItem100001);
            // getTemplate returns the item just assigned, so each refresh builds a handler for the
            // new item with a fresh start time.
            mDownloadBtnClickHandler = new TemplateDownloadHandler(getTemplate(), getContext(), info);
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
        if (null != mTemplateItem100001) {
            // Without resource info the detail page is skipped, but the click report below still
            // runs.
            if(null != mTemplateItem100001.getResInfo()) {
                DetailSwitcher.switchToDetail(getContext(), mTemplateItem100001.item_attr_apkid, new Bundle());
            }
            //上报，点击数据
            ReportTasks.runClickReport(getContext(),getTemplate());
        }
    }

    @Override
    public void onFragmentEnter() {
        // Rebinds the views and the template because onFragmentLeave released the presenter.
        mStatusHandler.bind(getContext(),mProgressButton,mProgressBarContainer, this);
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

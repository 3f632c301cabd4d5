/*
 * Binds one app entry of the flash-transfer list to a row with an icon, name, download count,
 * size, a selection checkbox and a download button with circular progress. The base container
 * inflates the layout. initViewInner then looks up the views and binds a DownloadButtonPresenter,
 * and updateViewInner fills them from a TemplateItemFlashApp1003. Checkbox state lives in the
 * template's bChecked flag, so it survives row reuse, and each toggle by the user is sent to the
 * hosting page through NotifierRegistry. Fragment enter and leave callbacks rebind and release the
 * presenter.
 */
package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.modulation.download.view.button.CircularProgressButton;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.modulation.view.utils.CheckBoxView;
import com.qihoo.product.ApkResInfo;

import beltaza.TemplateUtils;
import beltaza.DetailSwitcher;
import beltaza.DownloadButtonPresenter;
import beltaza.DownloadClickHandler;
import beltaza.DownloadViewUtils;
import beltaza.FileSizeUtils;
import beltaza.FormatUtils;
import beltaza.ImageLoaderHolder;
import beltaza.ModuleConfig;
import beltaza.NotifierRegistry;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;
import beltaza.TemplateDownloadHandler;

/**
 * Descption:秒传列表项1的布局
 */
public class ContainerItemFlashApp1003  extends ContainerBase implements View.OnClickListener {
    private static final String TAG = "ContainerItemFlashApp1003";
    /**
     * Bundle key that the list items in this package use to tell the hosting fragment which action
     * a message carries; the sibling containers reuse it.
     */
    public static final String KEY_FRAGMENT_MSG_ACTION = "key_fragment_msg_action";
    /**
     * Action value meaning the selection changed; the 1002 package row sends the value 3 under the
     * same key to request a refresh instead.
     */
    public static final int VALUE_FRAGMENT_MSG_SELECTED_CHANGE = 1;

    private View mCheckBoxLayout;
    private CheckBoxView mCheckBoxView;

    private ImageView mAppIcon;
    private TextView mAppName;
    private TextView mDesc;
    private TextView mSize;
    private TextView mUseCount;
    private Button mDownloadBtn;
    private View mBoxLabel;
    private View mAppFlag;
    private ImageView mFirmSdkFlag;
    private View mProgressBarContainer;
    private CircularProgressButton mProgressButton;
    private DownloadClickHandler mDownloadBtnClickHandler;
    private DownloadButtonPresenter mStatusHandler;
    /**
     * Template currently bound; it is null until the first updateViewInner, which is why onClick
     * checks it before use.
     */
    private TemplateItemFlashApp1003 mTemplateItemFlashApp1003;
    private View mBottomDivider;

    public ContainerItemFlashApp1003(Context context, TemplateAdapter adapter) {
        super(context, adapter);
    }

    public ContainerItemFlashApp1003(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerItemFlashApp1003(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_item_1003, this);
    }

    @Override
    protected void initViewInner(TemplateBase item) {

        mCheckBoxLayout = findViewById(ResourceIds.IdRes.container_checkbox_layout);
        mCheckBoxView = (CheckBoxView) findViewById(ResourceIds.IdRes.container_item_layout_checkbox);

        mAppIcon = (ImageView) findViewById(ResourceIds.IdRes.common_list_icon);
        mAppName = (TextView) findViewById(ResourceIds.IdRes.common_list_name);
        mUseCount = (TextView) findViewById(ResourceIds.IdRes.body_2_tv_desc_1);
        mSize = (TextView) findViewById(ResourceIds.IdRes.common_list_tv_desc_3);
        mDesc = (TextView) findViewById(ResourceIds.IdRes.common_list_desc);
        mBoxLabel = findViewById(ResourceIds.IdRes.app_box_label);

        mAppFlag = findViewById(ResourceIds.IdRes.app_flag);
        //静默静默模式SDK推广信息
        mFirmSdkFlag = (ImageView) findViewById(ResourceIds.IdRes.firm_sdk_info_flag);


        mBottomDivider = findViewById(ResourceIds.IdRes.bottom_divider);

        //下载的实现
        mDownloadBtn = (Button) findViewById(ResourceIds.IdRes.common_list_download_proxy);
        mProgressButton = (CircularProgressButton) findViewById(ResourceIds.IdRes.common_list_download);
        mProgressBarContainer = findViewById(ResourceIds.IdRes.download_progress_container);
        mStatusHandler = new DownloadButtonPresenter();
        // The presenter drives the progress button and its container for this row; it is bound
        // once here and bound again in onFragmentEnter after onFragmentLeave released it.
        mStatusHandler.bind(getContext(), mProgressButton, mProgressBarContainer, this);

        // The whole row and the checkbox area share this listener, and onClick tells them apart by
        // view id; the download button gets its own handler in updateViewInner.
        setOnClickListener(this);
        mCheckBoxLayout.setOnClickListener(this);
    }

    @Override
    protected void updateViewInner(TemplateBase item) {
        // Compared against the previously bound template before the field is overwritten; a row
        // rebound with a matching item skips the image load, the texts and the new download
        // handler.
        boolean refreshUI = !TemplateUtils.isSameTemplate(mTemplateItemFlashApp1003, (TemplateItemFlashApp1003)item);
        mTemplateItemFlashApp1003 = (TemplateItemFlashApp1003)item;
        // The checkbox and divider are set on every call, outside the refreshUI check, because
        // they reflect local state of the item that can change while the item itself matches.
        updateCheckBox(mTemplateItemFlashApp1003.bChecked);
        mBottomDivider.setVisibility(mTemplateItemFlashApp1003.local_runtime_show_bottom_divider ? View.VISIBLE : View.GONE);
        //更新数据
        if (refreshUI) {
            ImageLoaderHolder.loadThumbnail(mAppIcon, mTemplateItemFlashApp1003.item_attr_logo_url);

            if(!TextUtils.isEmpty(mTemplateItemFlashApp1003.item_attr_name)){
                mAppName.setText(mTemplateItemFlashApp1003.item_attr_name);
            }
            //下载次数
            if(!TextUtils.isEmpty(mTemplateItemFlashApp1003.item_attr_download_times)){
                // The download count is parsed from its string form, scaled by FormatUtils with
                // the 万 and 亿 patterns, then inserted into the string resource; an empty value
                // leaves the previous text in place.
                mUseCount.setText(
                        String.format(getContext().getString(ResourceIds.StringRes.ten_thousand_times_download_soft),
                                FormatUtils.formatCount(TemplateUtils.parseDownloadTimes(mTemplateItemFlashApp1003.item_attr_download_times), "%1$d万", "%1$s亿")));
            }

            //文件size
            if (!TextUtils.isEmpty(mTemplateItemFlashApp1003.item_attr_size)) {
                // The size field and the description line both show the same formatted size.
                mSize.setText(FileSizeUtils.formatSize(TemplateUtils.parseSize(mTemplateItemFlashApp1003.item_attr_size)));
                mDesc.setText(FileSizeUtils.formatSize(TemplateUtils.parseSize(mTemplateItemFlashApp1003.item_attr_size)));
            }

            // The flag view is hidden on every refresh; this row shows no red-packet or gift
            // badge.
            mAppFlag.setVisibility(INVISIBLE);

            //静默安装状态下
            if (ModuleConfig.silentMode) {
                if(mTemplateItemFlashApp1003.item_attr_is_ad==1) {
                    mFirmSdkFlag.setVisibility(VISIBLE);
                }else {
                    mFirmSdkFlag.setVisibility(INVISIBLE);
                }
            }

            ApkResInfo info = DownloadViewUtils.getApkResInfo(mTemplateItemFlashApp1003);
            // getTemplate already returns the item assigned above, so the handler gets the new
            // template; each refresh replaces the old handler with a fresh one and a new start
            // time.
            mDownloadBtnClickHandler = new TemplateDownloadHandler(getTemplate(), getContext(), info);
            mDownloadBtnClickHandler.startTime = System.currentTimeMillis();
            mDownloadBtn.setOnClickListener(mDownloadBtnClickHandler);

            // Points the presenter at the new template so its progress display follows this item.
            mStatusHandler.bindTemplate(mTemplateItemFlashApp1003);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateItemFlashApp1003;
    }

    @Override
    public void onClick(View v) {
        int whichOne = v.getId();
        if (null !=mTemplateItemFlashApp1003) {
            // A click on the checkbox area flips bChecked and tells the page; any other click
            // reaching this listener comes from the row itself and opens the app detail page.
            if (whichOne == mCheckBoxLayout.getId()) {
                updateCheckBox(!mTemplateItemFlashApp1003.bChecked);
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_FRAGMENT_MSG_ACTION, VALUE_FRAGMENT_MSG_SELECTED_CHANGE);
                // The message goes to the page identified by pageField under the fixed method
                // name, tagged with this item's unique_id, with no object argument and the action
                // in the bundle.
                NotifierRegistry.notify(
                        //注册此模块方法接口的运行环境Page的标识，或称为id
                        mTemplateItemFlashApp1003.pageField,
                        //方法名称
                        "method_call_on_msg_to_fragment",
                        //调用方法携带的运行参数,可以传值,也可以传对象
                        null,
                        //注册的此模块实例的id
                        mTemplateItemFlashApp1003.unique_id,
                        //调用方法携带的运行资源参数Bundke,可以传序列化的值
                        bundle
                );
            } else { //跳转
                DetailSwitcher.switchToDetail(getContext(), mTemplateItemFlashApp1003.item_attr_apkid, new Bundle());
            }
        }
    }

    /**
     * Applies the check mark color, sets the box and writes the state back into the template, so a
     * later rebind of this item restores it.
     */
    private void updateCheckBox(boolean check) {
        int markBgColor = Color.parseColor("#14B928");
        mCheckBoxView.setMarkBgColor(markBgColor);
        mCheckBoxView.setChecked(check);
        mTemplateItemFlashApp1003.bChecked = check;
    }

    @Override
    public void onFragmentEnter() {
        // Rebinds the views and the template because onFragmentLeave released the presenter.
        mStatusHandler.bind(getContext(),mProgressButton,mProgressBarContainer, this);
        mStatusHandler.bindTemplate(mTemplateItemFlashApp1003);
    }

    @Override
    public void onFragmentLeave() {
        mStatusHandler.release();
    }

    @Override
    public void onFragmentDestory() {

    }
}

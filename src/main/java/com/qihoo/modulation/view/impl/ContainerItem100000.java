/*
 * Shows one app row: icon, name, download count, size, a description line, and a download button
 * whose progress is driven by DownloadButtonPresenter. initViewInner finds the views, binds the
 * presenter, and sends taps on the row and on the container to onClick, which opens the app's
 * detail page. updateViewInner rebinds text, icon, download handler and presenter only when
 * TemplateUtils reports a different item. onFragmentEnter rebinds the presenter and
 * onFragmentLeave releases it, so it stays bound only while its fragment is shown.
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
import com.qihoo.modulation.download.view.ripple.RippleView;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItem100000;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.product.ApkResInfo;

import beltaza.ColorUtils;
import beltaza.DensityUtils;
import beltaza.DetailSwitcher;
import beltaza.DownloadButtonPresenter;
import beltaza.DownloadClickHandler;
import beltaza.DownloadViewUtils;
import beltaza.FileSizeUtils;
import beltaza.FormatUtils;
import beltaza.ImageLoaderHolder;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;
import beltaza.TemplateDownloadHandler;
import beltaza.TemplateUtils;

/**
 * Implements OnClickListener itself, so one onClick serves both the ripple root and the container.
 */
public class ContainerItem100000 extends ContainerBase implements View.OnClickListener{
    private static final String TAG = "ContainerItem100000";

    private RippleView mRippleView;
    private ImageView mAppIcon;
    private TextView mAppName;
    private TextView mUseCount;
    private TextView mSize;

    private TextView mDesc;
    private View mBoxLabel;
    private View mAppFlag;

    private Button mDownloadBtn;
    private CircularProgressButton mProgressButton;
    private View mProgressBarContainer;

    private TemplateItem100000 mTemplateItem100000;

    /**
     * Bound once in initViewInner and rebound in onFragmentEnter. It is given the template on each
     * new item and released in onFragmentLeave.
     */
    private DownloadButtonPresenter mStatusHandler;

    /**
     * Replaced for each new item, so the download button always acts on the item currently shown.
     */
    private DownloadClickHandler mDownloadBtnClickHandler;

    public ContainerItem100000(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerItem100000(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerItem100000(Context context, TemplateAdapter cardAdapter) {
        super(context, cardAdapter);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_item_100000, this);
    }

    @Override
    protected void initViewInner(TemplateBase tempObj) {
        mRippleView = (RippleView) findViewById(ResourceIds.IdRes.common_content_root);
        mAppIcon = (ImageView) findViewById(ResourceIds.IdRes.common_list_icon);
        mAppName = (TextView) findViewById(ResourceIds.IdRes.common_list_name);
        mUseCount = (TextView) findViewById(ResourceIds.IdRes.body_2_tv_desc_1);
        mSize = (TextView) findViewById(ResourceIds.IdRes.common_list_tv_desc_3);
        mDesc = (TextView) findViewById(ResourceIds.IdRes.common_list_desc);
        mBoxLabel = findViewById(ResourceIds.IdRes.app_box_label);
        mAppFlag = findViewById(ResourceIds.IdRes.app_flag);
        mRippleView.setOnClickListener(this);
        mRippleView.setRippleInAdapter(false);
        mDownloadBtn = (Button) findViewById(ResourceIds.IdRes.common_list_download_proxy);
        mProgressButton = (CircularProgressButton) findViewById(ResourceIds.IdRes.common_list_download);
        mProgressBarContainer = findViewById(ResourceIds.IdRes.download_progress_container);
        mStatusHandler = new DownloadButtonPresenter();
        // Passing this lets the presenter work with this container while it drives the progress
        // button and its container.
        mStatusHandler.bind(getContext(), mProgressButton, mProgressBarContainer, this);

        setOnClickListener(this);
    }

    @Override
    protected void updateViewInner(TemplateBase tempObj) {
        boolean isDiff = false;
        // When TemplateUtils.isSameTemplate reports the same item, everything below except the
        // description visibility is left as is. That includes the download click handler.
        if (!TemplateUtils.isSameTemplate(mTemplateItem100000, (TemplateItem100000) tempObj)) {
            isDiff = true;
        }
        // Assigned only after the comparison, so isSameTemplate compares the previous item (null
        // on the first bind) with the incoming one.
        mTemplateItem100000 = (TemplateItem100000) tempObj;
        // The description is made visible on every call, even when the item is unchanged.
        mDesc.setVisibility(View.VISIBLE);
        if (isDiff) {
            ImageLoaderHolder.loadThumbnail(mAppIcon, mTemplateItem100000.item_attr_logo_url);
            // Empty name, count or size keep whatever the view showed before; they are not
            // cleared.
            if (!TextUtils.isEmpty(mTemplateItem100000.item_attr_name)) {
                mAppName.setText(mTemplateItem100000.item_attr_name);
            }
            if (!TextUtils.isEmpty(mTemplateItem100000.item_attr_download_times)) {
                // The raw count string is parsed, then formatted with the two unit patterns, and
                // the result is inserted into the localized download-count string.
                mUseCount.setText(String.format(getContext().getString(ResourceIds.StringRes.ten_thousand_times_download_soft),
                        FormatUtils.formatCount(TemplateUtils.parseDownloadTimes(mTemplateItem100000.item_attr_download_times), "%1$d万", "%1$s亿")));
            }
            if (!TextUtils.isEmpty(mTemplateItem100000.item_attr_size)) {
                mSize.setText(FileSizeUtils.formatSize(TemplateUtils.parseSize(mTemplateItem100000.item_attr_size)));
            }

            // The hb flag with hb text takes priority: an icon, red text and a small top padding.
            // Otherwise single_word is shown with no icon and a translucent color. If neither
            // applies, the previous description stays.
            if (mTemplateItem100000.item_attr_hbFlag && !TextUtils.isEmpty(mTemplateItem100000.item_attr_hbText)) {
                mDesc.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableRes.common_list_hb_flag_small, 0, 0, 0);
                mDesc.setCompoundDrawablePadding(DensityUtils.dpToPx(2.0f));
                mDesc.setTextColor(getContext().getResources().getColor(ResourceIds.ColorRes.cpb_red));
                mDesc.setText(mTemplateItem100000.item_attr_hbText);
                mDesc.setPadding(0, DensityUtils.dpToPx(2.0f), 0, 0);
            } else if (!TextUtils.isEmpty(mTemplateItem100000.item_attr_single_word)) {
                mDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mDesc.setCompoundDrawablePadding(0);
                mDesc.setTextColor(ColorUtils.parseColorOr("#80000000", 0xffff0000));
                mDesc.setText(mTemplateItem100000.item_attr_single_word);
            }

            mAppFlag.setVisibility(View.INVISIBLE);

            ApkResInfo apkResInfo = DownloadViewUtils.getApkResInfo(mTemplateItem100000);
            // getTemplate() now returns the item just assigned, so the new handler refers to this
            // item. startTime records when the handler was made.
            mDownloadBtnClickHandler = new TemplateDownloadHandler(getTemplate(), getContext(), apkResInfo);
            mDownloadBtnClickHandler.startTime = System.currentTimeMillis();
            mDownloadBtn.setOnClickListener(mDownloadBtnClickHandler);

            // Rebinding the presenter keeps the progress button in step with the new item's
            // download state.
            mStatusHandler.bindTemplate(mTemplateItem100000);
        }


    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateItem100000;
    }

    /**
     * The null check ignores taps that arrive before any item has been bound.
     */
    @Override
    public void onClick(View v) {
        if (mTemplateItem100000 != null) {
            DetailSwitcher.switchToDetail(getContext(), mTemplateItem100000.item_attr_apkid, new Bundle());
        }
    }

    @Override
    public void onFragmentEnter() {
        mStatusHandler.bind(getContext(), mProgressButton, mProgressBarContainer, this);
        mStatusHandler.bindTemplate(mTemplateItem100000);
    }

    @Override
    public void onFragmentLeave() {
        mStatusHandler.release();
    }

    /**
     * Nothing is released here; cleanup happens in onFragmentLeave.
     */
    @Override
    public void onFragmentDestory() {

    }
}

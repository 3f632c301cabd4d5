/*
 * Binds one installation-package entry to a row with an icon, title, checkbox and button, using a
 * TemplateItemFlashPkgs1002. Every checkbox update writes bChecked into the template and sends a
 * selection-change message to the hosting page through NotifierRegistry. This includes the update
 * made while binding in updateViewInner. The button instead sends a refresh request for the
 * flash-transfer data and shows a short toast.
 */
package com.qihoo.modulation.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashPkgs1002;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.modulation.view.utils.CheckBoxView;

import beltaza.AppContext;
import beltaza.ImageLoaderHolder;
import beltaza.NotifierRegistry;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;

/**
 * Descption:安装包列表项2布局
 */
public class ContainerItemFlashPkgs1002 extends ContainerBase implements View.OnClickListener {

    /**
     * Action value placed under ContainerItemFlashApp1003.KEY_FRAGMENT_MSG_ACTION to ask the page
     * to reload flash-transfer packages; it differs from the selection-change value 1.
     */
    public static final int VALUE_FRAGMENT_MSG_REFRESH_FLASH_PKGS = 3;

    private View mCheckBoxLayout;
    private CheckBoxView mCheckBoxView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDesc;
    private Button mButton;
    private TemplateItemFlashPkgs1002 mTemplateItemFlashPkgs1002;
    private View mBottomDivider;

    public ContainerItemFlashPkgs1002(Context context, TemplateAdapter adapter) {
        super(context, adapter);
    }

    public ContainerItemFlashPkgs1002(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerItemFlashPkgs1002(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_item_1002, this);
    }

    @Override
    protected void initViewInner(TemplateBase item) {
        mCheckBoxLayout = findViewById(ResourceIds.IdRes.container_checkbox_layout);
        mCheckBoxView = (CheckBoxView) findViewById(ResourceIds.IdRes.container_item_layout_checkbox);
        mIcon = (ImageView) findViewById(ResourceIds.IdRes.apk_icon);
        mTitle = (TextView) findViewById(ResourceIds.IdRes.apk_title);
        mDesc = (TextView) findViewById(ResourceIds.IdRes.apk_desc);
        mButton = (Button) findViewById(ResourceIds.IdRes.apk_status_btn);
        mBottomDivider = findViewById(ResourceIds.IdRes.bottom_divider);
        // Only the checkbox area and the button listen here; the row itself gets no click listener
        // in this container.
        mCheckBoxLayout.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    @Override
    protected void updateViewInner(TemplateBase item) {
        mTemplateItemFlashPkgs1002 = (TemplateItemFlashPkgs1002)item;
        mBottomDivider.setVisibility(mTemplateItemFlashPkgs1002.local_runtime_show_bottom_divider ? View.VISIBLE : View.GONE);
        // Because updateCheckBox also notifies the page, each bind of this row sends a
        // selection-change message even when the state is unchanged.
        updateCheckBox(mTemplateItemFlashPkgs1002.bChecked);
        // The icon is loaded by package name rather than by URL.
        ImageLoaderHolder.loadImage(mIcon, mTemplateItemFlashPkgs1002.mPackageName);
        mTitle.setText(mTemplateItemFlashPkgs1002.mAppName);
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateItemFlashPkgs1002;
    }

    @Override
    public void onClick(View v) {
        int whichOne = v.getId();
        // The checkbox area toggles selection and the button asks for a refresh; clicks with any
        // other id do nothing.
        if (whichOne == mCheckBoxLayout.getId()) {
            updateCheckBox(!mTemplateItemFlashPkgs1002.bChecked);
        } else if (whichOne == mButton.getId()) {
            updateFlashPkgs();
        }
    }

    private void updateCheckBox(boolean check) {
        int markBgColor = Color.parseColor("#14B928");
        mCheckBoxView.setMarkBgColor(markBgColor);
        mCheckBoxView.setChecked(check);
        mTemplateItemFlashPkgs1002.bChecked = check;

        // The message carries the shared selection-change action, the same one the app and install
        // rows send.
        Bundle bundle = new Bundle();
        bundle.putInt(ContainerItemFlashApp1003.KEY_FRAGMENT_MSG_ACTION, ContainerItemFlashApp1003.VALUE_FRAGMENT_MSG_SELECTED_CHANGE);
        NotifierRegistry.notify(
                //注册此模块方法接口的运行环境Page的标识，或称为id
                mTemplateItemFlashPkgs1002.pageField,
                //方法名称
                "method_call_on_msg_to_fragment",
                //调用方法携带的运行参数,可以传值,也可以传对象
                null,
                //注册的此模块实例的id
                mTemplateItemFlashPkgs1002.unique_id,
                //调用方法携带的运行资源参数Bundke,可以传序列化的值
                bundle
        );
    }

    /**
     * Sends the refresh action to the same page method that receives selection changes, then shows
     * a toast on the application context.
     */
    private void updateFlashPkgs() {
        Bundle bundle = new Bundle();
        bundle.putInt(ContainerItemFlashApp1003.KEY_FRAGMENT_MSG_ACTION, VALUE_FRAGMENT_MSG_REFRESH_FLASH_PKGS);
        NotifierRegistry.notify(
                //注册此模块方法接口的运行环境Page的标识，或称为id
                mTemplateItemFlashPkgs1002.pageField,
                //方法名称
                "method_call_on_msg_to_fragment",
                //调用方法携带的运行参数,可以传值,也可以传对象
                null,
                //注册的此模块实例的id
                mTemplateItemFlashPkgs1002.unique_id,
                //调用方法携带的运行资源参数Bundke,可以传序列化的值
                bundle
        );
        // The toast text tells the user that flash-transfer app data is starting to load.
        Toast.makeText(AppContext.get(), "开始加载秒传应用数据...", Toast.LENGTH_SHORT).show();
    }
}

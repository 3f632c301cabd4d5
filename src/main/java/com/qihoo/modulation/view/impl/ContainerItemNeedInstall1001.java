/*
 * Binds one downloaded package to a row with an icon, name, size, checkbox and an install-or-open
 * button, using a TemplateItemNeedInstall1001. Each bind asks AppPackageManager whether the
 * package is present and labels the button from that result. The container also registers itself
 * as an AppPackageManager listener. Change events for the same package name and version code
 * update bInstalled and rebind the row. Checkbox toggles by the user are written into the template
 * and reported to the hosting page.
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

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemNeedInstall1001;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo.modulation.view.utils.CheckBoxView;

import beltaza.AppPackageManager;
import beltaza.FileSizeUtils;
import beltaza.ImageLoaderHolder;
import beltaza.NotifierRegistry;
import beltaza.PackageUtil;
import beltaza.ResourceIds;
import beltaza.TemplateAdapter;

/**
 * Descption:安装包列表项1布局
 */
public class ContainerItemNeedInstall1001 extends ContainerBase implements View.OnClickListener
        , AppPackageManager.AppChangeListener {

    private View mCheckBoxLayout;
    private CheckBoxView mCheckBoxView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDesc;
    private Button mButton;
    private TemplateItemNeedInstall1001 mTemplateItemNeedInstall1001;
    private View mBottomDivider;

    public ContainerItemNeedInstall1001(Context context, TemplateAdapter adapter) {
        super(context, adapter);
    }

    public ContainerItemNeedInstall1001(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerItemNeedInstall1001(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateViewInner() {
        inflate(getContext(), ResourceIds.LayoutRes.container_item_1001, this);
    }

    @Override
    protected void initViewInner(TemplateBase item) {
        mCheckBoxLayout = findViewById(ResourceIds.IdRes.container_checkbox_layout);
        mCheckBoxView = (CheckBoxView) findViewById(ResourceIds.IdRes.container_item_layout_checkbox);
        mIcon = (ImageView) findViewById(ResourceIds.IdRes.apk_icon);
        mTitle = (TextView) findViewById(ResourceIds.IdRes.apk_title);
        mDesc = (TextView) findViewById(ResourceIds.IdRes.apk_desc);
        mButton = (Button) findViewById(ResourceIds.IdRes.apk_status_btn);
        mCheckBoxLayout.setOnClickListener(this);
        mBottomDivider = findViewById(ResourceIds.IdRes.bottom_divider);
        mButton.setOnClickListener(this);
        // Registration happens in initViewInner, so a reused row keeps receiving events and
        // filters them against whichever template is currently bound.
        AppPackageManager.getInstance().addListener(this);
    }

    @Override
    protected void updateViewInner(TemplateBase item) {
        mTemplateItemNeedInstall1001 = (TemplateItemNeedInstall1001)item;
        mBottomDivider.setVisibility(mTemplateItemNeedInstall1001.local_runtime_show_bottom_divider ? View.VISIBLE : View.GONE);
        updateCheckBox(mTemplateItemNeedInstall1001.bChecked);
        ImageLoaderHolder.loadImage(mIcon, mTemplateItemNeedInstall1001.mPackageName);
        mTitle.setText(mTemplateItemNeedInstall1001.mAppName);
        // mAppSize is formatted directly, unlike the string sizes that the flash app row parses
        // first.
        mDesc.setText(FileSizeUtils.formatSize(mTemplateItemNeedInstall1001.mAppSize));
        // The installed state is recomputed on every bind from a live query, so it replaces
        // whatever bInstalled the template carried in.
        mTemplateItemNeedInstall1001.bInstalled = AppPackageManager.getInstance().queryAppInfo(mTemplateItemNeedInstall1001.mPackageName) != null;
        // The label reads "open" when installed and "install" otherwise; onClick uses the same
        // flag to choose the action.
        mButton.setText(mTemplateItemNeedInstall1001.bInstalled ? "打开" : "安装");
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateItemNeedInstall1001;
    }

    @Override
    public void onClick(View v) {
        int whichOne = v.getId();
        // The notify call sits here rather than in updateCheckBox, so binding this row sends no
        // message; only a user toggle does.
        if (whichOne == mCheckBoxLayout.getId()) {
            updateCheckBox(!mTemplateItemNeedInstall1001.bChecked);
            Bundle bundle = new Bundle();
            bundle.putInt(ContainerItemFlashApp1003.KEY_FRAGMENT_MSG_ACTION, ContainerItemFlashApp1003.VALUE_FRAGMENT_MSG_SELECTED_CHANGE);
            NotifierRegistry.notify(
                    //注册此模块方法接口的运行环境Page的标识，或称为id
                    mTemplateItemNeedInstall1001.pageField,
                    //方法名称
                    "method_call_on_msg_to_fragment",
                    //调用方法携带的运行参数,可以传值,也可以传对象
                    null,
                    //注册的此模块实例的id
                    mTemplateItemNeedInstall1001.unique_id,
                    //调用方法携带的运行资源参数Bundke,可以传序列化的值
                    bundle
            );
        } else if (whichOne == mButton.getId()) {
            // When not installed, the package is installed from mFilePath; when installed, the app
            // is launched by package name.
            if (!mTemplateItemNeedInstall1001.bInstalled) {
                PackageUtil.installApk(getContext(), mTemplateItemNeedInstall1001.mFilePath);
            }
            else {
                PackageUtil.openApp(getContext(), mTemplateItemNeedInstall1001.mPackageName);
            }
        }
    }

    private void updateCheckBox(boolean check) {
        int markBgColor = Color.parseColor("#14B928");
        mCheckBoxView.setMarkBgColor(markBgColor);
        mCheckBoxView.setChecked(check);
        mTemplateItemNeedInstall1001.bChecked = check;
    }

    @Override
    public void onAppChanged(int what, String packageName, int versionCode) {
        // Events are ignored unless a template is bound and both the package name and the version
        // code match, so another version of the same package leaves this row unchanged.
        if (mTemplateItemNeedInstall1001 != null
                && TextUtils.equals(mTemplateItemNeedInstall1001.mPackageName, packageName)
                && mTemplateItemNeedInstall1001.versionCode == versionCode) {
            // Event codes 0 and 2 set the installed flag directly. Code 4 marks the package
            // installed only after a fresh query finds it. Any other code changes nothing.
            if (what == 0) {
                mTemplateItemNeedInstall1001.bInstalled = true;
                // Rebinding through updateView refreshes the button label from the new state.
                updateView(mTemplateItemNeedInstall1001);
            }
            else if (what == 2) {
                mTemplateItemNeedInstall1001.bInstalled = false;
                updateView(mTemplateItemNeedInstall1001);
            }
            else if (what == 4) {
                if (AppPackageManager.getInstance().queryAppInfo(mTemplateItemNeedInstall1001.mPackageName) != null) {
                    mTemplateItemNeedInstall1001.bInstalled = true;
                    updateView(mTemplateItemNeedInstall1001);
                }
            }
        }
    }
}

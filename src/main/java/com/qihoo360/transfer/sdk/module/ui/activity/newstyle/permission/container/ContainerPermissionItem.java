/*
 * Container view for one permission row. bindModel inflates the row layout and wires its controls,
 * and refreshModel fills in the title and description from the current PermissionItem. A tap
 * branches on the item's flags: a granted item sets a flag through FlagHelper, and an enabled item
 * that is not granted shows an in-app dialog. Any other item opens the system app-details page,
 * and every way out of the dialog also ends there.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission.container;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.modulation.core.Container;

import beltaza.AppContext;
import beltaza.CommonDialog;
import beltaza.DensityUtils;
import beltaza.DrawableUtils;
import beltaza.FlagHelper;
import beltaza.ModulationItem;
import beltaza.PermissionItem;

/**
 * 权限页面中的单个权限条目的视图容器
 *
 */
public class ContainerPermissionItem extends Container implements View.OnClickListener {

    private PermissionItem item;

    private TextView titleView;
    private TextView descView;
    private Button actionButton;

    private CommonDialog dialog;

    //-----------------------------------------------------------------------------------
    // 构造
    //-----------------------------------------------------------------------------------

    public ContainerPermissionItem(Context context) {
        super(context);
    }

    public ContainerPermissionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerPermissionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //-----------------------------------------------------------------------------------

    @Override
    public void bindModel(ModulationItem item) {
        // The cast relies on the adapter routing only PermissionItem models here, which
        // PermissionActivity's registry arranges; any other model type would throw
        // ClassCastException.
        this.item = (PermissionItem) item;

        // 构建视图
        inflate(getContext(), R.layout.activity_permission_item, this);

        // 获取视图组件对象
        titleView = (TextView) findViewById(R.id.permission_item_title);
        descView = (TextView) findViewById(R.id.permission_item_desc);
        actionButton = (Button) findViewById(R.id.permission_item_btn);

        // 美化视图组件
        actionButton.setTextColor(Color.parseColor("#008ae7"));
        AndroidUtilsCompat.setBackground(actionButton, DrawableUtils.createUniformRoundRect(Color.WHITE, Color.parseColor("#008ae7"), DensityUtils.dpToPx(3.0F)));

        // 激活视图组件事件
        actionButton.setOnClickListener(this);
        // The same listener covers the button and the whole row, so a tap anywhere in the row acts
        // like a tap on the button.
        setOnClickListener(this);
    }

    @Override
    public void refreshModel(ModulationItem item) {
        // titleView and descView are assigned in bindModel, so bindModel must run on this
        // container before refreshModel.
        this.item = (PermissionItem) item;

        titleView.setText(this.item.title);
        descView.setText(this.item.description);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // granted is checked first, so an item that is both granted and enabled never shows the
        // dialog.
        if (item.granted) {
            FlagHelper helper = new FlagHelper(AppContext.getContext());
            helper.setFlag(item.type2);

        } else {
            if (item.enabled) {
                // 应用内弹框提示
                showPermissionDialog();

            } else {
                // 跳转到系统的应用详情设置页面，让用户手动开启权限
                openAppSettings();
            }
        }
    }

    /**
     * 弹出提示框，关闭后跳转到应用详情设置页面
     */
    private void showPermissionDialog() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated taps do not stack dialogs.
        if ((dialog == null) || (!dialog.isShowing())) {
            Context context = getContext();

            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setIcon(R.drawable.common_dialog_tip_hint);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.hideNegativeButton();
            builder.setMessage(context.getString(R.string.permission_dialog_content_disconnect));
            builder.setDescription(context.getString(R.string.scan_dialog_content_known));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {

                @Override
                public void onPositiveClick(DialogInterface dialogInterface) {
                    // 点击确认按钮事件
                    dialogInterface.dismiss();
                    openAppSettings();
                }

                // Mirrors the positive handler even though the negative button is hidden, so any
                // path out of the dialog leads to the settings page.
                @Override
                public void onNegativeClick(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    openAppSettings();
                }
            });

            dialog = builder.create();

            // Touching outside cancels the dialog, and the cancel listener below then opens
            // settings just as confirming does.
            dialog.setCanceledOnTouchOutside(true);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    openAppSettings();
                }
            });

            dialog.show();
        }
    }

    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets the start succeed even when getContext() is not an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A package URI holding this app's own package name opens the details page for this
            // app.
            Uri uri = Uri.fromParts("package", AppContext.getContext().getPackageName(), null);
            intent.setData(uri);
            getContext().startActivity(intent);
        } catch (Throwable ex) {
            // Any failure, such as a device without this settings screen, is logged and shown as a
            // short toast asking the user to change the setting by hand.
            ex.printStackTrace();
            Toast.makeText(AppContext.getContext(), "该手机无法跳转到权限设置页面，请手动进行系统设置哦", Toast.LENGTH_SHORT).show();
        }
    }
}

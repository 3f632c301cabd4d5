/*
 * Shows one received APK as a list row with its icon, name, size progress and one action button,
 * all drawn from a shared TransferFileItem. The host calls bindModel once to inflate the layout,
 * style the button and subscribe to file events, then refreshModel to draw. onFileEvent writes the
 * incoming percentage and size into the same item and reuses refreshModel. onClick reads the same
 * progress, completed and status fields to choose between installing the received file and
 * launching the app.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.receive.container;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.module.modulation.core.Container;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import beltaza.TransferFileItem;
import beltaza.AppIconLoader;
import beltaza.DensityUtils;
import beltaza.DrawableUtils;
import beltaza.FileSizeUtils;
import beltaza.ModulationItem;
import beltaza.PackageUtil;
import beltaza.TransferEventDispatcher;

/**
 * Row for one received APK. It registers with TransferEventDispatcher in bindModel and redraws
 * itself when a progress event for its own file arrives.
 */
public class ContaierApkItem extends Container implements View.OnClickListener, TransferEventDispatcher.FileEventListener {

    /**
     * The bound model. onFileEvent writes progress and fileSize into this object directly, so
     * anyone else holding the same object sees the new values.
     */
    private TransferFileItem item;
    private View rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private Button statusButton;

    public ContaierApkItem(Context context) {
        super(context);
    }

    public ContaierApkItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContaierApkItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindModel(ModulationItem modulationItem) {
        // Views are looked up only here, so refreshModel and onFileEvent depend on bindModel
        // having run first, or the view fields are still null.
        item = (TransferFileItem) modulationItem;
        inflate(getContext(), R.layout.activity_receive_receving_apkitem_layout, this);
        rootView = findViewById(R.id.root_layout);
        iconView = (ImageView) findViewById(R.id.apk_icon);
        titleView = (TextView) findViewById(R.id.apk_title);
        descView = (TextView) findViewById(R.id.apk_desc);
        statusButton = (Button) findViewById(R.id.apk_status_btn);

        // The button colors and a 3 dp corner radius, converted to pixels by DensityUtils, are set
        // in code rather than taken from the layout.
        statusButton.setTextColor(Color.parseColor("#14BE3C"));
        AndroidUtilsCompat.setBackground(statusButton, DrawableUtils.createUniformRoundRect(Color.parseColor("#F5F5F5"), Color.parseColor("#14BE3C"), DensityUtils.dpToPx(3.0F)));

        statusButton.setOnClickListener(this);

        // From here on onFileEvent is called for every transferred file, so filtering by path has
        // to happen in the listener itself.
        TransferEventDispatcher.registerListener(this);
    }

    @Override
    public void refreshModel(ModulationItem modulationItem) {

        item = (TransferFileItem) modulationItem;

        // A set flag hides the whole row with GONE, so it also takes no space in the list.
        rootView.setVisibility(item.flag ? View.GONE : View.VISIBLE);

        loadIcon(iconView, item);

        titleView.setText(item.fileName);

        // A completed item shows a fixed label instead of sizes. Otherwise the received size is
        // estimated from the percentage: fileSize 2000000 at progress 25 gives 2000000 * 25 / 100
        // = 500000, shown before the total.
        if (item.completed) {
            descView.setText("秒传");
        } else {
            descView.setText(FileSizeUtils.formatSize(item.fileSize * item.progress / 100) + "/" + FileSizeUtils.formatSize(item.fileSize));
        }

        // Below 100 the button shows the percentage and stays disabled. At 100 a completed item
        // gets a disabled done label, status 1 enables install, and any other status enables open.
        // onClick repeats these same tests, so the two places must change together.
        if (item.progress == 100) {

            if (item.completed) {
                statusButton.setText("完成");
                statusButton.setEnabled(false);
            } else {
                if (item.status == 1) {
                    statusButton.setText("安装");
                    statusButton.setEnabled(true);
                } else {
                    statusButton.setText("打开");
                    statusButton.setEnabled(true);
                }
            }
        } else {
            statusButton.setText(item.progress + "%");
            statusButton.setEnabled(false);
        }
    }

    private static void loadIcon(ImageView imageView, TransferFileItem item) {
        // The icon is looked up by uniqueId, which is also the value onClick passes as the package
        // to open.
        AppIconLoader.loadByPackage(imageView, item.uniqueId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == statusButton.getId()) {
            // The click does nothing while progress is under 100 or the item is completed. Status
            // 1 installs the file at receivePath, and any other status opens the package named by
            // uniqueId.
            if (item.progress == 100 && !item.completed) {
                if (item.status == 1) {
                    PackageUtil.installApk(getContext(), item.receivePath);
                } else {
                    PackageUtil.openApp(getContext(), item.uniqueId);
                }
            }
        }
    }

    @Override
    public void onFileEvent(NioUserInfo user, NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category, int total, float speed, long count) {
        // Only react to progress of the file this item represents
        if (fileInfo != null && item != null && !TextUtils.isEmpty(item.filePath)) {
            // Files are matched by exact path string: the item's filePath against the sender's
            // full path in the event. Events for other files, a null fileInfo and an empty
            // filePath are all ignored.
            if (TextUtils.equals(item.filePath, fileInfo.sendFileFullPath)) {

                // total is stored as the percentage that refreshModel and onClick compare with
                // 100. fileSize is refreshed from the event so the size text uses the sender's
                // value.
                item.progress = total;
                item.fileSize = fileInfo.fileSize;

                refreshModel(item);

            }

        }
    }
}

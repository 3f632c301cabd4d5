/*
 * Shows one app row in the sending list: icon, name, bytes sent and a percent/done button.
 * bindModel must run first, since it inflates the layout, styles the button and registers this row
 * with TransferEventDispatcher. refreshModel renders the bound TransferFileItem. onFileEvent
 * matches incoming transfer events to this row by file path, writes progress and size into the
 * item, and re-renders through refreshModel.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.send.container;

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

import beltaza.DensityUtils;
import beltaza.DrawableUtils;
import beltaza.FileSizeUtils;
import beltaza.AppIconLoader;
import beltaza.ModulationItem;
import beltaza.TransferEventDispatcher;
import beltaza.TransferFileItem;

public class ContaierApkItem extends Container implements View.OnClickListener,
    TransferEventDispatcher.FileEventListener {

  public ContaierApkItem(Context context) {
    super(context);
  }

  public ContaierApkItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContaierApkItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private View rootLayout;
  private ImageView iconView;
  private TextView titleView;
  private TextView descView;
  private Button statusButton;
  /**
   * The bound model; onFileEvent changes its progress and size in place.
   */
  private TransferFileItem item;

  @Override
  public void bindModel(ModulationItem model) {
    item = (TransferFileItem) model;
    // Attaches the layout to this container, so the view lookups below must follow it.
    inflate(getContext(), R.layout.activity_send_sending_apkitem_layout, this);
    rootLayout = findViewById(R.id.root_layout);
    iconView = (ImageView) findViewById(R.id.apk_icon);
    titleView = (TextView) findViewById(R.id.apk_title);
    descView = (TextView) findViewById(R.id.apk_desc);
    statusButton = (Button) findViewById(R.id.apk_status_btn);
    statusButton.setTextColor(Color.parseColor("#14BE3C"));
    AndroidUtilsCompat.setBackground(statusButton,
                                     DrawableUtils
                                         .createUniformRoundRect(Color.parseColor("#F5F5F5"),
                                                                 Color.parseColor("#14BE3C"),
                                                                 DensityUtils.dpToPx(3)));
    statusButton.setOnClickListener(this);

    TransferEventDispatcher.registerListener(this);
  }

  @Override
  public void refreshModel(ModulationItem model) {
    item = (TransferFileItem) model;
    // A true flag hides the row content while the container itself stays in place.
    rootLayout.setVisibility(item.flag ? GONE : VISIBLE);

    /* 设置图标 */
    loadIcon(iconView, item);
    // 设置标题
    titleView.setText(item.fileName);
    //设置 item 描述
    if (item.completed) {
      // Completed items show a fixed label instead of a byte count.
      descView.setText("\u79d2\u4f20");
    } else {
      // Converts percent to bytes in long arithmetic: a 2,000,000 byte file at 25 gives 500,000.
      long progress = (item.fileSize * item.progress) / 100;
      descView.setText(FileSizeUtils.formatSize(progress) + "/" +
                       FileSizeUtils.formatSize(item.fileSize));
    }

    // The button is enabled only at exactly 100; any other value shows the percent and keeps it
    // disabled.
    if (item.progress == 100) {
      statusButton.setText("\u5b8c\u6210");
      statusButton.setEnabled(true);
    } else {
      statusButton.setText(item.progress + "%");
      statusButton.setEnabled(false);
    }
  }

  /**
   * Uses the item's uniqueId as the package to load the icon from.
   */
  private static void loadIcon(ImageView imageView, TransferFileItem item) {
    AppIconLoader.loadByPackage(imageView, item.uniqueId);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == statusButton.getId()) {}
  }

  @Override
  public void onFileEvent(NioUserInfo user, NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category,
                          final int progress, final float speed, final long finished) {
    // Events are matched on the full send path, and items with an empty path never match.
    if (fileInfo != null && item != null && !TextUtils.isEmpty(item.filePath) &&
        TextUtils.equals(item.filePath, fileInfo.sendFileFullPath)) {
      item.progress = progress;
      item.fileSize = fileInfo.fileSize;
      refreshModel(item);
    }
  }
}

/*
 * Renders the collapsible header for the app category in the send list. bindModel inflates the
 * layout and wires the root click. refreshModel fills the title, path and count text, then picks a
 * status view from the count value. The expanded state is stored in the model's checked flag. Each
 * change of that state is also dispatched under SendDataActivity's simple class name as "folder"
 * or "unfolder".
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.send.container;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.modulation.core.Container;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendDataActivity;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import beltaza.ApkItem;
import beltaza.CallbackRegistry;
import beltaza.ModulationItem;

public class ContainerApkLayer extends Container implements View.OnClickListener {

  public ContainerApkLayer(Context context) {
    super(context);
  }

  public ContainerApkLayer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContainerApkLayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private View rootLayout;
  private ImageView foldIcon;
  private TextView titleView;
  private TextView descView;
  private TextView statusTextView;
  private ProgressBar progressBar;
  private View detailLayout;
  private ApkItem apkCategory;
  /**
   * Lets the first refresh with count 2 or 3 force the expanded state once; later refreshes follow
   * checked.
   */
  private boolean autoExpand = true;

  @Override
  public void bindModel(ModulationItem model) {
    apkCategory = (ApkItem) model;
    inflate(getContext(), R.layout.activity_receive_receving_apkcatogry_layout, this);
    rootLayout = findViewById(R.id.root_layout);
    foldIcon = (ImageView) findViewById(R.id.catogry_fold_icon);
    titleView = (TextView) findViewById(R.id.catogry_title);
    descView = (TextView) findViewById(R.id.catogry_desc);
    statusTextView = (TextView) findViewById(R.id.catogry_status_text);
    progressBar = (ProgressBar) findViewById(R.id.catogry_progress);
    detailLayout = findViewById(R.id.detail_layout);

    rootLayout.setOnClickListener(this);
  }

  @Override
  public void refreshModel(ModulationItem model) {
    apkCategory = (ApkItem) model;
    titleView.setText(MimeTypeUtils.MimeType.getTitle(getContext(), apkCategory.category));
    descView.setText(apkCategory.path);
    // Concatenating with an empty string turns the int count into text; updateStatus may then
    // replace it.
    statusTextView.setText("" + apkCategory.count);

    updateStatus();
    if ((apkCategory.count == 2 || apkCategory.count == 3) && autoExpand) {
      this.setExpanded(true);
      autoExpand = false;
    } else {
      setExpanded(apkCategory.checked);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == rootLayout.getId()) {
      if (apkCategory.count == 0) {
        Toast.makeText(getContext(), titleView.getText() + "\u8fd8\u672a\u5f00\u59cb\u53d1\u9001\u54e6", Toast.LENGTH_SHORT).show();
      } else if (apkCategory.count == 2 || apkCategory.count == 3) {
        Toast.makeText(getContext(), titleView.getText() + "\u53d1\u9001\u5df2\u7ecf\u7ed3\u675f", Toast.LENGTH_SHORT).show();
      } else {
        apkCategory.checked = !apkCategory.checked;
        setExpanded(apkCategory.checked);
      }
    }
  }

  /**
   * When expanded, the detail layout is GONE and the up arrow is shown; otherwise the detail
   * layout is visible with the down arrow. Writing checked back keeps the model in step, so the
   * next refresh reapplies the same state.
   */
  private void setExpanded(boolean isExpanded) {
    int visible = isExpanded ? GONE : VISIBLE;
    int idUp = isExpanded ? R.drawable.arrow_up_icon : R.drawable.arrow_down_icon;
    detailLayout.setVisibility(visible);
    foldIcon.setImageResource(idUp);
    apkCategory.checked = isExpanded;
    // Result code 0 carries the new state to whoever is registered under SendDataActivity's simple
    // class name.
    CallbackRegistry.dispatchResult(SendDataActivity.class.getSimpleName(), 0,
                                    isExpanded ? "folder" : "unfolder");
  }

  /**
   * Maps count to the status area: 1 shows only the progress bar; 2, 3 and any other value show a
   * text resource and hide the bar, with 3 also turning the text red.
   */
  private void updateStatus() {
    if (apkCategory.count == 2) {
      statusTextView.setVisibility(View.VISIBLE);
      statusTextView.setText(R.string.activity_sending_sendcomplete);
      progressBar.setVisibility(View.INVISIBLE);
    } else if (apkCategory.count == 1) {
      statusTextView.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
    } else if (apkCategory.count == 3) {
      statusTextView.setVisibility(View.VISIBLE);
      statusTextView.setTextColor(Color.RED);
      statusTextView.setText(R.string.activity_sending_senderrer);
      progressBar.setVisibility(View.INVISIBLE);
    } else {
      statusTextView.setVisibility(View.VISIBLE);
      statusTextView.setText(R.string.activity_sending_sendwrite);
      progressBar.setVisibility(View.INVISIBLE);
    }
  }
}

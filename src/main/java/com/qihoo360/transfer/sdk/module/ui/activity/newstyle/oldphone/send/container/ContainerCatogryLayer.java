/*
 * Renders a collapsible category header in the send list, with a detail row showing the file
 * currently being sent. bindModel inflates the layout, disables the skip button and registers with
 * TransferEventDispatcher. refreshModel fills the title and path, sets the expanded state from
 * count or checked, then updates the status area. onFileEvent keeps only events for this row's
 * category and posts a throttled update that writes the file name and percent into the detail row.
 * The first such update also calls setExpanded(false).
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.send.container;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.module.modulation.core.Container;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import beltaza.CategoryItem;
import beltaza.DensityUtils;
import beltaza.DrawableUtils;
import beltaza.ModulationItem;
import beltaza.TransferEventDispatcher;

public class ContainerCatogryLayer extends Container implements View.OnClickListener,
    TransferEventDispatcher.FileEventListener {

  public ContainerCatogryLayer(Context context) {
    super(context);
  }

  public ContainerCatogryLayer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContainerCatogryLayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private View rootLayout;
  private ImageView foldIcon;
  private TextView titleView;
  private TextView descView;
  private TextView statusTextView;
  private ProgressBar progressBar;
  private View detailLayout;
  private TextView fileNameView;
  private TextView percentView;
  private ProgressBar fileProgressBar;
  private Button skipButton;

  private CategoryItem category;
  /**
   * Makes only the first posted file update change the expanded state.
   */
  private boolean firstUpdate = true;
  /**
   * Time of the last accepted update, used by postThrottled; 0 lets the first call through.
   */
  private long lastUpdateTime = 0;

  @Override
  public void bindModel(ModulationItem model) {
    category = (CategoryItem) model;
    inflate(getContext(), R.layout.activity_receive_receving_catogry_layout, this);
    rootLayout = findViewById(R.id.root_layout);
    foldIcon = (ImageView) findViewById(R.id.catogry_fold_icon);
    titleView = (TextView) findViewById(R.id.catogry_title);
    descView = (TextView) findViewById(R.id.catogry_desc);
    statusTextView = (TextView) findViewById(R.id.catogry_status_text);
    progressBar = (ProgressBar) findViewById(R.id.catogry_progress);
    detailLayout = findViewById(R.id.detail_layout);
    fileNameView = (TextView) findViewById(R.id.file_name);
    percentView = (TextView) findViewById(R.id.file_precent);
    fileProgressBar = (ProgressBar) findViewById(R.id.file_progressbar);
    skipButton = (Button) findViewById(R.id.file_skip_btn);
    skipButton.setTextColor(Color.parseColor("#14BE3C"));
    skipButton.setEnabled(false);

    rootLayout.setOnClickListener(this);
    AndroidUtilsCompat.setBackground(skipButton,
        DrawableUtils
            .createUniformRoundRect(Color.parseColor("#F5F5F5"), Color.parseColor("#14BE3C"),
                                    DensityUtils.dpToPx(3)));

    foldIcon.setTag(true);
    TransferEventDispatcher.registerListener(this);
  }

  @Override
  public void refreshModel(ModulationItem model) {
    category = (CategoryItem) model;

    titleView.setText(MimeTypeUtils.MimeType.getTitle(getContext(), category.category));
    descView.setText(category.path);
    // Counts 2 and 3 always apply setExpanded(true), whatever checked held; any other count
    // reapplies checked.
    if (category.count == 2 || category.count == 3) {
      this.setExpanded(true);
    } else {
      setExpanded(category.checked);
    }
    updateStatus();
  }

  /**
   * Expanded hides the detail layout and shows the up arrow; collapsed shows it with the down
   * arrow. The result is stored in checked.
   */
  private void setExpanded(boolean isExpanded) {
    int visible = isExpanded ? GONE : VISIBLE;
    int idUp = isExpanded ? R.drawable.arrow_up_icon : R.drawable.arrow_down_icon;
    detailLayout.setVisibility(visible);
    foldIcon.setImageResource(idUp);
    category.checked = isExpanded;
  }

  /**
   * Status area by count: 1 shows the progress bar; 2, 3 and others show a text resource, and 3
   * also sets red text.
   */
  private void updateStatus() {
    if (category.count == 2) {
      statusTextView.setVisibility(View.VISIBLE);
      statusTextView.setText(R.string.activity_sending_sendcomplete);
      progressBar.setVisibility(View.INVISIBLE);
    } else if (category.count == 1) {
      statusTextView.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
    } else if (category.count == 3) {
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

  @Override
  public void onClick(View view) {
    // Counts 0, 2 and 3 only show a toast; other counts toggle checked and apply it.
    if (view.getId() == rootLayout.getId()) {
      if (category.count == 0) {
        Toast.makeText(getContext(), titleView.getText() + "\u8fd8\u672a\u5f00\u59cb\u53d1\u9001\u54e6", Toast.LENGTH_SHORT).show();
      } else if (category.count == 2 || category.count == 3) {
        Toast.makeText(getContext(), titleView.getText() + "\u53d1\u9001\u5df2\u7ecf\u7ed3\u675f", Toast.LENGTH_SHORT).show();
      } else {
        category.checked = !category.checked;
        setExpanded(category.checked);
      }
    }
  }

  @Override
  public void onFileEvent(NioUserInfo user, final NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category,
                          final int progress, final float speed, final long finished) {
    // The parameter named category shadows the field, so the event's category is compared with
    // this.category.category by reference.
    if (category != this.category.category || this.category == null) {
      return;
    }
    // Captures the model at event time; the posted task checks it against the current model and
    // skips when the hash codes differ, so a stale event does not write into a row rebound by
    // refreshModel.
    final CategoryItem item = this.category;
    postThrottled(new Runnable() {

      @Override
      public void run() {
        if (item.hashCode() == ContainerCatogryLayer.this.category.hashCode()) {

          if (firstUpdate) {
            setExpanded(false);
            firstUpdate = false;
          }
          fileNameView.setText(fileInfo.sendFileName);
          percentView.setText(progress + "%");
          fileProgressBar.setProgress(progress);
          // The skip button is shown but kept disabled while a file is sending.
          skipButton.setVisibility(View.VISIBLE);
          skipButton.setText("\u53d1\u9001\u4e2d");
          skipButton.setEnabled(false);
        }
      }
    });
  }

  // Posts at most one update per 100 ms; calls arriving sooner are dropped.
  private void postThrottled(Runnable runnable) {
    // An accepted runnable runs 100 ms later on this view's message queue. With calls at 0, 50 and
    // 120 ms, the ones at 0 and 120 are posted and the one at 50 is never shown. The timestamp
    // advances even when the runnable is null.
    if (System.currentTimeMillis() - lastUpdateTime > 100) {
      if (null != runnable) {
        postDelayed(runnable, 100);
      }
      lastUpdateTime = System.currentTimeMillis();
    }
  }
}

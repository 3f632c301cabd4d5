/*
 * Draws the header for one file category on the receive screen, plus a detail row for the file
 * currently arriving in that category. bindModel inflates the layout, styles a disabled skip
 * button and subscribes to TransferEventDispatcher. refreshModel redraws the header from the
 * CategoryItem's category, path and count. onFileEvent keeps only events for this category and
 * posts a throttled UI update with the file name and percentage. The fold state lives in
 * item.checked and is written by setExpanded, so taps, refreshes and the first progress event all
 * steer the same field.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.receive.container;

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

public class ContainerCatogryLayer extends Container implements View.OnClickListener, TransferEventDispatcher.FileEventListener {

    private CategoryItem item;
    private View rootView;
    private ImageView foldIcon;
    private TextView titleView;
    private TextView descView;
    private TextView statusText;
    private ProgressBar progressBar;
    private View detailLayout;
    private TextView fileNameView;
    private TextView percentView;
    private ProgressBar fileProgressBar;
    private Button skipButton;
    /**
     * Lets the first accepted progress update call setExpanded(false) once. Later updates leave
     * the fold alone.
     */
    private boolean firstProgressPending = true;
    /**
     * Wall-clock time of the last accepted post, read by postThrottled. Starting at 0 lets the
     * first event through.
     */
    private long lastPostTime = 0;


    public ContainerCatogryLayer(Context context) {
        super(context);
    }

    public ContainerCatogryLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerCatogryLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void bindModel(ModulationItem modulationItem) {
        item = (CategoryItem) modulationItem;
        inflate(getContext(), R.layout.activity_receive_receving_catogry_layout, this);
        rootView = findViewById(R.id.root_layout);
        foldIcon = (ImageView) findViewById(R.id.catogry_fold_icon);
        titleView = (TextView) findViewById(R.id.catogry_title);
        descView = (TextView) findViewById(R.id.catogry_desc);
        statusText = (TextView) findViewById(R.id.catogry_status_text);
        progressBar = (ProgressBar) findViewById(R.id.catogry_progress);
        detailLayout = findViewById(R.id.detail_layout);

        fileNameView = (TextView) findViewById(R.id.file_name);
        percentView = (TextView) findViewById(R.id.file_precent);
        fileProgressBar = (ProgressBar) findViewById(R.id.file_progressbar);
        skipButton = (Button) findViewById(R.id.file_skip_btn);

        skipButton.setTextColor(Color.parseColor("#14BE3C"));
        // The skip button starts disabled, and onFileEvent keeps it disabled while showing it.
        skipButton.setEnabled(false);

        rootView.setOnClickListener(this);

        AndroidUtilsCompat.setBackground(skipButton, DrawableUtils.createUniformRoundRect(Color.parseColor("#F5F5F5"), Color.parseColor("#14BE3C"), DensityUtils.dpToPx(3.0F)));

        foldIcon.setTag(true);

        // From here on events for every category arrive, and onFileEvent filters them by category.
        TransferEventDispatcher.registerListener(this);
    }

    @Override
    public void refreshModel(ModulationItem modulationItem) {
        item = (CategoryItem) modulationItem;
        titleView.setText(MimeTypeUtils.MimeType.getTitle(getContext(), item.category));
        descView.setText(item.path);

        // Unlike the APK header, states 2 and 3 force setExpanded(true) on every refresh, not only
        // the first. In those states item.checked is therefore reset to true on each redraw.
        if (item.count == 2 || item.count == 3) {
            setExpanded(true);
        } else {
            setExpanded(item.checked);
        }


        updateStatus();

    }

    /**
     * Updates the detail area and arrow and stores the value in item.checked. Unlike the APK
     * header, it dispatches no callback.
     */
    private void setExpanded(boolean expanded) {

        detailLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);
        foldIcon.setImageResource(expanded ?
                R.drawable.arrow_up_icon : R.drawable.arrow_down_icon);
        item.checked = expanded;

    }

    // State codes: 0 waiting, 1 transferring, 2 complete, 3 error
    private void updateStatus() {
        // After each branch exactly one of statusText and progressBar is visible. INVISIBLE keeps
        // their space reserved.
        if (item.count == 2) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.activity_sending_sendcomplete);
            progressBar.setVisibility(View.INVISIBLE);

        } else if (item.count == 1) {
            statusText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (item.count == 3) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setTextColor(Color.RED);
            statusText.setText(R.string.activity_sending_senderrer);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.activity_sending_sendwrite);
            progressBar.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == rootView.getId()) {
            // Tapping toggles only in state 1. States 0, 2 and 3 show a toast and leave
            // item.checked unchanged.
            if (item.count == 0) {
                Toast.makeText(getContext(), "" + titleView.getText() + "还未开始发送哦", Toast.LENGTH_SHORT).show();
            } else if (item.count == 2 || item.count == 3) {
                Toast.makeText(getContext(), "" + titleView.getText() + "发送已经结束", Toast.LENGTH_SHORT).show();
            } else {
                item.checked = !item.checked;
                setExpanded(item.checked);
            }
        }

    }

    @Override
    public void onFileEvent(NioUserInfo user, final NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category, final int total, float speed, long count) {
        // Only events for this header's category are handled. The item is captured in current so
        // the delayed runnable can compare it with whatever item is bound when it runs.
        if (category == item.category) {
            if (item != null) {
                final CategoryItem current = item;

                postThrottled(new Runnable() {
                    @Override
                    public void run() {
                        // Skip if the view has been rebound to another model meanwhile
                        if (current.hashCode() == item.hashCode()) {

                            if (firstProgressPending) {
                                // The first update collapses the fold through setExpanded, which
                                // also writes false into item.checked.
                                setExpanded(false);
                                firstProgressPending = false;
                            }

                            // The runnable captures the final parameters of the event that passed
                            // the throttle. It shows that event's file and percentage even if
                            // dropped events came later.
                            fileNameView.setText(fileInfo.sendFileName);
                            percentView.setText(total + "%");
                            // total is used directly as the bar's progress, the same value shown
                            // as the percentage text.
                            fileProgressBar.setProgress(total);
                            skipButton.setVisibility(View.VISIBLE);
                            skipButton.setText("接收中");
                            skipButton.setEnabled(false);
                        }
                    }
                });

            }
        }
    }

    // Posts at most one update per 100 ms; updates arriving in between are dropped
    private void postThrottled(Runnable runnable) {
        // Example with lastPostTime 0: an event at time t posts and stamps t. One at t+50 has a
        // gap of 50 and is dropped. One at t+120 has a gap of 120 and is posted. Each accepted
        // runnable runs about 100 ms after posting.
        long now = System.currentTimeMillis();
        if (now - lastPostTime > 100) {
            if (runnable != null) {
                postDelayed(runnable, 100);
            }
            // The stamp is taken even when runnable is null, so a null call still opens a new 100
            // ms window.
            lastPostTime = System.currentTimeMillis();
        }
    }


}

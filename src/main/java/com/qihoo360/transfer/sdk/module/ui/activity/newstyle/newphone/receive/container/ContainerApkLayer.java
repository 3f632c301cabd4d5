/*
 * Draws the APK category header on the receive screen: a title from the item's category, a state
 * indicator and description driven by item.count, and a fold arrow over a detail area. bindModel
 * inflates the layout and hooks the header click, and refreshModel redraws from the ApkItem. Taps
 * toggle the fold only while a transfer is running. Every fold change goes through setExpanded,
 * which stores it in item.checked and reports it to ReceiveDataActivity through CallbackRegistry.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.receive.container;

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
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.ReceiveDataActivity;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import beltaza.ApkItem;
import beltaza.CallbackRegistry;
import beltaza.ModulationItem;

public class ContainerApkLayer extends Container implements View.OnClickListener {


    /**
     * The bound ApkItem. Its checked field carries the fold state from one refresh to the next.
     */
    private ApkItem item;
    /**
     * Lets the first refresh in state 2 or 3 force the header open just once. Later refreshes
     * follow item.checked, so the user's choice is not overwritten on every redraw.
     */
    private boolean autoExpandPending = true;
    private View rootView;
    private ImageView foldIcon;
    private TextView titleView;
    private TextView descView;
    private TextView statusText;
    private ProgressBar progressBar;
    private View detailLayout;

    public ContainerApkLayer(Context context) {
        super(context);
    }

    public ContainerApkLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApkLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindModel(ModulationItem modulationItem) {
        item = (ApkItem) modulationItem;
        inflate(getContext(), R.layout.activity_receive_receving_apkcatogry_layout, this);
        rootView = findViewById(R.id.root_layout);
        foldIcon = (ImageView) findViewById(R.id.catogry_fold_icon);
        titleView = (TextView) findViewById(R.id.catogry_title);
        descView = (TextView) findViewById(R.id.catogry_desc);
        statusText = (TextView) findViewById(R.id.catogry_status_text);
        progressBar = (ProgressBar) findViewById(R.id.catogry_progress);
        detailLayout = findViewById(R.id.detail_layout);

        rootView.setOnClickListener(this);
    }

    @Override
    public void refreshModel(ModulationItem modulationItem) {
        item = (ApkItem) modulationItem;
        titleView.setText(MimeTypeUtils.MimeType.getTitle(getContext(), item.category));

        // This text lasts only briefly: updateStatus replaces it in states 0, 2 and 3 and hides it
        // in state 1.
        statusText.setText(item.count + "");

        updateStatus();

        // Example: the first refresh with count 2 calls setExpanded(true) and clears the flag. A
        // later refresh with count 2 falls into the else branch and keeps whatever item.checked
        // holds by then.
        if ((item.count == 2 || item.count == 3) && autoExpandPending) {
            setExpanded(true);
            autoExpandPending = false;
        } else {
            setExpanded(item.checked);
        }

        // The description adds a state hint to the path: state 1 gets an in-progress hint, states
        // 2 and 3 get a finished hint, and any other value shows the path alone.
        if (item.count == 1) {
            descView.setText(item.path + "   应用传输中，展开可进行安装");
        } else if (item.count == 2 || item.count == 3) {
            descView.setText(item.path + "   应用已传输完成，展开可进行安装");
        } else {
            descView.setText(item.path);
        }

    }

    @Override
    public void onClick(View v) {

        // Only state 1 toggles the fold. States 0, 2 and 3 show a toast built from the title text
        // that refreshModel set.
        if (v.getId() == rootView.getId()) {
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

    /**
     * This is the single place the fold changes. It updates the detail area and arrow and writes
     * the value back to item.checked, so the next refreshModel keeps it.
     */
    private void setExpanded(boolean expanded) {

        detailLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);
        foldIcon.setImageResource(expanded ?
                R.drawable.arrow_up_icon : R.drawable.arrow_down_icon);
        item.checked = expanded;

        // Sends the string folder or unfolder with code 0 to the callback registered under
        // ReceiveDataActivity's simple class name. It fires on every call, including those from
        // refreshModel.
        CallbackRegistry.dispatchResult(ReceiveDataActivity.class.getSimpleName(), 0, expanded ? "folder" : "unfolder");
    }

    // State codes: 0 waiting, 1 transferring, 2 complete, 3 error
    private void updateStatus() {
        // After each branch exactly one of statusText and progressBar is visible. INVISIBLE rather
        // than GONE keeps their space, so the header does not shift when the state changes.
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

}

/*
 * Shows the outcome of a contact restore, using the success flag and the processed and total
 * counts passed in the launching intent. onCreate binds the result list and calls showResult.
 * showResult adds one contact row and, on failure, switches the header to an error look. Tapping
 * the contact row opens the system contacts list when that row reports success, or shows a failure
 * toast otherwise. The OK button only closes the screen.
 */
package com.qihoo360.transfer.sdk.module.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.view.XUITransferFinishedItem;
import com.qihoo360.transfer.sdk.module.ui.view.XUITransferFinishedListView;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;

import beltaza.StorageManager2;
import beltaza.TransferLog;

@SuppressLint("NewApi")
public class RestoreContactFinishActivity extends LoaderFragmentActivity implements View.OnClickListener {

    private RelativeLayout rootLayout = null;
    private Button okButton;
    /**
     * Static, so it is shared by every instance and outlives this one; showResult writes it and
     * showRestoreFailure reads it later.
     */
    private static boolean isSuccess = false;
    private XUITransferFinishedListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StorageManager2.clearSeen();
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_send_finish);

        String from = getIntent().getStringExtra("from");
        TransferLog.logInfo("RestoreContactFinishActivity", "******* come from where " + from);

        okButton = (Button) this.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.send_finish_activity_xml);
        listView = (XUITransferFinishedListView) findViewById(R.id.lv_send_finished_list);
        listView.bindAdapter();
        showResult();
        listView.setListener(new XUITransferFinishedListView.ItemClickListener() {

            @Override
            public void onItemClick(XUITransferFinishedItem item) {
                // The row's result flag decides whether the contacts list opens or a failure toast
                // is shown instead.
                boolean account = item.getResult();
                if (getString(R.string.title_contact).equals(item.getTitle())) {
                    openContacts(account);
                } else if (getString(R.string.title_alarm).equals(item.getTitle())) {
                }
            }
        });

    }

    private void showResult() {
        // The extras come from RestoreContactProcessActivity.finishWithResult; a missing extra
        // falls back to false or 0, so a bare launch shows a failed 0/0 result.
        isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        int total = 0;
        int dealed = 0;
        try {
            total = getIntent().getIntExtra("total", 0);
        } catch (Exception ee) {
        }
        try {
            dealed = getIntent().getIntExtra("dealed", 0);
        } catch (Exception ee) {
        }

        // Success shows the fixed success message; failure formats the message with
        // "dealed/total", so 95 of 120 contacts gives the argument "95/120".
        if (isSuccess) {
            listView.addItem(true, getString(R.string.title_contact), getString(R.string.receive_data_restore_success_msg), true);
        } else {
            listView.addItem(false, getString(R.string.title_contact), String.format(getString(R.string.dialog_send_notsend_have_unres), dealed + "/" + total), false);
        }

        // The background resource is cleared before the failure colour is applied, then the icon,
        // button label and texts are switched to the failure look.
        if (!isSuccess) {
            rootLayout.setBackgroundResource(0);
            ((ImageView) findViewById(R.id.send_finish_icon)).setImageResource(R.drawable.transfer_finish_error);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.finish_transfer_failed));
            ((TextView) findViewById(R.id.btn_ok)).setText(R.string.retransfer_item);
            ((TextView) findViewById(R.id.send_finish_textview)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.send_finish_count_textview)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.btn_ok)).setText(R.string.ok);
            ((TextView) findViewById(R.id.send_finish_textview)).setText(R.string.receive_data_failed_msg);
        }

            ((TextView)findViewById(R.id.send_finish_count_textview)).setText(getString(R.string.dialog_send_notsend_have_unres, total));
    }

    @Override
    public void onClick(View v) {
        // btn_ok is the only view registered with this listener, and it just closes the screen
        // whatever label showResult gave it.
        switch (v.getId()) {
            case R.id.btn_ok:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        rootLayout.setBackgroundResource(0);
        super.onDestroy();
    }

    /**
     * On success this views the legacy Contacts.People URI with request code 0; if starting it
     * throws, for example because no activity handles it, a toast is shown instead.
     */
    private void openContacts(boolean success) {
        if (!success) {
            showRestoreFailure();
            return;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Contacts.People.CONTENT_URI);
            this.startActivityForResult(i, 0);
        } catch (Exception ee) {
            Toast.makeText(RestoreContactFinishActivity.this, R.string.contacts_receive_toast_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The toast appears only while the static flag set by showResult is false.
     */
    private void showRestoreFailure() {
        if (!isSuccess) {
            Toast.makeText(RestoreContactFinishActivity.this, R.string.receive_data_failed_msg, Toast.LENGTH_LONG).show();
        }
    }
}

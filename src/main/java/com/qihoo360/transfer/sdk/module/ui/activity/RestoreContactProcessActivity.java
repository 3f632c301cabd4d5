/*
 * Runs a contact restore from the file named in the intent, shows its progress, then opens
 * RestoreContactFinishActivity with the result. onCreate resets the static counters, creates a
 * RecoverManager, registers the listener and starts recovery after 500 ms. The listener turns each
 * callback into a Message for the handler. The handler updates the percent and count views,
 * recomputes isSuccess, and on the end message calls finishWithResult. The stop button and the
 * back key both ask for confirmation before cancelling. A screen wake lock is held from onResume
 * to onPause.
 */
package com.qihoo360.transfer.sdk.module.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.jdf.animator.widget.button.ProgressView;
import com.qiku.android.app.QKAlertDialog;

import beltaza.DebugFlags;
import beltaza.RecoverManager;
import beltaza.TransferLog;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RestoreContactProcessActivity extends LoaderFragmentActivity implements View.OnClickListener {

    private final String tag = "RestoreContactProcessActivity";

    /**
     * Message codes: progress carries the overall percent in arg1 and a RecoverProgress in obj,
     * the try-root message is ignored, and the end message triggers the hand-off.
     */
    private final int msgProgress = 1;
    private final int msgEnd = 2;
    private final int msgTryRoot = 3;
    private LinearLayout progressContainer;
    private View includeView;
    private TextView titleView;
    private TextView percentView;
    private TextView infoView;
    private Button stopButton;
    private RecoverManager recoverer;
    /*联系人进度显示*/
    private FrameLayout contactLayout = null;
    private View divisionView = null;
    private TextView countView = null;
    private TextView iconView = null;
    private ProgressView progressView = null;
    /**
     * Lets onResume repeat the hand-off after recovery ends; finishWithResult only logs when the
     * activity is already finishing or destroyed, so a second call starts nothing.
     */
    private boolean recoverEnded = false;

    /**
     * Created during construction on the main thread, so messages from the recovery callback are
     * handled there and may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress:
                    updatePercent(msg);
                    handleProgress(msg);
                    break;
                case msgTryRoot:
                    break;
                case msgEnd:
                    recoverEnded = true;
                    finishWithResult("MSG_RECORVE_END",false);
                    break;
            }
        }
    };

    /**
     * The count shows the current category as dealed/total. Success needs a positive total that
     * equals dealed: 50/50 gives true, 49/50 and 0/0 give false. Each progress message recomputes
     * the flag, so the last one before the end decides it.
     */
    protected void handleProgress(Message msg) {
        RecoverProgress data = (RecoverProgress) msg.obj;
        if ((data != null)) {
            countView.setText(data.dealed + "/" + data.total);
            contentLayout.invalidate();
        }
        if((data != null) && (data.total >0) && (data.total == data.dealed)){
            isSuccess=true;
        }else{
            isSuccess=false;
        }
    }
    private FrameLayout contentLayout = null;

    protected void initProgressView() {
        contentLayout = initContactView();
        contentLayout.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(getString(R.string.restoring_contact));
        countView.setText("0" + "/" + "0");

        contentLayout.invalidate();
    }

    /**
     * On the first call divisionView is still null, so it is only looked up here and is not made
     * visible.
     */
    private FrameLayout initContactView() {
        if (divisionView != null) {
            divisionView.setVisibility(View.VISIBLE);
        }
        contactLayout = (FrameLayout) findViewById(R.id.contact);
        FrameLayout view = contactLayout;
        countView = (TextView) contactLayout.findViewById(R.id.contactnumber);
        iconView = (TextView) contactLayout.findViewById(R.id.contacticonview);
        progressView = (ProgressView) contactLayout.findViewById(R.id.contactprogress);
        divisionView = (View) findViewById(R.id.contactdivision);

        return view;
    }

    /**
     * arg1 is already capped at 100 by onProgress.
     */
    protected void updatePercent(Message msg) {
        percentView.setText(msg.arg1 + "%");
        progressContainer.invalidate();
    }

    /**
     * These are static: the recovery callback writes them and finishWithResult reads them. They
     * are reset in onCreate so that each run starts from zero.
     */
    private static int totalCount=0;
    /**
     * Static so that finishWithResult sends whatever the latest callback stored.
     */
    private static int dealedCount=0;
    private static boolean isSuccess=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_data);
        progressContainer = (LinearLayout) findViewById(R.id.progressview);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.activity_recoring_data_recoring);
        percentView = (TextView) findViewById(R.id.presentview);
        percentView.setText("0%");
        infoView = (TextView) findViewById(R.id.progressinfo);
        infoView.setVisibility(View.INVISIBLE);
        includeView = findViewById(R.id.include);
        includeView.setVisibility(View.VISIBLE);
        stopButton = (Button) findViewById(R.id.button);
        stopButton.setText(R.string.stop_restore);
        stopButton.setOnClickListener(this);
        // Reset on every create, because static values survive from an earlier run in the same
        // process.
        totalCount = 0;
        dealedCount = 0;
        isSuccess = false;
        initRecoverer();
        final String fileName = getIntent().getStringExtra("fileName");
        // The listener is registered before recovery starts, so no early callback is lost.
        recoverer.setListener(callback);
        // The delayed runnable runs on the main looper after onCreate returns, so initProgressView
        // below has already set up the views that progress messages update.
        handler.postDelayed(new Runnable() {
            public void run() {
                recoverer.startContactRecovery(fileName);
            }
        }, 500);
        if (Build.VERSION.SDK_INT > 19)
        	findViewById(R.id.some_view).setVisibility(View.VISIBLE);
        initProgressView();
    }

    private PowerManager.WakeLock wakeLock = null;
    @Override
    protected void onResume() {
        super.onResume();
        if (DebugFlags.DEBUG) {
            TransferLog.logInfo(tag, "onResume");
        }
        // A new dim-screen wake lock that also wakes the device is created and acquired on every
        // resume, and onPause releases it, keeping the two calls paired.
        PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "360transferreceive");
        wakeLock.acquire();
        // The end message can arrive while the activity is paused, so the hand-off is retried on
        // return.
        if(recoverEnded){
            finishWithResult("onResume",false);
        }
    }

    @Override
    protected void onPause() {
        wakeLock.release();
        super.onPause();
    }

    private boolean initRecoverer() {
        recoverer = new RecoverManager(getApplicationContext());
        return true;
    }

    @Override
    public void onClick(View v) {
        if (DebugFlags.DEBUG) {
            TransferLog.logInfo(tag, "onClick stop Restore");
        }
        switch (v.getId()) {
            case R.id.button:
                showStopDialog();
                break;

            default:
                break;
        }

    }

    /**
     * OK cancels the recovery and hands off with the current counts; Cancel does nothing, and a
     * touch outside the dialog does not dismiss it.
     */
    private void showStopDialog() {
        QKAlertDialog.Builder builder=new QKAlertDialog.Builder(RestoreContactProcessActivity.this);
        builder.setTitle(getString(R.string.stop_restore));
        builder.setMessage(getString(R.string.restore_data_stop_btn_msg));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (recoverer != null) {
                    recoverer.cancel();
                }
                finishWithResult("MSG_RECORVE_END",true);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        QKAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        alertDialog.show();
    }

    /**
     * The extras match the keys RestoreContactFinishActivity reads: "from", "isSuccess", "total"
     * and "dealed". The listener is cleared before starting the next screen, and the guard stops a
     * second hand-off once finish has been called.
     */
    private void finishWithResult(String fromID, boolean isTerminated) {
        if (!isFinishing() && !isActivityDestroyed()) {
            Intent intent = new Intent();
            intent.setClass(RestoreContactProcessActivity.this, RestoreContactFinishActivity.class);
            intent.putExtra("from", fromID);
            intent.putExtra("isSuccess", isSuccess);
            intent.putExtra("total", totalCount);
            intent.putExtra("dealed", dealedCount);
            if (recoverer != null) {
                recoverer.clearListener();
            }
            startActivity(intent);
            TransferLog.logInfo(tag, tag + " start to RestoreContactFinishActivity with fromID " + fromID);
            finish();
        }else{
            TransferLog.logInfo(tag, tag + " start to RestoreContactFinishActivity with fromID " + fromID+" but return");
        }
    }

    private boolean isActivityDestroyed()
    {
        // isDestroyed exists only from API 17; on older versions only the isFinishing check guards
        // the hand-off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return isDestroyed();
        }
        return false;
    }
    /**
     * Back behaves like the stop button and never leaves without confirmation.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }
    /**
     * Snapshot of one category's progress, passed to the handler through msg.obj; handleProgress
     * reads only total and dealed.
     */
    static class RecoverProgress {
        public MimeTypeUtils.MimeType.Category category;
        public int total;
        public int dealed;
        public String detail;

        public RecoverProgress(MimeTypeUtils.MimeType.Category category, int total, int dealed, String detail) {
            super();
            this.category = category;
            this.total = total;
            this.dealed = dealed;
            this.detail = detail;
        }
    }
    private RecoverManager.RecoverListener callback = new RecoverManager.RecoverListener() {

        @Override
        public void onStart() {
            if (DebugFlags.DEBUG) {
                TransferLog.logInfo(tag, "onTryRoot");
            }
            // The handler ignores this message, so a start changes nothing on screen.
            handler.sendEmptyMessage(msgTryRoot);
        }

        @Override
        public void onComplete() {
            if (DebugFlags.DEBUG) {
                TransferLog.logInfo(tag, "onRecoverEnd");
            }
            handler.sendEmptyMessage(msgEnd);
        }

        @Override
        public void onProgress(int allTotal, int allDone, MimeTypeUtils.MimeType.Category curGategory, int curCategoryTotal,
                int curCategoryDealed, String detail) {
            if (DebugFlags.DEBUG) {
                TransferLog.logInfo(tag, "onRecoverProgress curGategory = " + curGategory);
                TransferLog.logInfo(tag, "onRecoverProgress curCategoryTotal = " + curCategoryTotal);
                TransferLog.logInfo(tag, "onRecoverProgress curCategoryDealed = " + curCategoryDealed);
            }

            // A new Message is built for each callback, so the handler never sees a reused object.
            Message msg = new Message();
            msg.what = msgProgress;
            msg.obj = new RecoverProgress(curGategory, curCategoryTotal, curCategoryDealed, detail);
            // Double division, then truncation: 37 of 40 gives 92.5, shown as 92. If allTotal is
            // 0, 0/0 gives NaN, which casts to 0, and a positive count over 0 gives infinity,
            // which casts to Integer.MAX_VALUE and is capped to 100 below.
            msg.arg1 = (int) (((double) allDone / allTotal) * 100);
            // These hold the current category's numbers, not the overall ones, and they are
            // written directly rather than through the handler.
            totalCount=curCategoryTotal;
            dealedCount=curCategoryDealed;
            if (msg.arg1 >= 100)
                msg.arg1 = 100;
            handler.sendMessage(msg);
        }
    };
}

/*
 * Shows the progress of restoring received data, row by row per data category, and then moves on
 * to the finish screen. onCreate builds the view and creates a RecoverManager, registers
 * recoverListener, and calls restoreState half a second later. The listener turns each callback
 * into a Message for the handler, so all view changes happen in handleMessage. A progress message
 * updates the overall percentage and the category rows through showCategoryProgress and
 * getCategoryLayout. The end message, or confirming the stop dialog, calls finishToReceive, which
 * starts ReceiveFinishActivity and closes this screen; a wake lock is held from onResume until
 * onPause.
 */
package com.qihoo360.transfer.sdk.module.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.ReceiveFinishActivity;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.jdf.animator.widget.button.ProgressView;
import com.qiku.android.app.QKAlertDialog;

import java.util.ArrayList;

import beltaza.DebugFlags;
import beltaza.RecoverManager;
import beltaza.TransferFileInfo;
import beltaza.TransferLog;

/**
 * 数据接受容器
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RestoreDataOnlyActivity extends LoaderFragmentActivity implements View.OnClickListener {
    private final String TAG = RestoreDataOnlyActivity.class.getSimpleName();
    /**
     * Message codes the listener posts to the handler; MSG_TRY_ROOT is sent from onStart, but the
     * handler does nothing with it.
     */
    private final int            MSG_PROGRESS      = 1;
    private final int            MSG_RECOVER_END   = 2;
    private final int            MSG_TRY_ROOT      = 3;
    private LinearLayout         progressLayout;
    private TextView             titleView;
    private TextView             percentView;
    private TextView             progressInfoView;
    private View                 includeView;
    private Button               stopButton;
    private FrameLayout          callLogLayout     = null;
    private FrameLayout          smsLayout         = null;
    private FrameLayout          contactLayout     = null;
    private FrameLayout          otherLayout       = null;
    private FrameLayout          apkLayout         = null;
    /**
     * Divider of the most recently opened row; it is made visible when the next row opens, so
     * separators appear only between rows that have been shown.
     */
    private View                 divisionView      = null;
    /**
     * These three point at the widgets of the row currently in progress and are rebound by every
     * getCategoryLayout call.
     */
    private TextView             numberView        = null;
    private TextView             iconView          = null;
    private ProgressView         progressView      = null;
    private RecoverManager       restoreManager;
    /**
     * Set when the end message is handled; onResume checks it so the hand-off to the finish screen
     * is tried again when the screen returns to the front.
     */
    private boolean              recoverEnded      = false;
    /**
     * Replaced by the manager's list in initRestoreManager; onProgress finds the entry for a
     * category here and updates it in place.
     */
    private ArrayList<TransferFileInfo> categoryItems = new ArrayList<TransferFileInfo>();

    /**
     * On 5.0 and later the layout is drawn under a fully transparent status bar; on 4.4 the
     * translucent status flag is used instead; below 4.4 nothing changes.
     */
    private void setStatusBarTransparent() {
        // 如果是Android5.0及以上，设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 需要设置这个flag才能调用setStatusBarColor来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }
        // 如果是4.4及以上，则设置透明状态栏
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            decorView.setOnSystemUiVisibilityChangeListener(null);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    updatePercent(msg);
                    showCategoryProgress(msg);
                    break;
                case MSG_RECOVER_END:
                    recoverEnded = true;
                    finishToReceive("MSG_RECORVE_END", false);
                    break;
                case MSG_TRY_ROOT:
                    break;
            }
        }
    };
    /**
     * Row and item of the category being restored; both stay null until the first progress message
     * arrives.
     */
    private FrameLayout currentLayout = null;
    private TransferFileInfo        currentItem   = null;

    /**
     * Handles three cases. The first message opens its category row. A message with a new category
     * closes the old row and opens the new one. A message with the same category only refreshes
     * the counter.
     */
    protected void showCategoryProgress(Message msg) {
        TransferFileInfo item = (TransferFileInfo) msg.obj;
        if (currentItem == null) {
            currentItem = item;
            currentLayout = getCategoryLayout(currentItem.category);
            currentLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            String info = getRestoringText(item);
            if (info != null) {
                progressInfoView.setVisibility(View.VISIBLE);
                progressInfoView.setText(info);
           }
        } else if (currentItem.category != item.category) {
            // Mark the finished category before switching to the new one
            progressView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);

            // The old item's size is overwritten with the manager's recovered count and compared
            // with offset; for example, 48 recovered against an offset of 50 shows the error text
            // in red and "48/50".
            currentItem.size = restoreManager
                    .getRecoveredCount(currentItem.category);
            if (currentItem.size == currentItem.offset) {
                iconView.setText(R.string.activity_receiveing_receviecomplete);
            } else {
                iconView.setTextColor(Color.RED);
                iconView.setText(R.string.activity_receiveing_recevieerrer);
            }
            // numberView and iconView still point at the old row here, so the old row has to be
            // closed before getCategoryLayout rebinds them.
            numberView.setText(currentItem.size + "/" + currentItem.offset);

            // getCategoryLayout rebinds numberView, iconView and progressView to the new row, so
            // every later view call in this method affects the new row.
            currentItem = item;
            currentLayout = getCategoryLayout(currentItem.category);
            currentLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            String info = getRestoringText(item);
            if (info != null) {
                progressInfoView.setVisibility(View.VISIBLE);
                progressInfoView.setText(info);
            }
        }
        // Runs in all three cases; for an ongoing category, size is the dealt count set by
        // onProgress, so 12 dealt of an offset of 40 shows "12/40".
        numberView.setText(item.size + "/" + item.offset);
        currentLayout.invalidate();
    }

    /**
     * Besides returning the row for a category, this shows the previous row's divider, rebinds the
     * shared number, icon and progress widgets to the row, and remembers this row's divider. The
     * APK branch does not look up a divider.
     */
    private FrameLayout getCategoryLayout(MimeTypeUtils.MimeType.Category category) {
        FrameLayout ret = null;
         if (category == MimeTypeUtils.MimeType.Category.CALLLOG) {
            if (divisionView != null)
                divisionView.setVisibility(View.VISIBLE);
            callLogLayout = (FrameLayout) findViewById(R.id.calllog);
            ret = callLogLayout;
            numberView = (TextView) ret.findViewById(R.id.calllognumber);
            iconView = (TextView) ret.findViewById(R.id.calllogiconview);
            progressView = (ProgressView) ret.findViewById(R.id.calllogprogress);
            divisionView = findViewById(R.id.callogdivision);
        } else if (category == MimeTypeUtils.MimeType.Category.SMS) {
            if (divisionView != null)
                divisionView.setVisibility(View.VISIBLE);
            smsLayout = (FrameLayout) findViewById(R.id.sms);
            ret = smsLayout;
            numberView = (TextView) ret.findViewById(R.id.smsnumber);
            iconView = (TextView) ret.findViewById(R.id.smsiconview);
            progressView = (ProgressView) ret.findViewById(R.id.smsprogress);
            divisionView = findViewById(R.id.smsdivision);
        } else if (category == MimeTypeUtils.MimeType.Category.CONTACT) {
            if (divisionView != null)
                divisionView.setVisibility(View.VISIBLE);
            contactLayout = (FrameLayout) findViewById(R.id.contact);
            ret = contactLayout;
            numberView = (TextView) ret.findViewById(R.id.contactnumber);
            iconView = (TextView) ret.findViewById(R.id.contacticonview);
            progressView = (ProgressView) ret.findViewById(R.id.contactprogress);
            divisionView = findViewById(R.id.contactdivision);
        } else if (category == MimeTypeUtils.MimeType.Category.OTHER) {
            if (divisionView != null)
                divisionView.setVisibility(View.VISIBLE);
             otherLayout = (FrameLayout) findViewById(R.id.other);
            ret = otherLayout;
            numberView = (TextView) ret.findViewById(R.id.othernumber);
            iconView = (TextView) ret.findViewById(R.id.othericonview);
            progressView = (ProgressView) ret.findViewById(R.id.otherprogress);
            divisionView = findViewById(R.id.otherdivision);
        } else if (category == MimeTypeUtils.MimeType.Category.APK) {
            if (divisionView != null)
                divisionView.setVisibility(View.VISIBLE);
            apkLayout = (FrameLayout) findViewById(R.id.apk);
            ret = apkLayout;
            numberView = (TextView) ret.findViewById(R.id.apknumber);
            iconView = (TextView) ret.findViewById(R.id.apkiconview);
            progressView = (ProgressView) ret.findViewById(R.id.apkprogress);
         }

        return ret;
    }

    protected void updatePercent(Message msg) {
        // arg1 is the percentage worked out in onProgress; this plain text replaces the styled
        // "0%" set in onCreate.
        percentView.setText(msg.arg1 + "%");
        progressLayout.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_data);
        setStatusBarTransparent();
        progressLayout = (LinearLayout) findViewById(R.id.progressview);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.activity_recoring_data_recoring);
        percentView = (TextView) findViewById(R.id.presentview);
        // The spans cover index 0 to 1 for the large digit and 1 to 2 for the small, lighter
        // percent sign, so they fit only this two-character text.
        SpannableString percentText = new SpannableString("0%");
        percentText.setSpan(new AbsoluteSizeSpan(dpToPx(this, 130)), 0, 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentText.setSpan(new AbsoluteSizeSpan(dpToPx(this, 24)), 1, 2,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentText.setSpan(new ForegroundColorSpan(Color.rgb(207, 235, 222)), 1, 2,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentView.setText(percentText);
        progressInfoView = (TextView) findViewById(R.id.progressinfo);
        progressInfoView.setVisibility(View.INVISIBLE);
        includeView = findViewById(R.id.include);
        includeView.setVisibility(View.VISIBLE);
        stopButton = (Button) findViewById(R.id.button);
        stopButton.setText(R.string.stop_restore);
        stopButton.setOnClickListener(this);
        // This has to run before setListener, because it creates restoreManager.
        initRestoreManager();
        restoreManager.setListener(recoverListener);
        // Restoring begins 500 ms later on the handler, after the layout and the listener are in
        // place.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                restoreManager.restoreState();
            }
        }, 500);
    }

    /**
     * A new lock is created and acquired in each onResume and released in onPause, so it is held
     * only while the screen is in front.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onResume() {
        super.onResume();
        if (DebugFlags.DEBUG) {
            TransferLog.logInfo(TAG,"onResume");
        }
        PowerManager pm = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, and ACQUIRE_CAUSES_WAKEUP
        // turns the screen on when the lock is acquired.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "360transferreceive");
        wakeLock.acquire();
        if (recoverEnded) {
            finishToReceive("onResume", false);
        }

    }

    @Override
    protected void onPause() {
        wakeLock.release();
        super.onPause();

    }

    /**
     * Does no view work itself; each callback is forwarded to the handler as a message.
     */
    private RecoverManager.RecoverListener recoverListener = new RecoverManager.RecoverListener() {

        @Override
        public void onStart() {
            if(DebugFlags.DEBUG) {
                TransferLog.logInfo(TAG, "onTryRoot");
            }
            handler.sendEmptyMessage(MSG_TRY_ROOT);
        }

        @Override
        public void onProgress(int totalCount, int dealedCount,
                               MimeTypeUtils.MimeType.Category curCategory, int curCategoryTotal,
                               int curCategoryDealed, String statusText) {
            if (DebugFlags.DEBUG) {
            TransferLog.logInfo(TAG, "onRecoverProgress curGategory = "
                        + curCategory);
                TransferLog.logInfo(TAG, "onRecoverProgress curCategoryTotal = "
                        + curCategoryTotal);
                TransferLog.logInfo(TAG, "onRecoverProgress curCategoryDealed = "
                        + curCategoryDealed);
            }
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            // The percentage is truncated: 37 dealt of 120 gives 30.83, which becomes 30. With
            // totalCount at 0, 5/0 is Infinity, which casts to Integer.MAX_VALUE and is then
            // clamped to 100, while 0/0 is NaN, which casts to 0.
            msg.arg1 = (int) ((double) dealedCount / totalCount * 100);
            if (msg.arg1 >= 100) {
                msg.arg1 = 100;
            }
            TransferFileInfo item = null;
            // The first entry with a matching category gets the dealt count and status text, and
            // that same object goes into msg.obj, so the handler reads the shared, mutable item
            // later.
            for (int i = 0, count = categoryItems.size(); i < count; i++) {
                TransferFileInfo candidate = categoryItems.get(i);
                if (curCategory == candidate.category) {
                    candidate.size = curCategoryDealed;
                    candidate.title = statusText;
                    item = candidate;
                    break;
                }
            }
            // With no matching entry, no message is sent, so even the overall percentage is not
            // updated for that callback.
            if (item != null) {
                msg.obj = item;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete() {
            if(DebugFlags.DEBUG) {
                TransferLog.logInfo(TAG,"onRecoverEnd");
            }
            handler.sendEmptyMessage(MSG_RECOVER_END);

        }

    };

    /**
     * Swaps the initial empty list for the manager's list; it always returns true, and onCreate
     * ignores the result.
     */
    private boolean initRestoreManager() {
        restoreManager = new RecoverManager(getApplicationContext());
        categoryItems = restoreManager.getContactResults();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (DebugFlags.DEBUG) {
            TransferLog.logInfo(TAG,"onClick stop Restore");
        }
        // The stop button is the only view registered with this listener.
        if (v.getId() == R.id.button) {
            showStopDialog();

        }

    }

    /**
     * OK cancels the restore, if there is a manager, and leaves with stopRestore set. Cancel, an
     * outside touch and the back-key cancel all leave the restore running.
     */
    private void showStopDialog() {
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.stop_restore));
        builder.setMessage(getString(R.string.restore_data_stop_btn_msg));
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (restoreManager != null) {
                            restoreManager.cancel();
                        }
                        // Uses the same "from" tag as a normal end; only the stopRestore extra
                        // marks that the user stopped the restore.
                        finishToReceive("MSG_RECORVE_END", true);
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        QKAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    /**
     * Uses scaledDensity, so the result follows the user's font scale; adding 0.5 before
     * truncation rounds it, for example 130 × 2.75 = 357.5, then 358.
     */
    public int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Gives a fixed label for APK, CONTACT, SMS and CALLLOG. OTHER uses the status text stored as
     * title, or an empty string when there is none. A null item or any other category gives null,
     * and callers then leave progressInfoView unchanged.
     */
    private String getRestoringText(TransferFileInfo transferFileInfo) {
        if (transferFileInfo != null) {
            MimeTypeUtils.MimeType.Category category = transferFileInfo.category;
            StringBuilder sb = new StringBuilder();
            if (category == MimeTypeUtils.MimeType.Category.APK) {
                sb.append(getString(R.string.restoring_app));
        } else if (category == MimeTypeUtils.MimeType.Category.CONTACT) {
                sb.append(getString(R.string.restoring_contact));
        } else if (category == MimeTypeUtils.MimeType.Category.SMS) {
                sb.append(getString(R.string.restoring_sms));
        } else if (category == MimeTypeUtils.MimeType.Category.CALLLOG) {
                sb.append(getString(R.string.restoring_calllog));
            } else if (category == MimeTypeUtils.MimeType.Category.OTHER) {
                if (!TextUtils.isEmpty(transferFileInfo.title)) {
                    sb.append(transferFileInfo.title);
                }
        } else {
                return null;
            }
            return sb.toString();
        }
        return null;
    }

    private void finishToReceive(String from, boolean stopRestore) {
        // isDestroyed exists only from API 17, so on older versions only isFinishing is checked.
        boolean isDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : false;
        // The guard keeps a second trigger, such as the end message after a confirmed stop or the
        // onResume retry, from starting the finish screen again.
        if (!isFinishing() && !isDestroyed) {
            if (restoreManager != null) {
                restoreManager.clearListener();
            }
            Intent finish = new Intent();
            finish.setClass(RestoreDataOnlyActivity.this, ReceiveFinishActivity.class);
            // "from" records which trigger led here; "stopRestore" is added only when the user
            // confirmed the stop.
            finish.putExtra("from", from);
            if (stopRestore) {
                finish.putExtra("stopRestore", true);
            }
            startActivity(finish);
            TransferLog.logInfo(TAG, "RestoreDataOnlyActivity start to ReceiveFinishActivity with fromID " + from);
            // This screen is finished right after the finish screen starts, so going back does not
            // return to it.
            finish();
        } else {
            TransferLog.logInfo(TAG, "RestoreDataOnlyActivity start to ReceiveFinishActivity with fromID " + from + " but return");
        }
    }

    @Override
    public void onBackPressed() {
        showStopDialog();
    }
}

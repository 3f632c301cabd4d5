/*
 * Shows progress while a RecoverManager restores received data, with one row per category (call
 * log, SMS, contacts, other, apps), then hands off to ReceiveFinishActivity. onCreate loads the
 * received items, registers recoverListener, starts a media scan and calls recoverAll half a
 * second later. Listener callbacks write into the shared items list and post messages to
 * messageHandler, which updates the overall percentage and switches the active row. The end
 * message marks each row complete or failed. The stop button or back key opens a confirmation
 * dialog that cancels recovery. numberView, iconView and progressBar point at whichever row
 * getItemLayout last selected, so row updates depend on call order.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.jdf.animator.widget.button.ProgressView;
import com.qiku.android.app.QKAlertDialog;

import java.io.File;
import java.util.ArrayList;

import beltaza.DebugFlags;
import beltaza.RecoverManager;
import beltaza.RecoverManager.RecoverListener;
import beltaza.RecoverUtils;
import beltaza.StatHelper;
import beltaza.StorageManager2;
import beltaza.TransferFacade;
import beltaza.TransferFileInfo;
import beltaza.TransferLog;
import beltaza.TransferSettings;

@SuppressLint("NewApi")
@TargetApi(11)
public class RecoringDataActivity extends LoaderFragmentActivity implements View.OnClickListener {
	private final String TAG = RecoringDataActivity.class.getSimpleName();
	/**
	 * Message codes posted by recoverListener and handled by messageHandler; MSG_TRY_ROOT is
	 * posted from onStart, but the handler takes no action on it.
	 */
	private final int MSG_PROGRESS = 1;
	private final int MSG_END = 2;
	private final int MSG_TRY_ROOT = 3;

	private Button stopButton;
	private LinearLayout progressContainer;
	private TextView titleView;
	private TextView presentView;
	private TextView progressInfoView;
	private View includeView;
	
	/**
	 * Row containers, looked up again on each getItemLayout call rather than in onCreate.
	 */
	private FrameLayout calllogLayout, smsLayout, contactLayout, otherLayout, apkLayout = null;
	/**
	 * Divider recorded for the most recently selected row; getItemLayout makes it visible when
	 * moving on to another row, and the APK branch does not replace it.
	 */
	private View divisionView = null;
	/**
	 * These three point into the currently selected row and are reassigned by getItemLayout, so
	 * what they refer to changes with each call.
	 */
	private TextView numberView = null;
	private TextView iconView = null;
	private ProgressView progressBar = null;
	
	/**
	 * Acquired in onResume and released in onPause, keeping the screen on (dimmed) while this
	 * screen is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Set once the end message has been handled; onResume uses it to move on to the finish screen.
	 */
	private boolean recoverEnded = false;

	/**
	 * Replaced in initRecoverManager by the manager's received results; recoverListener writes
	 * size and title into these objects and the handler reads them back.
	 */
	private ArrayList<TransferFileInfo> items = new ArrayList<TransferFileInfo>();
	private RecoverManager recoverManager;

	/**
	 * Cleared as soon as any row ends with size different from offset; onDestroy logs a statistic
	 * only while it stays true.
	 */
	private boolean allSucceeded = true;

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A progress message first refreshes the percentage, then the per-category row; the
			// item travels in msg.obj.
			switch (msg.what) {
			case MSG_PROGRESS: {
				updateProgress(msg);
				updateReceiveItem(msg);
			}
			default:
				break;
			}
			if (msg.what == MSG_PROGRESS) {

			} else if (msg.what == MSG_END) {
				// The end message finalizes every row, records the end so onResume can redirect
				// later, and opens the finish screen.
				updateItemResults();
				recoverEnded = true;  
				gotoFinishActivity("MSG_RECORVE_END",false);
			} else if(msg.what == MSG_TRY_ROOT) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmersiveView.setImmerseOn(this);
		setContentView(R.layout.activity_data);

		// On API levels above 19 an extra view in the layout is made visible.
		if (Build.VERSION.SDK_INT > 19) {
			findViewById(R.id.some_view).setVisibility(View.VISIBLE);
		}

		progressContainer = (LinearLayout) findViewById(R.id.progressview);
		
		titleView = (TextView) findViewById(R.id.title);
		this.titleView.setText(R.string.activity_recoring_data_recoring);
		
		presentView = (TextView) findViewById(R.id.presentview);
		this.presentView.setText("0%");
		
		progressInfoView = (TextView) findViewById(R.id.progressinfo);
		this.progressInfoView.setVisibility(View.INVISIBLE);
		
		includeView = (View)findViewById(R.id.include);
		includeView.setVisibility(View.VISIBLE);
		
		stopButton = (Button) findViewById(R.id.button);
		this.stopButton.setText(R.string.stop_restore);
		this.stopButton.setOnClickListener(this);
		
		// The listener is set once the manager exists, and recoverAll is delayed 500 ms through
		// the handler; if the activity is destroyed first, removeCallbacksAndMessages in onDestroy
		// drops that pending start.
		initRecoverManager();
		recoverManager.setListener(recoverListener);

		scanRecoveredMedia();  
		
		messageHandler.postDelayed(new Runnable() {
			public void run() {
				recoverManager.recoverAll();
			}
		}, 500);

		StatHelper.logEvent("huanji_1006_0");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DebugFlags.DEBUG) {
			TransferLog.logInfo(TAG, "onResume");
		}
		PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// A new lock is created and acquired on every resume; onPause releases it, so each acquire
		// is paired with one release.
		wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "360transferreceive");
		wakeLock.acquire();
		TransferSettings settings = TransferSettings.getInstance();
		// Global flag in TransferSettings, set here while this screen is shown.
		settings.loading = true;
		// If recovery already ended, go to the finish screen; gotoFinishActivity returns early
		// once finish() has been called, so this does not start it twice.
		if (recoverEnded) {
			gotoFinishActivity("onResume",false);
		}
	}

	@Override
	protected void onPause() {
		wakeLock.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (allSucceeded) {
			StatHelper.logEvent("huanji_1008_13");
		}
		// Drops pending progress and end messages and the delayed recoverAll runnable, so none of
		// them run against a destroyed activity.
		messageHandler.removeCallbacksAndMessages(null);
		setContentView(R.layout.activity_null);
		super.onDestroy();
	}
	
	/**
	 * Final pass after the end message: for each received item it recomputes the done count with
	 * getItemProgress, selects the item's row, shows count/total and swaps the progress bar for a
	 * complete or error icon. For example, offset 120 with getFileTotal returning 118 shows
	 * 118/120 in red and clears allSucceeded. OTHER items always count as complete because their
	 * size equals offset.
	 */
	protected void updateItemResults() {		
		int size = items.size();
		
		for (int i = 0; i < size; i++) {
			TransferFileInfo item = items.get(i);
			item.size = getItemProgress(item);
			
			// Must run before numberView, iconView and progressBar are touched, since it repoints
			// them to this item's row.
			currentLayout = getItemLayout(item.category);
			
			this.numberView.setText(item.size + "/" + item.offset);
			
			this.iconView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.INVISIBLE);
			
			if (item.category == Category.OTHER) {
				item.size = item.offset;
			}
			
			if (item.size == item.offset) {
				iconView.setText(R.string.activity_receiveing_receviecomplete);
			} else {
				iconView.setTextColor(Color.RED);
				iconView.setText(R.string.activity_receiveing_recevieerrer);	
				allSucceeded = false;

			}
		}
	}
	
	/**
	 * Done count for one item: OTHER uses its own offset, other categories ask TransferFacade for
	 * the file total of that category, and null or UNKNOWN yield 0.
	 */
	private long getItemProgress(TransferFileInfo item) {
		long count = 0;
		
		Category category = item.category;
		
		if (category == null || category == Category.UNKNOWN) {
			return 0;
		}
		
		if (Category.OTHER == category) {
			count = item.offset;
		} else {
			count = TransferFacade.getInstance().getFileTotal(category);
		}
		
		return count;
	}
	
	/**
	 * Updates the row for one progress message. The first message opens its category's row. When
	 * the category changes, the previous row is closed with a complete or error icon before the
	 * new row is opened. Any exception, such as a null row for a category getItemLayout has no
	 * branch for, is caught and logged.
	 */
	protected void updateReceiveItem(Message msg) {
		try {
			TransferFileInfo item = (TransferFileInfo)msg.obj;
			if (item.category == Category.APK && !RecoverUtils.isSupported()) {
				// 不支持的机型，apk项不显示
				return;
			}
			
			if (currentItem == null) {
				currentItem = item;
				currentLayout = getItemLayout(item.category);
				this.currentLayout.setVisibility(View.VISIBLE);
				
				this.iconView.setVisibility(View.INVISIBLE);  // 关闭图标
				this.progressBar.setVisibility(View.VISIBLE); // 显示进度条
				
				String title = this.buildItemTitle(item);
				if (title != null){
					this.progressInfoView.setVisibility(View.VISIBLE);
					this.progressInfoView.setText(title);
				}
			} else {
				// 换项目，则要判断上一个是否接收成功，显示相应的图标
				if (currentItem.category != item.category) {
					// The view fields still point at the previous row here because getItemLayout
					// has not yet been called for the new item, so closing the old row must come
					// first.
					this.progressBar.setVisibility(View.INVISIBLE); // 隐藏进度条
					this.iconView.setVisibility(View.VISIBLE);      // 打开图标					

					// Same rule as updateItemResults: OTHER counts as complete, and other
					// categories compare the facade's file total with offset.
					if (currentItem.category == Category.OTHER) {
						currentItem.size = currentItem.offset;
					} else {
						currentItem.size = getItemProgress(currentItem);
					}
					
					if (currentItem.size == currentItem.offset) {
						iconView.setText(R.string.activity_receiveing_receviecomplete);
					} else {
						iconView.setTextColor(Color.RED);
						iconView.setText(R.string.activity_receiveing_recevieerrer);
						allSucceeded = false;

					}
					
					this.numberView.setText(currentItem.size + "/" + currentItem.offset);
					
					currentItem = item;
					currentLayout = getItemLayout(item.category);
					this.currentLayout.setVisibility(View.VISIBLE);
					
					this.iconView.setVisibility(View.INVISIBLE);  // 关闭图标
					this.progressBar.setVisibility(View.VISIBLE); // 显示进度条
					
					String title = this.buildItemTitle(item);
					if (title != null){
						this.progressInfoView.setVisibility(View.VISIBLE);
						this.progressInfoView.setText(title);
					}
				}
			}
			
			// Runs for every message, including same-category ones, showing the clamped size set
			// by recoverListener against offset, e.g. 37/120.
			this.numberView.setText(item.size + "/" + item.offset);
			this.currentLayout.invalidate();
		} catch (Exception e) {
			TransferLog.logInfo(TAG, "[onUpdateReceiveItem][Exception]" + e);
		}
	}
	
	/**
	 * Returns the FrameLayout for a category and, as a side effect, repoints numberView, iconView,
	 * progressBar and divisionView to that row's children. The divider recorded for the previous
	 * row is made visible first. Categories without a branch return null and leave the fields
	 * unchanged.
	 */
	private FrameLayout getItemLayout(Category category) {
		FrameLayout layout = null;
		
		try {
			if (category == Category.CALLLOG) {
				if (this.divisionView != null) this.divisionView.setVisibility(View.VISIBLE);
				calllogLayout = (FrameLayout)findViewById(R.id.calllog);
				layout = calllogLayout;
				this.numberView = (TextView)calllogLayout.findViewById(R.id.calllognumber);
				this.iconView = (TextView)calllogLayout.findViewById(R.id.calllogiconview);
				this.progressBar = (ProgressView)calllogLayout.findViewById(R.id.calllogprogress);
				this.divisionView = (View)findViewById(R.id.callogdivision);
			} else if (category == Category.SMS) {
				if (this.divisionView != null) this.divisionView.setVisibility(View.VISIBLE);
				smsLayout = (FrameLayout)findViewById(R.id.sms);
				layout = smsLayout;
				this.numberView = (TextView)smsLayout.findViewById(R.id.smsnumber);
				this.iconView = (TextView)smsLayout.findViewById(R.id.smsiconview);
				this.progressBar = (ProgressView)smsLayout.findViewById(R.id.smsprogress);
				this.divisionView = (View)findViewById(R.id.smsdivision);
			} else if (category == Category.CONTACT) {
				if (this.divisionView != null) this.divisionView.setVisibility(View.VISIBLE);
				contactLayout = (FrameLayout)findViewById(R.id.contact);
				layout = contactLayout;
				this.numberView = (TextView)contactLayout.findViewById(R.id.contactnumber);
				this.iconView = (TextView)contactLayout.findViewById(R.id.contacticonview);
				this.progressBar = (ProgressView)contactLayout.findViewById(R.id.contactprogress);
				this.divisionView = (View)findViewById(R.id.contactdivision);
			} else if (category == Category.OTHER) {
				if (this.divisionView != null) this.divisionView.setVisibility(View.VISIBLE);
				otherLayout = (FrameLayout)findViewById(R.id.other);
				layout = otherLayout;
				this.numberView  = (TextView)otherLayout.findViewById(R.id.othernumber);
				this.iconView = (TextView)otherLayout.findViewById(R.id.othericonview);
				this.progressBar = (ProgressView)otherLayout.findViewById(R.id.otherprogress);
				this.divisionView = (View)findViewById(R.id.otherdivision);
			} else if (category == Category.APK) {
				if (this.divisionView != null) this.divisionView.setVisibility(View.VISIBLE);
				apkLayout = (FrameLayout)findViewById(R.id.apk);
				layout = apkLayout;
				this.numberView  = (TextView)apkLayout.findViewById(R.id.apknumber);
				this.iconView = (TextView)apkLayout.findViewById(R.id.apkiconview);
				this.progressBar = (ProgressView)apkLayout.findViewById(R.id.apkprogress);
			} 
		} catch (Exception e) {
			TransferLog.logInfo(TAG, "[getCurrentItemFrameLayout][Exception]" + e);
		}
		
		return layout;
	}

	/**
	 * arg1 holds the overall percentage, already clamped to 100 by recoverListener.
	 */
	protected void updateProgress(Message msg) {
		int progress = msg.arg1;
		this.presentView.setText(progress + "%");
		this.progressContainer.invalidate();
	}

	public void scanRecoveredMedia() {
		File folder = new File(StorageManager2.getSettingsDir().getPath());

		if (Build.VERSION.SDK_INT >= 19) {
			// only for 4.4 and above
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = AndroidUtilsCompat.getUriForFile(this, folder, intent);
			intent.setData(contentUri);
			sendBroadcast(intent);
		} else {
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ StorageManager2.getSettingsDir().getPath())));
		}
	}

	/**
	 * Creates the manager on the application context and replaces items with its received results;
	 * always returns true.
	 */
	private boolean initRecoverManager() {
		recoverManager = new RecoverManager(getApplicationContext());
		items = recoverManager.getReceivedResults();
		return true;
	}
	/**
	 * Back does not leave directly; it asks for confirmation through the same dialog as the stop
	 * button.
	 */
	@Override
	public void onBackPressed() {
		showStopDialog();
	}
	
	@Override
	public void onClick(View v) {
		if (DebugFlags.DEBUG) {
			TransferLog.logInfo(TAG, "onClick stop Restore");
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
	 * Confirming cancels recovery and opens the finish screen with stopRestore set. The negative
	 * button and the cancel listener do nothing, and touches outside are ignored, so the restore
	 * continues unless the user confirms.
	 */
	private void showStopDialog(){
		QKAlertDialog.Builder builder = new QKAlertDialog.Builder(RecoringDataActivity.this);
		builder.setTitle(getString(R.string.stop_restore));
		builder.setMessage(getString(R.string.restore_data_stop_btn_msg));
		
		builder.setPositiveButton(R.string.dialog_ok, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(recoverManager != null) {
					recoverManager.cancel();
				}
				gotoFinishActivity("MSG_RECORVE_END",true);
			}
		});
		
		builder.setNegativeButton(R.string.dialog_cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		QKAlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {	
			}
		});
		dialog.show();
		
	}
	/**
	 * Item and row whose progress is currently shown; null until the first progress message.
	 */
	private FrameLayout currentLayout = null;
	private TransferFileInfo currentItem = null;
	
	/**
	 * Turns RecoverManager callbacks into messages for messageHandler, which performs all view
	 * updates.
	 */
	private RecoverListener recoverListener = new RecoverListener() {		
		@Override
		public void onProgress(int total, int count, final Category curCategory,
				final int curCategoryTotal, final int curCategoryCount, final String title) {		
			if (DebugFlags.DEBUG) {
				TransferLog.logInfo(TAG, "onRecoverProgress curGategory = " + curCategory);
				TransferLog.logInfo(TAG, "onRecoverProgress curCategoryTotal = " + curCategoryTotal);
				TransferLog.logInfo(TAG, "onRecoverProgress curCategoryDealed = " + curCategoryCount);				
			}
			Message msg = new Message();			
			msg.what = MSG_PROGRESS;
			// Overall percentage: count 3 of total 8 gives 37.5, truncated to 37. With total 0 the
			// double division gives infinity, which casts to Integer.MAX_VALUE and is then clamped
			// to 100; 0/0 gives NaN, which casts to 0.
			msg.arg1 = (int) ((double) count / total * 100);
			if(msg.arg1 >= 100){
				msg.arg1 = 100;
			}
			int arraySize = items.size();
			TransferFileInfo categoryItem = null;
			// Only the first item whose category matches is updated. Its size is clamped so it
			// never exceeds offset. If nothing matches, categoryItem ends null and no progress message is
			// sent.
			for (int i = 0; i < arraySize; i++) {
				categoryItem = items.get(i);
				if (curCategory == categoryItem.category) {
					categoryItem.size = curCategoryCount;
					if(categoryItem.size > categoryItem.offset)
					{
						categoryItem.size = categoryItem.offset;
					}
					categoryItem.title = title;
					break;
				} else {
					categoryItem = null;
				}
			}		
			if(categoryItem != null){	
				msg.obj = categoryItem;
				messageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onComplete() {
			if (DebugFlags.DEBUG) {
				TransferLog.logInfo(TAG, "onRecoverEnd");
			}
			// The handler finalizes the rows and opens the finish screen on this message.
			messageHandler.sendEmptyMessage(MSG_END);

		}
		
		@Override
		public void onStart() {
			if (DebugFlags.DEBUG) {
				TransferLog.logInfo(TAG, "onTryRoot");
			}
			messageHandler.sendEmptyMessage(MSG_TRY_ROOT);			
		}
	};
	
	/**
	 * Text for the progress info line: a fixed restoring string for APK, CONTACT, SMS and CALLLOG,
	 * and the item's own title for OTHER (empty when it has none). It returns null for a null item
	 * or any other category, and callers then leave the line unchanged.
	 */
	private String buildItemTitle(TransferFileInfo item) {
		String title = null;
		
		if (item != null) {
			Category category = item.category;
			
			StringBuilder stringBuilder = new StringBuilder();
			
			if (category == Category.APK) {
				stringBuilder.append(getString(R.string.restoring_app));
			} else if (category == Category.CONTACT) {
				stringBuilder.append(getString(R.string.restoring_contact));
			} else if (category == Category.SMS) {
				stringBuilder.append(getString(R.string.restoring_sms));
			} else if (category == Category.CALLLOG) {
				stringBuilder.append(getString(R.string.restoring_calllog));
			} else if (category == Category.OTHER) {
				if (!TextUtils.isEmpty(item.title)) stringBuilder.append(item.title);
			} else {
				return title;
			}
			
			title = stringBuilder.toString();
		}
		
		return title;
	}
	
	/**
	 * Opens ReceiveFinishActivity with the caller tag in the from extra and, when stopRestore is
	 * true, a stopRestore flag, then finishes this screen. It returns early if the activity is
	 * finishing or destroyed, and it detaches recoverListener from the manager before leaving.
	 */
	private void gotoFinishActivity(String fromID,boolean stopRestore) {
		if (isFinishing() || isActivityDestroyed()) {
			TransferLog.logInfo("ReceivingDataActivity",
					"RecoringDataActivity start to ReceiveFinishActivity with fromID " + fromID + " but return");
			return;
		}
		if(recoverManager!=null)
		{
			recoverManager.clearListener();
		}
		Intent i = new Intent();
		i.setClass(this, ReceiveFinishActivity.class);
		i.putExtra("from", fromID);
		if(stopRestore)
		{
			i.putExtra("stopRestore", true);
		}
		startActivity(i);
		TransferLog.logInfo(TAG, "RecoringDataActivity start to ReceiveFinishActivity with fromID " + fromID);
		finish();
	}
	
	private boolean isActivityDestroyed() {
		// isDestroyed exists only from API 17; on older releases this reports false, so only
		// isFinishing guards the caller.
		return Build.VERSION.SDK_INT >= 17 ? this.isDestroyed() : false;
	}
}

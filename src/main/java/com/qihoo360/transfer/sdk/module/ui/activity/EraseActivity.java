/*
 * Runs a two-stage erase screen: deleting user files, then optionally wiping free space. On start,
 * a background thread counts files on mounted SD volumes, and on rooted devices a second thread
 * reads an app-data count. A 100 ms poll waits for both scans and for the TaskManager flag, then
 * fills the per-category list. The `mode` field moves from MODE_DEF to MODE_DEL_SD, MODE_WIPING
 * and then MODE_REBOOTING or MODE_OPENRESET, driven by the SdCardEraseTask and FreeSpaceEraseTask
 * callbacks; the erase button, back key and navigation back button all branch on it. The
 * TransferSettings cancelled and finished flags keep each task from being started twice, and each
 * cancel or finish path clears them again.
 */
package com.qihoo360.transfer.sdk.module.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.erase.FloatingService;
import com.qihoo360.transfer.sdk.module.ui.view.EraseListView;
import com.qihoo360.transfer.sdk.module.ui.view.EraseListView.EraseItemCategory;
import com.qihoo360.transfer.sdk.module.ui.view.SmashProgresView;
import com.qihoo360.transfer.sdk.module.ui.view.XUINavigationBar;
import com.qihoo360.transfer.sdk.util.util.EraseFileUtil;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qiku.android.app.QKAlertDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import beltaza.AppContext;
import beltaza.CommonUtils;
import beltaza.ComponentFactory;
import beltaza.DebugFlags;
import beltaza.EraseProgressListener;
import beltaza.EraseTipsSettingsApi;
import beltaza.FileUtils2;
import beltaza.FreeSpaceEraseTask;
import beltaza.HardwareAccelerationUtils;
import beltaza.LoadingDialog;
import beltaza.MountUtils;
import beltaza.ProgressTracker;
import beltaza.ShellUtil;
import beltaza.SdCardEraseTask;
import beltaza.StorageUtils;
import beltaza.StringLookup;
import beltaza.TaskManager;
import beltaza.TransferFacade;
import beltaza.TransferLog;
import beltaza.TransferSettings;

/**
 * 粉碎功能主界面
 */
@SuppressLint("NewApi")
public class EraseActivity extends LoaderFragmentActivity implements
        OnClickListener, EraseProgressListener {
    /**
     * Static, so onCreate must reset it; it counts non-rooted attempts in checkRootAndLoadData,
     * which stops retrying once the count passes 6.
     */
    private static int retryCount = 0;
    /**
     * Label for the start dialog's positive button, saved so countdownRunnable can restore it
     * without the "(nS)" suffix.
     */
    private static String confirmButtonText = "";
    /**
     * Seconds left before the start dialog's positive button is enabled; countdownRunnable reads
     * it and decrements it once per tick.
     */
    private static int confirmCountdown = 0;
    
    // views
    private XUINavigationBar navigationBar;
    private LinearLayout scanDeleteLayout = null;
    private LinearLayout eraseLayout = null;
    private TextView totalItemText = null;
    private EraseListView eraseListView = null;
    private Button eraseButton = null;
    /**
     * Held in a field because countdownRunnable keeps updating this dialog's positive button after
     * showStartEraseDialog has returned.
     */
    private QKAlertDialog confirmDialog;
    private TextView progressNumText = null;
    private TextView erasingProgressText = null;
    private TextView restTimeText = null;
    /**
     * Shared header view; progressNumText and erasingProgressText are looked up inside it, not
     * inside wipingView.
     */
    private SmashProgresView progressView;
    /**
     * wipingView, finishView and finishWithoutRootView are inflated once in onCreate and swapped
     * into fragmentContainer by showContentView.
     */
    private View wipingView;
    private View finishView;
    private View finishWithoutRootView;
    private FrameLayout fragmentContainer;
    private ImageView centerCircle;
    
    // data
    private Handler handler = new Handler();
    /**
     * Created once in onCreate and started at most once per activity, by startWipeWhenReady.
     */
    private FreeSpaceEraseTask wipeFileTask;
    private SdCardEraseTask deleteSdcardTask;
    /**
     * Running total shown in the header. showCategorySizes sets it, animateCategory subtracts from
     * it as each category counts down, and it never goes below 0.
     */
    private long totalSize = 0;
    /**
     * Snapshot of the total taken before the countdown starts, so the finish views still report
     * the full count after totalSize has reached 0.
     */
    private long completedTotalSize = 0;
    /**
     * Sum of the file counts of the first mounted SDCARD volume and the first mounted SDCARD_EXT
     * volume; the scan thread writes it.
     */
    private long sdcardSize = 0;
    /**
     * Parsed from the rooted command's output; it stays 0 when that output is not a number.
     */
    private long dataFileSize = 0;
    /**
     * This flag and the next are set by the scan threads or the retry loop and read by the polling
     * runnable in checkReadyAndStart.
     */
    private boolean sdcardScanDone = false;
    private boolean dataScanDone = false;
    /**
     * Raised by the second tracker in animateCategory; the checks stop raising it after 255.
     */
    private int wipeProgressCount = 0;
    /**
     * Holds one of the MODE_ constants below; every click, back press and task callback branches
     * on it.
     */
    private int mode = 0;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * checkReadyAndStart starts the delete task on its own only when this is true; onCreate sets
     * it false.
     */
    private boolean eraseEnabled = false;
    private LoadingDialog loadingDialog = null;
    /**
     * Set when the user confirms cancelling deletion and cleared when deletion starts; while it is
     * set, showEraseProgressView does not show the continue-wipe dialog.
     */
    private boolean deleteAborted = false;
    /**
     * Last delete-task progress, capped at 100; animateCategory uses it to choose shorter or
     * longer count-down animations.
     */
    private int sdcardProgress = 0;
    /**
     * Set by onFinish when deletion completes; startWipeWhenReady polls it every 100 ms before
     * starting the wipe.
     */
    private boolean pendingWipe = false;
    /**
     * Count for the category currently being animated; the tracker listeners subtract from it to
     * show each row's remaining count.
     */
    private long currentCategorySize = 0;
    /**
     * Modes run in order: default, deleting SD files, wiping free space, then rebooting (rooted)
     * or opening factory reset (not rooted).
     */
    private static final int MODE_DEF = 0;
    private static final int MODE_DEL_SD = 1;
    private static final int MODE_WIPING = 2;
    private static final int MODE_REBOOTING = 3;
    private static final int MODE_OPENRESET = 4;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setLightStatusBar(boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View view = getWindow().getDecorView();
            if (view != null) {
                int oldSystemUiFlags = view.getSystemUiVisibility();
                int newSystemUiFlags = oldSystemUiFlags;
                if (lightStatusBar) {
                    newSystemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    newSystemUiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                view.setSystemUiVisibility(newSystemUiFlags);
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Looks up the package name of Binder.getCallingUid(). If there is no name, or it is not
	    // the expected package, onCreate returns right after super.onCreate without setting a
	    // layout. A lookup exception is swallowed and setup continues.
	    try {
            String packageName = AppContext.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (packageName == null) {
                return;
            } else if (!packageName.equals("com.qihoo360.transfer")) {
                return;
            }
            
        } catch (Exception e) {
        }
	    
        // Immersive mode is applied before setContentView so the layout is inflated into the
        // configured window.
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_erase);
	    
	    setTransparentStatusBar();
	    setLightStatusBar(true);
	    
        // Clears the scan flags and the static retry counter so a reopened activity waits for
        // fresh scans.
        sdcardScanDone = false;
        dataScanDone = false;
        retryCount = 0;
        // isReadyToStart also requires TaskManager.getResendLoading(), so this call takes part in
        // the readiness gate along with the two scan flags.
        TaskManager.getInstance().startLoading();
        // Starts the SD scan thread and the root check; the flags they set gate
        // checkReadyAndStart.
        loadStorageInfo();
        
        // Blocks the screen until the poll finds everything ready and dismisses it; touching
        // outside does not close it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.send_main_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
		
		// navigationBar
		navigationBar = (XUINavigationBar) findViewById(R.id.xuinb);
        navigationBar.setTitle(getString(R.string.smash_title));
        navigationBar.setTitleColor(getResources().getColor(R.color.white));
        navigationBar.setLeftRightVisible(true, false);
        navigationBar.showRightButton();
        navigationBar.setLeftBtnBackgroundResource(R.drawable.nav_back_icon_white);
        navigationBar.setRightBtnBackgroundResource(R.drawable.bg_btn_ask_light);
        navigationBar.setBackgroundResource(R.color.erase_green_back);
        navigationBar.setLineShow(false);

		// The left button does the same as onBackPressed during deletion or wiping, and in every
		// other known mode it closes the activity.
		navigationBar.setListener(new XUINavigationBar.NavigationBarListener() {
			@Override
			public void onRightClick() {
				Intent intent = new Intent();
                intent.setClass(EraseActivity.this, WhySmashActivity.class);
                startActivity(intent);
			}
			
			@Override
			public void onLeftClick() {
			    switch (mode) {
			        case EraseActivity.MODE_DEF:
			        case EraseActivity.MODE_REBOOTING:
			        case EraseActivity.MODE_OPENRESET:
			            finish();
			            break;
                    case EraseActivity.MODE_DEL_SD:
                        confirmCancelDelete(true);
                        break;
                    case EraseActivity.MODE_WIPING:
                        confirmCancelWipe(true);
                        break;
                    default:
                        break;
			    }
			}
		});
		
        scanDeleteLayout = (LinearLayout) findViewById(R.id.scan_delete_layout);

        eraseLayout = (LinearLayout) findViewById(R.id.erase_layout);
        
        eraseButton = (Button) findViewById(R.id.btn_erase);

        eraseButton.setOnClickListener(this);

        eraseListView = (EraseListView) findViewById(R.id.erase_listview);
        
        totalItemText = (TextView) findViewById(R.id.erase_total_item);
        // totalSize is still 0 here, so the header starts at "0" until showCategorySizes fills it.
        showTotalSize(totalSize);
        
        centerCircle = (ImageView) findViewById(R.id.center_circle);

        // eraseEnabled is forced false, so the disabled-looking button style below is always
        // applied at creation.
        eraseEnabled = false;
        
        if (!eraseEnabled) {
            eraseButton.setBackgroundResource(R.drawable.btn_backgroup_ui3);
            eraseButton.setTextColor(getResources().getColor(R.color.white));
        }

        // The first poll runs 100 ms later on the main thread, after onCreate returns, so
        // progressView and the tasks created below already exist when it reads them.
        checkReadyAndStart();

		// initProgressView
		fragmentContainer = (FrameLayout) findViewById(R.id.ui_container);
		progressView = (SmashProgresView) findViewById(R.id.smash_progress_view);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent; showContentView attaches it to fragmentContainer later.
		wipingView = inflater.inflate(R.layout.smash_wiping_fragment, null);
		// Has to come after wipingView and progressView are assigned, because it reads text views
		// from both.
		initProgressViews();
		finishView = inflater.inflate(R.layout.smash_finish_fragment, null);
		finishWithoutRootView = inflater.inflate(R.layout.smash_finish_without_root_fragment, null);
		
		// The tasks are created only after the poll is posted, but the poll cannot run before
		// onCreate ends, so deleteSdcardTask is never null when it is started.
		initDeleteTask();
		initWipeTask();
		
		HardwareAccelerationUtils.enableHardwareAcceleration(getWindow());
	}

	private void setTransparentStatusBar() {
	    // API 21 and later draw the layout behind a transparent status bar; API 19 and 20 use the
	    // translucent flag instead; older versions keep the default bar.
	    if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            decorView.setOnSystemUiVisibilityChangeListener(null);
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
	
	@Override
	protected void onDestroy() {
		// Cancelling both tasks also resets the TransferSettings flags, so a later launch can
		// start them again.
		cancelDeleteTask();
		cancelWipeTask();
		
		// centerCircle is null if onCreate returned early after the package check; the catch
		// covers that case.
		try {
            centerCircle.clearAnimation();
		    
        } catch (Exception e) {
            e.printStackTrace();
        }
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
		// The wake lock is held only while the activity is in front; onResume gets it again.
		releaseWakeLock();
		super.onPause();
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        // FloatingService is started by openSystemReset when it leaves for the reset screen, and
        // it is stopped whenever this activity comes back.
        stopFloatingService();
    }
	
    @Override 
	protected void onResume() {
        super.onResume();
        acquireWakeLock();
        stopFloatingService();
    }

    private void stopFloatingService() {
        stopService(new Intent(this, FloatingService.class));
    }

    private void initWipeTask() {
        // The wipe task gets the main handler and reports through this activity's
        // EraseProgressListener methods.
        wipeFileTask = new FreeSpaceEraseTask(handler);
        wipeFileTask.setListener(this);
    }
	
    private void initDeleteTask() {
        // The delete task reports onTaskStart, onProgress, onFinish and onTaskCancelled back to
        // this activity.
        deleteSdcardTask = new SdCardEraseTask(this);
        deleteSdcardTask.setCallback(this);
    }

    private void showTotalSize(long size) {
        // A negative size is shown as 0; for example, -5 displays "0".
        String totalText = String.valueOf(size < 0 ? 0 : size);
        totalItemText.setText("" + totalText);
    }

    private void showPercent(int num) {
        // Needs progressNumText from initProgressViews; a value of 42 shows as "42%".
        String numText = String.valueOf(num);
        progressNumText.setText(numText + "%");       
    }
    
    /**
     * Checks every 100 ms and keeps reposting until the list is loaded and isReadyToStart is true;
     * there is no timeout. When ready it dismisses the loader, fills the counts, and only starts
     * the delete task if eraseEnabled is true.
     */
    private void checkReadyAndStart() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (eraseListView.isLoaded()) {
                    if (isReadyToStart()) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        showCategorySizes();

                        if (eraseEnabled) {
                            eraseButton.setBackgroundResource(R.drawable.btn_backgroup_ui3_white);
                            eraseButton.setTextColor(getResources().getColor(R.color.black_1));

                            // The cancelled flag works as a "delete started" guard: it is set
                            // before execute and cleared by cancelDeleteTask and onFinish.
                            if (!TransferSettings.getInstance().getCancelled()) {
                                TransferSettings.getInstance().setCancelled(Boolean.valueOf(true));
                                try {
                                    // Each start uses a new cached thread pool; an exception from
                                    // a repeated execute is caught and shown as a toast.
                                    ExecutorService exec = Executors.newCachedThreadPool();
                                    deleteSdcardTask.executeOnExecutor(exec, new Void[0]);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(EraseActivity.this, "the task has already been executed", Toast.LENGTH_SHORT).show();
                                }

                                deleteAborted = false;
                                TransferLog.logInfo("TASK", "startWork mDeleteSdcardTask.execute()");

                            } else {
                                Toast.makeText(EraseActivity.this, "the task has already been executed", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        checkReadyAndStart();
                    }

                } else {
                    checkReadyAndStart();
                }
            }
        }, (long)100);
    }
    
    private boolean isReadyToStart() {
    	// All three conditions must hold, so a scan that never finishes keeps the loading dialog
    	// on screen.
    	return TaskManager.getInstance().getResendLoading() && sdcardScanDone && dataScanDone;
    }
    
    private void loadStorageInfo() {
        // Runs off the main thread because counting files on whole volumes can take a long time;
        // it sets sdcardScanDone only after both loops finish.
        new Thread() {
			@Override
            public void run() {
                List<StorageUtils.StorageVolume> volumes = StorageUtils.getStorageVolumes(EraseActivity.this, false);
                for (StorageUtils.StorageVolume volume : volumes) {
                    // Only the first mounted volume of each type is considered; the break skips
                    // any later ones, even when this one has totalSize 0.
                    if ("mounted".equals(volume.state) && "SDCARD".equals(volume.type)) {
                        if (volume.totalSize > 0) {
                            sdcardSize += (int) EraseFileUtil.getFileCount(volume.path);
                        }
                        break;
                    }
                }
                for (StorageUtils.StorageVolume volume : volumes) {
                    if ("mounted".equals(volume.state) && "SDCARD_EXT".equals(volume.type)) {
                    	if (volume.totalSize > 0) {
                    	    sdcardSize += (int) EraseFileUtil.getFileCount(volume.path);
                        }
                        break;
                    }
                }
                sdcardScanDone = true;
            }
        }.start();

        // The root check starts on the calling thread at the same time as the SD scan thread.
        checkRootAndLoadData();
    }

    /**
     * When rooted, a thread gets the data count. Otherwise it retries every second: retryCount
     * goes 1 through 6 with a retry posted each time, and the seventh call (count 7 > 6) marks the
     * data scan done, about six seconds after the first call.
     */
    private void checkRootAndLoadData() {
        if (ShellUtil.isRooted()) {
            if (DebugFlags.enabled) {
                TransferLog.logError("postLoadDataFile", "isRoot: true");
            }

            new Thread() {
                @Override
                public void run() {
                    // Builds a path under the app's files directory; the chmod string is passed to
                    // StringLookup.lookupText before the main command string.
                    String binaryPath = getFilesDir().getAbsolutePath() + "/hjdu";
                    String chmodCommand = String.format("chmod 700 %s", binaryPath);
                    StringLookup.lookupText(chmodCommand);
                    
                    String cmd = binaryPath + " fc /data/data/";
                    if (DebugFlags.enabled) {
                        TransferLog.logError("123", "do commmand:" + cmd);
                    }
                    
                    String rs = StringLookup.lookupText(cmd);
                    if (DebugFlags.enabled) {
                        TransferLog.logError("123", "re " + rs);
                    }
                    
                    // Output that is not a number leaves dataFileSize at 0; dataScanDone is set
                    // either way, so the readiness poll is not held up.
                    try {
                        dataFileSize = Long.parseLong(rs);
                    } catch (NumberFormatException e) {
                        
                    }
                    dataScanDone = true;
                }
            }.start();

            // The return keeps a rooted device out of the non-rooted retry loop below.
            return;
        }

        if (DebugFlags.enabled) {
            TransferLog.logError("postLoadDataFile", "isRoot: false");
        }

        if (++retryCount > 6) {
            dataScanDone = true;
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    checkRootAndLoadData();
                }
            }, 1000);
        }
    }

    private void showCategorySizes() {
        // When EraseTipsSettingsApi is null or isEraseRecent() is false, the Other and App rows
        // are filled; otherwise both stay 0 and are left out of the total.
        ComponentFactory factory = ComponentFactory.getInstance(this);
        EraseTipsSettingsApi eraseTipsSettings = (EraseTipsSettingsApi)factory.get(EraseTipsSettingsApi.class);
        
        //文档
        long docAppSize = TransferFacade.getInstance().getDataSource().getDocumentSize(this);
        eraseListView.setCount(EraseListView.EraseItemCategory.Document, docAppSize);

        //音频
        long audioAppSize = TransferFacade.getInstance().getDataSource().getAudioSize(this);
        eraseListView.setCount(EraseListView.EraseItemCategory.Audio, audioAppSize);

        //视频
        long videoAppSize = TransferFacade.getInstance().getDataSource().getVideoSize(this);
        eraseListView.setCount(EraseListView.EraseItemCategory.Video, videoAppSize);

        //图片
        long imageSize = TransferFacade.getInstance().getDataSource().getImageSize(this);
        eraseListView.setCount(EraseListView.EraseItemCategory.Image, imageSize);
        
      //其他
        long otherSize = 0;
        if (eraseTipsSettings == null || (eraseTipsSettings != null && !eraseTipsSettings.isEraseRecent())) {
            // Other is the SD file count minus the four media counts, floored at 0. Example: 1000
            // - 100 - 50 - 20 - 300 = 530; if the media counts add up to more than 1000, it shows
            // 0.
            otherSize = sdcardSize - 
                TransferFacade.getInstance().getDataSource().getDocumentSize(this) - 
                TransferFacade.getInstance().getDataSource().getAudioSize(this) - 
                TransferFacade.getInstance().getDataSource().getVideoSize(this) - 
                TransferFacade.getInstance().getDataSource().getImageSize(this);
            
            if (otherSize < 0) {
                otherSize = 0;
            }

            eraseListView.setCount(EraseListView.EraseItemCategory.Other, otherSize);
        }
        
        //通话记录
        long callLogSize = TransferFacade.getInstance().getDataSource().getCalllogSize(this);
        eraseListView.setCount(EraseListView.EraseItemCategory.Calllog, callLogSize);

        //联系人
        long contactSize = TransferFacade.getInstance().getDataSource().getContactSize(this);
        eraseListView.setCount(EraseListView.EraseItemCategory.Contact, contactSize);

        //短信
        long sMsSize = TransferFacade.getInstance().getDataSource().getSmsSize(this);
        eraseListView.setCount(EraseListView.EraseItemCategory.Sms, sMsSize);
        
        //程序
        long appSize = 0;
        if (eraseTipsSettings == null || (eraseTipsSettings != null && !eraseTipsSettings.isEraseRecent())) {
            // Rooted devices use the count read by the rooted data command; other devices ask the
            // data source.
            if(ShellUtil.isRooted()) {
                appSize = dataFileSize;
            } else {
                appSize = TransferFacade.getInstance().getDataSource().getAppSize(this);
            }
            eraseListView.setCount(EraseListView.EraseItemCategory.App, appSize);
        }

        // Sums every category, with Other and App at 0 when they were skipped above.
        totalSize = appSize + otherSize + docAppSize + audioAppSize + videoAppSize + imageSize
                + callLogSize + contactSize + sMsSize;
        // Kept separately because animateCategory counts totalSize down to 0 while the finish text
        // needs the original figure.
        completedTotalSize = totalSize;
        showTotalSize(totalSize);
    }

    /**
     * Counts one category down to 0 and then starts the next, in the fixed order App, Sms,
     * Contact, Calllog, Other, Image, Video, Audio, Document. After Document it calls
     * showEraseProgressView. startDeleteMode begins the chain at App.
     */
    private void animateCategory(final EraseItemCategory category) {
        // Step scales the animation length. Media rows use step 1 once deletion progress passes
        // their threshold and step 2 before that, so the rows animate faster as deletion nears the
        // end.
        int step = 1;
        
        switch (category) {
	        case Document:
                currentCategorySize = TransferFacade.getInstance().getDataSource().getDocumentSize(this); 
                // Example: with sdcardProgress 95 and fewer than 10000 documents, step is 1 and
                // the count-down lasts 1 × 2100 = 2100 ms.
                step = sdcardProgress > 90 ? 1 : 2;
	            break;
                
            case Audio:
                currentCategorySize = TransferFacade.getInstance().getDataSource().getAudioSize(this);
                step = sdcardProgress > 80 ? 1 : 2;
                break;
                
            case Video:
                currentCategorySize = TransferFacade.getInstance().getDataSource().getVideoSize(this);
                step = sdcardProgress > 70 ? 1 : 2;
                break;
                
            case Image:
                currentCategorySize = TransferFacade.getInstance().getDataSource().getImageSize(this);
                step = sdcardProgress > 50 ? 1 : 2;
                break;
                
            case Other:
                EraseTipsSettingsApi eraseTipsSettings = (EraseTipsSettingsApi)ComponentFactory.getInstance(this).get(EraseTipsSettingsApi.class);
                if (eraseTipsSettings == null || (eraseTipsSettings != null && !eraseTipsSettings.isEraseRecent())) {
                    currentCategorySize = sdcardSize - 
                        TransferFacade.getInstance().getDataSource().getDocumentSize(this) - 
                        TransferFacade.getInstance().getDataSource().getAudioSize(this) - 
                        TransferFacade.getInstance().getDataSource().getVideoSize(this) - 
                        TransferFacade.getInstance().getDataSource().getImageSize(this);
                    
                    if (currentCategorySize < 0) {
                        currentCategorySize = 0;
                    }
                    
                    // Other starts from its progress threshold, then any count of 2000 or more
                    // forces step 2; for 5000 files the result is 2 at any progress.
                    step = sdcardProgress > 40 ? 1 : 2;
                    if (currentCategorySize >= 2000) {
                        step = 2;
                    } else if (currentCategorySize >= 10000) {
                        step = 3;
                    }
                }
                break;
	            
            case Calllog:
                currentCategorySize = TransferFacade.getInstance().getDataSource().getCalllogSize(this);
                break;
                
            case Contact:
                currentCategorySize = TransferFacade.getInstance().getDataSource().getContactSize(this);
                break;
                
            case Sms:
                currentCategorySize = TransferFacade.getInstance().getDataSource().getSmsSize(this);
                break;
                
            case App:
                // App reads the number already set on the list, so on rooted devices it uses
                // dataFileSize and not the data source's app count.
                currentCategorySize = eraseListView.getCount(EraseItemCategory.App);
                break;
         
            default:
                break;
        }
        
        eraseListView.startScanAnimation(category);
        // Duration is step × 3500 ms for counts of 10000 or more and step × 2100 ms otherwise; for
        // example, 12000 items at step 2 take 7000 ms.
        int step10000 = 3500;
        int step2000 = 2100;
        ProgressTracker timer = new ProgressTracker();
        // onProgress only shows totalSize minus the tracker's value. onStarted subtracts that
        // value from totalSize for good, hides the row, and chains to the next category.
        timer.setListener(new ProgressTracker.ProgressListener() {
            @Override
            public void onStarted(long total) {
                long newSize = totalSize - total;
                showTotalSize(newSize);
                // Once the total would go negative the row shows 0; otherwise the row is updated
                // only while its own remainder is not negative.
                if (newSize < 0) {
                    eraseListView.setCount(category, 0);
                } else if (currentCategorySize - total >= 0) {
                    eraseListView.setCount(category, currentCategorySize - total);
                }
                totalSize = totalSize - total;
                if (totalSize < 0) {
                    totalSize = 0;
                }
                
                eraseListView.hideItem(category);
                // A 350 ms pause after the row hides before the next category starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The switch maps each category to the one before it in the enum walk,
                        // ending at Document, which opens the erase progress view.
                        switch (category) {
                            case Document:
                                showEraseProgressView();
                                break;
                
                            case Audio:
                                animateCategory(EraseItemCategory.Document);
                                break;
                    
                            case Video:
                                animateCategory(EraseItemCategory.Audio);
                                break;
                                
                            case Image:
                                animateCategory(EraseItemCategory.Video);
                                break;
                                
                            case Other:
                                animateCategory(EraseItemCategory.Image);
                                break;
                                
                            case Calllog:
                                animateCategory(EraseItemCategory.Other);
                                break;
                                
                            case Contact:
                                animateCategory(EraseItemCategory.Calllog);
                                break;
                                
                            case Sms:
                                animateCategory(EraseItemCategory.Contact);
                                break;
                                
                            case App:
                                animateCategory(EraseItemCategory.Sms);
                                break;
                                
                            default:
                                break;
                        }
                    }
                }, (long)350);
            }

            @Override
            public void onProgress(long total) {
                long newSize = totalSize - total;
                showTotalSize(newSize);
                if (newSize <= 0) {
                    eraseListView.setCount(category, 0);
                    
                } else if (currentCategorySize - total >= 0) {
                    eraseListView.setCount(category, currentCategorySize - total);
                }
            }

            @Override
            public void onReady() {

            }
        });
        // An empty category skips the tracker. It hides its row after 350 ms and chains after
        // another 350 ms, so it takes about 700 ms.
        if (currentCategorySize == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ImageView icon = (ImageView)(eraseListView.findViewById(R.id.iconview));
                    eraseListView.hideItem(category);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (category) {
                                case Document:
                                    showEraseProgressView();
                                    break;
                    
                                case Audio:
                                    animateCategory(EraseItemCategory.Document);
                                    break;
                        
                                case Video:
                                    animateCategory(EraseItemCategory.Audio);
                                    break;
                                    
                                case Image:
                                    animateCategory(EraseItemCategory.Video);
                                    break;
                                    
                                case Other:
                                    animateCategory(EraseItemCategory.Image);
                                    break;
                                    
                                case Calllog:
                                    animateCategory(EraseItemCategory.Other);
                                    break;
                                    
                                case Contact:
                                    animateCategory(EraseItemCategory.Calllog);
                                    break;
                                    
                                case Sms:
                                    animateCategory(EraseItemCategory.Contact);
                                    break;
                                    
                                case App:
                                    animateCategory(EraseItemCategory.Sms);
                                    break;
                                    
                                default:
                                    break;
                            }
                        }
                    }, (long)350);
                }
            }, (long)(50 + 300));
        } else {
            if (currentCategorySize >= 10000) {
                timer.startTimer(step * step10000, currentCategorySize);
                timer.complete(step * step10000);
                if (DebugFlags.enabled) {
                    TransferLog.logError("123", ">10000!!!" + step * step10000);
                }
            } else {
                timer.startTimer(step * step2000, currentCategorySize);
                timer.complete(step * step2000);
            }
        }

        // A second tracker that runs for 700 ms over 40 units on every category and raises
        // wipeProgressCount on each callback.
        ProgressTracker timer2 = new ProgressTracker();
        timer2.setListener(new ProgressTracker.ProgressListener() {
            public void onStarted(long total) {
                if (wipeProgressCount <= 254) {
                    wipeProgressCount++;
                }
            }

            @Override
            public void onProgress(long total) {
                if (wipeProgressCount <= 254) {
                    wipeProgressCount++;
                } 
            }

            @Override
            public void onReady() {

            }
        });
        
        timer2.startTimer(700, 40);
        timer2.complete(700);
    }

    private void showContentView(View v) {
        // A null view is ignored; otherwise the container's old content is removed so only one
        // stage view is shown.
        if (v != null) {
            fragmentContainer.removeAllViews();
            fragmentContainer.addView(v);
        }
    }

    /**
     * Last link of the category chain: it slides the list away, shows the erase layout, switches
     * the navigation bar to the dark theme, and asks about the wipe unless deletion was aborted.
     */
    private void showEraseProgressView() {
        scanDeleteLayout.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_exit_anim);
        scanDeleteLayout.startAnimation(anim);
        eraseLayout.setVisibility(View.VISIBLE);
        navigationBar.setBackgroundResource(R.color.transfer_back_3);
        navigationBar.setTitleColor(getResources().getColor(R.color.black_1));
        navigationBar.setLeftBtnBackgroundResource(R.drawable.nav_back_icon);

        if (!deleteAborted) {
            showContinueWipeDialog();
        }
    }

    /**
     * Called when the user agrees to continue; it polls every 100 ms until onFinish sets
     * pendingWipe, so the wipe never starts before deletion has completed.
     */
    private void startWipeWhenReady() {
        if (pendingWipe) {
            pendingWipe = false;
            TransferLog.logInfo("TASK", "gotoWipe ===============" + TransferSettings.getInstance().getFinished());
            // The finished flag guards the wipe the same way the cancelled flag guards deletion;
            // cancelWipeTask and the MODE_WIPING branch of onFinish clear it.
            if (!TransferSettings.getInstance().getFinished()) {
                TransferSettings.getInstance().setFinished(Boolean.valueOf(true));
                TransferLog.logInfo("TASK", "gotoWipe mWipeFileTask.execute()");
                try {
                    ExecutorService exec = Executors.newCachedThreadPool();
                    wipeFileTask.executeOnExecutor(exec, new Void[0]);
                } catch (Exception e) {
                    Toast.makeText(EraseActivity.this, "the task has already been executed", Toast.LENGTH_SHORT).show();
                    TransferLog.logInfo("TASK", "任务执行多次出错");
                }
            } else {
                Toast.makeText(EraseActivity.this, "任务正在执行...", Toast.LENGTH_SHORT).show();
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startWipeWhenReady();
                }
            }, (long)100);
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
	        case R.id.btn_erase:
	            switch (mode) {
		            case MODE_DEF:
		            	// With nothing counted, the user gets a message and no confirmation
		            	// dialog.
		            	if (totalSize == 0) {
		            		Toast.makeText(this, getString(R.string.dont_need_erase_msg), Toast.LENGTH_SHORT).show();
                        } else {
		            		showStartEraseDialog();
		            	}
	                    break;
		            case MODE_DEL_SD:
		                confirmCancelDelete(true);
		                break;
		            case MODE_WIPING:
		                confirmCancelWipe(true);
	                    break;
	                case MODE_REBOOTING:
	                    rebootDevice();
	                    break;
	                case MODE_OPENRESET:
	                    openSystemReset();
	                    break;
	                default:
	                    break;
	            }
	            break;
        }
    }
    
	private void startDeleteMode() {
		// Runs from onTaskStart, so the count-down animation starts only after the delete task
		// reports that it has begun.
		navigationBar.setLeftRightVisible(true, false);
        eraseButton.setText(getString(R.string.cancel_erase));
        animateCategory(EraseItemCategory.App);
	}

	/**
	 * Shared end state for a finished wipe, a cancelled wipe and a refused continuation. It sets
	 * the mode and finish view by root state and resets the percent to 0.
	 */
	public void onEraseFinished() {
	    // The try keeps the finish layout reachable even if one of the progress views was never
	    // initialised.
	    try {
            centerCircle.clearAnimation();
            progressNumText.setVisibility(View.GONE);
            erasingProgressText.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

	    // Rooted devices get the success view and a reboot button (MODE_REBOOTING); others get the
	    // failure view and a factory-reset button (MODE_OPENRESET).
	    if (ShellUtil.isRooted()) {
	        mode = MODE_REBOOTING;
	        progressView.showSuccess();
	        if (finishView != null) {
                TextView tv = (TextView) finishView.findViewById(R.id.erase_success_total_textview);
                // The finish text shows completedTotalSize, the count from before the animation,
                // not the counted-down total.
                tv.setText(String.format(getString(R.string.smash_tip5), String.valueOf(completedTotalSize)));
            }
	        showContentView(finishView);
	        eraseButton.setBackgroundResource(R.drawable.btn_backgroup_ui3);
            eraseButton.setTextColor(getResources().getColor(R.color.white));
            eraseButton.setText(R.string.reboot_rightnow);
        } else {
            mode = MODE_OPENRESET;
            progressView.showFailure();
            if (finishWithoutRootView != null) {
                TextView tv = (TextView) finishWithoutRootView.findViewById(R.id.erase_success_total_textview);
                tv.setText(String.format(getString(R.string.smash_tip5), String.valueOf(completedTotalSize)));
            }
            showContentView(finishWithoutRootView);
            eraseButton.setBackgroundResource(R.drawable.btn_backgroup_ui3);
            eraseButton.setTextColor(getResources().getColor(R.color.white));
            eraseButton.setText(R.string.goto_reset_phone);
        }
	    
	    resetProgressText();
	}

	/**
	 * Confirming cancels deletion and restarts TaskManager loading; with needFinished true it also
	 * marks the delete as aborted and closes the activity. Refusing or cancelling the dialog does
	 * nothing.
	 */
	private void confirmCancelDelete(final boolean needFinished) {
		QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cancel_erase));
        builder.setMessage(getString(R.string.cancel_delete_dialog_summary));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelDeleteTask();
                TaskManager.getInstance().startLoading();
                if (needFinished) {
                    deleteAborted = true;
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
	 * Confirming cancels the wipe and shows the finish state, leaving the activity open so the
	 * user can reboot or reset.
	 */
	private void confirmCancelWipe(final boolean needFinished) {
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cancel_erase));
        builder.setMessage(getString(R.string.cancel_wiping_dialog_summary));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelWipeTask();
                TaskManager.getInstance().startLoading();
                TaskManager.getInstance().startLoading();
                onEraseFinished();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
	 * Also records the erase time when the tips settings report no recent erase. Continuing starts
	 * the wipe stage; refusing or cancelling the dialog cancels the wipe task and goes straight to
	 * the finish state.
	 */
	private void showContinueWipeDialog() {
	    final Animation anim = AnimationUtils.loadAnimation(this, R.anim.infinite_rotate_erase);
	    anim.setDuration(2000);
	    EraseTipsSettingsApi eraseTipsSettings = (EraseTipsSettingsApi)ComponentFactory.getInstance(this).get(EraseTipsSettingsApi.class);
	    if (eraseTipsSettings != null && !eraseTipsSettings.isEraseRecent()) {
            eraseTipsSettings.recordEraseTime(true);
        }
		QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.continue_wipe_title));
        builder.setMessage(getString(R.string.continue_wipe_message));
        builder.setPositiveButton(R.string.continue_wipe_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                TransferSettings.getInstance().eraseEndTime = 200000L;
                // Switches the screen to the wiping view, waits for deletion to finish before
                // starting the wipe, and spins the center circle with a 2000 ms rotation.
                progressView.restartAnimation();
                showContentView(wipingView);
                startWipeWhenReady();
                mode = MODE_WIPING;
                centerCircle.startAnimation(anim);
                erasingProgressText.setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton(R.string.continue_wipe_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelWipeTask();
                TaskManager.getInstance().startLoading();
                onEraseFinished();
            }
        });
        QKAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelWipeTask();
                TaskManager.getInstance().startLoading();
                onEraseFinished();
            }
        });

        // On API 17 and later the dialog is skipped if the activity is already destroyed, because
        // showing a dialog for a destroyed activity's window fails.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            if (!isDestroyed()) {
                dialog.show();
            }

        } else {
            dialog.show();
        }
    }
	
	private void cancelWipeTask() {
		// Clears the finished flag only when a wipe task exists and is not already cancelled, so a
		// second call makes no changes.
		if(wipeFileTask != null && !wipeFileTask.isCancelled()) {
		    TransferLog.logInfo("TASK", "cancelWipeTask");
		    TransferSettings.getInstance().setFinished(Boolean.valueOf(false));
		    wipeFileTask.cancelErase();
		}
	}
	
	private void cancelDeleteTask() {
	    // Always clears the cancelled flag, even when no task is running, so a later start is not
	    // blocked.
	    TransferLog.logInfo("TASK", "cancelDeleteTask");
	    TransferSettings.getInstance().setCancelled(Boolean.valueOf(false));
	    if (deleteSdcardTask != null && !deleteSdcardTask.isCancelled()) {
	        deleteSdcardTask.cancelTask();
	    }
	}

	/**
	 * Asks for confirmation with a red title; the positive button stays disabled for a five-second
	 * countdown, and pressing it scrolls to the top and starts the guarded delete task.
	 */
	private void showStartEraseDialog() {
	    confirmButtonText = getString(R.string.erase_ok);
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.smash_dialog_title));
        try {
            // A SpannableStringBuilder colours the whole title; if that fails, the plain title set
            // just above stays.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(247, 89, 58));
            String text = getString(R.string.smash_dialog_title);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(redSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setTitle(ssb);
        } catch (Exception e) {
            builder.setTitle(getString(R.string.smash_dialog_title));
        }
        builder.setMessage(getString(R.string.smash_dialog_summary));
        builder.setPositiveButton(R.string.erase_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ScrollView scrollView = (ScrollView)findViewById(R.id.erase_scrollview);
                scrollView.smoothScrollTo(0, 0);
                
                eraseButton.setBackgroundResource(R.drawable.btn_backgroup_ui3_white);
                eraseButton.setTextColor(getResources().getColor(R.color.black_1));

                if (!TransferSettings.getInstance().getCancelled()) {
                    TransferSettings.getInstance().setCancelled(Boolean.valueOf(true));
                    TransferLog.logInfo("TASK", "onClick mDeleteSdcardTask.execute()");
                    try {
                        ExecutorService exec = Executors.newCachedThreadPool();
                        deleteSdcardTask.executeOnExecutor(exec, new Void[0]);
                
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(EraseActivity.this, "the task has already been executed", Toast.LENGTH_SHORT).show();
                    }
                
                    deleteAborted = false;
                } else {
                    Toast.makeText(EraseActivity.this, "the task has already been executed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.erase_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        confirmDialog.show();
        // The button is greyed right after show, because getButton needs a shown dialog;
        // countdownRunnable restores the normal colour when the countdown ends.
        confirmDialog.getButton(QKAlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.coolcloud_gray));
        
        confirmCountdown = 5;
        // Removing pending callbacks first stops two countdowns from running at once if the dialog
        // is opened again.
        handler.removeCallbacks(countdownRunnable);
        handler.post(countdownRunnable);
	}

	/**
	 * Ticks once a second. Starting from 5 it shows "(5S)" through "(1S)" with the button
	 * disabled, lowering the count each time; on the tick that finds 0 it restores the label and
	 * colour and enables the button.
	 */
	private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (confirmCountdown == 0) {
                confirmDialog.getButton(QKAlertDialog.BUTTON_POSITIVE).setEnabled(true);
                confirmDialog.getButton(QKAlertDialog.BUTTON_POSITIVE).setText(confirmButtonText);
                confirmDialog.getButton(QKAlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_defalut_color));
            } else {
                confirmDialog.getButton(QKAlertDialog.BUTTON_POSITIVE).setText(confirmButtonText + "(" + confirmCountdown-- + "S)");
                confirmDialog.getButton(QKAlertDialog.BUTTON_POSITIVE).setEnabled(false);

                handler.postDelayed(countdownRunnable, (long)1000);
            }
        }
    };

    @Override
    public void onTaskStart() {
        switch (mode) {
	        case MODE_DEF:
	        	mode = MODE_DEL_SD;
	    	    startDeleteMode();
	        	break;
	        default:
	            break;
	    }
    }

	@Override
	public void onFinish(boolean showMessageDialog) {
        // After deletion the mode stays MODE_DEL_SD and pendingWipe lets startWipeWhenReady go on.
        // After the wipe, onEraseFinished replaces MODE_REBOOTING with MODE_OPENRESET on devices
        // that are not rooted.
        switch (mode) {
            case MODE_DEL_SD:
                TransferLog.logInfo("TASK", "onPostExecute MODE_DEL_SD");
                TransferSettings.getInstance().setCancelled(Boolean.valueOf(false));
                pendingWipe = true;
                break;
                
            case MODE_WIPING:
                TransferLog.logInfo("TASK", "onPostExecute MODE_WIPING");
                TransferSettings.getInstance().setFinished(Boolean.valueOf(false));
                mode = MODE_REBOOTING;
                onEraseFinished();
                
                EraseTipsSettingsApi eraseTipsSettings = (EraseTipsSettingsApi)ComponentFactory.getInstance(this).get(EraseTipsSettingsApi.class);
                if (eraseTipsSettings != null && !eraseTipsSettings.isEraseRecent()) {
                    eraseTipsSettings.recordEraseTime(true);
                }
                TaskManager.getInstance().startLoading();
                break;
                
            default:
                break;
	    }
	}

	@Override
	public void onTaskCancelled() {
	    // Either running stage moves to MODE_REBOOTING and lets the screen dim again; other modes
	    // are left as they are.
	    switch (mode) {
		    case MODE_DEL_SD:
		        mode = MODE_REBOOTING;
		        releaseWakeLock();
		        break;
		    case MODE_WIPING:
		        mode = MODE_REBOOTING;
		        releaseWakeLock();
		        break;
		    default:
		        break;
	    }
	}

	@Override
	public void onProgress(int value) {
	    // Values over 100 are capped; for example, 130 is handled as 100.
	    if (value > 100) {
	        value = 100;
        }
	    switch (mode) {
		    case MODE_DEL_SD:
		        // Deletion progress is only stored, for animateCategory's step choice; it is not
		        // shown as a percentage.
		        sdcardProgress = value;
		        break;
		        
		    case MODE_WIPING:
		        showPercent(value);
		        long total = wipeFileTask.getTotalSize();
		        long remaining = wipeFileTask.getRemainingSize();
		        // The remaining/total text is updated only when the wipe task reports a non-zero
		        // total.
		        if (total != 0) {
		            restTimeText.setText(String.format(getString(R.string.erasing_progress_text), FileUtils2.formatFileSize(remaining), FileUtils2.formatFileSize(total)));
		        }
		        break;
		        
		    default:
		        break;
	    }
    }
	
	@Override
	public void onBackPressed() {
		// During deletion or wiping, back asks for confirmation; in any other mode it behaves as
		// usual.
		switch (mode) {
	        case MODE_DEL_SD:
	            confirmCancelDelete(true);
	            break;
	            
	        case MODE_WIPING:
	            confirmCancelWipe(true);
	            break;
	            
	        default:
	            super.onBackPressed();
	    }
	}
	
	/**
     *  注意：要在onCreate()中调用
     */
    private void initProgressViews() {
        // restTimeText comes from wipingView, and the percent and erasing labels come from
        // progressView. The erasing label stays hidden until the wipe starts.
        if (wipingView != null) {
            restTimeText = (TextView) wipingView.findViewById(R.id.rest_time_tv);
            progressNumText = (TextView) progressView.findViewById(R.id.progress_num_textview);
            erasingProgressText = (TextView) progressView.findViewById(R.id.progress_erasing_textview);

            erasingProgressText.setVisibility(View.GONE);
            progressNumText.setVisibility(View.VISIBLE);

            resetProgressText();
        }
    }

    private void resetProgressText() {
        showPercent(0);
    }
    
    private void acquireWakeLock() {
        // A lock is created only when the field is null; releaseWakeLock sets it back to null, so
        // each resume after a pause gets a new lock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());

            wakeLock.acquire();
        }
    }
    
    private void releaseWakeLock() {
        // The lock is released and the field cleared only while it is held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
    
    /**
     * Opens a system screen for resetting the phone, trying intents one after another. On success
     * it starts FloatingService and closes the activity; if every attempt fails it shows a
     * not-found toast.
     */
    private void openSystemReset() {
        try {
            try {
                try {
                    Intent intent = new Intent();
                    // Newer SDKs use a settings action: one model matched by Build.MODEL gets
                    // memory-card settings, and the others get a vendor or standard
                    // backup-and-reset action. Older SDKs open the settings component by name.
                    if (CommonUtils.isSdkAbove10()) {
                        if ("HTC S720e".equalsIgnoreCase(android.os.Build.MODEL)) {                             //HTC S720e 再次进行格式化手机
                            intent.setAction("android.settings.MEMORY_CARD_SETTINGS");
                            
                        } else {
                            if (MountUtils.is360UI()) {
                                intent.setAction("qiku.intent.action.BACK_AND_RESET");
                            } else {
                                intent.setAction("android.settings.BACKUP_AND_RESET_SETTINGS");
                            }
                        }
                    } else {
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.MasterClear"));
                    }
                    startActivity(intent);
                    startService(new Intent(this, FloatingService.class));
                    finish();
                } catch (Exception e) {
                    // The first fallback tries another vendor action, but only when the MountUtils
                    // check passes; otherwise it shows the toast.
                    if (CommonUtils.isSdkAbove10() && MountUtils.is360UI()) {
                        Intent intent = new Intent();
                        intent.setAction("yulong.intent.action.BACK_AND_RESET");
                        startActivity(intent);
                        startService(new Intent(this, FloatingService.class));
                        finish();
                    } else {
                        Toast.makeText(this, R.string.activity_not_found_after_smash, Toast.LENGTH_SHORT).show();
                    }
                }
            }catch (Exception e) {
                // Reached only if the first fallback throws; it tries the standard
                // backup-and-reset action.
                if (CommonUtils.isSdkAbove10() && MountUtils.is360UI()) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.BACKUP_AND_RESET_SETTINGS");
                    startActivity(intent);
                    startService(new Intent(this, FloatingService.class));
                    finish();

                } else {
                    Toast.makeText(this, R.string.activity_not_found_after_smash, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.activity_not_found_after_smash, Toast.LENGTH_SHORT).show();
        }
    }

    private void rebootDevice() {
        // Runs from the erase button in MODE_REBOOTING and asks ShellUtil to run a reboot through
        // su.
        ShellUtil.runSuCommand("reboot");
    }

}

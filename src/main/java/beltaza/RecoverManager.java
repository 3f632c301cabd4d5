/*
 * Restores received backup data onto the device (contacts from vCard exports, SMS from an exported
 * archive, call logs, APK files, and other data through RecoverManager2) on one background worker
 * thread, and reports progress to a RecoverListener. The entry points recoverAll, restoreState and
 * startContactRecovery fill pendingCategories, and computeProgressScale splits maxProgress evenly
 * among those categories. The worker then runs each category in turn, and each one adds one scale
 * step to progress when it ends. Finer progress goes straight to the listener from the worker, or
 * through mHandler messages that drive a ProgressTracker on the handler's thread. Per-category
 * "done" and "total" counters kept in SharedPrefsHelper let an interrupted restore resume, while
 * RecoverStore holds the received and recovered counts that the rest of the program reads.
 */
package beltaza;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import static com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category.APK;
import static com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category.CALLLOG;
import static com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category.CONTACT;
import static com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category.OTHER;
import static com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category.SMS;

public class RecoverManager {

    /**
     * Result codes compared with the value extractApk returns; resultOk counts a success and
     * deletes the APK, resultPartial counts a success but keeps the file, and any other value
     * counts as neither.
     */
    private final int resultOk = 1, resultPartial = 2,resultFailed = 3;

    /**
     * Per-run counters that each recover method resets at its start; dealtContacts begins at the
     * resume offset rather than zero, so it is an absolute position in the vCard file.
     */
    private int contactTotal = 0, dealtContacts = 0, contactSucceeded = 0,
            callLogCount = 0, callLogSucceeded = 0, apkSucceeded = 0,
            apkProcessed = 0;
    //每次需要恢复的数据
    private int receivedTotal;
    /**
     * Reset to zero at the start of each vCard pass and raised whenever commitContact yields a
     * non-positive id; being static, it keeps the last pass's value for code that holds no
     * instance.
     */
    public static int failedContactCount = 0;
    /**
     * ORed into isSmsPermissionDenied, so once it is true an SMS failure sets autoSelect whatever
     * the exception message says.
     */
    public static boolean smsPermissionDenied = false;
    /**
     * Counts SMS already on the device plus those written in flushed batches during the current
     * recoverSmsFile run; this value is what RecoverStore receives as the SMS recovered count.
     */
    private static int smsProcessCount = 0;
    //接受数据类别
    private final Category receiveCategories[] = new MimeType.Category[]{
            CALLLOG, SMS, CONTACT, OTHER, APK};
    //需要返回参数的数据类别
    private final Category recoverCategories[] = new MimeType.Category[]{SMS,
            CONTACT};
    //需要恢复的数据类别
    private ArrayList<Category> pendingCategories = new ArrayList<Category>();
    /**
     * Raised once per handled item across every category (contact, SMS, APK) and reset by each
     * entry point.
     */
    private int processedCount = 0;
    /**
     * Set to pendingCategories.size() by the entry points; the scale itself is computed by
     * counting categories inside computeProgressScale.
     */
    private int categoryCount = 0;
    private Context context;
    /**
     * Loaded from the persisted "done" counters only by restoreState and passed as the first index
     * to the parsers so that entries already handled are skipped; they stay zero on a fresh run.
     */
    private int contactDone = 0, smsDone = 0;
    private RecoverListener listener;
    /**
     * Only ever set to true, so after cancel() this instance refuses to start any new worker, and
     * the running loops stop at their next check.
     */
    private boolean cancelled = false;
    private ProgressTracker progressTracker = new ProgressTracker();
    // 当前进度
    private int progress = 0;
    // 最大进度
    private int maxProgress = 100;
    // 进度比例
    private float progressScale = 0;
    /**
     * Written by the worker as each category runs and read by progressCallback to pick which
     * totals and counts to show.
     */
    private Category currentCategory;
    /**
     * Filled by computeProgressScale only when APK is pending and the feature switch allows it;
     * null otherwise, which recoverApkFiles handles as an empty list.
     */
    private List<File> apkFiles = null;

    /**
     * Posted by the worker when its pass is over; the handler answers it with listener.onComplete.
     */
    private final int MSG_FINISH = 101;
    /**
     * Posted from recoverCallLogFile's finally block; the handler calls startRecovery, which does
     * nothing while the worker is alive but starts a new pass over pendingCategories if the worker
     * has already ended.
     */
    private final int MSG_CALLLOG_DONE = 102;
    /**
     * Carries a duration in ms in obj and a progress span in arg1, which the handler hands to
     * ProgressTracker.startTimer.
     */
    private final int MSG_PROGRESS = 103;
    /**
     * Carries an elapsed time in obj; the handler passes it to ProgressTracker.complete.
     */
    private final int MSG_PROGRESS_ONLY = 104;
    /**
     * New SMS waiting to be written; it is flushed and cleared every batch (100, or 50 on some
     * devices) and at the last message.
     */
    private ArrayList<SmsMessage> pendingSms = new ArrayList<SmsMessage>();


    /**
     * Set after the APK loop and used only in the MSG_FINISH debug log to print the elapsed
     * milliseconds.
     */
    private long startTime = 0;
    /**
     * Set to false when startRecovery runs and to true by a worker just before MSG_FINISH is
     * posted; a run refused because of cancellation leaves it false.
     */
    public Boolean finished = false;

    /**
     * mHandler is created with the no-argument Handler constructor during field initialisation, so
     * it binds to the Looper of the thread that builds this object, and that thread must have one.
     */
    public RecoverManager(Context context) {
        this.context = context;

    }

    public void setListener(RecoverListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks that check the listener for null stop reporting after this call.
     */
    public void clearListener() {
        listener = null;
    }

    public RecoverListener getListener() {
        return listener;
    }

    /**
     * Builds one result entry for each of SMS and CONTACT whose export still has unfinished work
     * according to hasPendingData. It also resets processedCount and pendingCategories, copies the
     * persisted total into RecoverStore and records a succeed value of 1 there for each category
     * kept. The index counts only the entries that were added, so if only CONTACT qualifies it
     * gets index 0.
     */
    public ArrayList<TransferFileInfo> getContactResults() {
        ArrayList<TransferFileInfo> fileList = new ArrayList<TransferFileInfo>();

        processedCount = 0;
        pendingCategories.clear();
        int index = 0;
        for (Category cat : recoverCategories) {
            if (hasPendingData(cat)) {
                pendingCategories.add(cat);
                if (cat == CONTACT || cat == SMS) {
                    SharedPrefsHelper.getDefaultInt(
                            cat.toString() + "done", 0);
                    int totalCount = SharedPrefsHelper.getDefaultInt(cat.toString() + "total", 0);
                    RecoverStore.getInstance().saveTotal(cat, totalCount);
                    RecoverStore.getInstance().saveSucceed(cat, 1, context);

                    TransferFileInfo fileInfo = new TransferFileInfo();
                    fileInfo.index = index;
                    // The entry's offset carries the persisted total count and its size is always
                    // zero.
                    fileInfo.offset = totalCount;
                    fileInfo.size = 0;
                    fileInfo.category = cat;
                    fileList.add(fileInfo);
                    index++;

                }
            }
        }
        return fileList;
    }

    /**
     * Returns one entry for each received category whose RecoverStore total is nonzero, in the
     * order CALLLOG, SMS, CONTACT, OTHER, APK. Example: totals 0, 5, 12, 0 and 3 give three
     * entries with indexes 0 to 2 and offsets 5, 12 and 3. Every total is also added to
     * receivedTotal, so repeated calls keep adding to it.
     */
    public ArrayList<TransferFileInfo> getReceivedResults() {
        ArrayList<TransferFileInfo> fileList = new ArrayList<TransferFileInfo>();
        int index = 0;
        for (int i = 0; i < receiveCategories.length; i++) {
            Category cat = receiveCategories[i];
            int receiveTotal = RecoverStore.getInstance().getReceiveTotal(cat);
            if (DebugFlags.enabled) {
                TransferLog.logWarn("REC", "ReceiveTotal=>" + receiveTotal + "(" + cat.toString() + ")" );
            }
            receivedTotal += receiveTotal;
            if (receiveTotal == 0) {
                continue;
            }

            TransferFileInfo fileInfo = new TransferFileInfo();
            fileInfo.index = index;
            fileInfo.offset = receiveTotal;
            fileInfo.size = 0;
            fileInfo.category = cat;
            fileList.add(fileInfo);
            index++;
        }
        return fileList;
    }

    /**
     * Starts a fresh restore of every category that RecoverStore reports as received. The total of
     * each category is persisted so that a later restoreState can tell whether work remains, and
     * then the worker starts.
     */
    public void recoverAll() {

        if (DebugFlags.enabled) {
            TransferLog.logWarn("REC", "recoverAll>>>>>" + "Start");
        }
        processedCount = 0;
        pendingCategories.clear();
        for (int i = 0; i < receiveCategories.length; i++) {
            Category cat = receiveCategories[i];
            int receiveTotal = RecoverStore.getInstance().getReceiveTotal(cat);
            if (DebugFlags.enabled) {
                TransferLog.logWarn("REC", "ReceiveTotal=>" + receiveTotal + "(" + cat.toString() + ")" );
            }
            receivedTotal += receiveTotal;
            if (receiveTotal == 0) {
                continue;
            }
            pendingCategories.add(cat);
            saveTotalCount(cat, receiveTotal);
        }
        categoryCount = pendingCategories.size();
        // Example: CONTACT, SMS and APK pending with the feature switch on gives 100 / 3 = 33.33
        // per category; a scale of 0 (nothing counted) becomes 1 so that later divisions and
        // increments still move.
        progressScale = computeProgressScale();
        if (progressScale == 0) {
            progressScale = 1;
        }
        startRecovery();
    }

    /**
     * Sets the flag that the loops and parser callbacks poll, then asks StorageManager2 to clear
     * its export cache.
     */
    public void cancel() {
        cancelled = true;
        StorageManager2.clearExportCache();
    }

    /**
     * Resumes an interrupted restore of SMS and CONTACT only. For each one with pending data, its
     * persisted done count becomes the first index the parser skips to, and its persisted total is
     * pushed back into RecoverStore. Example: CONTACT with done 250 and total 600 sets contactDone
     * to 250, so the parser starts at the 251st vCard.
     */
    public void restoreState() {
        processedCount = 0;
        pendingCategories.clear();
        for (Category cat : recoverCategories) {
            if (hasPendingData(cat)) {
                pendingCategories.add(cat);
                if (cat == CONTACT || cat == SMS) {
                    int mDealedCount = SharedPrefsHelper
                            .getDefaultInt(cat.toString() + "done", 0);
                    if (cat == CONTACT) {
                        contactDone = mDealedCount;
                    } else {
                        smsDone = mDealedCount;
                    }
                    int totalCount = SharedPrefsHelper.getDefaultInt(cat.toString() + "total", 0);
                    RecoverStore.getInstance().saveTotal(cat, totalCount);
                }
            }
        }
        categoryCount = pendingCategories.size();
        progressScale = computeProgressScale();
        if (progressScale == 0) {
            progressScale = 1;
        }
        startRecovery();
    }

    /**
     * True as soon as SMS or CONTACT has pending data by hasPendingData; unlike getContactResults,
     * it changes no state.
     */
    public boolean hasRecoverable() {
        boolean found = false;
        for (Category cat : recoverCategories) {
            if (hasPendingData(cat)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public float getProgressScale() {
        return progressScale;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * At most one worker runs at a time; both start methods return without doing anything while
     * this thread is alive.
     */
    private Thread mWorkThread = null;
    private void startRecovery() {

        // finished is reset before the cancellation check, so a refused start leaves it false and
        // no MSG_FINISH is posted.
        TransferLog.logInfo("RecoverUtils", "开始恢复--->");
        finished = false;
        if (cancelled) {
            return;
        }

        if ( mWorkThread != null && mWorkThread.isAlive()) {
            return;
        }


        mWorkThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Iterates a copy so that an entry point clearing or refilling pendingCategories
                // on another thread cannot break this loop with a ConcurrentModificationException.
                for (Category category : ((ArrayList<Category>) pendingCategories
                        .clone())) {
                    if (DebugFlags.enabled) {
                        TransferLog.logDebug("REC", "REC " + category + " !!");
                    }
                    recoverCategory(category);
                }
                //如果恢复结束的时候进度没有满，则让他满
                if (maxProgress > progress) {
                    sendProgressMessage(1000, maxProgress - progress);
                    sendElapsedMessage(1000);
                }
                finished = true;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_FINISH);
                }

                // With mHandler set at construction, completion normally comes through MSG_FINISH
                // on the handler's thread; this direct call covers the case where no handler
                // exists.
                if (mHandler == null && listener != null) {
                    listener.onComplete();
                }

            }
        });
        mWorkThread.start();

    }

    /**
     * Runs on the Looper it was bound to, so ProgressTracker and the completion callback are
     * driven from that thread rather than from the worker.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS: {
                    // obj holds a boxed Long because sendProgressMessage and sendElapsedMessage
                    // store a long into the Object field.
                    long time = (Long) msg.obj;
                    int progress = msg.arg1;
                    // The callback is set again on every progress message before the timer starts,
                    // so the tracker always reports through progressCallback.
                    progressTracker.setListener(progressCallback);
                    progressTracker.startTimer(time, progress);
                }
                break;
                case MSG_PROGRESS_ONLY: {
                    long time = (Long) msg.obj;
                    progressTracker.complete(time);
                }
                break;
                case MSG_FINISH:
                    if (DebugFlags.enabled) {
                        TransferLog.logWarn("REC", "REC " + "Finish" + " call back" + " spend == " + (System.currentTimeMillis() - startTime));
                    }
                    if (listener != null)
                        listener.onComplete();
                    break;
                case MSG_CALLLOG_DONE:
                    startRecovery();
                    break;
            }
        }

    };

    /**
     * Restores a single named contact file from the history temp folder as the only category. With
     * one category the scale is 100, and receivedTotal grows by exactly one.
     */
    public void startContactRecovery(String filePath) {
        processedCount = 0;
        pendingCategories.clear();
        receivedTotal++;
        pendingCategories.add(CONTACT);
        categoryCount = pendingCategories.size();
        progressScale = computeProgressScale();
        if (progressScale == 0) {
            progressScale = 1;
        }
        startTempContactRecovery(filePath);
    }

    /**
     * Uses the same cancel and live-worker guards as startRecovery, but it neither resets finished
     * nor checks for a null handler before posting MSG_FINISH.
     */
    private void startTempContactRecovery(final String name) {

        if (cancelled) {
            return;
        }
        if ( mWorkThread != null && mWorkThread.isAlive()) {
            return;
        }
        mWorkThread = new Thread(new Runnable() {
            @Override
            public void run() {

                runTempContactRecovery(name);
                if (maxProgress > progress) {
                    sendProgressMessage(1000, maxProgress - progress);
                    sendElapsedMessage(1000);
                }
                finished = true;
                mHandler.sendEmptyMessage(MSG_FINISH);
            }

        });
        mWorkThread.start();

    }

    /**
     * Sends each category to its recover method. On Android 4.4 and later SMS is restored only if
     * this app is the default SMS app, since only that app may write the SMS provider there. A
     * skipped SMS category adds no scale step, and the final top-up in the worker fills the gap.
     */
    private void recoverCategory(Category cat) {
        if (cat == CONTACT) {
            recoverContactsFromExport();
        } else if (cat == CALLLOG) {
            recoverCallLog();
        } else if (cat == SMS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (DefaultSmsAppHelper.isDefaultSmsApp(context, true)) {
                    recoverSms();
                }
            } else {
                recoverSms();
            }
        } else if (cat == APK) {
            recoverApps();
        } else if (cat == OTHER) {
            recoverOtherData();
        }
    }

    /**
     * Restores the "contactexport" vCard file if it exists. The paused flag is set before the
     * work, and RecoverStore.copyContactFile runs after it whatever the result.
     */
    private void recoverContactsFromExport() {

        TransferLog.logInfo("RecoverUtils", "开始恢复--->联系人");
        File exportDir = StorageManager2.getExportDir();
        File export = new File(exportDir, "contactexport");
        if (export.exists()) {
            TransferSettings.getInstance().paused = true;
            contactsRecovered = recoverVcardContacts(export, contactDone);
            RecoverStore.copyContactFile(context);
            if (DebugFlags.enabled) {
                TransferLog.logWarn("Send", "Receive -> recoverContacts=>" + contactsRecovered);
            }
        }

    }

    /**
     * Returns the last stored result of the matching recover method: 0 if that category has not
     * run, and -1 if a vCard pass ended in an exception.
     */
    public int getRecoveredCount(Category category) {
        int count = 0;

        if (category == MimeType.Category.APK) {
            count = apkRecovered;
        } else if (category == MimeType.Category.SMS) {
            count = smsRecovered;
        } else if (category == MimeType.Category.CALLLOG) {
            count = callLogRecovered;
        } else if (category == MimeType.Category.OTHER) {
            count = otherRecovered;
        } else if (category == MimeType.Category.CONTACT) {
            count = contactsRecovered;
        }
        return count;

    }

    private int contactsRecovered = 0;
    private int smsRecovered = 0;
    private int callLogRecovered = 0;
    private int apkRecovered = 0;
    private int otherRecovered = 0;

    private void runTempContactRecovery(String historyListTempName) {

        recoverTempContacts(historyListTempName);
    }

    private void recoverTempContacts(String historyListTempName) {

        TransferLog.logWarn("RecoverUtils", "开始恢复--->联系人");
        // The path is built as export dir / "histroyListTemp" / the given name, using that folder
        // spelling.
        String path = StorageManager2.getExportDir() + File.separator + "histroyListTemp" + File.separator;
        File export = new File(path + historyListTempName);
        if (export.exists()) {
            // contactDone is zero unless restoreState ran earlier on this instance, so a direct
            // run normally starts at the first vCard.
            contactsRecovered = recoverVcardContactsDirect(export, contactDone);
            TransferLog.logWarn("RecoverUtils", "恢复结束--->联系人 >> 成功数：" + contactsRecovered);
        }

    }

    /**
     * SMS come from "mmssmsexport.zip" and resume at smsDone; recoverSmsFile deletes the file when
     * it finishes.
     */
    private void recoverSms() {

        TransferLog.logWarn("RecoverUtils", "开始恢复--->短信");
        File exportDir = StorageManager2.getExportDir();
        File export = new File(exportDir, "mmssmsexport.zip");
        if (export.exists()) {
            TransferSettings.getInstance().paused = true;
            smsRecovered = recoverSmsFile(export, smsDone);
            TransferLog.logWarn("RecoverUtils", "恢复结束--->短信 >> 成功数：" + smsRecovered);
        }

    }

    private void recoverCallLog() {

        TransferLog.logWarn("RecoverUtils", "开始恢复--->通话记录");
        File exportDir = StorageManager2.getExportDir();
        File export = new File(exportDir, "calllogexport");
        if (export.exists()) {
            TransferSettings.getInstance().paused = true;
            callLogRecovered = recoverCallLogFile(export);
            TransferLog.logWarn("RecoverUtils", "恢复结束--->通话记录 >> 成功数：" + callLogRecovered);
        }

    }

    /**
     * Uses the list found by computeProgressScale; if that scan never ran, the list is null and
     * the empty-list path in recoverApkFiles applies.
     */
    private void recoverApps() {
        currentCategory = APK;
        TransferSettings.getInstance().paused = true;
        apkRecovered = recoverApkFiles(apkFiles);
    }

    /**
     * Delegates to the RecoverManager2 singleton, handing it this object so it can report
     * progress, and keeps the count it returns.
     */
    private void recoverOtherData() {

        if (!cancelled) {

            TransferLog.logInfo("RecoverUtils",
                    "[doRecoverOtherCtgDataWork][other]");
            currentCategory = OTHER;
            TransferSettings.getInstance().paused = true;
            RecoverManager2.getInstance().setProgressTracker(this);
            otherRecovered = RecoverManager2.getInstance().recoverAll();

        }
    }

    /**
     * Processes each candidate APK in order, posting a timed progress message before each file and
     * an elapsed message after it. Example: a 5,242,880-byte file gets a 52,428 ms animation of
     * one scale step. An empty or null list does no file work: the received APK total is counted
     * as processed and succeeded and is returned as is.
     */
    private int recoverApkFiles(List<File> apkFiles) {

        if (DebugFlags.enabled) {
            TransferLog.logWarn("REC", "recoverApps >>>" + "apkFiles:"
                    + apkFiles);
        }
        int resultCode = -1;

        apkSucceeded = 0;
        apkProcessed = 0;
        if (apkFiles == null || apkFiles.size() == 0) {
            if (DebugFlags.enabled) {
                TransferLog.logInfo("REC", "APK list 为空");
            }
            // With no files, the received count itself is recorded as both the processed and the
            // recovered APK count.
            int receiveTotal = RecoverStore.getInstance().getReceiveTotal(APK);
            processedCount += receiveTotal;
            apkSucceeded = receiveTotal;
            RecoverStore.getInstance().setRecovered(APK, apkSucceeded);
            return apkSucceeded;
        }

        if (listener != null) {
            listener.onStart();
        }
        RecoverStore.getInstance().setRecovered(APK, 0);
        for (File apkFile : apkFiles) {
            if (cancelled) {
                return apkSucceeded;
            }
            long time = apkFile.length() / 100;
            // Truncated to an int span, so a scale of 33.33 moves progress by 33 for each file.
            int scale = (int) progressScale;
            sendProgressMessage(time, scale);

            apkProcessed++;
            resultCode = extractApk(apkFile, false);
            if (DebugFlags.enabled) {
                TransferLog.logWarn("REC", "还原应用[" + apkFile.getName() + "]=>result:" + resultCode
                        + "/处理过的个数：" + apkProcessed);
            }
            processedCount++;
            // Only a full success deletes the APK; a partial success keeps it on disk, and a
            // failure is counted only as processed.
            if (resultCode == resultOk) {
                apkSucceeded++;
                apkFile.delete();
            } else if (resultCode == resultPartial) {
                apkSucceeded++;
            }
            // Each file adds a whole scale step, so three APKs advance progress by three steps.
            setProgress(getProgress() + scale);

            sendElapsedMessage(0);
            // The recovered counter is written as the stored succeed value plus one after each
            // file, whatever that file's result was.
            int recovered = RecoverStore.getInstance().getSucceed(APK);
            RecoverStore.getInstance().setRecovered(APK, recovered + 1);
        }
        startTime = System.currentTimeMillis();

        return apkSucceeded;

    }

    // The validity check result is not used; every file is reported as failed.
    private int extractApk(File src, boolean preExecute) {
        // The helper is obtained with the application context, so it does not hold on to a
        // shorter-lived context.
        RecoverHelper extractor = RecoverHelper
                .getInstance(context.getApplicationContext());
        if (!preExecute) {
            if (DebugFlags.enabled) {
                TransferLog.logWarn("REC", "提取APK！！");
            }
            if (extractor.isValidApk(src.getPath())) {
            }
        }
        return resultFailed;
    }

    /**
     * Restores contacts from a vCard file in three steps: it hands the stored contact groups to
     * deleteGroups, counts vCards to get the total, then streams the file through VcardParser into
     * a committing adapter, skipping firstIndex entries. It returns the success count, or -1 on an
     * exception. The finally block always reports progress, deletes the file and adds one scale
     * step.
     */
    private int recoverVcardContacts(File vcardFile, final int firstIndex) {

        if (DebugFlags.enabled) {
            TransferLog.logWarn("REC", "recoverContacts >>>>" + "curPro=" + progress);
        }
        ContactAccessor accessor = ContactAccessor.getInstance();
        ArrayList<ContactDetails> group = RecoverStore.getInstance().getGroups();
        if (group != null && group.size() > 0) {
            TransferLog.logWarn("RecoverUtils", "有联系人分组，先恢复联系人分组");
            accessor.deleteGroups(group);
        }

        InputStream is;
        contactTotal = 0;
        dealtContacts = 0;
        contactSucceeded = 0;
        try {
            contactTotal = 0;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(vcardFile), 8192);
                String line = null;
                // The total is the number of lines equal to BEGIN:VCARD, ignoring case; a file
                // with three such lines gives contactTotal 3, which later serves as the progress
                // denominator.
                while ((line = reader.readLine()) != null) {
                    if (line.equalsIgnoreCase("BEGIN:VCARD")) contactTotal++;
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException ignored) {
                    }
                }
            }

            final VcardParser vcardParser = new VcardParser();
            final ContactTaskQueue handler = new ContactTaskQueue(0xC0000008);
            final ContentResolver resolver = context.getContentResolver();
            final ArrayList<Contact> queues = new ArrayList<Contact>();

            TransferLog.logWarn("REC", "mTotalContactCount =" + contactTotal);
            // Starts at the resume offset. Example: done 250 of 600 starts dealtContacts at 250,
            // so progress is measured against the full 600.
            dealtContacts += firstIndex;
            contactSucceeded = 0;
            failedContactCount = 0;
            // The starting position is stored at once, so an interruption before the first
            // checkpoint still resumes from the same place.
            RecoverStore.getInstance().setRecovered(CONTACT, dealtContacts);
            saveDoneCount(CONTACT, dealtContacts);
            VCardEntryCommitter adapter = new VCardEntryCommitter(accessor, resolver, queues) {
                @Override
                public int commitContact(Contact contact) {
                    // The parent class writes the contact; a positive id counts as a success and
                    // anything else raises failedContactCount.
                    int contactId = super.commitContact(contact);

                    dealtContacts++;
                    processedCount++;
                    currentCategory = CONTACT;
                    if (contactId > 0) {
                        contactSucceeded++;
                    } else {
                        failedContactCount++;
                    }
                    if (DebugFlags.enabled) {
                        TransferLog.logWarn("REC", "mSucceedCount =" + processedCount);
                    }
                    // Checkpoint: when the accessor's batch holds at least 400 operations, or on
                    // the last contact, getContactIds is called and the done count is saved.
                    // Between checkpoints the persisted count lags behind, so a resume restarts
                    // from the last checkpoint.
                    if (accessor.buildBatchOperations().size() >= 400) {
                        accessor.getContactIds(resolver);
                        RecoverStore.getInstance().setRecovered(CONTACT, dealtContacts);
                        saveDoneCount(currentCategory, dealtContacts);
                        TransferLog.logWarn("REC","mDealedContactCount =" + dealtContacts);
                    } else if (dealtContacts == contactTotal) {
                        accessor.getContactIds(resolver);
                        RecoverStore.getInstance().setRecovered(CONTACT, dealtContacts);
                        saveDoneCount(currentCategory, dealtContacts);
                        TransferLog.logWarn("REC", "mDealedContactCount =" + dealtContacts);
                    }

                    if (listener != null) {
                        // Fraction of this category scaled onto the bar. Example: scale 50 with 30
                        // of 60 contacts handled adds 25 to the accumulated progress.
                        int total = (int) (progressScale * dealtContacts / contactTotal);
                        listener.onProgress(maxProgress, total + progress, currentCategory, contactTotal, dealtContacts, null);
                    }
                    // Cancelling from inside the callback stops both the parser and the task
                    // queue; the contact already committed still returns its id.
                    if (cancelled) {
                        vcardParser.cancel();
                        handler.cancel();
                    }
                    return contactId;
                }

            };
            adapter.readContactId();
            handler.enqueue(adapter);
            is = new FileInputStream(vcardFile);
            // firstIndex tells the parser how many entries to skip before commitContact is called.
            vcardParser.parse(is, null, handler, firstIndex);
            try {
                if (is != null) is.close();
            } catch (final Exception ignored) {
            }
            return contactSucceeded;
        } catch (Exception e) {
            TransferLog.logException("REC", "recoverContacts >>>", e);
        } finally {
            // Runs after both success and failure: it reports the final position, deletes the
            // vCard file and adds one truncated scale step to progress.
            int total = (int) (progressScale * dealtContacts / contactTotal);
            if (listener != null) {
                listener.onProgress(maxProgress, total + progress, currentCategory, contactTotal, dealtContacts, null);
            }
            vcardFile.delete();
            progress = (int) (progress + progressScale);

        }
        return -1;


    }

    /**
     * Same contact restore as recoverVcardContacts, but it leaves the groups untouched and keeps
     * the source file afterwards. It also calls saveSameContacts once the last contact has been
     * committed.
     */
    private int recoverVcardContactsDirect(File vcardFile, final int firstIndex) {

        if (DebugFlags.enabled) {
            TransferLog.logWarn("REC", "recoverContacts >>>>" + "curPro=" + progress);
        }


        contactTotal = 0;
        dealtContacts = 0;
        contactSucceeded = 0;
        try {
            contactTotal = 0;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(vcardFile), 8192);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.equalsIgnoreCase("BEGIN:VCARD")) contactTotal++;
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException ignored) {
                    }
                }
            }

            final VcardParser vcardParser = new VcardParser();
            final ContactTaskQueue handler = new ContactTaskQueue(0xC0000008);
            final ContactAccessor accessor = ContactAccessor.getInstance();
            final ContentResolver resolver = context.getContentResolver();
            final ArrayList<Contact> queues = new ArrayList<Contact>();

            dealtContacts += firstIndex;
            contactSucceeded = 0;
            failedContactCount = 0;
            RecoverStore.getInstance().setRecovered(CONTACT, dealtContacts);
            saveDoneCount(CONTACT, dealtContacts);
            VCardEntryCommitter adapter = new VCardEntryCommitter(accessor, resolver, queues) {
                @Override
                public int commitContact(Contact contact) {
                    int contactId = super.commitContact(contact);

                    dealtContacts++;
                    processedCount++;
                    currentCategory = CONTACT;
                    if (contactId > 0) {
                        contactSucceeded++;
                    } else {
                        failedContactCount++;
                    }
                    if (accessor.buildBatchOperations().size() >= 400) {
                        accessor.getContactIds(resolver);
                        RecoverStore.getInstance().setRecovered(CONTACT, dealtContacts);
                        saveDoneCount(currentCategory, dealtContacts);
                    } else if (dealtContacts == contactTotal) {
                        accessor.getContactIds(resolver);
                        RecoverStore.getInstance().setRecovered(CONTACT, dealtContacts);
                        saveDoneCount(currentCategory, dealtContacts);

                        // Runs only when dealtContacts reaches the counted total, so a cancelled
                        // or failed pass never reaches it.
                        saveSameContacts();
                    }

                    if (listener != null) {
                        int total = (int) (progressScale * dealtContacts / contactTotal);
                        listener.onProgress(maxProgress, total + progress, currentCategory, contactTotal, dealtContacts, null);
                    }
                    if (cancelled) {
                        vcardParser.cancel();
                        handler.cancel();
                    }
                    return contactId;
                }

            };
            adapter.readContactId();
            handler.enqueue(adapter);
            InputStream is = new FileInputStream(vcardFile);
            vcardParser.parse(is, null, handler, firstIndex);
            try {
                if (is != null) is.close();
            } catch (final Exception ignored) {
            }
            return contactSucceeded;
        } catch (Exception e) {
            TransferLog.logException("REC", "recoverContacts >>>", e);
        } finally {
            int total = (int) (progressScale * dealtContacts / contactTotal);
            if (listener != null) {
                TransferLog.logInfo("mListener", "mListener is not null");
                listener.onProgress(maxProgress, total + progress, currentCategory, contactTotal, dealtContacts, null);
            }
            // The file is kept here; only the scale step is added.
            progress = (int) (progress + progressScale);

        }
        return -1;


    }

    /**
     * Reads the whole SMS export into memory and passes the bytes to SmsBatchBuffer, which calls
     * back once per message starting at firstMessageIndex. New messages are buffered and written
     * in batches, while duplicates are only counted. It returns the parser's result code, or -1 on
     * an exception, and always deletes the file and adds one scale step.
     */
    private int recoverSmsFile(File smsFile, final int firstMessageIndex) {
        int resultCode = -1;

        if (DebugFlags.enabled) {
            TransferLog.logWarn("REC", "recoverSms >>>" + "curPro="
                    + progress);
        }
        BufferedInputStream bis = null;
        smsProcessCount = 0;
        final SmsHelper smsHelper = SmsHelper.getInstance();
        final SmsBatchBuffer smsParser = new SmsBatchBuffer(context);
        // Keys of messages already on the device are loaded once before parsing, so each incoming
        // message is compared against the state at the start.
        final LinkedHashSet existing = smsHelper.loadMessageKeys(context
                .getContentResolver());
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(smsFile));
            byte[] buffer = new byte[1024];
            int l;
            while ((l = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, l);
            }
            // Both counters restart at zero even on a resumed run; the done count then becomes
            // currentCount + 1 after each message that is handled.
            RecoverStore.getInstance().setRecovered(SMS, 0);
            saveDoneCount(SMS, 0);
            resultCode = smsParser.parseBytes(baos.toByteArray(), firstMessageIndex, new SmsBatchBuffer.SmsParseListener() {

                @Override
                public boolean onMessageParsed(final SmsMessage sms, final int currentCount, final int totalCount) {
                    processedCount++;
                    currentCategory = SMS;
                    if (sms != null) {
                        // Skip type-3 messages without an address.
                        Boolean isNew = false;
                        if (sms.type != 3 || !TextUtils.isEmpty(sms.address)){
                            if (sms != null && context.getContentResolver() != null) {
                                // A message found in the existing set counts as processed at once
                                // without being written; only new messages go into the buffer.
                                isNew = smsHelper.isNewMessage(context, sms,existing);
                                if(!isNew){
                                    smsProcessCount++;
                                }
                            }
                            if (isNew) {
                                pendingSms.add(sms);
                            }
                            // The batch size drops to 50 when the model or manufacturer string
                            // contains any of the three substrings that the device checks test.
                            int size = 100;

                            if (isZteDevice() || isLenovoDevice() || isGnDevice()) {
                                size = 50;
                            }

                            // currentCount is zero-based. Example: with size 100 and 250 messages,
                            // flushes happen at counts 99, 199 and 249.
                            if (((currentCount + 1) % size == 0) || (currentCount + 1 == totalCount)) {
                                if (pendingSms.size() > 0) {
                                    int recoveredCount = smsHelper.saveSms(context, pendingSms).size();

                                    // autoSelect is set to true, and only if it was false, when a
                                    // flush writes nothing, or writes exactly one message on a
                                    // flush that is not the last.
                                    if (!TransferSettings.getInstance().autoSelect && (recoveredCount==0 || (1==recoveredCount && (currentCount+1!=totalCount)))){
                                        TransferSettings.getInstance().autoSelect = true;
                                        TransferLog.logInfo("sms permission", "[1 param]  " + TransferSettings.getInstance().autoSelect + " size = " + recoveredCount + "currentCount=" + currentCount + "totalCount = " + totalCount);
                                    }

                                    smsProcessCount += recoveredCount;
                                }
                                // The buffer is cleared and the recovered count published on every
                                // flush point, even when nothing was pending.
                                pendingSms.clear();
                                RecoverStore.getInstance().setRecovered(SMS, smsProcessCount);
                            }
                            saveDoneCount(currentCategory, currentCount + 1);
                        }
                    }
                    if (listener != null) {
                        // Position includes the resume offset. Example: scale 50, offset 100,
                        // count 49 and total 300 give (int)(50 × 149 / 300) = 24 on top of the
                        // accumulated progress.
                        int progress = currentCount + firstMessageIndex;
                        progress = (int) (progressScale * progress / totalCount);
                        listener.onProgress(maxProgress, progress + RecoverManager.this.progress, currentCategory, totalCount, currentCount + firstMessageIndex, null);
                    }
                    if (cancelled) {
                        smsParser.cancel();
                    }
                    return false;
                }

                @Override
                public boolean onParseError( final SmsMessage sms, final int currentCount, final int totalCount) {
                    // Unlike the normal path, this progress ignores firstMessageIndex; returning
                    // true is what the parser receives from this callback.
                    int progress = (int) (progressScale * currentCount / totalCount);
                    listener.onProgress(maxProgress, progress + RecoverManager.this.progress, currentCategory, totalCount, currentCount, null);
                    return true;
                }
            });
        } catch (final Exception e) {
            // Any failure during reading or parsing sets autoSelect to the result of the
            // permission-denial test on the exception message.
            TransferSettings.getInstance().autoSelect = isSmsPermissionDenied(e.getMessage());
            TransferLog.logInfo("sms permission", "   " + e.getMessage());
            resultCode = -1;
        } finally {
            // The export is deleted and one scale step is added whether parsing succeeded or not.
            smsFile.delete();
            progress = (int) (progress + progressScale);

            try {
                if (bis != null) bis.close();
            } catch (final Exception ignored) {
            }
        }

        return resultCode;
    }

    /**
     * Case-sensitive substring tests on Build.MODEL and Build.MANUFACTURER; the same pattern is
     * used in the two checks below.
     */
    public static boolean isZteDevice() {
        return Build.MODEL.contains("ZTE") || Build.MANUFACTURER.contains("ZTE");
    }

    public static boolean isLenovoDevice() {
        return Build.MODEL.contains("Lenovo") || Build.MANUFACTURER.contains("Lenovo");
    }

    public static boolean isGnDevice() {
        // Any model or manufacturer string containing the two capitals anywhere matches.
        return Build.MODEL.contains("GN") || Build.MANUFACTURER.contains("GN");
    }

    /**
     * True if the static flag is set, or if the message contains both "Permission Denial" and
     * "WRITE_SMS"; a null or empty message yields only the flag.
     */
    private boolean isSmsPermissionDenied(String message) {
        return (smsPermissionDenied) || (message != null &&
                message.length() > 0 &&
                message.contains("Permission Denial") &&
                message.contains("WRITE_SMS"));
    }

    /**
     * Works in two phases: parseVCard first collects every call log into a list through onEntry,
     * then onEnd inserts them one by one. Each insert queues operations that are applied at 400
     * pending operations or at the last entry. callLogSucceeded counts every insert attempted, and
     * the result is 0 if the instance was already cancelled.
     */
    private int recoverCallLogFile(final File rclFile) {

        int result = 0;
        if (!cancelled) {
            callLogSucceeded = 0;
            callLogCount = 0;
            final ArrayList<CallLog2> logs = new ArrayList<CallLog2>();
            FileInputStream fis = null;
            try {
                RecoverStore.getInstance().getReceiveTotal(CALLLOG);
                fis = new FileInputStream(rclFile);

                TransferLog.logInfo("CallLog", "CALLLOG Total" +
                        RecoverStore.getInstance().getReceiveTotal(CALLLOG));

                final CallLogManager manager = CallLogManager.getInstance();
                final ContentResolver resolver = context.getContentResolver();
                CallLogManager.getInstance().parseVCard(fis, new CallLogManager.CallLogListener() {
                    @Override
                    public void onEntry(CallLog2 callLog, int index, int total) {
                        // Once cancelled, later entries are dropped; a cancel during onEnd returns
                        // before the recovered count is stored in RecoverStore.
                        if (cancelled) return;
                        logs.add(callLog);
                        callLogCount++;
                        currentCategory = CALLLOG;
                    }

                    @Override
                    public void onEnd() {
                        currentCategory = CALLLOG;
                        int totalCount = logs.size();
                        int index = 0;
                        for (CallLog2 calllog : logs) {
                            if (cancelled) return;
                            index++;
                            callLogSucceeded++;
                            CallLogManager.getInstance().insertCallLog(context.getContentResolver(), calllog);
                            //插入的操作过多
                            if (manager.getPendingOperations().size() >= 400) {
                                TransferLog.logInfo("CallLog", "Insert CallLog " + manager.applyPendingOperations(resolver)
                                        + "  mCallLogSuccessedCount = " + callLogSucceeded);
                            } else if (index == totalCount) {
                                TransferLog.logInfo("CallLog", "Insert CallLog " + manager.applyPendingOperations(resolver)
                                        + "  mCallLogSuccessedCount = " + callLogSucceeded);
                            }
                            if (listener != null) {
                                // Only this category's fraction is passed as the progress value.
                                // Example: scale 50 with 20 of 40 inserted reports 25.
                                int i = (int) (progressScale * callLogSucceeded / totalCount);
                                listener.onProgress(maxProgress, i, currentCategory, totalCount, callLogSucceeded, null);
                            }
                        }
                        RecoverStore.getInstance().setRecovered(CALLLOG, callLogSucceeded);
                    }


                });
            } catch (Exception e) {
                TransferLog.logException("REC", "Exception", e);

            } finally {
                // Runs on success or failure: it adds the scale step, completes the tracker, posts
                // MSG_CALLLOG_DONE and deletes the source file.
                progress = (int) (progress + progressScale);
                sendElapsedMessage(0);
                mHandler.sendEmptyMessage(MSG_CALLLOG_DONE);
                rclFile.delete();
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (final Exception ignored) {
                    }
                }
            }
            result = callLogSucceeded;
        }
        return result;
    }


    /**
     * Chooses the APK files in the export folder whose names contain the package name of a pending
     * app from RecoverStore, keeping one file per package. Files that match no pending app are
     * left out. The order follows listFiles, so when two files carry the same package name,
     * whichever is listed first wins.
     */
    private List<File> findApkFiles(String path) {
        File file = new File(path);
        List<File> apkList = new ArrayList<File>();
        ArrayList<String> packageNameList = new ArrayList<String>();
        ArrayList<AppInfo2> jsonAppInfoList = RecoverStore.getInstance().getPendingApps();
        if (DebugFlags.enabled) {
            TransferLog.logWarn("REC", "json apk列表大小：" + jsonAppInfoList.size());
        }
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (final File child : files) {
                    if (DebugFlags.enabled) {
                        TransferLog.logWarn("REC", "search apk file =>"
                                + child.getName());
                    }
                    String name = child.getName();

                    if (name.endsWith(".apk")) {
                        boolean hasPkgName = false;
                        boolean hasDup = false;
                        // Matching is by substring, so a file named for com.x.y also matches a
                        // pending com.x. The loop stops at the first package not yet taken, and a
                        // match on a package already taken only marks the file as a duplicate.
                        for (AppInfo2 appInfo : jsonAppInfoList) {
                            if (name.contains(appInfo.packageName)) {
                                hasPkgName = true;
                                if (!packageNameList.contains(appInfo.packageName)) {
                                    packageNameList.add(appInfo.packageName);
                                    apkList.add(child);
                                    hasPkgName = true;
                                    hasDup = false;
                                    break;
                                }
                                hasDup = true;
                            }
                        }
                        if (DebugFlags.enabled) {
                            StringBuilder result = new StringBuilder("筛选结果：");
                            if (hasPkgName) {
                                result.append(" * 包含包名");
                            }
                            if (!hasDup) {
                                result.append(" * 未发现重复文件");
                            }
                            TransferLog.logWarn("REC", result.toString());
                        }
                    }
                }
            }
        }

        if (DebugFlags.enabled) {
            TransferLog.logWarn("REC", "search aok file result :" + apkList.size());
        }
        return apkList;
    }

    /**
     * Callback contract for restore progress: onProgress receives maxProgress, the current bar
     * value, the active category, that category's total and current count, and a file name that
     * this class always passes as null. onStart is called only before a non-empty APK loop.
     */
    public static interface RecoverListener {

        void onProgress( final int total, final int progress, final Category activeCtg, final int totalcount, final int currentcount, final String fileName);

        /**
         * 恢复完成.
         */
        void onComplete();

        void onStart();
    }

    /**
     * Adapts ProgressTracker events to the listener. The count fields carry data only for APK
     * (received total and processed count) and for call logs (processed count with a total of 0);
     * every other category reports zeros.
     */
    private ProgressTracker.ProgressListener progressCallback = new ProgressTracker.ProgressListener() {
        @Override
        public void onReady() {
            if (listener != null) {
                listener.onProgress(maxProgress, progress, currentCategory, receiveTotalOf(currentCategory), processedOf(currentCategory), null);
            }
        }

        @Override
        public void onStarted(long amount) {

            if (listener != null) {
                listener.onProgress(maxProgress, progress, currentCategory, receiveTotalOf(currentCategory), processedOf(currentCategory), null);
            }
        }

        @Override
        public void onProgress(long amount) {
            if (listener != null) {
                // The tracker's animated amount is shown on top of the progress already
                // accumulated.
                listener.onProgress(maxProgress, progress + (int) amount, currentCategory, receiveTotalOf(currentCategory), processedOf(currentCategory), null);
            }
        }

        private int receiveTotalOf(Category category) {
            int ret = 0;
            if (category == CALLLOG) {
                ret = 0;
            } else if (category == APK) {
                ret = RecoverStore.getInstance().getReceiveTotal(APK);
            }
            return ret;
        }

        private int processedOf(Category category) {
            int ret = 0;
            if (category == CALLLOG) {
                ret = callLogCount;
            } else if (category == APK) {
                ret = apkProcessed;
            }
            return ret;
        }
    };

    /**
     * The long is autoboxed into obj and read back as a Long by the handler.
     */
    private void sendProgressMessage(long max, int progress) {
        Message msg = new Message();
        msg.obj = max;
        msg.arg1 = progress;
        msg.what = MSG_PROGRESS;
        mHandler.sendMessage(msg);
    }

    private void sendElapsedMessage(long elapsed) {
        Message finishMsg = new Message();
        finishMsg.obj = elapsed;
        finishMsg.what = MSG_PROGRESS_ONLY;
        mHandler.sendMessage(finishMsg);
    }

    /**
     * The keys are the category's toString plus "done" or "total"; hasPendingData and restoreState
     * read the same keys.
     */
    private void saveDoneCount(Category cat, int done) {
        SharedPrefsHelper.putDefaultInt(cat.toString() + "done", done);
    }

    private void saveTotalCount(Category cat, int total) {
        SharedPrefsHelper.putDefaultInt(cat.toString() + "total", total);
    }

    /**
     * A category has pending data only if its export file exists and its persisted total is -1 or
     * greater than its done count. Example: total 600 with done 600 gives false, and done 250
     * gives true. With no saved total the default of 0 is not greater than done, so the result is
     * false.
     */
    private boolean hasPendingData(Category category) {
        boolean hasData = true;
        File file = StorageManager2.getExportFile(category);
        if (file == null || !file.exists()) {
            hasData = false;
        } else {
            int total = SharedPrefsHelper.getDefaultInt(category.toString()
                    + "total", 0);
            int done = SharedPrefsHelper.getDefaultInt(category.toString() + "done",
                    0);
            if (!(total == -1 || total > done)) {
                hasData = false;
            }
        }
        return hasData;
    }

    /**
     * Counts the pending categories that take a share of the bar and divides maxProgress by that
     * count. APK takes a share only when FeatureSwitch.isSupported(), and counting it also scans
     * the export folder for APK files as a side effect. No counted categories gives 0.
     */
    private float computeProgressScale() {
        int categories = 0;
        float scale = 0.f;
        if (pendingCategories != null && pendingCategories.size() > 0) {
            for (Category category : pendingCategories) {

                if (category == CONTACT) {
                    categories++;
                } else if (category == SMS) {
                    categories++;
                } else if (category == CALLLOG) {
                    categories++;
                } else if (FeatureSwitch.isSupported() && category == APK) {
                    apkFiles = findApkFiles(StorageManager2.getExportDir().getPath());
                    categories++;
                } else if (category == OTHER) {
                    categories++;
                }
            }
        }
        if (categories != 0) {
            scale = maxProgress / (float) (categories);
        }
        return scale;
    }

}

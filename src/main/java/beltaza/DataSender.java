/*
 * Queues files picked by category, sends them to the peer in batches through TransferController,
 * and turns its callbacks into progress and per-category counts. addFiles and addFile build
 * NioFileInfo entries into pendingFiles; the contact and call-log categories are first written
 * into one cache file. sendFiles takes up to 100 entries at a time and hands them to the
 * controller with sendCallback. onFileConnectionLost and onSendFileFailed call sendFiles again, so
 * batches chain until the queue is empty and sendEndJob tells the peer and the listener. Finished
 * files are counted in SendDataCenter and marked in ResendDatabase; static members keep apps
 * handled without transfer and each category's pending paths.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SerializeUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.message.NioMessage;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSender {
    private TransferController sender;
    private SendListener listener;
    /**
     * Work queue: addFiles appends to it, and sendFiles drains it from the front in batches of at
     * most 100.
     */
    private ArrayList<NioFileInfo> pendingFiles = new ArrayList<>();
    /**
     * Refreshed from SendDataCenter on every sendFiles call, so the reported total does not come
     * from summing this queue.
     */
    private long totalSize = 0;
    private static final String pictureDir = DebugFlags.rootDirName + File.separator + "Picture";
    private Context context;
    private ResendDatabase fileRecorder;
    /**
     * 1024 * 100 = 102,400 bytes; sendFiles adds this to the serialized list size it passes to
     * setMode.
     */
    private final int chunkSize = 1024 * 100;
    /**
     * Bytes of files already reported done by onSendFileDone, kept across batches; progress adds
     * the current file's bytes on top.
     */
    private long sentBytes = 0L;
    private SendFileCallback sendCallback = new SendFileCallback() {
        @Override
        public void onSendProgress(long current, long total, long speed, String displayName) {
            // Files that StorageManager2.isTransferFile flags are reported under the name "X.apk"
            // and not under their real name.
            boolean isApk = StorageManager2.isTransferFile(displayName);
            // Example: a 300-byte file has finished (sentBytes 300) and 200 bytes of the next are
            // sent, so onProgress gets 500 out of totalSize.
            if (listener != null) {
                String path = isApk ? "X.apk" : displayName;
                // Overall progress is the bytes of files already finished plus current.
                listener.onProgress(sentBytes + current, totalSize, speed, path);
            }
        }

        // Logs the file and passes its resolved category and the controller's per-file and total
        // percentages on to the listener.
        @Override
        public void onSendFileProgress(NioUserInfo remoteUser, NioFileInfo fileInfo, int percent, float totalPercent, long transferSize) {
            TransferLog.logInfo("Send", "###onBeginSendFile###" + fileInfo.sendFileFullPath);
            Category category = resolveCategory(fileInfo);
            TransferLog.logInfo("Send", "###onBeginSendFile###[ctg]" + category);
            if (listener != null) {
                listener.onBeginSendFile(remoteUser, fileInfo, category, percent, totalPercent, transferSize);
            }
        }

        // Starts from the category of the send path and only reclassifies when that is not
        // DOCUMENT, using the receive path's parent and grandparent directory names.
        private Category resolveCategory(NioFileInfo fileInfo) {
            String realSendPath = fileInfo.sendFileFullPath;
            TransferLog.logInfo("Send", "###onBeginSendFile###" + realSendPath);

            Category result = StorageManager2.categoryOf(realSendPath);
            if (result != Category.DOCUMENT) {
                String realRecPathName = FileUtils2.getParentDirName(fileInfo.sendFileFullPath);
                String recPath = fileInfo.receiveFileFullPath;
                String recPathParentName = FileUtils2.getParentDirName(recPath);
                String recPathParentParentName = FileUtils2.getParentDirName(FileUtils2.getParentPath(fileInfo.receiveFileFullPath));
                // Example: a file received as rootDirName/Books/a.mp3 is counted as DOCUMENT,
                // whatever its own type.
                if ("Books".equals(recPathParentName) && DebugFlags.rootDirName.equals(recPathParentParentName)) {
                    result = Category.DOCUMENT;
                } else if (result == Category.AUDIO) {
                    // Audio received into rootDirName/Settings is a settings file such as a
                    // ringtone, so it is counted as OTHER and not as music.
                    if ("Settings".equals(recPathParentName) && DebugFlags.rootDirName.equals(recPathParentParentName)) {
                        result = Category.OTHER;
                    }
                }
            }
            return result;
        }

        // Tells the listener which category the next file belongs to, using the same rules as
        // onSendFileProgress.
        @Override
        public void onBeginSendFile(NioFileInfo fileInfo) {
            TransferLog.logInfo("Send", "###onBeginSendFile###" + fileInfo.sendFileFullPath);
            TransferLog.logInfo("Send", "###onBeginSendFile###[ctg]" + resolveCategory(fileInfo));
            if (listener != null) {
                listener.onFileCategory(resolveCategory(fileInfo));
            }
        }

        // Runs once per finished file: adds its size to sentBytes, decides its category, updates
        // the SendDataCenter count and RecoverManager2 progress, marks it done in ResendDatabase,
        // then reports overall progress.
        @Override
        public void onSendFileDone(NioFileInfo fileInfo, long speed) {
            final String filepath = fileInfo.sendFileFullPath;
            // Added before the category work so the final onProgress call already includes this
            // file.
            sentBytes += fileInfo.fileSize;
            Category category = StorageManager2.categoryOf(filepath);
            if (category != Category.DOCUMENT) {
                String realSendPathName = FileUtils2.getParentDirName(fileInfo.sendFileFullPath);
                String recPath = fileInfo.receiveFileFullPath;
                String recPathParentName = FileUtils2.getParentDirName(recPath);
                String recPathParentParentName = FileUtils2.getParentDirName(FileUtils2.getParentPath(fileInfo.receiveFileFullPath));
                // Same Books rule as resolveCategory; the Settings case is handled further down by
                // the receive-path suffix check.
                if ("Books".equals(recPathParentName) && DebugFlags.rootDirName.equals(recPathParentParentName)) {
                    category = Category.DOCUMENT;
                }
            }
            boolean isApk = StorageManager2.isTransferFile(filepath);
            // 记录文件
            TransferLog.logWarn("Send", "file=>rec path:" + fileInfo.receiveFileFullPath);
            // Files flagged by isTransferFile are counted only when they are images received under
            // rootDirName/Picture or a DCIM directory; every other file is counted in the else
            // branch.
            if (isApk) {
                // 接收路径包含Picture或DCIM目录时记为发送成功

                if (category == Category.IMAGE){
                    String recPath0 = fileInfo.receiveFileFullPath;
                    if(recPath0.contains(DebugFlags.rootDirName + "/Picture") || recPath0.contains(File.separator + "DCIM" + File.separator)){
                        if(DebugFlags.debugEnabled) TransferLog.logWarn("Send", "save 1");
                        
                        saveSendFileSucceed(category);
                    }
                }
            } else {
                
                // A receive path ending in rootDirName/Settings/<its own file name> marks a
                // settings file, whose category is then OTHER.
                String recPath = fileInfo.receiveFileFullPath;
                // 保存设置类文件
                if (recPath.endsWith(DebugFlags.rootDirName + File.separator + "Settings"
                        + File.separator + FileUtils2.getFileName(recPath))) {
                    category = Category.OTHER;
                    String name = FileUtils2.getFileName(recPath);
                    TransferLog.logInfo("[onSendFileFinished]", "[fileName]" + name);
                    // Wi-Fi config sets the "Wifi" progress to its full item count, wallpaper sets
                    // "Wallpaper" to 1, and any other settings file adds one to "Ringtone".
                    if ("wifi.conf".equals(name) || "wifi.conf_".equals(name)) {
                        int progress = RecoverManager2.getInstance().getItemCount("Wifi");
                        RecoverManager2.getInstance().setProgress("Wifi", progress);
                    } else if ("wallpaper".equals(name) || "wallpaper_".equals(name)) {
                        RecoverManager2.getInstance().setProgress("Wallpaper", 1);
                    } else {
                        int progress = RecoverManager2.getInstance().getProgress("Ringtone");
                        RecoverManager2.getInstance().setProgress("Ringtone", progress + 1);
                    }
                }

                if(DebugFlags.debugEnabled)TransferLog.logWarn("Send", "save 2");
                saveSendFileSucceed(category);
               
            }
            // Status 1 is written for every finished file, counted or not, so ResendDatabase sees
            // it as sent.
            fileRecorder.updateStatus(filepath, category, 1);
            if (listener != null) {
                String path = isApk ? "X.apk" : filepath;
                listener.onProgress(sentBytes, totalSize, speed, path);
            }
        }

        // Goes on with the next batch from pendingFiles; the failed file is not queued again here.
        @Override
        public void onSendFileFailed() {
            TransferLog.logInfo("Send", "onSendFileFailed >>>>");
            sendFiles();
        }

        @Override
        public void onSendClientExit() {
            if (listener != null) {
                TransferLog.logInfo("DataSendHandler", "[onSendClientExit]");
                listener.onClientExit();
            }
        }

        // Fired when the current batch's connection ends; calling sendFiles either starts the next
        // batch or, once the queue is empty, runs sendEndJob.
        @Override
        public void onFileConnectionLost() {
            TransferLog.logInfo("DataSendHandle", "onAllFilesSendEnd 当前队列发送完毕，开始发送下一票数据");

            sendFiles();

        }
    };

    /**
     * Read-then-write increment: a stored count of 4 becomes 5.
     */
    private void saveSendFileSucceed(Category category) {
        int count = SendDataCenter.getInstance().getSentCount(category);
        if(DebugFlags.debugEnabled) TransferLog.logError("Send", "saveSendFileSucceed>>ctg:" + category + "|total:" + (count + 1));
        SendDataCenter.getInstance().setCount(category, ++count);
    }

    /**
     * Opens the ResendDatabase here; sendEndJob closes it, so files are recorded only between
     * construction and the end of the send.
     */
    public DataSender(Context context) {
        this.context = context;
        sender = TransferManager.getInstance().getController(context);
        fileRecorder = ResendDatabase.getInstance(context);
        fileRecorder.open();
    }

    /**
     * Does nothing when no controller was obtained.
     */
    public void sendMessage(Payload msg, SendMessageCallback msgcallback) {
        if (sender != null) {
            sender.sendMessage(msg, msgcallback);
        }
    }

    /**
     * Only registers the listener with the controller; no command is sent here.
     */
    public void sendCommand(MessageListener listener) {
        if (sender != null) {
            sender.addDeviceListener(listener);
        }
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Appends the selection for one category to pendingFiles; a null or empty list adds nothing.
     * Each item must be the type the category expects, as the casts below and in buildTransferInfo
     * require.
     */
    public void addFiles(final Category category, List<SelectableItem> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        if (pendingFiles == null) {
            pendingFiles = new ArrayList<>();
        }
        // Call logs and contacts travel as one generated file for the whole selection; if writing
        // it failed, the file is missing and nothing is queued.
        if (category == Category.CALLLOG) {
            File file = genCallLogFile(data);
            if (!file.exists()) {
                return;
            }
            StorageManager2.TransferItem item = StorageManager2.buildTransferItem(file, true);
            NioFileInfo info = StorageManager2.toFileInfo(item);
            pendingFiles.add(info);
            TransferLog.logInfo("CONTACT", "START CALLLOG IS TRUE");
        } else if (category == Category.CONTACT) {
            File file = genContactFile(data);
            if (!file.exists()) {
                return;
            }
            StorageManager2.TransferItem item = StorageManager2.buildTransferItem(file, true);
            NioFileInfo info = StorageManager2.toFileInfo(item);
            pendingFiles.add(info);
            TransferLog.logInfo("CONTACT", "START CONTACT IS TRUE");
        } else if (category == Category.SMS) {
            // genSmsFile does not build the zip; it only locates it in the cache directory, and it
            // is queued even when absent.
            File file = genSmsFile(data);
            StorageManager2.TransferItem item = StorageManager2.buildTransferItem(file, true);
            NioFileInfo info = StorageManager2.toFileInfo(item);
            pendingFiles.add(info);
            TransferLog.logInfo("CONTACT", "START SMS IS TRUE");
        } else {

            // All other categories queue one entry per selected item.
            for (SelectableItem it : data) {
                this.addFile(it, category, pendingFiles);
            }
        }
    }

    /**
     * Builds one entry and adds it to files, unless the path is not a non-empty regular file. Apps
     * marked onlyFlash are counted as sent and recorded without being queued.
     */
    private void addFile(SelectableItem it, final Category category,List<NioFileInfo> files) {
        // A null list is replaced by a fresh pendingFiles, so the entry still lands in the shared
        // queue.
        if(files == null){
            pendingFiles = new ArrayList<>();
            files = pendingFiles;
        }
        StorageManager2.TransferItem transferItem = buildTransferInfo(category, it);
        if (transferItem != null) {
            if(category == Category.APK){
                AppInfo2 app = (AppInfo2) it;
                // 内置应用一律统一放置在以包名命名的文件中
                if(DebugFlags.debugEnabled) TransferLog.logWarn("Send", "应用发送地址：" + transferItem.receivePath);
                // Example: package com.example.app with receive path dir/base.apk becomes
                // dir/com.example.app.apk, and its label becomes the display name.
                if (!transferItem.receivePath.contains(app.packageName)) {
                    File src = new File(transferItem.receivePath);
                    String parent = src.getParent() == null ? "" : src.getParent();
                    String dest = parent + File.separator + app.packageName + ".apk";
                    transferItem.receivePath = dest;
                    transferItem.displayName = app.label;
                    transferItem.uniqueId = app.packageName;
                    if (DebugFlags.debugEnabled) {
                        TransferLog.logError("Send", "内置应用不以包名命名APK：修改后接收地址-》" + transferItem.receivePath);
                    }
                }
            }
            File file = new File(transferItem.sourcePath);
            // Missing, directory or zero-length sources are logged and skipped.
            if (isValidFile(file)) {

                if (Category.IMAGE == category) {
                    files.add(StorageManager2.toImageFileInfo(transferItem));
                } else if (Category.APK == category) {

                    NioFileInfo f = StorageManager2.toFileInfoFor(transferItem, category, it);
                    AppInfo2 app = (AppInfo2) it;
                    // onlyFlash apps are not transferred; they are counted, marked done and
                    // remembered in pendingApks.
                    if (!app.onlyFlash) {
                        files.add(f);
                    } else {
                        saveSendFileSucceed(Category.APK);
                        fileRecorder.updateStatus(f.sendFileFullPath, category, 1);
                        addPendingApk(app);
                    }
                } else {
                    files.add(StorageManager2.toFileInfo(transferItem));
                }
            } else {
                TransferLog.logInfo("Send", "********有一个无效文件：" + file.getPath());
            }
        }

        // With both showProgress and debugMode on, the app's extra file (when set) is handled like
        // the app itself: queued, or counted and recorded for onlyFlash apps. This runs even when
        // the APK itself was skipped above.
        if (category == Category.APK) {
            if (TransferSettings.getInstance().showProgress && TransferSettings.getInstance().debugMode) {
                AppInfo2 app = (AppInfo2) it;
                if(DebugFlags.debugEnabled) TransferLog.logWarn("Send", "：：：：加入zpk路径》" + app.extra);
                if (app.extra != null) {
                    if (!app.onlyFlash) {
                        NioFileInfo f = StorageManager2.toFileInfo(StorageManager2.buildBackupItem(new File(app.extra)));
                        files.add(f);
                    } else {
                        NioFileInfo f = StorageManager2.toFileInfo(StorageManager2.buildBackupItem(new File(app.extra)));
                        saveSendFileSucceed(Category.APK);
                        fileRecorder.updateStatus(f.sendFileFullPath, category, 1);
                        addPendingApk(app);
                    }
                }
            }
        }
    }

    /**
     * Sends the next batch or ends the session. Example: 250 queued entries go out as 100, then
     * 100, then the remaining 50 via the small-queue branch, and the following call runs
     * sendEndJob.
     */
    public void sendFiles() {
        // 计算总大小，用于同步发送进度
        totalSize = SendDataCenter.getInstance().getTotalSize();
        List<NioFileInfo> pendingList = new ArrayList<>();
        // An empty queue means all batches are done, so the end message goes out instead of a file
        // list.
        if (pendingFiles == null || pendingFiles.size() <= 0) {
            sendEndJob();// 所有数据发送完毕
            return;
        }
        if (DebugFlags.debugEnabled) {
            TransferLog.logWarn("Send", "剩余文件：" + pendingFiles.size());
        }
        // Under 100 entries the whole queue forms one batch and is cleared afterwards; otherwise
        // entries are removed from the front one at a time.
        if (pendingFiles.size() < 100) {
            for (NioFileInfo info : pendingFiles) {
                // Entries received under rootDirName/Books are dropped while notifyEnabled is off,
                // and the default wallpaper while callLogSelected is off; dropped entries leave
                // the queue for good.
                if (!TransferSettings.getInstance().notifyEnabled
                        && info.receiveFileFullPath.startsWith(DebugFlags.rootDirName + File.separator
                        + "Books" + File.separator)) {
                    continue;
                }
                // 过滤掉默认壁纸
                if (!TransferSettings.getInstance().callLogSelected
                        && info.receiveFileFullPath.equals(
                        DebugFlags.rootDirName + File.separator + "Settings"
                                + File.separator + "wallpaper")) {
                    continue;
                }
                Category category = StorageManager2.categoryOf(info.sendFileFullPath);
                if (info.receiveFileFullPath.startsWith(DebugFlags.rootDirName + File.separator
                        + "Books" + File.separator)) {
                    category = Category.DOCUMENT;
                }
                // APK entries without the "FLAG_FALSH_TRANSFER" extra are not sent once
                // TransferSettings.isReady() is true; they are counted and marked done as if sent.
                if("FLAG_FALSH_TRANSFER".equals(info.extra)  || !TransferSettings.getInstance().isReady() || category != Category.APK){
                    pendingList.add(info);
                }else{
                    saveSendFileSucceed(Category.APK);
                    fileRecorder.updateStatus(info.sendFileFullPath,category, 1);
                }
            }
            pendingFiles.clear();
        } else {
            // Skipped entries undo the increment, so up to 100 kept or counted entries are taken
            // per batch, stopping early if the queue runs out.
            for (int i = 0; i < 100 && !pendingFiles.isEmpty(); i++) {
                NioFileInfo f = pendingFiles.remove(0);
                if (!TransferSettings.getInstance().notifyEnabled
                        && f.receiveFileFullPath.startsWith(DebugFlags.rootDirName + File.separator
                        + "Books" + File.separator)) {
                    i--;
                    continue;
                }
                // 过滤掉默认壁纸
                if (!TransferSettings.getInstance().callLogSelected
                        && f.receiveFileFullPath.equals(
                        StorageManager2.getSettingsDir() + File.separator
                                + "wallpaper")) {
                    i--;
                    continue;
                }
                Category category = StorageManager2.categoryOf(f.sendFileFullPath);
                if (f.receiveFileFullPath.startsWith(DebugFlags.rootDirName + File.separator
                        + "Books" + File.separator)) {
                    category = Category.DOCUMENT;
                }
                if("FLAG_FALSH_TRANSFER".equals(f.extra) || !TransferSettings.getInstance().isReady() ||  category != Category.APK){
                    pendingList.add(f);
                }else{
                    saveSendFileSucceed(Category.APK);
                    fileRecorder.updateStatus(f.sendFileFullPath,category, 1);
                }
            }
        }
        List<NioFileInfo> alist = pendingList;
        // The list is serialized only to size the transfer: a 2,000-byte result gives setMode
        // 104,400. The list itself goes to sender.sendFiles, whose callbacks lead to the next
        // call.
        NioMessage ftlist = NioMessageUtil.createFileListMessage(null, null, alist);
        byte[] data = SerializeUtil.serialize(ftlist);
        if (DebugFlags.debugEnabled) {
            TransferLog.logInfo("Send", "===>发送数据Serialize大小："+ (data == null ? 0:data.length));
            TransferLog.logInfo(">>>>>>>>>>>>>", "[startSend]" + data);
        }
        // The entries just taken out are not put back, so the retry moves on to the next batch or
        // ends the send.
        if (data == null || data.length == 0) {
            TransferLog.logInfo("Send", "Serialize error !!");
            sendFiles();
            return;
        }
        // 在序列化列表大小之外预留一个分块
        sender.setMode(data.length + chunkSize);
        sender.sendFiles(alist, sendCallback);
    }

    /**
     * Passes a null file listener to the controller when one exists.
     */
    public void cancelSend() {
        if (sender != null) {
            sender.addFileListener(null);
        }

    }

    public void sendFile(File file, SendFileCallback callback) {
        if (sender != null) {
            sender.sendFile(file, callback);
        }
    }

    /**
     * Reads the source path from the item type that matches category; OTHER also creates a task on
     * the session RecoverManager2 keeps under the item's tag. Other categories leave path null
     * before it goes to buildTransferItem.
     */
    private StorageManager2.TransferItem buildTransferInfo(Category category, SelectableItem it) {
        String path = null;
        if (category == Category.APK) {
            AppInfo2 ai = (AppInfo2) it;
            path = ai.publicSourceDir;
        } else if (category == Category.IMAGE) {
            ImageItem ii = (ImageItem) it;
            path = ii.path;
        } else if (category == Category.VIDEO) {
            VideoItem vi = (VideoItem) it;
            path = vi.path;
        } else if (category == Category.AUDIO) {
            AudioItem item = (AudioItem) it;
            path = item.getPath();
        } else if (category == Category.DOCUMENT) {
            DocumentItem item = (DocumentItem) it;
            path = item.getPath();
        } else if (category == Category.OTHER) {
            SelectableFile item = (SelectableFile) it;
            path = item.getPath();
            String command = item.getTag();
            SendController.SendSession session = RecoverManager2.getInstance().getItem(command);
            if (session != null) {
                session.createTask(path, command, item.getExtra(), null);
            }
        } else if (category == Category.UNKNOWN) {
            SelectableFile item = (SelectableFile) it;
            path = item.getPath();
        }
        StorageManager2.TransferItem info = StorageManager2.buildTransferItem(path, category, context);
        return info;
    }

    /**
     * A zero-length file is treated as invalid, just like a missing one or a directory.
     */
    private boolean isValidFile(File file) {
        return (file != null) && (file.exists()) && (!file.isDirectory()) && (file.length() != 0);
    }

    /**
     * data is not read; the zip is expected to exist already in the cache directory.
     */
    private File genSmsFile(List<SelectableItem> data) {
        File zipFile = new File(CommonUtils.getCacheDir(context), "mmssmsexport.zip");
        if (zipFile.exists() == false)
            TransferLog.logInfo("Send", "[error][genSMSFile]---SMS文件不存在");
        return zipFile; 
    }

    /**
     * Writes each call log's vCard text, encoded with DebugFlags.charsetName, into one cache file;
     * empty entries are skipped. An existing file is returned as is, so the current selection is
     * not written into it.
     */
    private File genCallLogFile(List<SelectableItem> data) {
        File file = new File(CommonUtils.getCacheDir(context), "calllogexport");
        if (!file.exists()) {
            TransferLog.logInfo("Send", "通话记录文件不存在");
            OutputStream os = null;
            try {
                os = new BufferedOutputStream(new FileOutputStream(file, false));
                for (SelectableItem item : data) {
                    CallLog2 callLog = (CallLog2) item;
                    String caLog = callLog.toVCard();
                    if (!TextUtils.isEmpty(caLog)) {
                        os.write(caLog.toString().getBytes(DebugFlags.charsetName));
                        os.flush();
                    }
                }
            } catch (Throwable e) {
                // A failed write deletes the partial file, so addFiles sees it missing and queues
                // nothing.
                TransferLog.logError("Send", "[genCallLogFile] write failed: " + e);
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return file;
    }

    /**
     * Same flow as genCallLogFile for contacts, with photos included in each vCard; an existing
     * cache file is reused without rewriting.
     */
    private File genContactFile(List<SelectableItem> data) {
        // 把联系人数据整合为一个vcf文件
        File file = new File(CommonUtils.getCacheDir(context), "contactexport");
        if (!file.exists()) {
            TransferLog.logInfo("Send", "联系人文件不存在");
            OutputStream os = null;
            try {
                os = new BufferedOutputStream(new FileOutputStream(file, false));

                for (SelectableItem item : data) {
                    Contact contact = (Contact) item;
                    contact.setIncludePhotos(true);
                    String caLog = contact.toVCard();
                    if (!TextUtils.isEmpty(caLog)) {
                        os.write(caLog.toString().getBytes(DebugFlags.charsetName));
                        os.flush();
                    }
                }
            } catch (Throwable e) {
                TransferLog.logError("Send", "[genContactFile] write failed: " + e);
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return file;
    }

    /**
     * Sends Payload 104 "sendEnd" with no callback, closes ResendDatabase and tells the listener;
     * updateStatus calls made after this run against the closed recorder.
     */
    public void sendEndJob() {
        if(DebugFlags.debugEnabled) TransferLog.logWarn("Send", "******doSendEndJob********【" + System.currentTimeMillis());
        Payload msg = new Payload(104, "sendEnd");
        sender.sendMessage(msg, null);
        fileRecorder.close();
        if (listener != null) {
            listener.onSendEnd();
        }

    }

    /**
     * Drops the listener and any queued entries; a later sendFiles then ends the session at once.
     */
    public void clearData() {
        TransferLog.logWarn("DataSendHandle", "clearData");
        clearListener();
        if (pendingFiles != null) {
            pendingFiles.clear();
            System.gc();
        }
    }
    /**
     * Shared by all instances; apps handled without transfer in addFile are collected here.
     */
    private static List<AppInfo2> pendingApks = new ArrayList<>();
    /**
     * Ignores null, and ignores an app whose packageName matches one already held.
     */
    public synchronized static void addPendingApk(AppInfo2 one){
        if(one == null)return;
        Iterator<AppInfo2> it = pendingApks.iterator();
        while(it.hasNext()){
            AppInfo2 f = it.next();
            if(f != null && TextUtils.equals(f.packageName, one.packageName)){
                return;
            }
        }
        pendingApks.add(one);
        
    }
    /**
     * Returns the stored list itself, so callers see later additions and clears.
     */
    public synchronized static List<AppInfo2> getPendingApks(){
        return pendingApks;
    }
    public synchronized static void clearPendingApks(){
        pendingApks.clear();
    }
    /**
     * Receives progress, category and end events from sendCallback and sendEndJob; events are
     * dropped while no listener is set.
     */
    public interface SendListener {
        // 更新进度
        void onProgress(long sent, long total, long speed,
                        String path);

        // 开始发送单个文件
        void onBeginSendFile(NioUserInfo user, NioFileInfo info, Category category, int percent,
                             float totalPercent, long transferSize);

        // 发送文件分类
        void onFileCategory(Category category);

        void onSendEnd();

        void onClientExit();
    }


    /**
     * Static cache of pending paths per category, loaded from ResendDatabase and read by
     * getCategoryPaths and hasCategoryPaths.
     */
    private static CacheMap<Category,List<String>> categoryPaths;
    private static boolean categoryCacheReady = false;
    /**
     * Opens the database, reads pending paths for ten categories, closes it and marks the cache
     * ready.
     */
    private static void initCategoryCache(){
        categoryPaths = new CacheMap<>();
        ResendDatabase dao = ResendDatabase.getInstance(AppContext.getContext());
        dao.open();
        categoryPaths.put(Category.CONTACT, dao.getPendingPaths(Category.CONTACT));
        categoryPaths.put(Category.DOCUMENT, dao.getPendingPaths(Category.DOCUMENT));
        categoryPaths.put(Category.SMS, dao.getPendingPaths(Category.SMS));
        categoryPaths.put(Category.APK, dao.getPendingPaths(Category.APK));
        categoryPaths.put(Category.AUDIO, dao.getPendingPaths(Category.AUDIO));
        categoryPaths.put(Category.CALLLOG, dao.getPendingPaths(Category.CALLLOG));
        categoryPaths.put(Category.IMAGE, dao.getPendingPaths(Category.IMAGE));
        categoryPaths.put(Category.OTHER, dao.getPendingPaths(Category.OTHER));
        categoryPaths.put(Category.UNKNOWN, dao.getPendingPaths(Category.UNKNOWN));
        categoryPaths.put(Category.VIDEO, dao.getPendingPaths(Category.VIDEO));
        dao.close();
        categoryCacheReady = true;
    }
    /**
     * Builds the cache again from the database, replacing any earlier map.
     */
    public static void reloadCategoryCache(){
        categoryCacheReady = false;
        initCategoryCache();
        TransferLog.logInfo("FailedList",  "  done ");
    }
    /**
     * Clears and drops the map only when it holds entries; an empty map stays in place.
     */
    public static void releaseCategoryCache(){
        if(categoryPaths != null && categoryPaths.size() != 0){
            categoryPaths.clear();
            categoryPaths = null;
        }
    }
    /**
     * Returns null before the cache is loaded, after it is released, or for a category it holds no
     * entry for.
     */
    public static List<String> getCategoryPaths(Category category){
        if(categoryPaths == null)return null;
        return categoryPaths.get(category);
    }
    /**
     * True only when the cache is loaded and the category's list has at least one path.
     */
    public static boolean hasCategoryPaths(Category category){
        if(categoryPaths!= null && categoryPaths.get(category)!= null){
            return categoryPaths.get(category).size() > 0; 
        }
        return false;
    }
}

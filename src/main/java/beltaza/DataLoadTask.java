/*
 * Loads every transferable data category in a fixed order on an AsyncTask background thread, using
 * the DataSource taken from TransferFacade at construction. After each category it notifies the
 * optional LoadCallback, and it brackets most steps with AudioStats loading flags. Call logs and
 * contacts are also written as vCard text into export files, and the file sizes are recorded in
 * SendDataCenter. The results of the "other" category set AppSettings flags. The finally block
 * reports the end of loading and resets AudioStats whether the load succeeded or threw.
 */
package beltaza;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo360.transfer.sdk.module.ui.view.EraseListView.EraseItemCategory;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataLoadTask extends AsyncTask<Void, Object, Void> {
    /**
     * Both methods run on the background thread, because loadAllCategories is reached from
     * doInBackground. onCategoryLoaded fires once per category that loads without throwing.
     * onLoadFinished fires once, from the finally block.
     */
    public interface LoadCallback {
        void onCategoryLoaded(Category category);

        void onLoadFinished();
    }

    private static String TAG = "Load_ing";
    private LoadCallback callback;
    private Context context;
    /**
     * Assigned once in the constructor; every category load in loadAllCategories goes through it.
     */
    private DataSource dataLoader;

    /**
     * Must be set before the task executes for notifications to arrive; a null callback means no
     * notifications at all.
     */
    public void setCallback(LoadCallback cb) {
        callback = cb;
    }

    /**
     * Publishes no progress and returns null; all results are delivered through the callback and
     * the shared singletons.
     */
    protected Void doLoad(Void... params) {
        loadAllCategories();
        return null;
    }

    private void loadAllCategories() {
        try {
            // Reset at both the start and the end, in the finally block, so the loading flags
            // never outlive one run.
            AudioStats.reset();
            long beginTime = System.currentTimeMillis();

            Context context = this.context;

            NeedDownStore.load();

            TransferLog.info(TAG, "load task is read book");
            // Each category is flagged loading before its load and cleared after it; if a load
            // throws, the clearing call is skipped and only the final reset clears the flag.
            AudioStats.setLoading(EraseItemCategory.Document, true);
            dataLoader.getDocuments(context);
            notifyCategoryLoaded(Category.DOCUMENT);
            AudioStats.setLoading(EraseItemCategory.Document, false);

            TransferLog.info(TAG, "load task is read audio");
            AudioStats.setLoading(EraseItemCategory.Audio, true);
            dataLoader.getAudios(context);
            notifyCategoryLoaded(Category.AUDIO);
            AudioStats.setLoading(EraseItemCategory.Audio, false);

            TransferLog.info(TAG, "load task is read video");
            AudioStats.setLoading(EraseItemCategory.Video, true);
            dataLoader.getVideos(context, false);
            notifyCategoryLoaded(Category.VIDEO);
            AudioStats.setLoading(EraseItemCategory.Video, false);

            TransferLog.info(TAG, "load task is read image");
            AudioStats.setLoading(EraseItemCategory.Image, true);
            // Both the image folders and the total image count are loaded before IMAGE is
            // announced.
            dataLoader.getImageFolders(context);
            dataLoader.getAllImageCount(context);
            notifyCategoryLoaded(Category.IMAGE);
            AudioStats.setLoading(EraseItemCategory.Image, false);

            TransferLog.info(TAG, "load task is read calllog");
            AudioStats.setLoading(EraseItemCategory.Calllog, true);
            ArrayList<CallLog2> callLogs = dataLoader.loadCallLogs(context);
            notifyCategoryLoaded(Category.CALLLOG);
            // The export runs after CALLLOG is announced, so a listener can see the category
            // before the export file and its size exist.
            exportCallLogs(callLogs);
            AudioStats.setLoading(EraseItemCategory.Calllog, false);

            TransferLog.info(TAG, "load task is read contact");
            AudioStats.setLoading(EraseItemCategory.Contact, true);
            ArrayList<Contact> contacts = dataLoader.loadContacts(context);
            notifyCategoryLoaded(Category.CONTACT);
            // Groups are handed to SendDataCenter before the contacts are exported to a file.
            ArrayList<ContactDetails> groupContacts = dataLoader.getContactGroups(context);
            SendDataCenter.getInstance().setGroups(groupContacts);
            exportContacts(contacts);
            AudioStats.setLoading(EraseItemCategory.Contact, false);

            TransferLog.info(TAG, "load task is read sms");
            AudioStats.setLoading(EraseItemCategory.Sms, true);
            dataLoader.loadSms(context);
            notifyCategoryLoaded(Category.SMS);
            AudioStats.setLoading(EraseItemCategory.Sms, false);

            TransferLog.info(TAG, "load task is read apk");

            AudioStats.setLoading(EraseItemCategory.App, true);
            dataLoader.getApps(context);
            notifyCategoryLoaded(Category.APK);
            AudioStats.setLoading(EraseItemCategory.App, false);

            TransferLog.info(TAG, "load task is read rington");
            // Backup entries get neither a loading flag nor a category notification.
            dataLoader.getBackupEntries(context);

            TransferLog.info(TAG, "load task is read other");
            Map<String, List<NetworkItemBase>> otherItems = dataLoader.getSettingItems(context);
            // Flags are applied before OTHER is announced, so the callback sees the updated
            // AppSettings.
            applyLoadFlags(otherItems);
            notifyCategoryLoaded(Category.OTHER);

            long endTime = System.currentTimeMillis();
            long costTime = endTime - beginTime;
            CommonUtils.log("360Trans", "******load data cost " + costTime + " ms******");
            TransferLog.info(TAG, "load task ok : ");
        } catch (Throwable e) {
            TransferLog.info(TAG, "load task exception : " + e.getMessage());// NOI18N

        } finally {
            TransferLog.debug("Task", "***********mLoadedCallback  LoadEnd********");
            // Runs whether loading succeeded or failed, just before onLoadFinished.
            TaskManager.getInstance().setResendLoading(true);
            if (callback != null) {
                TransferLog.debug("Task", "***********mLoadedCallback != null   LoadEnd********");
                callback.onLoadFinished();
            }
            AudioStats.reset();
        }
    }

    /**
     * Checks the "ringtone", "wifi" and "wallpaper" lists; a non-empty list updates its
     * AppSettings field, and a missing or empty list leaves it unchanged. otherPending is cleared
     * in every case.
     */
    private void applyLoadFlags(Map<String, List<NetworkItemBase>> otherItems) {
        List<NetworkItemBase> ringList = otherItems.get("ringtone");
        if (ringList != null && ringList.size() > 0)
            AppSettings.getInstance().ringtoneEmpty = false;
        List<NetworkItemBase> wifiList = otherItems.get("wifi");
        if (wifiList != null && wifiList.size() > 0)
            AppSettings.getInstance().wifiState = AppSettings.getInstance().wifiLoadedState;
        List<NetworkItemBase> wallList = otherItems.get("wallpaper");
        if (wallList != null && wallList.size() > 0)
            AppSettings.getInstance().wallpaperEmpty = false;

        AppSettings.getInstance().otherPending = false;
    }

    /**
     * [导出通讯录到文件，失败时删除该文件] <BR>
     */
    private File exportContacts(List<Contact> l) {
        File exportFile = null;
        if (l == null || l.size() == 0) {
            return exportFile;
        }
        exportFile = new File(StorageManager2.getExportDir(), "contactexport");
        if (exportFile.exists()) {
            exportFile.delete();
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(exportFile,
                    false));
            for (Contact contact : l) {
                contact.setSelected(true);
                String vcard = contact.toVCard();
                if (!TextUtils.isEmpty(vcard)) {
                    // Bytes are encoded with DebugFlags.CHARSET and flushed per record.
                    bos.write(vcard.toString().getBytes(DebugFlags.CHARSET));
                    bos.flush();
                }
            }
            // Only reached when every write succeeded; on failure the file is removed and no size
            // is recorded.
            SendDataCenter.getInstance().setSize(Category.CONTACT, exportFile.length());
        } catch (Throwable e) {
            if (exportFile.exists()) {
                exportFile.delete();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ie) {

                }
            }

        }
        return exportFile;
    }

    /**
     * Works like exportContacts, but for call logs: it writes "calllogexport", sets no selection
     * flag, and records the size under CALLLOG.
     */
    private File exportCallLogs(List<CallLog2> l) {
        File exportFile = null;
        if (l == null || l.size() == 0) {
            return exportFile;
        }
        exportFile = new File(StorageManager2.getExportDir(), "calllogexport");
        if (exportFile.exists()) {
            exportFile.delete();
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(exportFile,
                    false));
            for (CallLog2 cl : l) {
                String vcard = cl.toVCard();
                if (!TextUtils.isEmpty(vcard)) {
                    bos.write(vcard.toString().getBytes(DebugFlags.CHARSET));
                    bos.flush();
                }
            }
            SendDataCenter.getInstance().setSize(Category.CALLLOG, exportFile.length());
        } catch (Throwable e) {
            if (exportFile.exists()) {
                exportFile.delete();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ie) {

                }
            }

        }
        return exportFile;
    }

    /**
     * Only delegates to AsyncTask's default onPostExecute; completion is reported through
     * onLoadFinished on the worker thread.
     */
    protected void notifyPostExecute(Void result) {
        super.onPostExecute(result);
    }

    private void notifyCategoryLoaded(Category category) {
        if (callback != null) {
            callback.onCategoryLoaded(category);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doLoad(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyPostExecute(result);
    }

    /**
     * The data source is fetched here, once per task, so a task keeps the source that was current
     * when it was created.
     */
    public DataLoadTask(Context context) {
        this.context = context;
        this.dataLoader = TransferFacade.getInstance().getDataSource();
    }
}

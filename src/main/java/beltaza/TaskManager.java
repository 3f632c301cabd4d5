/*
 * Singleton that clears the transfer facade's data and then runs a DataLoadTask on a cached thread
 * pool. resendLoading is false while a load runs and becomes true when the task reports it has
 * finished. When the APK category finishes loading, an ad-info query starts.
 */
package beltaza;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

    private DataLoadTask loader;
    /**
     * A cached pool adds threads as needed, so repeated startLoading calls can run loaders at the
     * same time, while loader keeps only the latest one.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    public boolean resendLoading = false;

    public static TaskManager getInstance() {
        return TaskManagerHolder.instance;
    }

    public void startLoading() {
        // Cleared before the new load starts, so getResendLoading returns false until
        // onLoadFinished fires.
        setResendLoading(false);
        TransferFacade.getInstance().clearData();
        loader = new DataLoadTask(AppContext.getContext());
        loader.setCallback(new DataLoadTask.LoadCallback() {
            @Override
            public void onLoadFinished() {
                TransferLog.logInfo("Task", "[onLoadedAll]   isResendLoading  LoadEnd");
                // getInstance returns the same singleton that owns this callback, so this sets the
                // enclosing manager's flag.
                TaskManager.getInstance().setResendLoading(true);
            }
            @Override
            public void onCategoryLoaded(MimeTypeUtils.MimeType.Category category) {

                // Only the APK category starts the ad-info query, and it does so each time that
                // category finishes loading.
                if (MimeTypeUtils.MimeType.Category.APK == category) {
                    LocalApkAdManager.getInstance()
                            .startQueryAdInfo("loadBusinesscardTask");
                }
            }
        });
        loader.executeOnExecutor(executor, new Void[0]);

    }

    public void setResendLoading(boolean isResendLoading) {
        this.resendLoading = isResendLoading;
    }

    public boolean getResendLoading() {
        return resendLoading;
    }

    static class TaskManagerHolder {
        public static TaskManager instance = new TaskManager();
    }
}

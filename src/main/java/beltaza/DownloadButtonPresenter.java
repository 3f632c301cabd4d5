/*
 * Keeps one circular progress button and its detail and tip views in step with a single download.
 * bind stores the views and subscribes to the download, install and package-change singletons.
 * bindTemplate then picks the tracked item and its download id, and each callback redraws through
 * DownloadViewUtils only when the event matches that item. bind must come before bindTemplate,
 * because the template binding uses the stored context and views. release removes the three
 * registrations that bind added.
 */
package beltaza;

import android.content.Context;
import android.view.View;

import com.qihoo.modulation.download.view.button.CircularProgressButton;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

public class DownloadButtonPresenter implements DownloadManager.StatusListener, InstallManager.InstallListener, AppPackageManager.AppChangeListener {
    private Context context;
    private CircularProgressButton progressButton;
    private View detailView;
    private View tipView;
    /**
     * While this is null, task.downloadId.equals(null) is false, so every status and install event
     * is ignored until bindTemplate runs.
     */
    private String downloadId;
    private TemplateItemApk templateItem;
    private TaskListener listener;

    public void bind(Context context, CircularProgressButton button, View detailView, View tipView) {
        this.context = context;
        this.progressButton = button;
        this.detailView = detailView;
        this.tipView = tipView;
        register();
    }

    public void bindTemplate(TemplateBase template) {
        // A null template or one that is not a TemplateItemApk leaves the previous item and id in
        // place.
        if (template != null && template instanceof TemplateItemApk) {
            this.templateItem = (TemplateItemApk) template;
            this.downloadId = this.templateItem.getDownloadId();
            DownloadViewUtils.bindTemplateButton(context, templateItem, progressButton, detailView, tipView);

            if (listener != null) {
                // The task handed to the listener is looked up through getDownloadId2, not through
                // the downloadId stored above.
                DownloadTask task = DownloadManager.getInstance().getDownloadById(DownloadViewUtils.getDownloadId2(templateItem));
                listener.onTaskChanged(task);
            }
        }
    }

    public void release() {
        unregister();
    }

    private void register() {
        DownloadManager.getInstance().addStatusListener(this);
        InstallManager.getInstance().addListener(this);
        AppPackageManager.getInstance().addListener(this);
    }

    private void unregister() {
        DownloadManager.getInstance().removeStatusListener(this);
        InstallManager.getInstance().removeListener(this);
        AppPackageManager.getInstance().removeListener(this);
    }

    public interface TaskListener {
        void onTaskChanged(DownloadTask task);
    }

    @Override
    public void onStatusChanged(DownloadTask task) {
        // Filters the broadcast down to this presenter's download; a null task or another id
        // returns before any view is touched.
        if (task == null || !task.downloadId.equals(downloadId)) {
            return;
        }
        DownloadViewUtils.bindDownloadButton(context, task, progressButton, detailView, tipView);
        if (listener != null) {
            listener.onTaskChanged(task);
        }
    }

    @Override
    public void onInstallStatus(DownloadTask task, int result) {
        // The install result code is not consulted; the button is redrawn from the task's own
        // state.
        if (task == null || !task.downloadId.equals(downloadId)) {
            return;
        }
        DownloadViewUtils.bindDownloadButton(context, task, progressButton, detailView, tipView);
        if (listener != null) {
            listener.onTaskChanged(task);
        }
    }

    @Override
    public void onAppChanged(int event, String pkgName, int state) {
        // Package events are matched on the template's item_attr_apkid. Before bindTemplate,
        // templateItem is null, so these events are skipped.
        if (templateItem == null || !templateItem.item_attr_apkid.equals(pkgName)) {
            return;
        }
        // Only event codes 0 and 1 cause a redraw, and state is not read. The button is rebuilt
        // from the template, not from a task.
        if (event == 0 ||
                event == 1) {
            DownloadViewUtils.bindTemplateButton(context, templateItem, progressButton, detailView, tipView);
            if (listener != null) {
                DownloadTask task = DownloadManager.getInstance().getDownloadById(DownloadViewUtils.getDownloadId2(templateItem));
                listener.onTaskChanged(task);
            }
        }
    }
}

package beltaza;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalThread;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.accessbility.HuanjiAccessibility;
import com.qiku.android.app.QKAlertDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class AccessibilityHelper {

    /**
     * Class name matched against enabled services in non-store builds.
     */
    public static final String accessibilityServiceName = HuanjiAccessibility.class.getName();

    /**
     * Check if our accessibility service is enabled in system settings.
     */
    public static boolean isAccessibilityEnabled() {
        // Store builds look for a different service name.
        final String serviceName;
        if (AppContext.isStoreBuild()) {
            serviceName = "com.qihoo.appstore.accessibility.AppstoreAccessibility";
        } else {
            serviceName = accessibilityServiceName;
        }
        boolean accessibilityEnabled = false;
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) AppContext.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only services reporting spoken feedback are returned, so a service without that feedback
        // type is never found.
        List<AccessibilityServiceInfo> services =
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        for (AccessibilityServiceInfo info : services) {
            // Entries without resolve info are skipped; otherwise the id is tried when package and
            // class do not match.
            if (info == null || info.getResolveInfo() == null || info.getResolveInfo().serviceInfo == null) {
                continue;
            }
            String pkgName = info.getResolveInfo().serviceInfo.packageName;
            String serviceInfoName = info.getResolveInfo().serviceInfo.name;
            if (TextUtils.equals(pkgName, AppContext.getContext().getPackageName())
                    && TextUtils.equals(serviceInfoName, serviceName)) {
                accessibilityEnabled = true;
                break;
            } else {
                String id = info.getId();
                // The id has the form "package/serviceClass", e.g. "pkg/ServiceClass".
                if (id.equals(AppContext.getContext().getPackageName() + "/" + serviceName)) {
                    accessibilityEnabled = true;
                    break;
                }
            }
        }
        return accessibilityEnabled;
    }

    /**
     * Show "enable accessibility" dialog on the given activity.
     * Returns the shown dialog (for caller to track), or null if dialog could not be shown.
     */
    public static Dialog showEnableDialog(final Activity activity) {
        // Stays null, and is returned as null, when the activity is null or finishing.
        QKAlertDialog dialog = null;
        if (activity != null && !activity.isFinishing()) {
            QKAlertDialog.Builder builder = new QKAlertDialog.Builder(activity);
            // Title and message are format strings filled with the OEM user id key.
            builder.setTitle(
                    String.format(AppContext.getString(R.string.dia_autoinstall_title), OemConfigManager.getOemConfig().getUserIdKey()));
            builder.setMessage(
                    String.format(AppContext.getString(R.string.dia_autoinstall_message), OemConfigManager.getOemConfig().getUserIdKey()));
            builder.setPositiveButton(R.string.dia_autoinstall_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAccessibilitySettings(activity);
                }
            });
            // Cancel only closes the dialog; the cancel listener below is likewise empty.
            builder.setNegativeButton(R.string.dia_autoinstall_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog = builder.create();
            // Touching outside does not dismiss the dialog; the back key still cancels it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
        return dialog;
    }

    /**
     * Open accessibility settings page.
     */
    public static void openAccessibilitySettings(Activity activity) {
        // Catches devices without an accessibility settings screen.
        try {
            activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous accessibility check + prompt helper.
     *
     * <p>Usage:
     * <pre>
     * AccessibilityCheckHelper helper = new AccessibilityCheckHelper();
     * helper.checkAndPrompt(activity);
     * // ...
     * helper.cancelCheck();
     * </pre>
     */
    public static class AccessibilityCheckHelper {

        private AsyncTask<Void, Void, Boolean> checkTask;
        private Dialog dialog;

        /**
         * Check accessibility status asynchronously.  If the service is not
         * enabled, shows a prompt dialog.
         *
         * @param activity the host activity
         */
        public void checkAndPrompt(final Activity activity) {
            // Ignores calls while an earlier check is still pending or running.
            if (checkTask != null && checkTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            // Held weakly so the background check does not keep a closed activity alive.
            final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
            checkTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs on the GlobalThread executor, off the main thread.
                    return isAccessibilityEnabled();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Nothing is shown when the service is already enabled.
                    if (!result && activityRef != null) {
                        Activity act = activityRef.get();
                        if (act != null && !act.isFinishing()) {
                            // Dismisses an earlier prompt so dialogs do not stack.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog = showEnableDialog(act);
                        }
                    }
                }
            };
            checkTask.executeOnExecutor(GlobalThread.getExecutor());
        }

        /**
         * Cancel any pending async check and dismiss any shown dialog.
         */
        public void cancelCheck() {
            if (checkTask != null) {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no dialog
                // appears afterwards.
                checkTask.cancel(true);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}

/*
 * Finds out, off the main thread, which of the contacts, SMS and call-log permissions are still
 * missing, and reports them to a registered callback. A type counts as present when FlagHelper has
 * its flag set or the runtime permission check passes. Callers set the callback and then call
 * checkPermissions; cancelling the task or calling clearCallback drops the callback so that no
 * result is delivered.
 */
package beltaza;

import android.Manifest;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
    // 联系人、短信、通话记录
    public static final int[] permissionTypes = new int[]{
            3,
            2,
            4};
    private AsyncTask<Void, Void, Integer> task;
    private PermissionCallback callback;
    public void setCallback(PermissionCallback cb){
        this.callback = cb;
    }
    public void checkPermissions(){
        // A new task starts only when none exists or the previous one has finished, so a call made
        // while a check is pending or running is ignored.
        if (this.task == null || this.task != null && this.task.getStatus() == AsyncTask.Status.FINISHED) {
            this.task = new AsyncTask<Void, Void, Integer>() {
                private int count = 0;
                // Collects the types that passed neither check, in permissionTypes order, so count
                // always equals its size.
                private List<Integer> granted = new ArrayList<Integer>();
                @Override
                protected Integer doInBackground(Void... params) {
                    FlagHelper flagHelper = new FlagHelper(AppContext.getContext());
                    boolean granted_i = false;
                    for (int i = 0; i < permissionTypes.length; i++) {
                        granted_i = false;
                        // The stored flag is checked first, and the runtime check runs only when
                        // that flag is unset.
                        granted_i = flagHelper.isFlagSet(permissionTypes[i]);
                        if (!granted_i) {
                            granted_i = hasPermission(permissionTypes[i]);
                        }
                        if (!granted_i) {
                            count++;
                            granted.add(permissionTypes[i]);
                        }
                    }
                    return count;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    // Runs on the main thread and reads the callback at delivery time, so a
                    // callback cleared in the meantime receives nothing.
                    if (callback != null) {
                        callback.onPermissionResult(integer, granted);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    callback = null;
                }
            };
            task.execute();
        }
    }

    /**
     * Maps 3 to READ_CONTACTS, 2 to READ_SMS and 4 to READ_CALL_LOG; any other type reports false.
     */
    private boolean hasPermission(int type) {
        if (type == 3) {
            // 检查读取联系人权限
            return PermissionChecker2.checkPermission(AppContext.getContext(), 4,
                    Manifest.permission.READ_CONTACTS);
        } else if (type == 2) {
            // 检查读短信数据权限
            return PermissionChecker2.checkPermission(AppContext.getContext(), 14,
                    Manifest.permission.READ_SMS);
        } else if (type == 4) {
            // 检查读取通话记录数据权限
            return PermissionChecker2.checkPermission(AppContext.getContext(), 6,
                    Manifest.permission.READ_CALL_LOG);
        }
        return false;
    }

    public void clearCallback(){
        this.callback = null;
    }

    public interface PermissionCallback {
        void onPermissionResult(int count, List<Integer> granted);
    }
}

/*
 * Routes storage-path and permission queries to an implementation chosen once, at class load, from
 * the SDK level. API 23 and up forwards each call to StorageHelperApi23; older devices use fixed
 * defaults.
 */
package beltaza;

import android.content.Context;
import android.os.Build;

public final class StorageHelper {
    /**
     * Set only by the static initializer and never reassigned, so every call goes to the same
     * helper.
     */
    private static DefaultHelper delegate;

    static {
        if (Build.VERSION.SDK_INT >= 23) {
            delegate = new Api23Helper();
        } else {
            delegate = new DefaultHelper();
        }
    }

    public static String getStoragePath(final String path) {
        return delegate.getStoragePath(path);
    }

    public static int checkOp(final Context context, final String op, final int uid, final String packageName) {
        return delegate.checkOp(context, op, uid, packageName);
    }

    public static int checkPermission(final Context context, final String permission, final String packageName) {
        return delegate.checkPermission(context, permission, packageName);
    }

    static class DefaultHelper {
        private DefaultHelper() {}

        /**
         * Below API 23, the storage path is null and both checks return 1 whatever the arguments
         * are.
         */
        public String getStoragePath(final String path) {
            return null;
        }

        public int checkOp(final Context context, final String op, final int uid, final String packageName) {
            return 1;
        }

        public int checkPermission(final Context context, final String permission, final String packageName) {
            return 1;
        }
    }

    static class Api23Helper extends DefaultHelper {
        private Api23Helper() {
            super();
        }

        @Override
        public String getStoragePath(final String path) {
            return StorageHelperApi23.getStoragePath(path);
        }

        @Override
        public int checkOp(final Context context, final String op, final int uid, final String packageName) {
            return StorageHelperApi23.checkOp(context, op, uid, packageName);
        }

        @Override
        public int checkPermission(final Context context, final String permission, final String packageName) {
            return StorageHelperApi23.checkPermission(context, permission, packageName);
        }
    }
}

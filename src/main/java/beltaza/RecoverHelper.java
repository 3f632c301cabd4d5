/*
 * Process-wide helper for restoring apps. It builds the export path of an app's archive, checks
 * for data-backup tar files, and installs an APK by running the package manager shell command.
 * getInstance lazily creates one shared object that holds a ZpkFileLocator and a PathResolver.
 * resolvePath checks the resolver's exclusion list before asking the locator. installApk reports
 * its outcome as small integer codes, and isValidApk reduces them to a boolean.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RecoverHelper {
    private ZpkFileLocator tarStore;
    private PathResolver pathRules;
    private boolean initialized = false;
    public static RecoverHelper instance;

    private RecoverHelper(Context ctx) {
        tarStore = new ZpkFileLocator(ctx);
        pathRules = new PathResolver(ctx);
    }

    /**
     * Synchronized so concurrent first calls build only one helper; the context passed to any
     * later call is ignored.
     */
    public synchronized static RecoverHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new RecoverHelper(ctx);
        }
        return instance;
    }

    public String resolvePath(String pkgName) {
        if (pathRules.isExcludedPackage(pkgName)) {
            return null;
        }

        String parent = StorageManager2.getExportDir().getAbsolutePath();
        // A package that is not excluded gets the archive path under the export directory;
        // excluded ones already returned null above.
        return tarStore.getZpkFile(pkgName, 0, parent).getPath();
    }

    /**
     * 安装apk，安装成功返回true
     */
    public boolean isValidApk(String pkg) {
        // True only when the file exists and installApk returns 0; a null path, a missing file or
        // any other code gives false.
        boolean result = false;
        if (pkg != null) {
            File apk = new File(pkg);
            if (apk.exists()) {
                int ret = installApk(pkg);
                if (ret == 0) {
                    result = true;
                }

            } else {
                if (DebugFlags.debugEnabled) {
                    TransferLog.logInfo("REC", pkg + " not exsit");
                }
            }
        }

        return result;
    }

    /**
     * 这个应用的数据备份tar是否存在
     */
    public boolean hasTar(String packageName) {
        boolean result = false;
        if (!TextUtils.isEmpty(packageName)) {
            String tarPath = AppDataController.getDataBackupDir();
            File tar = new File(tarPath, packageName + ".tar");
            File backupFile = new File(tarPath);
            // Scans the directory listing for a name equal to "<package>.tar" instead of testing
            // that file directly; a missing directory makes listFiles return null and the answer
            // false.
            File[] files = backupFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.equals(tar.getName())) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 判断这个应用的数据是否缺失
     */
    public boolean isTarMissing(String packageName) {
        // A null or empty name gives false here and also false from hasTar, so this method is not
        // simply the negation of hasTar.
        boolean result = false;
        if (!TextUtils.isEmpty(packageName)) {
            String path = AppDataController.getDataBackupDir();
            File file = new File(path, packageName + ".tar");
            if (!file.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 安装应用
     */
    public static int installApk(String path) {
        // Result codes: 1 empty path, 2 missing file, 0 success, 6 stderr contains Failure, 7
        // neither marker found, 4 or 5 for other thrown exceptions; 3 stays if an IOException is
        // caught.
        int result = 3;

        if (path == null || path.equals("")) {
            result = 1;

        } else {
            File file = new File(path);
            if (!file.exists()) {
                result = 2;

            } else {
                // The -r flag asks pm to reinstall over an already installed package and keep its
                // data.
                String[] command = { "pm", "install", "-r", path };
                ByteArrayOutputStream erros = new ByteArrayOutputStream();
                ByteArrayOutputStream success = new ByteArrayOutputStream();
                InputStream isErros = null;
                InputStream isSuccess = null;
                int readLen = 0;
                byte[] readBuff = new byte[1024];
                try {
                    Process process = new ProcessBuilder(command)
                            .start();

                    // Reads the error stream to its end before reading standard output; both go
                    // into in-memory buffers and are decoded as UTF-8.
                    isErros = process.getErrorStream();
                    while ((readLen = isErros.read(readBuff)) != -1) {
                        erros.write(readBuff, 0, readLen);
                    }
                    isSuccess = process.getInputStream();
                    while ((readLen = isSuccess.read(readBuff)) != -1) {
                        success.write(readBuff, 0, readLen);
                    }
                    String errorsMsg = erros.toString("UTF-8");
                    String successMsg = success.toString("UTF-8");

                    result = parseInstallResult(errorsMsg, successMsg);

                } catch (IOException e) {
                } catch (Exception e) {
                    result = 4;
                } catch (Throwable e) {
                    result = 5;
                } finally {

                    if (isErros != null) {
                        try {
                            isErros.close();
                        } catch (Throwable e) {
                        }
                    }

                    if (isSuccess != null) {
                        try {
                            isSuccess.close();
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 解析结果
     */
    private static int parseInstallResult(String erros, String success) {
        // Failure on stderr takes priority: stderr "Failure [x]" gives 6 even when stdout also
        // contains Success.
        if (erros.contains("Failure")) {
            return 6;
        }

        // Success anywhere in stdout gives 0; otherwise 7.
        return success.contains("Success") ? 0 : 7;
    }
}

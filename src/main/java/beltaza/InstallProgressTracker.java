package beltaza;

/**
 * Progress of an auto-install run, as AutoInstallController reports it.
 */
public class InstallProgressTracker {

    /**
     * Counts of one moment: installing now, waiting to be installed, still downloading, done
     * (installed or skipped) and skipped, out of total; the app being installed.
     */
    public static class InstallStatus {
        public String appName;
        public String packageName;
        public int total;
        public int done;
        public int installing;
        public int waitInstall;
        public int waitDownload;
        public int skipped;
    }

    public interface ProgressListener {
        void onProgressChanged(InstallStatus status);

        void onInstallFinished(InstallStatus status);
    }
}

package beltaza;

import android.content.Context;

/**
 * Process-wide state of the current transfer, shared by the screens and the transfer code.
 */
public class TransferSettings {
    /** Whether the app-data row may be offered next to the apps. */
    public static boolean appDataEnabled = false;

    private static TransferSettings instance;

    private Context context;
    private Boolean cancelled = Boolean.FALSE;
    private Boolean finished = Boolean.FALSE;

    /** New phone: the old phone announced that its apps come by flash transfer. */
    public boolean ready;
    /** Old phone: the user chose flash transfer for apps, see isReady(). */
    public boolean flashMode;
    public boolean loading;
    public boolean hasError;
    public boolean exported;
    public boolean sorted;
    public boolean paused;
    public boolean activityPaused;
    public boolean autoSelect;
    public boolean cancelRequested;
    public boolean scanning;
    public boolean sendMode;
    public boolean receiveMode;
    public boolean resendMode;
    public boolean debugMode;
    public boolean showProgress;
    public boolean notifyEnabled = true;
    public boolean sdCardMounted;
    public boolean smsSelected;
    public boolean callLogSelected;
    public boolean photoSelected;
    public boolean userChoose;
    public boolean wallpaperSupported = true;
    public long eraseEndTime;
    public long totalSize;
    public long selectedSize;
    /** Id and name of the peer device. */
    public String currentPath;
    public String previousPath;
    /** Name of the share circle that the old phone joined. */
    public String filter;

    public static synchronized TransferSettings getInstance() {
        if (instance == null) {
            instance = new TransferSettings();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Apps are not sent as files while flash transfer is on.
     */
    public boolean isReady() {
        return flashMode;
    }

    public synchronized boolean getCancelled() {
        return cancelled.booleanValue();
    }

    public synchronized void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    public synchronized boolean getFinished() {
        return finished.booleanValue();
    }

    public synchronized void setFinished(Boolean finished) {
        this.finished = finished;
    }
}

/*
 * Holds one process-wide TransferController, created on first request and kept for later calls.
 */
package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TransferManager
{
    private TransferController controller;
    private boolean running = false;
    private int retryCount = 0;
    private static TransferManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int maxRetries;

    private TransferManager()
    {
        maxRetries = 5;
    }

    /**
     * The first call creates the controller with the given context; later calls return the same
     * one and ignore a different context for creation.
     */
    public TransferController getController(Context c)
    {
        if (controller == null) {
            controller = new ApTransferController(c);
            controller.setDeviceName(DeviceNameUtils.getDeviceName(c));
        } else {
            // On later calls, the device name is refreshed only while the controller reports
            // ready, so a name change made before then is not applied.
            if (controller.isReady()) {
                controller.setDeviceName(DeviceNameUtils.getDeviceName(c));
            }
        }
        return controller;
    }

    // 单例
    public static TransferManager getInstance()
    {
        if (instance == null) {
            instance = new TransferManager();
        }

        return instance;
    }

}

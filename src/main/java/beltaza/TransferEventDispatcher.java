/*
 * Fans each file-transfer progress event out to every registered listener held in a static set.
 * Registering ignores null and duplicates, and clearListeners removes all listeners at once.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 描述：传输关键事件全局事件分发器
 *
 */
public class TransferEventDispatcher {
    /**
     * A HashSet, so listeners are notified in no set order; no method removes a single listener.
     */
    private static final Set<FileEventListener> listeners = new HashSet<FileEventListener>();

    public static void registerListener(FileEventListener listener){
        if (listener == null || listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }

    public static void notifyFileEvent(NioUserInfo userInfo, NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category, int progress, float speed, long timeTook){
        // Listeners run one after another on the caller's thread, and a listener that throws stops
        // delivery to the rest.
        for (FileEventListener listener : listeners){
            listener.onFileEvent(userInfo, fileInfo, category, progress, speed, timeTook);
        }
    }

    public static void clearListeners(){
        listeners.clear();
    }

    public interface FileEventListener {
        void onFileEvent(NioUserInfo userInfo, NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category, int progress, float speed, long timeTook);
    }
}

package beltaza;

/**
 * What SdCardEraseTask and FreeSpaceEraseTask report to the erase screen, on the main thread.
 */
public interface EraseProgressListener {
    void onTaskStart();

    /**
     * Percent done, 0 to 100.
     */
    void onProgress(int value);

    void onFinish(boolean showMessageDialog);

    void onTaskCancelled();
}

/*
 * Hooks a WorkerThread calls: doWork on its background thread, then onFinished and onMessage on
 * the main thread.
 */
package beltaza;

public interface WorkerCallback {
    void doWork();

    void onFinished();

    void onMessage(int what, Object obj);
}

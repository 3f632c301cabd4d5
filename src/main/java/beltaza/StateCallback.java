package beltaza;

/**
 * Single-method callback that receives a Callbackable event on delivery.
 */
public interface StateCallback {

    void deliver(ResultCallback2 event);
}

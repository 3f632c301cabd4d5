/*
 * Single-method callback that receives a ResultCallback2 value through deliver.
 */
package beltaza;

public interface CancelCallback {

    void deliver(ResultCallback2 event);
}

/*
 * Single-method callback that hands a ResultCallback2 value to its implementer.
 */
package beltaza;

public interface CompleteCallback {

    void deliver(ResultCallback2 event);
}

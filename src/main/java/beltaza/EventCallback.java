/*
 * Single-method callback that hands a ResultCallback2 value to its implementer.
 */
package beltaza;

public interface EventCallback {

    void deliver(ResultCallback2 event);
}

/*
 * Single-method callback that hands a ResultCallback2 value to its implementer.
 */
package beltaza;

public interface ResultCallback3 {

    void deliver(ResultCallback2 result);
}

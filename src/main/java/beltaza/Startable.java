/*
 * Contract for objects that begin work driven by a WorkerCallback and report whether they started.
 */
package beltaza;

public interface Startable extends Marker4 {
    boolean start(WorkerCallback callback);
}

/*
 * Keeps one fixed pool of three threads shared by all subclasses, plus each instance's pending
 * Future.
 */
package beltaza;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BaseTask {
    protected static ExecutorService executor = Executors.newFixedThreadPool(3);
    protected Future<?> future;
}

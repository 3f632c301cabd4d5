/*
 * Base type that keeps an integer code fixed at construction and a finished flag, which stays
 * false until markDone sets it.
 */
package beltaza;

public abstract class AbstractFlaggedTask {
    protected final int code;
    protected boolean finished;

    public AbstractFlaggedTask(int i) {
        this.code = i;
    }

    public void markDone() {
        this.finished = true;
    }
}

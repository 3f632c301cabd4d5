/*
 * Creates threads named "PriorityThreadFactory-<prefix>-<n>", with n counting from 0. Each thread
 * applies the chosen Android thread priority to itself when it starts running; the default value
 * is 10.
 */
package beltaza;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    private int priority;
    private final AtomicInteger threadCounter = new AtomicInteger();
    private final String namePrefix;

    public PriorityThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        priority = 10;
    }

    public PriorityThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PriorityThreadFactory-" + namePrefix + "-" + threadCounter.getAndIncrement()) {
            @Override
            public void run() {
                // The priority is set inside run because setThreadPriority acts on the calling
                // thread, so it must execute on the new thread rather than in newThread.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}

/*
 * Adapts a ReportTask to the shared executor from BaseTask: start submits the task's run to the
 * pool and keeps the returned Future.
 */
package beltaza;

import android.content.Context;

public class TaskRunner extends BaseTask {

    private final ReportTask runner;
    private final Context appContext;

    public TaskRunner(Context context, ReportTask runner) {
        // Only the application context is kept, so a passed activity is not held by the queued
        // job. context must be non-null.
        this.appContext = context.getApplicationContext();
        this.runner = runner;
    }

    public void start() {
        future = executor.submit(new Runnable() {
            public void run() {
                if (null != runner) {
                    runner.run();
                }
            }
        });
    }
}

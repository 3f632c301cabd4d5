/*
 * Starts report jobs on the shared pool through TaskRunner. A template's display fans out to four
 * independent reporters, and a click sends one click report.
 */
package beltaza;

import android.content.Context;

import com.qihoo.modulation.protocol.impl.TemplateBase;

public class ReportTasks {
    /**
     * run card reports
     */
    public static void runCardReports(Context context, TemplateBase base) {
        // Each job is submitted on its own to a three-thread pool, so the four may run in any
        // order or at the same time, and none waits for another.
        ReportTask pv = new PageViewReporter(base);
        new TaskRunner(context, pv).start();

        ReportTask dj = new DjReportTask(base);
        new TaskRunner(context, dj).start();

        ReportTask pmp = new PmpReporter(base);
        new TaskRunner(context, pmp).start();

        ReportTask show = new AppShowReporter(base);
        new TaskRunner(context, show).start();
    }

    /**
     * report click event
     */
    public static void runClickReport(Context context, TemplateBase base) {
        ReportTask click = new ClickReportTask(base);
        new TaskRunner(context, click).start();
    }

}

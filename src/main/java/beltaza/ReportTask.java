/*
 * Base for report jobs: it holds the template to report, fixed at construction, and a run method
 * that subclasses implement.
 */
package beltaza;

import com.qihoo.modulation.protocol.impl.TemplateBase;

public abstract class ReportTask {
    public final TemplateBase base;

    public ReportTask(TemplateBase base) {
        this.base = base;
    }

    public abstract void run();
}

/*
 * Passes each log, flush and setLevel call on to every Logger2 added through addLogger, in the
 * order they were added, so several outputs can sit behind one Logger2 reference.
 */
package beltaza;

import java.io.IOException;
import java.util.Vector;

public class CompositeLogger implements Logger2 {
    private Vector loggers = new Vector();

    public void addLogger(Logger2 logger) {
        loggers.addElement(logger);
    }

    @Override
    public void flush() {
        for (int i = 0; i < loggers.size(); i++) {
            ((Logger2) loggers.elementAt(i)).flush();
        }
    }

    @Override
    public void setLevel(int mode) {
        for (int i = 0; i < loggers.size(); i++) {
            ((Logger2) loggers.elementAt(i)).setLevel(mode);
        }
    }

    @Override
    public void log(String logName, String level, String message) throws IOException {
        // An IOException from one logger ends the loop, so loggers added after it do not get that
        // message.
        for (int i = 0; i < loggers.size(); i++) {
            ((Logger2) loggers.elementAt(i)).log(logName, level, message);
        }
    }
}

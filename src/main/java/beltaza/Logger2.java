/*
 * Common contract for these loggers: write a named, levelled message, flush, and set a numeric
 * level.
 */
package beltaza;

import java.io.IOException;

public interface Logger2 {
    void log(String logName, String level, String message) throws IOException;

    void flush();

    void setLevel(int mode);
}

package beltaza;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log sink that writes to dir/name.log. Without append the file is started anew on the first
 * line; once the file reaches the maximum size it is started anew as well.
 */
public class FileLogger implements Logger2 {
    private final File file;
    private boolean append = true;
    private long maxSize = 0;
    private OutputStream out;
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public FileLogger(String dir, String name) {
        file = new File(dir, name + ".log");
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void log(String logName, String level, String message) throws IOException {
        if (out == null) {
            out = new FileOutputStream(file, append);
        } else if (maxSize > 0 && file.length() >= maxSize) {
            out.close();
            out = new FileOutputStream(file, false);
        }
        String line = format.format(new Date()) + " " + level + "/" + logName + ": " + message + "\n";
        out.write(line.getBytes("UTF-8"));
    }

    @Override
    public synchronized void flush() {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                // the next line reports the failure
            }
        }
    }

    /**
     * The file takes every level it is handed.
     */
    @Override
    public void setLevel(int mode) {
    }
}

/*
 * Sends log lines to Android's Log class, picking the priority from a level string and using the
 * tag given at construction when the caller passes none; setLevel and flush do nothing here.
 */
package beltaza;

import android.util.Log;

public class AndroidLogger implements Logger2 {

    private String tag = "unknown";

    public AndroidLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(String tag, String level, String msg) {
        // A null or empty tag falls back to the constructor's tag, so callers such as
        // CompositeLogger may pass an empty name.
        if (tag == null || tag.equals("")) {
            tag = this.tag;
        }
        // level must be non-null because equals is called on it; an unknown string such as "TRACE"
        // is logged at debug priority.
        if (level.equals("ERROR")) {
            Log.e(tag, msg);
        } else if (level.equals("INFO")) {
            Log.i(tag, msg);
        } else if (level.equals("DEBUG")) {
            Log.d(tag, msg);
        } else if (level.equals("WARN")) {
            Log.w(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public void flush() {
    }

}

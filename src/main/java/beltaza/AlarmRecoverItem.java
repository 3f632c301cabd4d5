/*
 * Alarm-type recover session that meets the send-session contract with fixed answers. It reports
 * the tag "Alarm" and a progress weight of one half. Its status and byte counts are zero, and it
 * turns down any file list passed to it.
 */
package beltaza;

import android.content.Context;

import com.qihoo360.transfer.R;

import java.io.File;
import java.util.ArrayList;

public class AlarmRecoverItem implements SendController.SendSession {

    private Context context;
    private int itemCount = 0;
    private String message = "";

    /**
     * Loads the localized alarm message once from the app-wide context, so construction needs
     * AppContext to be ready.
     */
    public AlarmRecoverItem() {
        context = AppContext.getContext();
        message = context.getResources().getString(R.string.recover_alarm_msg);
    }

    @Override
    public void setTaskListener(SendController.SessionListener listener) {

    }

    @Override
    public long addTaskListener(SendController.SessionListener track) {
        return 0;
    }

    @Override
    public String getPath() {
        return "Alarm";
    }

    @Override
    public String createTask(String path, String outPath, Object obj, SendController.SessionListener track) {
        return null;
    }

    @Override
    public float getProgress() {
        return 0.5f;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public boolean sendFiles(ArrayList<File> files, SendController.SessionListener listener) {
        return false;
    }

    @Override
    public long getSentBytes() {
        return 0;
    }

    @Override
    public long getTotalBytes() {
        return 0;
    }
}

/*
 * Restores ringtone files as the "Ringtone" recover session. sendFiles sets each file as a
 * ringtone of the kind StorageManager2 derives from its path. It checks the result by reading back
 * the current ringtones and retries failed files. It reports percent progress after each file and
 * once more at 100. The status and count getters reuse data from the settings data source and from
 * RecoverManager2.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.transfer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingtoneRecoverItem implements SendController.SendSession {

    private Context context;
    private String message = "";
    private int successCount = 0;

    public RingtoneRecoverItem() {
        context = AppContext.getContext();
        message = context.getResources().getString(R.string.recover_ringtone_msg);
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
        return "Ringtone";
    }

    @Override
    public String createTask(String path, String outPath, Object obj, SendController.SessionListener track) {
		if(context != null){
			return context.getResources().getString(R.string.send_ringtone_msg);
		} else {
			return "";
		}
    }

    @Override
    public float getProgress() {
        return 0.5f;
    }

    @Override
    public int getStatus() {
        // Number of ringtone entries the data source lists for this context; a missing key gives
        // 0.
        List<NetworkItemBase> list = (List) TransferFacade.getInstance().getDataSource().getSettingItems(context).get("ringtone");
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean sendFiles(ArrayList<File> files, SendController.SessionListener listener) {
        // Null or empty input returns false without any listener call.
        if (files == null || files.size() == 0) {
            return false;
        }
        successCount = 0;
        // Each file adds an integer share, so steps can fall short of 100: 3 files give 33, 66, 99
        // and then a final 100.
        int offset = 100 / files.size();
        int progress = 0;
        for (File file : files) {
            int type = StorageManager2.getRingtoneId(file.getPath());
            boolean result = false;
            try {
                TransferLog.logInfo("REC", "[OnRecoverData]设置铃声>>> type:" + type + "  path" + file.getPath());
                // 最多尝试3次
                for (int i = 0, max = 3; i <= max || !result; i++) {
                    result = recoverFile(file);
                    if (result || i >= (max - 1)) {
                        TransferLog.logInfo("REC", "[OnRecoverData]设置结果：" + result);
                        break;
                    }
                }
            } catch (Exception e) {
            }
            if (result) {
                successCount++;
            }
            if (listener != null) {
                progress += offset;
                listener.onResult(progress, message, this);
            }
        }

        if (listener != null) {
            listener.onResult(100, message, this);
        }
        // Returns true once every file was tried, whatever each result was; successCount holds how
        // many passed.
        return true;
    }

    @Override
    public long getSentBytes() {
        // Reports the number of queued ringtone files from RecoverManager2.
        return RecoverManager2.getInstance().getFileCount("Ringtone");
    }

    @Override
    public long getTotalBytes() {
        return RecoverManager2.getInstance().getProgress("Ringtone");
    }

    /**
     * Success means that after setting, the ringtone list holds an entry of the same type whose
     * file name without extension matches; for example, setting /a/bell.mp3 is confirmed by an
     * entry /b/bell.ogg.
     */
    private boolean recoverFile(File file) {
        int type = StorageManager2.getRingtoneId(file.getPath());
        boolean result = false;
        try {
            TransferLog.logInfo("REC", "[recoveryRingTone]设置铃声>>> type:" + type + "  path" + file.getPath());

            AudioRingtones.setRingtone(context, type, file.getPath());
            List<BackupEntry> list = RingtoneReader.getRingtones();
            for (BackupEntry entry : list) {
                if (entry.getType() == type) {
                    String name1 = FileUtils2.getFileNameWithoutExtension(entry.getPath());
                    String name2 = FileUtils2.getFileNameWithoutExtension(file.getPath());
                    if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2) && name1.equals(name2)) {
                        result = true;
                        break;
                    }
                }
            }

            TransferLog.logInfo("REC", "[recoveryRingTone]设置结果：" + result);
            return result;
        } catch (Exception e) {
        }
        // Any exception gives false, which lets sendFiles try again.
        return result;
    }
}

package beltaza;

/**
 * A setting that can be moved, such as the ringtone: the file that holds it and its kind, a
 * RingtoneManager.TYPE_* value for ringtones.
 */
public class BackupEntry {
    private final String path;
    private final int type;

    public BackupEntry(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}

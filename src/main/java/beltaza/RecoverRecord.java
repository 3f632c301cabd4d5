package beltaza;

/**
 * A received file waiting to be restored: its path, its type (e.g. "Ringtone") and what the
 * restore of that type may need with it.
 */
public class RecoverRecord {
    private final String path;
    private final String type;
    private final Object extra;

    public RecoverRecord(String path, String type, Object extra) {
        this.path = path;
        this.type = type;
        this.extra = extra;
    }

    public String getPath() {
        return path;
    }
}

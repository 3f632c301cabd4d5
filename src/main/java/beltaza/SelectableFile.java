/*
 * Selectable list entry backed by a file path, with a free-form tag and an extra object. It
 * reports the file's current size from disk and can write itself out as a JSON object.
 */
package beltaza;

import java.io.File;

import net.minidev.json.JSONObject;

public class SelectableFile implements SelectableItem {

    private boolean selected = false;
    private String filePath = null;
    private String tag = null;
    private Object extra = null;

    public SelectableFile() {
    }

    public SelectableFile(String filePath, String tag, boolean selected, Object extra) {
        this.filePath = filePath;
        this.selected = selected;
        this.extra = extra;
        this.tag = tag;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public long getSize() {
        // Size is read from disk on each call; a null path or an absent file gives 0.
        long size = 0;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                size = file.length();
            }
        }
        return size;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    public String getTag() {
        return tag;
    }

    public Object getExtra() {
        return extra;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // A null tag or path is written as an empty string so both keys are always present; extra
        // is added only when set, as its toString text.
        obj.put("tag", tag == null ? "" : tag);
        obj.put("filePath", filePath == null ? "" : filePath);
        if (extra != null) {
            obj.put("extra", extra.toString());
        }
        return obj;
    }
}

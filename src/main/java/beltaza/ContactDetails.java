package beltaza;

import net.minidev.json.JSONObject;

/**
 * A contact group. Its title is sent to the new phone as "name", which the legacy accessor also
 * calls it; note and notes are one field as well.
 */
public class ContactDetails {
    private long id;
    private String title;
    private String notes;
    private String accountName;
    private String accountType;

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setName(final String name) {
        this.title = name;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public void setNote(final String note) {
        this.notes = note;
    }

    public void setAccountName(final String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(final String accountType) {
        this.accountType = accountType;
    }

    /**
     * The keys that RecoverStore reads back: "id" and "name".
     */
    public String toJSONString() {
        final JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("name", title);
        return object.toJSONString();
    }
}

package beltaza;

/**
 * A note of a contact. The legacy accessor calls it text, the newer one note; both are one field.
 */
public class Note extends ContactDataItem {
    private String note;

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public String getText() {
        return note;
    }

    public void setText(final String text) {
        this.note = text;
    }

    @Override
    public String toVcard() {
        return line(new StringBuilder("NOTE"), note);
    }

    @Override
    String value() {
        return note;
    }
}

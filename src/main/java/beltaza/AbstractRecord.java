package beltaza;

/**
 * Base of the records that are listed and sent as one item, such as a contact.
 */
public abstract class AbstractRecord {

    public abstract String getPath();

    public abstract long getSize();

    public abstract boolean isSelected();

    public abstract void setSelected(boolean selected);

    public abstract String toJSONString();
}

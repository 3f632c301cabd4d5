package beltaza;

/**
 * A nickname of a contact.
 */
public class Nickname extends ContactDataItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toVcard() {
        return line(new StringBuilder("NICKNAME"), name);
    }

    @Override
    String value() {
        return name;
    }
}

package beltaza;

/**
 * An e-mail address of a contact.
 */
public class EmailEntry extends ContactDataItem {
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    /**
     * "EMAIL;WORK:ann@example.com\r\n"; an OTHER address has no type, which is what the parser
     * defaults to.
     */
    @Override
    public String toVcard() {
        final StringBuilder builder = new StringBuilder("EMAIL");
        appendType(builder);
        return line(builder, address);
    }

    @Override
    String value() {
        return address == null ? null : address.trim().toLowerCase();
    }
}

package beltaza;

/**
 * A SIP address of a contact.
 */
public class Sip extends ContactDataItem {
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    @Override
    public String toVcard() {
        final StringBuilder builder = new StringBuilder("X-SIP");
        appendType(builder);
        return line(builder, address);
    }

    @Override
    String value() {
        return address;
    }
}

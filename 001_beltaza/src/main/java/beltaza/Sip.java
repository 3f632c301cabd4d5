package beltaza;

import android.provider.ContactsContract.CommonDataKinds.SipAddress;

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
        if (getType() == SipAddress.TYPE_HOME) {
            builder.append(";HOME");
        } else if (getType() == SipAddress.TYPE_WORK) {
            builder.append(";WORK");
        } else if (getType() == SipAddress.TYPE_CUSTOM) {
            appendCustom(builder, getLabel());
        }
        return line(builder, address);
    }

    @Override
    String value() {
        return address;
    }
}

package beltaza;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * A date of a contact, such as a birthday.
 */
public class Event extends ContactDataItem {
    private String startDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    @Override
    public String toVcard() {
        final StringBuilder builder = new StringBuilder("X-EVENT");
        if (getType() == CommonDataKinds.Event.TYPE_BIRTHDAY) {
            builder.append(";BIRTHDAY");
        } else if (getType() == CommonDataKinds.Event.TYPE_ANNIVERSARY) {
            builder.append(";ANNIVERSARY");
        } else if (getType() == CommonDataKinds.Event.TYPE_CUSTOM) {
            appendCustom(builder, getLabel());
        }
        return line(builder, startDate);
    }

    @Override
    String value() {
        return getType() + ":" + startDate;
    }
}

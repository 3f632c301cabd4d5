package beltaza;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

/**
 * One phone number of a contact, and the base of the other contact data rows: each row has the
 * Data row id, a type, a custom label and a primary flag.
 */
public class ContactDataItem {

    /**
     * vCard TEL parameters of each Phone.TYPE_* value, indexed by the type. A fax type adds FAX to
     * its place, so 4 is "WORK;FAX". DisplayNameBuilder.getPhoneType reads the same table back.
     */
    static final String[] PHONE_TYPES = {null, "HOME", "CELL", "WORK", "WORK;FAX", "HOME;FAX", "PAGER",
            "OTHER", "CALLBACK", "CAR", "COMPANY-MAIN", "ISDN", "MAIN", "OTHER;FAX", "RADIO", "TLX", "TTY-TDD",
            "WORK-MOBILE", "WORK-PAGER", "ASSISTANT", "MMS"};

    private long id;
    private int type;
    private String label;
    private int primary;
    private String number;

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public int getPrimary() {
        return primary;
    }

    public void setPrimary(final int primary) {
        this.primary = primary;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(final String number) {
        this.number = number;
    }

    /**
     * The TEL line, e.g. "TEL;CELL;PREF:555-123-4567\r\n". A custom type is written as "X-" plus
     * its label.
     */
    public String toVcard() {
        final StringBuilder builder = new StringBuilder("TEL");
        if (type == Phone.TYPE_CUSTOM) {
            appendCustom(builder, label);
        } else if (type > 0 && type < PHONE_TYPES.length) {
            builder.append(';').append(PHONE_TYPES[type]);
        }
        return line(builder, number);
    }

    /**
     * Appends ";PREF" for a primary row and then ":value" with CRLF. A value that is not printable
     * ASCII, such as a name with Chinese characters or a text with line breaks, is written
     * quoted-printable in UTF-8.
     */
    String line(final StringBuilder builder, final String value) {
        if (primary != 0) {
            builder.append(";PREF");
        }
        if (QuotedPrintable.areAllPrintableAscii(value)) {
            builder.append(':').append(value == null ? "" : value);
        } else {
            builder.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:").append(QuotedPrintable.encodeQuotedPrintable(value));
        }
        return builder.append("\r\n").toString();
    }

    /**
     * The type parameter that e-mail, SIP, postal and IM rows share: their TYPE_HOME (1) and
     * TYPE_WORK (2), e-mail's TYPE_MOBILE (4) as CELL, a custom type's label; OTHER has none.
     */
    void appendType(final StringBuilder builder) {
        if (type == 1) {
            builder.append(";HOME");
        } else if (type == 2) {
            builder.append(";WORK");
        } else if (type == 4) {
            builder.append(";CELL");
        } else if (type == 0) {
            appendCustom(builder, label);
        }
    }

    static void appendCustom(final StringBuilder builder, final String label) {
        if (!TextUtils.isEmpty(label)) {
            builder.append(";X-").append(label);
        }
    }

    /**
     * What two rows of the same kind are compared by. Numbers match on their digits alone, so
     * "555-123-4567" equals "5551234567".
     */
    String value() {
        return number == null ? null : number.replaceAll("[^0-9+]", "");
    }

    @Override
    public boolean equals(final Object o) {
        return o != null && o.getClass() == getClass() && TextUtils.equals(value(), ((ContactDataItem) o).value());
    }

    @Override
    public int hashCode() {
        final String value = value();
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + type + ", label=" + label + ", value=" + value() + "]";
    }
}

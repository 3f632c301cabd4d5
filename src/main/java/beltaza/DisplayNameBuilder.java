package beltaza;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.Collection;

/**
 * Name and phone-type helpers of the vCard reader.
 */
public class DisplayNameBuilder {

    /**
     * Japanese order gives "Lee Ann M" (family name first, as also fits Chinese names); otherwise
     * "Dr Ann M Lee Jr". Empty parts are left out.
     */
    public static String buildName(final int flags, final String last, final String middle, final String first,
                                   final String prefix, final String suffix) {
        if (VCardVersion.usesJapaneseFormat(flags)) {
            return join(prefix, last, middle, first, suffix);
        }
        return join(prefix, first, middle, last, suffix);
    }

    public static String buildPhoneticName(final int flags, final String last, final String middle, final String first) {
        if (VCardVersion.usesJapaneseFormat(flags)) {
            return join(last, middle, first);
        }
        return join(first, middle, last);
    }

    /**
     * Reads the TEL parameters: an Integer Phone.TYPE_* for known ones (FAX joins HOME, WORK or
     * OTHER into their fax types), the parameter itself, without "X-", for an unknown one, which
     * becomes the custom label. VOICE and PREF say nothing about the type; none at all is HOME.
     */
    public static Object getPhoneType(final Collection<String> types, final String number) {
        int type = -1;
        boolean fax = false;
        if (types != null) {
            for (String typeValue : types) {
                String name = typeValue.toUpperCase();
                if (name.startsWith("X-")) {
                    name = name.substring(2);
                }
                if (name.equals("FAX")) {
                    fax = true;
                } else if (!name.equals("PREF") && !name.equals("VOICE") && name.length() > 0 && type < 0) {
                    type = indexOf(name);
                    if (type < 0) {
                        return name;
                    }
                }
            }
        }
        if (fax) {
            if (type == Phone.TYPE_WORK) {
                return Phone.TYPE_FAX_WORK;
            }
            return type == Phone.TYPE_OTHER ? Phone.TYPE_OTHER_FAX : Phone.TYPE_FAX_HOME;
        }
        return type < 0 ? Phone.TYPE_HOME : type;
    }

    private static int indexOf(final String name) {
        for (int i = 1; i < ContactDataItem.PHONE_TYPES.length; i++) {
            if (name.equals(ContactDataItem.PHONE_TYPES[i])) {
                return i;
            }
        }
        return -1;
    }

    private static String join(final String... parts) {
        final StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }
}

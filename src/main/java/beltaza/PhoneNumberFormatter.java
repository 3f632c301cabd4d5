package beltaza;

import java.util.Locale;

/**
 * 手机格式化类
 */
public class PhoneNumberFormatter {

    /**
     * Region codes whose default locale selects NANP formatting (type 1) in getRegionType.
     */
    private static final String[] nanpRegions = {
            "US", "CA",
            "AS",
            "AI",
            "AG",
            "BS",
            "BB",
            "BM",
            "VG",
            "KY",
            "DM",
            "DO",
            "GD",
            "GU",
            "JM",
            "PR",
            "MS",
            "NP",
            "KN",
            "LC",
            "VC",
            "TT",
            "TC",
            "VI"
    };


    /**
     * Formatting follows the default locale unless a leading "+1" or "+81" overrides it. Other
     * numbers come back unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        EditablePhoneNumber editablePhoneNumber = new EditablePhoneNumber(phoneNumber);
        int i = getRegionType(Locale.getDefault());

        formatByPrefix(editablePhoneNumber, i);

        return editablePhoneNumber.toString();
    }

    /**
     * 获取地区类型
     */
    public static int getRegionType(Locale locale){
        // Returns 0 for no formatting, 1 for the regions above, and 2 only for Locale.JAPAN itself
        // (ja_JP). A JP country with another language gives 0.
        int type = 0;
        String country = locale.getCountry();
        for (int i = 0, length = nanpRegions.length; i < length; i++) {
            if (nanpRegions[i].equals(country)) {
                type = 1;
                return type;
            }
        }
        if (locale.equals(Locale.JAPAN)){
            type = 2;
        }
        return type;
    }

    /**
     * 根据区号选择格式化方式
     */
    public static void formatByPrefix(EditableSequence editablePhoneNumber, int type){
        // An international prefix overrides the locale: "+1" gives NANP, "+81" gives Japan, and
        // any other "+" returns unchanged. Input of two characters or fewer keeps the locale type.
        if (editablePhoneNumber.length() > 2 && editablePhoneNumber.charAt(0) == '+') {
            if (editablePhoneNumber.charAt(1) == '1') {
                type = 1;
            } else if (editablePhoneNumber.length() >= 3 && editablePhoneNumber.charAt(1) == '8' &&
                    editablePhoneNumber.charAt(2) == '1'){
                type = 2;
            } else {
                return;
            }
        }
        switch (type) {
            case 0:
                break;
            case 1:
                formatNanp(editablePhoneNumber);
                break;
            case 2:
                formatJapan(editablePhoneNumber);
                break;
        }
    }

    /**
     * 日本手机
     */
    public static void formatJapan(EditableSequence editablePhoneNumber){
        JapanPhoneFormatter.format(editablePhoneNumber);
    }

    /**
     * 北美手机
     */
    public static void formatNanp(EditableSequence editablePhoneNumber){
        int i = 0;
        int length = editablePhoneNumber.length();
        // Only input up to 15 characters is reformatted. Longer input is left untouched. For
        // example, "5551234567" becomes "555-123-4567".
        if (length <= "+1-nnn-nnn-nnnn".length()) {
            CharSequence charSequence = editablePhoneNumber.subSequence(0, length);
            int j = 0;
            int dashPos[] = new int[3];
            int k = 1;
            int l = 0;
            int j1 = 0;
            // Existing dashes are stripped so positions count characters alone. j does not advance
            // after a delete, because the next character shifts into j.
            while (j < editablePhoneNumber.length()) {
                if (editablePhoneNumber.charAt(j) == '-') {
                    editablePhoneNumber.delete(j, j + 1);
                } else {
                    j++;
                }
            }

            // length without the removed dashes
            int newLength = editablePhoneNumber.length();
            for (int k1 = 0; k1 < newLength; k1++) {
                int l1;
                char c = editablePhoneNumber.charAt(k1);
                switch (c) {
                    default:
                        // On any character that cannot be placed, the sequence is replaced with
                        // charSequence, which was taken before the dashes were stripped, and the
                        // method returns.
                        editablePhoneNumber.replace(0, newLength, charSequence);
                        return;

                    case 43: // '+'
                        if (k1 != 0) {
                            editablePhoneNumber.replace(0, newLength, charSequence);
                            return;
                        }
                        k = 2;
                        break;

                    case 49: // '1'
                        // A leading 1, or the 1 right after '+', is the country code. It is not
                        // counted in j1, and the next digit gets a dash before it.
                        if (j1 == 0 || k == 2) {
                            k = 3;
                            break;
                        }
                    case 48: // '0'
                    case 50: // '2'
                    case 51: // '3'
                    case 52: // '4'
                    case 53: // '5'
                    case 54: // '6'
                    case 55: // '7'
                    case 56: // '8'
                    case 57: // '9'
                        if (k == 2) {
                            editablePhoneNumber.replace(0, newLength, charSequence);
                            return;
                        }
                        if (k == 3) {
                            l1 = l + 1;
                            dashPos[l] = k1;
                            l = l1;
                        } else if (k != 4 && (j1 == 3 || j1 == 6)) {
                            l1 = l + 1;
                            dashPos[l] = k1;
                            l = l1;
                        }
                        j1++;
                        k = 1;
                        break;

                    case 45: // '-'
                        k = 4;
                        break;
                }
            }

            // Seven digits form a local number, so the dash before the seventh digit is dropped:
            // 555-1234, not 555-123-4.
            if (j1 == 7) {
                l--;
            }
            for (int i2 = 0; i2 < l; i2++) {
                int j2 = dashPos[i2];
                // Each earlier insertion shifts later positions by one, which is why i2 is added.
                editablePhoneNumber.replace(j2 + i2, j2 + i2, "-");
            }

            int k2 = editablePhoneNumber.length();
            while (i < k2 && editablePhoneNumber.charAt(k2 - 1) == '-') {
                editablePhoneNumber.delete(k2 - 1, k2);
                k2--;
            }
        }
    }

}

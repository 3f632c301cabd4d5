/*
 * Formats a phone number for display, choosing a style from its + prefix or, failing that, from
 * the default locale. North American numbers get dashes, Japanese ones go to JapanPhoneFormatter,
 * and all others are left alone. Formatting edits an EditablePhoneNumber in place, and the result
 * is its string form. The North American pass strips existing dashes, re-inserts them with a small
 * state machine, and restores the input untouched when it meets a character it cannot place.
 */
package beltaza;

import java.util.Locale;

/**
 * 手机格式化类
 */
public class PhoneNumberFormatter {

    /**
     * Country codes that make getRegionType choose North American formatting.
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


    public static String formatPhoneNumber(String phoneNumber) {
        EditablePhoneNumber editablePhoneNumber = new EditablePhoneNumber(phoneNumber);
        // The locale type is only a default; a leading + in the number overrides it in
        // formatByPrefix.
        int type = getRegionType(Locale.getDefault());

        formatByPrefix(editablePhoneNumber, type);

        return editablePhoneNumber.toString();
    }

    /**
     * 获取地区类型
     */
    public static int getRegionType(Locale locale){
        // Returns 1 for a listed country and 2 only when the locale equals Locale.JAPAN, which
        // needs language ja and country JP; any other locale gives 0, including a JP locale with
        // another language.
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
        // A + prefix decides the type: +1 gives 1 and +81 gives 2, while any other code returns
        // with the text unchanged. Numbers of two characters or fewer keep the locale type.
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
        // Type 0 and any unknown value leave the number as it is.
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
        int length = editablePhoneNumber.length();
        // 15 characters is the longest fully dashed form; longer input is left unchanged.
        if (length <= "+1-nnn-nnn-nnnn".length()) {
            CharSequence original = editablePhoneNumber.subSequence(0, length);
            int pos = 0;
            // Holds at most three positions: one after the country code and ones before the fourth
            // and seventh local digits.
            int dashPos[] = new int[3];
            // 1 after an ordinary digit, 2 right after the leading +, 3 after the country code 1,
            // 4 after a dash.
            int state = 1;
            int dashCount = 0;
            int digitCount = 0;
            // Existing dashes are stripped so positions count characters alone. pos does not advance
            // after a delete, because the next character shifts into pos.
            while (pos < editablePhoneNumber.length()) {
                if (editablePhoneNumber.charAt(pos) == '-') {
                    editablePhoneNumber.delete(pos, pos + 1);
                } else {
                    pos++;
                }
            }

            // length without the removed dashes
            int newLength = editablePhoneNumber.length();
            for (int index = 0; index < newLength; index++) {
                char c = editablePhoneNumber.charAt(index);
                switch (c) {
                    default:
                        // On any character that cannot be placed, the sequence is replaced with
                        // original, which was taken before the dashes were stripped, and the
                        // method returns.
                        editablePhoneNumber.replace(0, newLength, original);
                        return;

                    case '+':
                        if (index != 0) {
                            editablePhoneNumber.replace(0, newLength, original);
                            return;
                        }
                        state = 2;
                        break;

                    case '1':
                        // A leading 1, or the 1 right after '+', is the country code. It is not
                        // counted in digitCount, and the next digit gets a dash before it.
                        if (digitCount == 0 || state == 2) {
                            state = 3;
                            break;
                        }
                    case '0':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        // A + followed by anything but 1 cannot be formatted, so the original text
                        // is restored.
                        if (state == 2) {
                            editablePhoneNumber.replace(0, newLength, original);
                            return;
                        }
                        // The digit after the country code gets a dash before it; otherwise dashes
                        // go before the fourth and seventh counted digits, so 5551234567 yields
                        // positions 3 and 6.
                        if (state == 3) {
                            dashPos[dashCount++] = index;
                        } else if (state != 4 && (digitCount == 3 || digitCount == 6)) {
                            dashPos[dashCount++] = index;
                        }
                        digitCount++;
                        state = 1;
                        break;

                    case '-':
                        state = 4;
                        break;
                }
            }

            // Seven local digits form nnn-nnnn, so the dash planned before the seventh digit is
            // dropped: +15551234 plans 2, 5 and 8, keeps 2 and 5, and becomes +1-555-1234.
            if (digitCount == 7) {
                dashCount--;
            }
            // Example: +15551234567 plans positions 2, 5 and 8, inserts at 2, 6 and 10, and
            // becomes +1-555-123-4567.
            for (int i = 0; i < dashCount; i++) {
                int dashAt = dashPos[i];
                // Each earlier insertion shifts later positions by one, which is why i is added.
                editablePhoneNumber.replace(dashAt + i, dashAt + i, "-");
            }

            int end = editablePhoneNumber.length();
            while (end > 0 && editablePhoneNumber.charAt(end - 1) == '-') {
                editablePhoneNumber.delete(end - 1, end);
                end--;
            }
        }
    }

}

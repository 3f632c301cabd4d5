package beltaza;

/**
 * Hyphenates Japanese numbers: mobile and IP numbers (070, 080, 090, 050) as 3-4-4, Tokyo and
 * Osaka (03, 06) as 2-4-4, other ten-digit numbers as 3-3-4. With "+81" the leading 0 is dropped,
 * e.g. "+81-90-1234-5678". Anything else, or a number with other characters, stays as it is.
 */
public class JapanPhoneFormatter {

    public static void format(EditableSequence number) {
        final String text = number.toString();
        String digits = text.replace("-", "");
        String prefix = "";
        if (digits.startsWith("+81")) {
            prefix = "+81-";
            digits = "0" + digits.substring(3);
        }
        if (!digits.matches("0[0-9]{9,10}")) {
            return;
        }
        final int[] groups;
        if (digits.length() == 11 && digits.matches("0[5789]0.*")) {
            groups = new int[]{3, 4, 4};
        } else if (digits.length() == 10 && (digits.startsWith("03") || digits.startsWith("06"))) {
            groups = new int[]{2, 4, 4};
        } else if (digits.length() == 10) {
            groups = new int[]{3, 3, 4};
        } else {
            return;
        }
        final StringBuilder builder = new StringBuilder(prefix);
        int start = prefix.length() > 0 ? 1 : 0;
        int end = 0;
        for (int group : groups) {
            end += group;
            if (start < end) {
                if (builder.length() > prefix.length()) {
                    builder.append('-');
                }
                builder.append(digits, start, end);
            }
            start = end;
        }
        number.replace(0, number.length(), builder.toString());
    }
}

/*
 * Keeps one process-wide set of strings with every double quote removed, so "\"abc\"" and "abc"
 * count as the same entry, and replaceWith leaves exactly one entry. Null or empty input becomes
 * null before it reaches the set.
 */
package beltaza;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class QuotedStringSet {

    private final static Set<String> SPECIAL_CHARACTERS = new HashSet<String>();

    public static void replaceWith(String character) {
        SPECIAL_CHARACTERS.clear();
        SPECIAL_CHARACTERS.add(stripQuotes(character));
    }

    public static void remove(String character) {
        SPECIAL_CHARACTERS.remove(stripQuotes(character));
    }

    public static void clear() {
        SPECIAL_CHARACTERS.clear();
    }

    public static boolean contains(String character) {
        String s = stripQuotes(character);

        return SPECIAL_CHARACTERS.contains(s);
    }


    public static String stripQuotes(String character) {

        if (!TextUtils.isEmpty(character)) {

            return character.replace("\"", "");
        }

        return null;
    }
}

/*
 * Reads the saved theme name from the "local_skin_file" preferences under "appThemeString",
 * defaulting to the male theme. It normalizes the name to one of three themes and maps it to a
 * numeric id.
 */
package beltaza;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ThemeUtils {

    public final static int THEME_MALE = 2;
    public final static int THEME_FEMALE = 3;

	public final static String APP_THEME_MALE = "AppThemeMale";
	public final static String APP_THEME_FEMALE = "AppThemeFemale";
    public final static String APP_THEME_GREEN = "AppThemeGreen";

	public static int getThemeId() {
        String theme = getThemeName();
        if (APP_THEME_MALE.equals(theme)) {
        	return THEME_MALE;
        } else if (APP_THEME_FEMALE.equals(theme)) {
        	return THEME_FEMALE;
        } else {
            // Green, like any name other than male or female, maps to 1.
            return 1;
        }
	}
	public static String getThemeName() {
		String theme = SharedPrefsHelper.getSharedString("appThemeString", APP_THEME_MALE,"local_skin_file");
		DebugLog.log("ThemeActivity","get theme:"+theme);
		return normalizeTheme(theme);
	}

    private static String normalizeTheme(String theme) {
        if (APP_THEME_GREEN.equals(theme)) {
            return APP_THEME_GREEN;
        } else if (APP_THEME_FEMALE.equals(theme) || "AppThemePink".equals(theme)) {
            return APP_THEME_FEMALE;
        } else {
            return APP_THEME_MALE;
        }
    }

    protected static final Map<String, WeakReference<Drawable>> drawableCache = new HashMap<String, WeakReference<Drawable>>();
}

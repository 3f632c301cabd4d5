/*
 * Reads the three user values from the face_detect_local_pref file through PreferenceAccessHolder,
 * without forcing a reload.
 */
package beltaza;

public class UserPrefsImpl implements UserPrefs{

    @Override
    public int getSex(int def) {
        return PreferenceAccessHolder.getInt("sex", def, false, "face_detect_local_pref");
    }

    @Override
    public int getAge(int def) {
        return PreferenceAccessHolder.getInt("age", def, false, "face_detect_local_pref");
    }

    @Override
    public int getNewUser(boolean def) {
        // The stored boolean becomes 1 for true and 0 for false.
        if (PreferenceAccessHolder.getBoolean("newuser", def, false, "face_detect_local_pref")){
            return 1;
        }else {
            return 0;
        }
    }
}

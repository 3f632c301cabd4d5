/*
 * Reads sex, age and new-user status, each with a caller-supplied default.
 */
package beltaza;

public interface UserPrefs {
    int getSex(int def);

    int getAge(int def);

    int getNewUser(boolean def);
}

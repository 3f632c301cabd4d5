package beltaza;

/**
 * Reports how an OEM entry was used (1 went on to the store, 2 opened, 3 stayed a minute,
 * 4 user changed), so that faked entries can be told apart on the stats side.
 */
public class AntiCheatReporter {
    public static void reportAntiCheatEvent(int event) {
        StatHelper.logEventLabel("hjsq", "anticheat", String.valueOf(event));
    }
}

package beltaza;

/**
 * Domestic install that came from a known source (a phone maker's build): the maker's login and
 * the link with the install channel.
 */
public class OemConfigPrimary extends OemConfig {
    public OemConfigPrimary() {
        super(2, "Phone Transfer", "Phone Transfer", true, true, true, true, true, false, false);
    }
}

package beltaza;

/**
 * Domestic install without a known source: the plain download link, no maker login.
 */
public class OemConfigSecondary extends OemConfig {
    public OemConfigSecondary() {
        super(1, "Phone Transfer", "Phone Transfer", false, false, true, true, true, false, false);
    }
}

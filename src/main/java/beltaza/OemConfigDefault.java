package beltaza;

/**
 * Install abroad: no ads, recommendations or maker login, and no redirect to the download page.
 */
public class OemConfigDefault extends OemConfig {
    public OemConfigDefault() {
        super(3, "Phone Transfer", "Phone Transfer", false, false, false, false, false, true, false);
    }
}

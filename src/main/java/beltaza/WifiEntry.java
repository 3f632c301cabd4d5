/*
 * Describes a Wi-Fi network by name, password, capabilities and encryption, each starting as an
 * empty string. Equality and hashing use all four strings, while ordering compares names only, so
 * two entries can compare as 0 and still be unequal.
 */
package beltaza;

public class WifiEntry implements Comparable {
    /**
     * Takes no part in equality, hashing or ordering.
     */
    private int rank = -1;
    private String name = "";
    private String password = "";
    private String capabilities = "";
    private String encryption = "";

    public WifiEntry() {
    }

    /**
     * Raw Comparable, so the cast throws ClassCastException when obj is not a WifiEntry.
     */
    public int compareTo(Object obj) {
        WifiEntry entry = (WifiEntry) obj;
        return compareByName(entry);
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public String getEncryption() {
        return encryption;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (obj == null) {
                return false;
            } else if (this.getClass() != obj.getClass()) {
                return false;
            } else {
                WifiEntry other = (WifiEntry) obj;
                // The fields start as empty strings and nothing shown assigns them, so these
                // equals calls have non-null receivers.
                return this.name.equals(other.getName()) && this.password.equals(other.getPassword()) && this.encryption.equals(other.getEncryption()) && this.capabilities.equals(other.getCapabilities());
            }
        }
    }

    /**
     * Uses the same four fields as equals, folded with a multiplier of 31, so equal entries always
     * hash equal.
     */
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + encryption.hashCode();
        result = 31 * result + capabilities.hashCode();
        return result;
    }

    public int compareByName(WifiEntry entry) {
        return this.getName().compareTo(entry.getName());
    }
}

/*
 * String-valued map whose equality and hash come from its backing HashMap. toString joins
 * key=value pairs with spaces in the HashMap's iteration order.
 */
package beltaza;

import java.util.HashMap;

public final class KeyValueMap {

    private HashMap<String, Object> values = new HashMap<String, Object>(8);

    public boolean equals(Object obj) {
        if(!(obj instanceof KeyValueMap)) {
            return false;
        }
        KeyValueMap other = (KeyValueMap)obj;
        return values.equals(other.values);
    }

    public int hashCode() {
        return values.hashCode();
    }

    public void put(String key, String value) {
        values.put(key, (Object) value);
    }

    public String get(String key) {
        // A missing key and a stored null both give null; otherwise the stored value's toString is
        // returned.
        return values.get(key) != null ? values.get(key).toString() : null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(String k : values.keySet()) {
            String value = get(k);
            if(sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(k + "=" + value);
        }
        return sb.toString();
    }
}

/*
 * Callback that receives an integer status code; WifiHelper3 keeps a set of these.
 */
package beltaza;

public interface StatusListener {
    public void onStatusChanged(int status);
}

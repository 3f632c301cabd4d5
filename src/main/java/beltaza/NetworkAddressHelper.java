/*
 * Finds an IPv4 address for this device by walking its network interfaces. An instance keeps a
 * Context and a ConnectivityManager, but the lookup is static and uses neither.
 */
package beltaza;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkAddressHelper {

    private ConnectivityManager connectivityManager;
    @SuppressWarnings("unused")
    private Context context;

    public NetworkAddressHelper(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static String getLocalIpAddress() {
        try {
            final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                final NetworkInterface intf = en.nextElement();
                final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    final InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only a SocketException yields the fixed fallback address; any other exception, or
            // finding no match, yields null.
            if (e instanceof SocketException) {
                return "192.168.43.3";
            }
        }
        return null;
    }
}

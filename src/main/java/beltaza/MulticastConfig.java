/*
 * Mutable static settings for multicast scanning, which any code can reassign at runtime.
 */
package beltaza;

public class MulticastConfig {

	public static int scanTimeout = 5000;

	public static String multicastAddress = "239.7.8.9";
	public static int multicastPort = 9876;

	public static int heartbeatInterval  = 3000;
	public static int maxRetryCount = 100;
}

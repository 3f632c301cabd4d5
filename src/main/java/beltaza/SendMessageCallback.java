/*
 * Fired by sendMessage as soon as the payload is handed to wifiAp.
 */
package beltaza;

public interface SendMessageCallback {

	public void onMessageSent();
	
}

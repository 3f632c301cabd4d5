/*
 * Receives every deserialized Payload whose code is not 103.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.msg.payload.Payload;

public interface MessageListener {
    public void onMessageReceived(Payload msg);
}

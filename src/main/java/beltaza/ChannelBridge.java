/*
 * Four Bundle-argument operations; send and receive return Bundles, connect and disconnect return
 * nothing.
 */
package beltaza;

import android.os.Bundle;

public interface ChannelBridge
{
    Bundle send(Bundle args);

    Bundle receive(Bundle args);

    void connect(Bundle args);

    void disconnect(Bundle args);
}

/*
 * Contract for registering a result callback and handing it request bundles.
 */
package beltaza;

import android.os.Bundle;

public interface RequestCallback {
    void registerCallback(ResultCallback2 callback);
    Bundle handleRequest(Bundle bundle);
}

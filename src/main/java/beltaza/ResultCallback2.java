/*
 * One-method callback receiving a Bundle; the callback implementations here pass it the unwrapped
 * argument bundle, which may be null.
 */
package beltaza;

import android.os.Bundle;

public interface ResultCallback2 {
    public void onResult(Bundle bundle);
}

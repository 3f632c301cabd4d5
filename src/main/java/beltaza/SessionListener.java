/*
 * Six void lifecycle-named hooks plus getSession and getStatus, which return Bundles; every method
 * takes a Bundle argument.
 */
package beltaza;

import android.os.Bundle;

public interface SessionListener
{
    void onCreate(Bundle args);

    void onResume(Bundle args);

    void onStart(Bundle args);

    void onPause(Bundle args);

    void onStop(Bundle args);

    void onDestroy(Bundle args);

    Bundle getSession(Bundle args);

    Bundle getStatus(Bundle args);
}

/*
 * Bundle-argument hooks; only measure returns a Bundle, the other four return nothing.
 */
package beltaza;

import android.os.Bundle;

public interface PageTracker
{
    void enter(Bundle args);

    void leave(Bundle args);

    Bundle measure(Bundle args);

    void pause(Bundle args);

    void resume(Bundle args);
}

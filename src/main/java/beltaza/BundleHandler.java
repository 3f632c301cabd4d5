/*
 * Four operations that each take a Bundle; query, fetch and update return one.
 */
package beltaza;

import android.os.Bundle;

public interface BundleHandler
{
    Bundle query(Bundle args);

    Bundle fetch(Bundle args);

    Bundle update(Bundle args);

    void dispatch(Bundle args);
}

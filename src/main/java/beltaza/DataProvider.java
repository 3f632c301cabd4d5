/*
 * Four operations, each mapping an argument Bundle to a result Bundle.
 */
package beltaza;

import android.os.Bundle;

public interface DataProvider
{
    Bundle write(Bundle args);

    Bundle remove(Bundle args);

    Bundle lookup(Bundle args);

    Bundle read(Bundle args);
}

/*
 * One operation, execute, mapping an argument Bundle to a result Bundle.
 */
package beltaza;

import android.os.Bundle;

public interface Invoker
{
    Bundle execute(Bundle args);
}

/*
 * Abstract handler that maps an argument Bundle to a result Bundle.
 */
package beltaza;

import android.os.Bundle;

public  abstract class BundleHandler2{
    public abstract Bundle handle(Bundle args);
}

/*
 * Six Bundle-argument operations: create, resolve, find and open return Bundles; close and release
 * return nothing.
 */
package beltaza;

import android.os.Bundle;

public interface ModuleRouter
{
    Bundle create(Bundle args);

    Bundle resolve(Bundle args);

    Bundle find(Bundle args);

    Bundle open(Bundle args);

    void close(Bundle args);

    void release(Bundle args);
}

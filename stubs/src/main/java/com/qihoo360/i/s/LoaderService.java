/*
 * Stand-in for the host plug-in framework's service base class: without a host it is a plain
 * Service.
 */
package com.qihoo360.i.s;

import android.app.Service;

public abstract class LoaderService extends Service {
}

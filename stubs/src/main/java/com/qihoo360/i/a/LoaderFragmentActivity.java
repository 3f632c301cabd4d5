/*
 * Stand-in for the host plug-in framework's activity base class: without a host it is the
 * support library's FragmentActivity.
 */
package com.qihoo360.i.a;

import android.support.v4.app.FragmentActivity;

public class LoaderFragmentActivity extends FragmentActivity {
}

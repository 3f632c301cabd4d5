package beltaza;

import android.os.Parcelable;

/**
 * A bundle value that carries another Parcelable; StartWrapperImpl puts the carried value in its
 * place before the bundle is sent.
 */
public interface ParcelableWrapper {

    Parcelable unwrap();
}

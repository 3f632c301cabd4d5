/*
 * Builds content URIs for files through a swappable strategy. getUriForFile delegates to whichever
 * UriFactory setFactory last installed, starting with the fallback one. Both built-in factories
 * call FileProvider.getUriForFile, so the choice matters only once a caller installs its own
 * factory.
 */
package beltaza;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderHelper {

    public static interface UriFactory {
        Uri create(Context context, String authority, File file);
    }

    public static UriFactory sProviderFactory = new UriFactory() {
        @Override
        public Uri create(Context context, String authority, File file) {
            return FileProvider.getUriForFile(context, authority, file);
        }
    };
    public static UriFactory sFallbackFactory = new UriFactory() {
        @Override
        public Uri create(Context context, String authority, File file) {
            return FileProvider.getUriForFile(context, authority, file);
        }
    };
    private static UriFactory sFactory = sFallbackFactory;

    /**
     * Null is stored as given, and getUriForFile would then throw a NullPointerException.
     */
    public static void setFactory(UriFactory factory) {
        sFactory = factory;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return sFactory.create(context, authority, file);
    }
}

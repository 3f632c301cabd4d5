/*
 * Static holder for one ImageLoader. Both load calls forward to it and do nothing until
 * setImageLoader has supplied a loader.
 */
package beltaza;

import android.widget.ImageView;

public class ImageLoaderHolder {
    private static ImageLoader loader;
    public static void setImageLoader(ImageLoader imgLoader) {
        // Replaces any earlier loader; passing null turns image loading off.
        loader = imgLoader;
    }

    public static void loadImage(ImageView view,String url) {
        if (loader != null) {
            loader.loadImage(view,url);
        }
    }

    public static void loadThumbnail(ImageView view, String url) {
        if (loader != null) {
            loader.loadThumbnail(view,url);
        }
    }
}

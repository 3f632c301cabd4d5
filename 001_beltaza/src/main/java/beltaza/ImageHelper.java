package beltaza;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The app's image loading for the ad and card views (ModuleConfig's ImageLoader): full images,
 * and thumbnails decoded with half the memory per pixel.
 */
public class ImageHelper {
    private static final ImageOptions IMAGE = new ImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private static final ImageOptions THUMBNAIL = new ImageOptions(new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());

    public static void loadImage(ImageView view, String url) {
        WebImageLoader.getInstance().displayImage(url, view, IMAGE);
    }

    public static void loadThumbnail(ImageView view, String url) {
        WebImageLoader.getInstance().displayImage(url, view, THUMBNAIL);
    }
}

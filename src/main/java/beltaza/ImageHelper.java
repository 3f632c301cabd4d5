package beltaza;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * The app's image loading for the ad and card views (ModuleConfig's ImageLoader): full images,
 * and thumbnails decoded with half the memory per pixel.
 */
public class ImageHelper {
    private static final ImageOptions IMAGE = new ImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private static final ImageOptions THUMBNAIL = new ImageOptions(new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());

    /**
     * The received-app rows hand a package name instead of a URL: the icon of its received APK,
     * else of the installed app.
     */
    public static void loadImage(ImageView view, String url) {
        if (!TextUtils.isEmpty(url) && ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.UNKNOWN) {
            NeedInstallItemApi received = ((NeedInstallManagerApi) ComponentFactory.getInstance(AppContext.getContext())
                    .get(NeedInstallManagerApi.class)).getItem(url);
            AppIconLoader.loadIcon(view, received != null && FileUtil.exists(received.getApkPath()) ? received.getApkPath() : url);
            return;
        }
        WebImageLoader.getInstance().displayImage(url, view, IMAGE);
    }

    public static void loadThumbnail(ImageView view, String url) {
        WebImageLoader.getInstance().displayImage(url, view, THUMBNAIL);
    }
}

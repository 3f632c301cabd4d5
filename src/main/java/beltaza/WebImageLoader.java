package beltaza;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows images from the web in image views, on universal-image-loader. Loading runs in the
 * background; the view gets the image on the main thread.
 */
public class WebImageLoader {
    private static WebImageLoader instance;

    public static synchronized WebImageLoader getInstance() {
        if (instance == null) {
            instance = new WebImageLoader();
        }
        return instance;
    }

    private WebImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(AppContext.getContext()));
        }
    }

    public void displayImage(String url, ImageView view, ImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options.options);
    }

    public void displayImage(String url, ImageView view, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, listener);
    }
}

/*
 * Pluggable contract for loading a full image or a thumbnail from a URL into an ImageView.
 */
package beltaza;

import android.widget.ImageView;

public interface ImageLoader {
    public void loadImage(ImageView view, String url);

    public void loadThumbnail(ImageView view, String url);
}

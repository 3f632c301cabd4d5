package beltaza;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How WebImageLoader shows an image: whether it keeps it in memory and on disk, and what the
 * view shows until the image is there (and if it never comes).
 */
public class ImageOptions {
    final DisplayImageOptions options;

    ImageOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public Builder placeholder(int drawableRes) {
            builder.showImageOnLoading(drawableRes).showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes);
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(builder.build());
        }
    }
}

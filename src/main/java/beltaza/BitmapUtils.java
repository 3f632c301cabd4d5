/*
 * Loads and shrinks images and video thumbnails, going through FileCacheManager's bitmap cache
 * under a caller-given cacheKey. loadBitmapFromFile reads the file twice: first for its bounds,
 * from which getSampleSizeFromStream, computeSampleSize and calculateSampleSize derive a
 * downsampling factor, then for the real decode under a six-second cancel timer. loadThumbnail
 * grabs a video frame and fits it with scaleBitmap before caching it. The class holds no state of
 * its own; any shared state is in the cache.
 */
package beltaza;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Rounds the raw factor to a power of two when it is 8 or less, and up to a multiple of 8
     * above that: a raw 3 becomes 4, and a raw 15 becomes (15+7)/8*8 = 16. Whatever their names,
     * the second and third arguments go on as the minimum side and the pixel budget.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = computeSampleSize(options, width, height);
        int roundedSize;
        if (sampleSize <= 8) {
            roundedSize = 1;
            while (roundedSize < sampleSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (sampleSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * With a minimum side given, returns the larger of two estimates: ceil(sqrt(pixels / budget)),
     * and the largest factor at which the shorter side still reaches the minimum side. A value of
     * -1 turns a limit off. Example: 4000x3000, minimum side 200, budget 60000 gives
     * ceil(sqrt(200)) = 15 and min(20, 15) = 15, so 15.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = 1;
        double w = (double) options.outWidth;
        double h = (double) options.outHeight;

        if (maxNumOfPixels != -1) {
            initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }

        // Without a minimum side, 128 is used here, and the branches below then return initialSize
        // whatever it is compared against.
        int lowerBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (lowerBound < initialSize) {
            return initialSize;
        } else {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            } else {
                return minSideLength != -1 ? lowerBound : initialSize;
            }
        }
    }

    /**
     * Decodes bounds only, so no pixel memory is allocated, but the stream is consumed; callers
     * must reopen the file for the real decode. Both derived values are symmetric in the two
     * targets, so swapping them gives the same result.
     */
    private static int getSampleSizeFromStream(InputStream stream, int targetHeight, int targetWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);

        int minSideLength = targetWidth > targetHeight ? targetHeight : targetWidth;
        int maxNumOfPixels = targetWidth * targetHeight;

        return calculateSampleSize(options, minSideLength, maxNumOfPixels);
    }

    /**
     * Scale the bitmap so that its longer side does not exceed the target. Returns the original bitmap if no scaling is needed.
     *
     * @param owner  of the activity
     * @param bmRaw  the original bitmap to scale
     * @param target the width or height should not exceed it
     */
    public static final Bitmap scaleBitmap(Context owner, final Bitmap bmRaw, final int target) {
        // Sizes use truncating integer math: 1000x500 with target 400 becomes 400x200. A square
        // image takes the height branch.
        Bitmap bmTarget = null;
        boolean scaled = false;
        int width, height;
        {
            width = bmRaw.getWidth();
            height = bmRaw.getHeight();
            int scaleWidth = target;
            int scaleHeight = target;
            if (width > height) {
                if (width > target) {
                    scaled = true;
                    scaleHeight = height * target / width;
                }
            } else if (height > target) {
                scaled = true;
                scaleWidth = width * target / height;
            }
            width = scaleWidth;
            height = scaleHeight;
        }

        // With a context, the source is drawn through a scale matrix onto a new bitmap; without
        // one, createScaledBitmap builds the result with filtering on.
        if (scaled && owner != null) {
            Matrix matrix = new Matrix();
            final float sx = width / (float) bmRaw.getWidth();
            final float sy = height / (float) bmRaw.getHeight();
            matrix.setScale(sx, sy);
            final Rect src = new Rect(0, 0, bmRaw.getWidth(), bmRaw.getHeight());
            final RectF dst = new RectF(0, 0, bmRaw.getWidth(), bmRaw.getHeight());
            Bitmap.Config config = bmRaw.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            final Canvas canvas = new Canvas();
            Paint paint = null;
            if (matrix == null || matrix.isIdentity()) {
                bmTarget = Bitmap.createBitmap(width, height, config);
            } else {
                final RectF deviceRect = new RectF();
                // Mapping the full-size rect through the matrix gives the output size: for
                // 1000x500 to 400x200, sx = sy = 0.4 and the rect becomes 400x200, rounded to
                // whole pixels.
                matrix.mapRect(deviceRect, dst);
                bmTarget = Bitmap.createBitmap(Math.round(deviceRect.width()), Math.round(deviceRect.height()), config);
                bmTarget.eraseColor(Color.TRANSPARENT);
                // Translating by the mapped origin and then concatenating the matrix lets
                // drawBitmap use the original coordinates and still land scaled; the filtering
                // paint smooths the downscaled pixels.
                canvas.translate(-deviceRect.left, -deviceRect.top);
                canvas.concat(matrix);
                paint = new Paint();
                paint.setFilterBitmap(true);
            }
            bmTarget.setDensity(bmRaw.getDensity());
            canvas.setBitmap(bmTarget);
            canvas.drawBitmap(bmRaw, src, dst, paint);
        } else if (scaled) {
            bmTarget = Bitmap.createScaledBitmap(bmRaw, width, height, true);
        } else {
            bmTarget = bmRaw;
        }
        return bmTarget;
    }

    /**
     * Load bitmap from file
     *
     * @param owner             of the activity
     * @param dataFile          path of the file
     * @param cacheKey          String
     * @param reqWidth          required width
     * @param realRealScaleSize required height
     * @return {@link Bitmap}
     */
    public static final Bitmap loadBitmapFromFile(Context owner, String dataFile, String cacheKey, int reqWidth, int realRealScaleSize) throws IOException, OutOfMemoryError {
        // A cache hit skips decoding. On a miss, the result is cached only if it was downsampled,
        // that is, with a sample size above 1. Opening dataFile can throw IOException.
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;

        Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(cacheKey);
        if (bitmap == null) {
            BufferedInputStream is = null;
            /* decode with inSampleSize */
            is = new BufferedInputStream(new FileInputStream(dataFile), 16 * 1024);
            if (is != null) {
                try {
                    // This stream is used up by the bounds-only decode, which is why it is closed
                    // here and the file is opened again below.
                    options.inSampleSize = getSampleSizeFromStream(is, reqWidth, realRealScaleSize);
                } finally {
                    is.close();
                }
            }

            /* decode normal */
            is = new BufferedInputStream(new FileInputStream(dataFile), 16 * 1024);
            if (is != null) {
                options.inDither = false;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                // After 6000 ms, cancels the decode through the shared options, so a decode that
                // runs too long ends with decodeStream returning null.
                Thread thb = new Thread("BitmapTimeoutThread") {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(6000);
                            options.requestCancelDecode();
                        } catch (InterruptedException e) {

                        }
                    }
                };
                thb.start();
                try {
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } finally {
                    is.close();
                }
            }

            if (options.inSampleSize > 1 && bitmap != null) {
                FileCacheManager.getInstance().saveBitmap(cacheKey, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Load video thumbnail from file
     *
     * @param owner             of the activity
     * @param dataFile          path of the file
     * @param cacheKey          String
     * @param reqWidth          required width
     * @param realRealScaleSize required height
     * @param category          the category of the file
     * @return {@link Bitmap}
     */
    public static Bitmap loadThumbnail(Activity owner, String dataFile, String cacheKey, int reqWidth, int realRealScaleSize, MimeTypeUtils.MimeType.Category category) {
        // Only VIDEO yields a frame; any other category, or a failed grab, returns null. A frame
        // smaller than requested in either dimension is returned unscaled and uncached. Otherwise
        // it is scaled so its longer side fits the larger requested value; for example, 320 and
        // 240 give 320.
        Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(cacheKey);
        if (bitmap == null) {
            Bitmap rawBmp = null;
            if (category == MimeTypeUtils.MimeType.Category.VIDEO) {
                // 1: mini thumbnail kind
                rawBmp = ThumbnailUtils.createVideoThumbnail(dataFile, 1);
            }
            if (rawBmp == null) {
                return null;
            }
            if (rawBmp.getWidth() < reqWidth || rawBmp.getHeight() < realRealScaleSize) {
                return rawBmp;
            }
            if (rawBmp != null) {
                final int target = reqWidth > realRealScaleSize ? reqWidth : realRealScaleSize;
                bitmap = scaleBitmap(owner, rawBmp, target);
            }
            FileCacheManager.getInstance().saveBitmap(cacheKey, bitmap);
        }
        return bitmap;
    }

    /**
     * Create thumbnail for given file
     *
     * @param dataFile          file's path
     * @param category          the category of the file
     * @return the thumbnail, or null if the file is not a video
     */
    public static Bitmap createVideoThumbnail(String dataFile, MimeTypeUtils.MimeType.Category category) {
        // Grabs the same frame as loadThumbnail but does not scale or cache it.
        Bitmap frame = null;
        if (category == MimeTypeUtils.MimeType.Category.VIDEO) {
            // 1: mini thumbnail kind
            frame = ThumbnailUtils.createVideoThumbnail(dataFile, 1);
        }
        return frame;
    }
}

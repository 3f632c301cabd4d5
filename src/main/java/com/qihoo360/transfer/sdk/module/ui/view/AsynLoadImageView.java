/*
 * Loads a bitmap for the view off the UI thread through a shared TaskExecutor, then posts it to
 * the view on the activity's UI thread. Each call records its url in pendingKey and withdraws the
 * previous task. The background task and its UI callback both check that pendingKey still refers
 * to the same url object, so only the latest request updates the view. One overload decodes files
 * or thumbnails; the other fetches a video thumbnail and caches it in ImageCache under a key built
 * from url and size.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import beltaza.BitmapUtils;
import beltaza.CommonUtils;
import beltaza.ImageCache;
import beltaza.TaskExecutor;
import beltaza.VideoAccessor;

public class AsynLoadImageView extends ImageView {
	final String logTag = "PCImageView";
	/**
	 * Url of the latest loadImage request; tasks compare it by reference to learn whether a newer
	 * call has replaced them.
	 */
	String pendingKey;
	/**
	 * Task queued by the latest call, kept so the next call can remove it from the executor before
	 * it starts.
	 */
	Runnable loadTask;
	
	public AsynLoadImageView(Context context) {
		super(context);
	}

	public AsynLoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsynLoadImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void loadImage(final String url, Activity activity, final MimeTypeUtils.MimeType.Category category, final int width,
			final int height, final boolean thumbnail, final int defaultResId) {
		if (url == null) {
			return;
		}
		pendingKey = url;
		// The key mixes url and requested size, e.g. a.mp4 at 96 by 96 hashes a.mp4_96X96, so one
		// file at two sizes gets two keys.
		final String key = CommonUtils.md5HexOf(url + "_" + width + "X" + height);
		Bitmap bitmap = null;

		if (false && bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			final Activity finalActivity = activity;
			if (loadTask != null) {
				TaskExecutor.getInstance().removeTask(loadTask);
				loadTask = null;
			}

			// Without thumbnail, a bitmap from createVideoThumbnail is shown at once; with it, the
			// default resource or an empty drawable holds the place, with -1 meaning none.
			if (!thumbnail) {
				try {
					bitmap = BitmapUtils.createVideoThumbnail(key,category);
					if (bitmap != null) {
						setImageBitmap(bitmap);
					}
				} catch (OutOfMemoryError ex) {
				}
			} else {
				if (defaultResId == -1) {
					setImageDrawable(null);
				} else {
					setImageResource(defaultResId);
				}
			}
			loadTask = new Runnable() {
				private void checkNotCancelled() throws Exception {
					// Throwing lets run() leave through its catch at any checkpoint.
					if (url != pendingKey) {
						throw new Exception("canceled");
					}
				}

				@Override
				public void run() {
					try {
						checkNotCancelled();

						Bitmap bitmap = null;
						if (thumbnail) {
							try {
								bitmap = BitmapUtils.loadThumbnail(
										finalActivity, url, key, width, height, category);
							} catch (Throwable ex) {
							}
						}
						checkNotCancelled();
						// The file is decoded when no thumbnail was wanted or the thumbnail load
						// returned null.
						if ((bitmap == null && thumbnail) || !thumbnail) {
							try {
								bitmap = BitmapUtils.loadBitmapFromFile(
										finalActivity, url, key, width, height);
							} catch (Throwable ex) {
							}
						}

						if (bitmap != null) {
							checkNotCancelled();
							final Bitmap bitmap2 = bitmap;
							finalActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (url == pendingKey) {
										setImageBitmap(bitmap2);
									}
								}
							});
						}
					} catch (Exception ex) {
					}
				}
			};
			TaskExecutor.getInstance().execute(loadTask);
		}
	}
	
	public void loadImage(final String url, Activity activity, final MimeTypeUtils.MimeType.Category category, final int width,
			final int height, int defaultResId) {
		if (url == null) {
			return;
		}
		pendingKey = url;
		final String key = CommonUtils.md5HexOf(url + "_" + width + "X" + height);
		Bitmap bitmap = (Bitmap) ImageCache.getBitmapCache().get(key);
		// A cache hit is shown at once and no task is queued.
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			final Activity finalActivity = activity;
			if (loadTask != null) {
				TaskExecutor.getInstance().removeTask(loadTask);
				loadTask = null;
			}

			if (defaultResId == -1) {
				setImageDrawable(null);
			} else {
				setImageResource(defaultResId);
			}
			
			loadTask = new Runnable() {
				private void checkNotCancelled() throws Exception {
					if (url != pendingKey) {
						throw new Exception("canceled");
					}
				}

				@Override
				public void run() {
					try {
						checkNotCancelled();

						Bitmap bitmap = null;
						checkNotCancelled();
						
						bitmap = VideoAccessor.getThumbnailFromPath(url, width, height);
						// A null thumbnail ends the task and leaves the placeholder in place.
						if (bitmap == null)
							return;
						
						// Stored before the cancel check, so a superseded load still fills the
						// cache for later calls.
						ImageCache.getBitmapCache().put(key, bitmap);
						checkNotCancelled();
						final Bitmap bitmap2 = bitmap;
						finalActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A later loadImage may have run before this was executed.
								if (url == pendingKey) {
									setImageBitmap(bitmap2);
								}
							}
						});
					} catch (Exception ex) {
					}
				}
			};
			TaskExecutor.getInstance().execute(loadTask);
		}
	}
}

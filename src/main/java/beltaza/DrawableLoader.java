/*
 * Delivers loaded Drawables to callbacks on the thread whose Looper backs the handler, and keeps
 * pause and resume flags plus a width range. Each result object pairs a Drawable with its key, its
 * index or both, and with the callback that receives it. Message code 1, 2 or 3 tells which of the
 * three shapes msg.obj carries.
 */
package beltaza;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

public class DrawableLoader {

	private Object lock = new Object();
	private boolean active = true;
	private boolean ready = true;
	private int minWidth = 0, maxWidth = 0;

	// 把加载结果分发给各自的回调
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The what code must match msg.obj's type: 1 for KeyIndexResult, 2 for IndexResult, 3
			// for KeyResult; a mismatch throws ClassCastException here.
			switch (msg.what) {
			case 1: {
				KeyIndexResult result = (KeyIndexResult) msg.obj;
				result.callback.onDrawableForKeyAndIndex(result.drawable, result.key, result.index);
				break;
			}
			case 2: {
				IndexResult result = (IndexResult) msg.obj;
				result.callback.onDrawableForIndex(result.drawable, result.index);
				break;
			}
			case 3: {
				KeyResult result = (KeyResult) msg.obj;
				result.callback.onDrawableForKey(result.drawable, result.key);
				break;
			}
			default:
				break;
			}
		}
	};

	private Context context;

	public DrawableLoader(Context context) {
		this.context = context;
	}

	public void pause() {
		active = false;
		ready = false;
	}

	/**
	 * Marks the loader active again and wakes every thread waiting on lock.
	 */
	public void setReady(boolean ready) {
		active = true;
		this.ready = ready;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * A reversed range is ignored; setSizeRange(10, 20) stores 10 and 22.
	 */
	public void setSizeRange(int smallest, int largest) {
		if (smallest <= largest) {
			minWidth = smallest;
			maxWidth = largest + 2;
		}
	}

	public interface KeyCallback {
		void onDrawableForKey(Drawable drawable, String key);
	}

	public interface IndexCallback {
		void onDrawableForIndex(Drawable drawable, int index);
	}

	public interface KeyIndexCallback {
		void onDrawableForKeyAndIndex(Drawable drawable, String key, int index);
	}

	public static class KeyResult {
		public Drawable drawable;
		public String key;
		public KeyCallback callback;
	}

	public static class IndexResult {
		public Drawable drawable;
		public int index;
		public IndexCallback callback;
	}

	public static class KeyIndexResult {
		public Drawable drawable;
		public int index;
		public String key;
		public KeyIndexCallback callback;
	}

}

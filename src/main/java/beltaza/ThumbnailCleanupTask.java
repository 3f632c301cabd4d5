/*
 * Executes a ThumbnailCleanupWork off the main thread through AsyncTask. Only a WeakReference to
 * the work is kept, so a work object already garbage-collected is skipped and doInBackground
 * returns null.
 */
package beltaza;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class ThumbnailCleanupTask extends AsyncTask<Void, Void, Void>{
	private WeakReference<ThumbnailCleanupWork> callbackRef ;
	public ThumbnailCleanupTask(WeakReference<ThumbnailCleanupWork> callbackRef){
		super();
		this.callbackRef = callbackRef ;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Void result = runCleanup(params) ;
		return result;
	}
	protected Void runCleanup(Void... params){
		Void result = null;
		ThumbnailCleanupWork callback = callbackRef.get() ;
		if(callback != null){
			result = callback.doCleanup() ;
		}
		return result ;
	}

	public interface ThumbnailCleanupWork{
		public Void doCleanup(Void... params) ;
	}
}

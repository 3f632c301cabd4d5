/*
 * Runs an IconCleanupWork's doCleanup on an AsyncTask background thread. The work is held only
 * through a WeakReference, so if it has been collected before the task starts, nothing runs and
 * the result is null.
 */
package beltaza;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class IconCleanupTask extends AsyncTask<Void, Void, Void>{
	private WeakReference<IconCleanupWork> callbackRef ;
	public IconCleanupTask(WeakReference<IconCleanupWork> callbackRef){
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
		IconCleanupWork callback = callbackRef.get() ;
		if(callback != null){
			result = callback.doCleanup() ;
		}
		return result ;
	}

	public interface IconCleanupWork{
		public Void doCleanup(Void... params) ;
	}
}

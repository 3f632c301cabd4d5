/*
 * Session contract used by DataSender: RecoverManager2 returns a SendSession by command tag,
 * createTask registers a file path with it, and SessionListener.onResult receives each session
 * result.
 */
package beltaza;

import java.io.File;
import java.util.ArrayList;

public interface SendController {
	public interface SessionListener{
		public void onResult(long status, String message, SendSession session);
	}
	public interface SendSession {
		public String getPath();
		public boolean sendFiles(ArrayList<File> filePaths, SessionListener listener);
		public long getTotalBytes();
		public long getSentBytes();
		public float getProgress();
		public int getStatus();
		public void setTaskListener(SessionListener listener);
		public long addTaskListener(SessionListener listener);
		public String createTask(String path, String type, Object obj, SessionListener listener);
		
	}
}

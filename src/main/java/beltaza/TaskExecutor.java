/*
 * Lazily created singleton wrapping one ThreadPoolExecutor with 3 core threads, at most 4, idle
 * threads kept 600 seconds, and a LifoBlockingDeque as its work queue.
 */
package beltaza;

import com.qihoo360.transfer.sdk.module.ui.engine.LifoBlockingDeque;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	
	static TaskExecutor instance;
	
	ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 4, 600L, TimeUnit.SECONDS, new LifoBlockingDeque());
	private TaskExecutor(){
		
	}
	

	public void execute(Runnable command){
		executor.execute(command);
	}
	
	/**
	 * remove only drops a task still waiting in the queue; a task that is already running
	 * continues.
	 */
	public void removeTask(Runnable command){
		executor.remove(command);
	}
	
	
	/**
	 * 获取Task管理实例
	 * 
	 * @return Task管理实例
	 */
	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	} 

}

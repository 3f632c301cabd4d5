/*
 * Told once every send or every receive is cancelled after a stop request.
 */
package beltaza;

public interface StopFileCallback {

	/**
	 * 取消所有发送的文件
	 */
	public void onAllSendFileCancelled();
	
	/**
	 * 取消所有接收的文件
	 */
	public void onAllReceiveFileCancelled();
	
}

/*
 * Plain mutable holder for one target's task state: a listener, share circle info, flags and
 * status numbers. toString leaves out cancelled, finished and lastUpdateTime.
 */
package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.ShareCircleInfo;

public class TargetStatusInfo {
	public boolean cancelled = false;
	
	public ApEventListener resultHandler;
	public ShareCircleInfo shareCircleInfo;
	public boolean finished = false;
	public int taskStatus = 0;
	public int statusTaskType;
	public long lastUpdateTime;
	
	@Override
	public String toString() {
		return "TargetStatusInfo [statusTaskType=" + statusTaskType + ", resultHandler=" + resultHandler + ", shareCircleInfo=" + shareCircleInfo + ", taskStatus=" + taskStatus + "]";
	}
	
}

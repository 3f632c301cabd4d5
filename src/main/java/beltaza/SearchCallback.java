package beltaza;

import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;

import java.util.Collection;

/**
 * 搜索共享热点接口
 *
 */
public interface SearchCallback {

	/**
	 * 搜索失败
	 */
	void onSearchFailed();

	/**
	 * 得到搜索结果
	 * @param scanResult
	 */
	void onScanResult(Collection<ApShareCircleInfo> scanResult);
	
}

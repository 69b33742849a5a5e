/* Stand-in for the device location SDK (com.amap.api.location): the options a caller sets. */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocation(boolean once) {
	}

	public void setWifiActiveScan(boolean scan) {
	}

	public void setMockEnable(boolean mock) {
	}

	public void setInterval(long interval) {
	}
}

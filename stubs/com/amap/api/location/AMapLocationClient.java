/*
 * Stand-in for the device location SDK (com.amap.api.location). startLocation reports one fix,
 * later on the main thread, from the settings (system properties) amap.latitude, amap.longitude,
 * amap.province, amap.city, amap.district, amap.street and amap.streetNum.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	public static void setApiKey(String key) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		final AMapLocation fix = new AMapLocation(
				Double.parseDouble(System.getProperty("amap.latitude", "40.0003")),
				Double.parseDouble(System.getProperty("amap.longitude", "116.3265")),
				System.getProperty("amap.province", "北京市"),
				System.getProperty("amap.city", "北京市"),
				System.getProperty("amap.district", "海淀区"),
				System.getProperty("amap.street", "双清路"),
				System.getProperty("amap.streetNum", "30号"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(fix);
			}
		});
	}
}

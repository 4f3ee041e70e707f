// Stand-in for the Baidu location SDK's client (a device): once started it reports one fix on the
// main thread, and one more on each requestLocation(). The fix comes from the system properties
// location.latitude, location.longitude, location.radius, location.direction, location.address,
// location.district and location.street, defaulting to a point in Shanghai's Xuhui district.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	// The stand-in's fixes do not depend on the option.
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started)
			report();
	}

	private void report() {
		handler.post(new Runnable() {
			public void run() {
				if (!started)
					return;
				BDLocation fix = new BDLocation(
						Double.parseDouble(System.getProperty("location.latitude", "31.1920")),
						Double.parseDouble(System.getProperty("location.longitude", "121.4410")),
						Float.parseFloat(System.getProperty("location.radius", "50")),
						Float.parseFloat(System.getProperty("location.direction", "0")),
						System.getProperty("location.address", "上海市徐汇区漕溪北路"),
						System.getProperty("location.district", "徐汇区"),
						System.getProperty("location.street", "漕溪北路"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(fix);
			}
		});
	}
}

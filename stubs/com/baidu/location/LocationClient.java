// Stand-in for Baidu location: no positioning service here, so the fix comes from the setting
// location.fix ("lat,lng,province,city"); without it listeners get null, the app's "no fix" case.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {}

	public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

	public void setLocOption(LocationClientOption option) {}

	public void start() { started = true; }

	public void stop() { started = false; }

	/** Answers later on the main thread, as the real client calls back, while still started. */
	public void requestLocation() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				String s = System.getProperty("location.fix");
				BDLocation fix = null;
				if (s != null && !s.trim().isEmpty()) {
					String[] p = s.split(",", 4);
					fix = new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
							p[2].trim(), p[3].trim());
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(fix);
			}
		});
	}
}

// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which no registry
// serves. Written from ShopDetailActivity (isStarted, stop), plus what a caller needs to start it and
// to receive a location. start() hands on to Android: the newest last known location of
// LocationManager, and the address Geocoder gives for it. The lookup runs off the main thread and the
// listeners are called on the main thread. With no last known location, no listener is called.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean started = false;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate();
				if (location == null)
					return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!started)
							return;
						for (BDLocationListener listener : listeners)
							listener.onReceiveLocation(location);
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime()))
					last = location;
			}
		} catch (SecurityException e) {
			// no location permission: nothing is found
			return null;
		}
		if (last == null)
			return null;
		String address = "";
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0)
				address = addresses.get(0).getAddressLine(0);
		} catch (IOException e) {
			// no geocoder service: the position comes without an address
		}
		return new BDLocation(last.getLatitude(), last.getLongitude(), address);
	}
}

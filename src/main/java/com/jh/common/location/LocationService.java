package com.jh.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Position fixes from Android's LocationManager, handed to JHLocationListeners on the main thread.
 */
public class LocationService {
	private static LocationService instance;

	/**
	 * Each caller's listener maps to the platform listener forwarding to it, so it can be removed
	 * later.
	 */
	private final Map<JHLocationListener, LocationListener> listeners = new HashMap<JHLocationListener, LocationListener>();
	private LocationManager manager;

	public static synchronized LocationService getInstance() {
		if (instance == null) {
			instance = new LocationService();
		}
		return instance;
	}

	/**
	 * Starts updates from the provider, or from every enabled provider but the passive one when it is
	 * null, at most every minTime ms and minDistance metres; the first fix of any of them is delivered.
	 */
	public synchronized void registerListener(Context context, String provider, long minTime,
			float minDistance, final JHLocationListener listener) {
		// A listener already registered keeps its first providers and intervals.
		if (listeners.containsKey(listener)) {
			return;
		}
		// Application context, so no screen is held.
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// A fix already queued when the listener was removed is dropped.
				if (listeners.get(listener) == this) {
					listener.onLocationChanged(new LocationInfo(location.getLatitude(), location.getLongitude()));
				}
			}
		};
		listeners.put(listener, forward);
		// Only providers enabled now; one turned on later is not picked up.
		List<String> providers = provider == null ? manager.getProviders(true) : Collections.singletonList(provider);
		for (String p : providers) {
			// The passive provider is used only when asked for by name.
			if (provider == null && LocationManager.PASSIVE_PROVIDER.equals(p)) {
				continue;
			}
			try {
				// The main looper makes every delivery happen on the main thread, whatever thread
				// registers.
				manager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no permission or no such provider: no fixes from it
				Log.w("LocationService", "no updates from " + p, e);
			}
		}
	}

	public synchronized void unregisterListener(JHLocationListener listener) {
		// An unknown listener changes nothing.
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			// One call stops the updates of every provider this listener was registered with.
			manager.removeUpdates(forward);
		}
	}
}

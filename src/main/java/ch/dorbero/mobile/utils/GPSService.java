/*
 * Registers a static listener from Newsactivity for GPS updates while the service runs, and
 * unregisters that same listener in onDestroy. onCreate must run first so that the LocationManager
 * is set.
 */
package ch.dorbero.mobile.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;

import ch.dorbero.mobile.activity.Newsactivity;

public class GPSService extends Service {
	private LocationManager _lm;

	
	@Override
	public void onCreate() {
		_lm = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
	    // 1200000 ms is 20 minutes between updates, and 3000 is the minimum distance in metres.
	    _lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1200000, 3000, Newsactivity.gpsmeteolistener);
	}
	
	@Override
	public void onDestroy() {
		_lm.removeUpdates(Newsactivity.gpsmeteolistener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

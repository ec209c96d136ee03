/*
 * Holds a lazily created shared LocationManager wrapper that reports whether the GPS provider is
 * enabled, plus a static splitter for city strings joined with "|".
 */
package ch.dorbero.mobile.utils;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtils {
	private static GPSUtils _uniqueInstance = null;
    private LocationManager _lm;
    private Context c;
    
	public GPSUtils(Context applicationContext) {
		c = applicationContext;
		_lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The first caller's context is kept for good, and contexts passed in later calls are ignored.
	 */
	public static GPSUtils getUtils(Context applicationContext) {
		if (_uniqueInstance == null)
			_uniqueInstance = new GPSUtils(applicationContext);
		
		return _uniqueInstance;
	}

	public boolean isGPSAvailable() {
	    return _lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
    
	public static String[] getCities(String c) {
		// Splits at the first "|", so "a|b|c" gives {"a", "b|c"}. With no "|", indexOf returns -1
		// and substring throws StringIndexOutOfBoundsException.
		int separator = c.indexOf("|");
		String city = c.substring(0, separator);
		String cityDisplay = c.substring(separator + 1);
		String[] cities = {city, cityDisplay};
		return cities;
	}
}

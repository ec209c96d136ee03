/*
 * Keeps the app's user settings in memory and reports live network and roaming state. update()
 * loads every value from the default SharedPreferences, falling back to string resources, and only
 * savePrefs() writes them back, so setters change memory alone until savePrefs() is called. A
 * single instance is shared through getPrefs(). Some setters tell Observable observers or
 * broadcast an intent to widgets when a value changes, and the object passed to observers differs
 * by setter: the new city, city1, the literal "homeStyle", or a two-string array.
 */
package ch.dorbero.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import ch.dorbero.mobile.R;

import java.util.Locale;
import java.util.Observable;

public class Prefs extends Observable {

	// LOCALS
	private Context _context = null;
	private ConnectivityManager _conn_mgr = null;
	private TelephonyManager _tel_mgr = null;
	private SharedPreferences _prefs = null;

	// Save prefs
	private String _lang;
	private boolean _gesture, _exitConfirm, _network, _networkConfirm, _networkPictures, _gpsActive, _meteoOnWidgets;
	/**
	 * The GPS city fields start empty and are neither loaded nor saved, so they hold only what
	 * setMeteoCityGPS set in this process.
	 */
	private String _city1, _city2, _cityGps = "", _cityGpsDisplay = "";
	private String _tempType;
	private String _refreshRate;
	private String _homeStyle;

	// GLOBAL PARAMETERS //
	// single instance
	private static Prefs uniqueInstance = null;

	// CONSTRUCTOR //
	public Prefs(Context c) {
		// The service managers are fetched before update() so the network checks work as soon as
		// construction ends.
		_context = c;
		_conn_mgr = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		_tel_mgr = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		update();
	}

	/**
	 * The first caller's Context is kept for the instance's whole life; later calls ignore their
	 * argument.
	 */
	public static Prefs getPrefs(Context c) {
		if (uniqueInstance == null)
			uniqueInstance = new Prefs(c);
		return uniqueInstance;
	}

	// LOCALE PREFERENCE //
	public boolean isPrefsSet() {
		// Returns false only when the stored or default language is the empty string.
		return (!_lang.equals(""));
	}

	public String getPrefLang() {
		return _lang;
	}

	public String getPrefLangShortUpper() {
		// Upper-cases and keeps two characters, e.g. "eng" gives "EN"; a language shorter than two
		// characters makes substring throw.
		return _lang.toUpperCase().substring(0, 2);
	}

	public void setPrefLang(String langString) {
		_lang = langString;
		// A language change reaches widgets by broadcast but sends nothing to observers.
		notifyWidgets();
	}

	// GESTURE PREFERENCE //
	public boolean isGestureActive() {
		return _gesture;
	}

	public void setGestureActive(boolean g) {
		_gesture = g;
	}

	// NETWORK PREFERENCE //
	public boolean is3GNetworkAllowed() {
		return _network;
	}

	public void set3GNetworkAllowed(boolean b) {
		_network = b;
	}

	// NETWORK PREFERENCE FOR PICTURES//
	public boolean isPicsOnNetwork() {
		return _networkPictures;
	}

	public void setPicsOnNetwork(boolean b) {
		_networkPictures = b;
	}

	// METEO PREFERENCES CITY1 //
	public String getMeteoCity1() {
		return _city1;
	}

	public void setMeteoCity1(String c) {
		// Setting the same city again is a no-op, so observers and widgets hear only real changes.
		if (!_city1.equals(c)) {
			_city1 = c;
			setChanged();
			notifyObservers(c);
			notifyWidgets();
		}
	}

	// METEO PREFERENCES CITY2 //
	public String getMeteoCity2() {
		return _city2;
	}

	/**
	 * Unlike city1, a city2 change notifies observers but not widgets.
	 */
	public void setMeteoCity2(String c) {
		if (!_city2.equals(c)) {
			_city2 = c;
			setChanged();
			notifyObservers(c);
		}
	}

	// METEO PREFERENCES GPS //
	public void setGPSActive(boolean b) {
		_gpsActive = b;
	}

	public boolean isGPSActive() {
		return _gpsActive;
	}

	// METEO TEMPERATURE TYPE //
	public String getTempType() {
		return _tempType;
	}

	public void setTempType(String type) {
		if (!_tempType.equals(type)) {
			_tempType = type;
			setChanged();
			// Observers receive city1 rather than the new unit string.
			notifyObservers(_city1);
			notifyWidgets();
		}
	}

	// HOME STYLE //
	public String getHomeStyle() {
		return _homeStyle;
	}

	public void setHomeStyle(String homestyle) {
		if (!_homeStyle.equals(homestyle)) {
			_homeStyle = homestyle;
			setChanged();
			// The literal "homeStyle" lets observers tell this change apart from a city name.
			notifyObservers("homeStyle");
			notifyWidgets();
		}
	}

	// METEO PREFERENCES CITY GPS //
	public String getMeteoCityGPS() {
		return _cityGps;
	}

	public String getMeteoCityGPSDisplay() {
		return _cityGpsDisplay;
	}

	public int getRefreshRate() {
		// The stored string is parsed on each call, so a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(_refreshRate);
	}

	/**
	 * No equality check here, so every call notifies, even with unchanged values.
	 */
	public void setMeteoCityGPS(String c, String cDisplay) {
		_cityGps = c;
		_cityGpsDisplay = cDisplay;
		// Observers get a two-element array: index 0 the GPS city, index 1 its display text.
		String[] data = { _cityGps, _cityGpsDisplay };
		setChanged();
		notifyObservers(data);
		notifyWidgets();
	}

	// PROMPT BEFORE EXIT PREF //
	public boolean isConfirmedExit() {
		return _exitConfirm;
	}

	// CONFIRM NETWORK WHEN MOBILE //
	public boolean isConfirmedNetwork() {
		return _networkConfirm;
	}

	// METEO WIDGETS VISIBILITY //
	public boolean isMeteoOnWidgets() {
		return _meteoOnWidgets;
	}

	public void setMeteoOnWidgets(boolean b) {
		if (_meteoOnWidgets != b) {
			_meteoOnWidgets = b;
			notifyWidgets();
		}
	}

	// NETWORK CHECKS //
	public boolean isNetworkAvailable() {
		// A null active network means no connection at all.
		return (_conn_mgr.getActiveNetworkInfo() != null && _conn_mgr.getActiveNetworkInfo().isAvailable());
	}

	public boolean isWifiAvailable() {
		return (_conn_mgr.getActiveNetworkInfo() != null && _conn_mgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI);
	}

	public boolean isInRoaming() {
		return _tel_mgr.isNetworkRoaming();
	}

	// SAVE ALL CURRENT PREFS //
	public void savePrefs() {
		SharedPreferences.Editor e = _prefs.edit();
		// clear() drops every key in the default preferences file, so any key not written below,
		// including the GPS city, is gone after commit.
		e.clear();

		e.putString(_context.getString(R.string.lang_pref_name), _lang);
		e.putBoolean(_context.getString(R.string.gesture_pref_name), _gesture);
		e.putBoolean(_context.getString(R.string.confirmQuit_pref_name), _exitConfirm);
		e.putBoolean(_context.getString(R.string.network_pref_name), _network);
		e.putBoolean(_context.getString(R.string.networkPics_pref_name), _networkPictures);
		e.putBoolean(_context.getString(R.string.confirmNet_pref_name), _networkConfirm);
		e.putString(_context.getString(R.string.meteo1_pref_name), _city1);
		e.putString(_context.getString(R.string.meteo2_pref_name), _city2);
		e.putBoolean(_context.getString(R.string.meteo_gps_pref_name), _gpsActive);
		e.putString(_context.getString(R.string.pref_home_type), _homeStyle);
		e.putString(_context.getString(R.string.pref_refresh_rate), _refreshRate);
		e.putString(_context.getString(R.string.temperature_type_key), _tempType);
		e.putBoolean(_context.getString(R.string.meteo_widget_pref_name), _meteoOnWidgets);

		// commit() writes synchronously; its success result is not checked.
		e.commit();
	}

	public Locale getLocaleFromPrefs() {
		// Any code not listed, such as an empty language, yields null, so callers must handle a
		// missing locale.
		Locale l = null;

		if (_lang.equals("ger"))
			l = new Locale("de");
		else if (_lang.equals("eng"))
			l = new Locale("en");
		else if (_lang.equals("spa"))
			l = new Locale("es");
		else if (_lang.equals("fre"))
			l = new Locale("fr");
		else if (_lang.equals("ita"))
			l = new Locale("it");
		else if (_lang.equals("por"))
			l = new Locale("pt");
		else if (_lang.equals("jpn"))
			l = new Locale("ja");
		else if (_lang.equals("chi"))
			l = new Locale("zh");

		return l;
	}

	public void update() {
		Context c = _context;
		// The preferences handle is refetched on each call, and every field is reread, discarding
		// unsaved setter changes.
		_prefs = PreferenceManager.getDefaultSharedPreferences(c);
		_lang = _prefs.getString(c.getString(R.string.lang_pref_name), c.getString(R.string.pref_default_lang));
		// Boolean defaults come from string resources parsed as text, so any resource value other
		// than "true" (ignoring case) gives false.
		_gesture = _prefs.getBoolean(c.getString(R.string.gesture_pref_name), Boolean.parseBoolean(c.getString(R.string.pref_default_gesture)));
		_exitConfirm = _prefs.getBoolean(c.getString(R.string.confirmQuit_pref_name), Boolean.parseBoolean(c.getString(R.string.confirmQuit_default)));
		_network = _prefs.getBoolean(c.getString(R.string.network_pref_name), Boolean.parseBoolean(c.getString(R.string.pref_default_network)));
		_networkPictures = _prefs.getBoolean(c.getString(R.string.networkPics_pref_name), Boolean.parseBoolean(c.getString(R.string.pref_default_networkPics)));
		_networkConfirm = _prefs.getBoolean(c.getString(R.string.confirmNet_pref_name), Boolean.parseBoolean(c.getString(R.string.confirmNet_default)));
		// The null check falls back to an empty city when the default resource yields null.
		_city1 = _prefs.getString(c.getString(R.string.meteo1_pref_name), (c.getString(R.string.pref_default_meteo_city1) != null) ? c.getString(R.string.pref_default_meteo_city1) : "");
		_city2 = _prefs.getString(c.getString(R.string.meteo2_pref_name), (c.getString(R.string.pref_default_meteo_city2) != null) ? c.getString(R.string.pref_default_meteo_city2) : "");
		_gpsActive = _prefs.getBoolean(c.getString(R.string.meteo_gps_pref_name), Boolean.parseBoolean(c.getString(R.string.pref_default_meteo_gps)));
		_refreshRate = _prefs.getString(c.getString(R.string.pref_refresh_rate), c.getString(R.string.default_refreshRate));
		_homeStyle = _prefs.getString(c.getString(R.string.pref_home_type), c.getString(R.string.default_homeType));
		_tempType = _prefs.getString(c.getString(R.string.temperature_type_key), c.getString(R.string.temperature_default));
		// Unlike the other booleans, widget weather display defaults to true without a resource.
		_meteoOnWidgets = _prefs.getBoolean(c.getString(R.string.meteo_widget_pref_name), true);
	}

	/**
	 * Returns an empty string when Wi-Fi is active or mobile data needs no warning; otherwise the
	 * first matching condition picks the message.
	 */
	public String getNetworkErrorContextMessage() {
		String msg = "";
		Context c = _context;

		if (!isWifiAvailable()) {
			// Order matters: roaming is tested before availability. Example: no Wi-Fi, mobile
			// allowed, not roaming, network up and confirmation on gives network_mobile; with
			// confirmation off it gives "".
			if (!is3GNetworkAllowed())
				msg = c.getString(R.string.network_unavailable);
			else if (isInRoaming())
				msg = c.getString(R.string.network_roaming);
			else if (!isNetworkAvailable())
				msg = c.getString(R.string.network_unavailable);
			else if (isConfirmedNetwork())
				msg = c.getString(R.string.network_mobile);
		}

		return msg;
	}

	private void notifyWidgets() {
		// The action name comes from a resource, so only receivers registered for that same string
		// see the change.
		Intent i = new Intent(_context.getString(R.string.widget_prefs_changed));
		_context.sendBroadcast(i);
	}

}

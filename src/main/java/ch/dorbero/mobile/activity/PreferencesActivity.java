/*
 * Builds the app's settings screen from the preference XML and cuts the language list down to the
 * languages the loaded config allows. It keeps each preference's summary text in step with its
 * value and passes changes on to the Prefs helper and to the main activity's single instance. A
 * city typed into a weather field is checked on a worker thread through MeteoUtils. The result
 * comes back to the UI thread through a Handler, which runs Runnables that close the wait dialog
 * and then store or reset the city. The activity also observes the GPS weather listener, so each
 * new location updates the GPS summary. _crtMeteoEdited, _givenLocation and _waitDialog are shared
 * by the change listener, the worker thread and the posted Runnables, and each new city check
 * overwrites them.
 */
package ch.dorbero.mobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.MeteoUtils;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import ch.dorbero.mobile.utils.loading.FeedUpdateTask;
import ch.dorbero.mobile.utils.loading.LoadingHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PreferencesActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener,
Observer {

	/**
	 * Set when the language list is clicked, then read and cleared in onSharedPreferenceChanged.
	 * Only a language change that follows a click clears the cache and restarts the app.
	 */
	private boolean _langHasChanged;
	private ListPreference _prefLang, _homeStyle, _refreshSummary, _tempType;
	private CheckBoxPreference _gesture, _meteoGPS, _meteoOnWidgets;
	/**
	 * The city preference whose new value is being checked. It is set in opcl and read later by
	 * the posted result Runnables.
	 */
	private EditTextPreference _meteoCity1, _meteoCity2, _crtMeteoEdited;
	private ProgressDialog _waitDialog;
	private PreferencesActivity _selfref;
	/**
	 * Holds the user's text, HTML-escaped and then stripped of accents. After a successful check
	 * it is replaced by the location MeteoUtils returns.
	 */
	private String _givenLocation;
	private SharedPreferences _prefs;
	/**
	 * Created on the UI thread in onCreate, so Runnables that the worker thread or the GPS
	 * observer post here run on the UI thread.
	 */
	private Handler _waitHandler;
	private Preference _forceUpdateButton, _clearCacheButton;
	private LoadingHandler _loadingHandler;

	private static final String EMPTY_STRING = "";
	private static final String DEFAULT_PLACE_OPENING = " (";
	private static final String DEFAULT_PLACE_CLOSING = ")";
	private static final String NEW_LINE = "\n";


	/**
	 * Obtained while the activity is being constructed, before onCreate runs, with this activity
	 * as the argument.
	 */
	private Prefs p = Prefs.getPrefs(this);

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		addPreferencesFromResource(R.xml.preferences);

		_selfref = this;
		_loadingHandler = new LoadingHandler(this);
		// Gestures are turned off while this screen is open. onStop turns them back on from
		// p.isGestureActive().
		Newsactivity._uniqueInstance.gestureActivation(false);
		_prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The activity only registers as an observer when the GPS listener already exists.
		if (Newsactivity.gpsmeteolistener != null) {

			Newsactivity.gpsmeteolistener.addObserver(this);
		}
		_waitHandler = new Handler();

		_prefLang = (ListPreference)findPreference(getText(R.string.lang_pref_name));
		_homeStyle =  (ListPreference)findPreference(getText(R.string.pref_home_type));
		_meteoGPS = (CheckBoxPreference)findPreference(getText(R.string.meteo_gps_pref_name));
		_refreshSummary =  (ListPreference)findPreference(getText(R.string.pref_refresh_rate));
		_gesture = (CheckBoxPreference)findPreference(getText(R.string.gesture_pref_name));
		_meteoCity1 = (EditTextPreference)findPreference(getText(R.string.meteo1_pref_name));
		_meteoCity2 = (EditTextPreference)findPreference(getText(R.string.meteo2_pref_name));
		_tempType =  (ListPreference)findPreference(getText(R.string.temperature_type_key));
		_forceUpdateButton = (Preference)findPreference(getText(R.string.force_update_pref_name));
		_clearCacheButton = (Preference)findPreference(getText(R.string.pref_clear_cache_button_key));
		_meteoOnWidgets = (CheckBoxPreference)findPreference(getText(R.string.meteo_widget_pref_name));

		CharSequence[] items = getResources().getTextArray(R.array.languagesLong);
		CharSequence[] shLang = getResources().getTextArray(R.array.languagesShort);
		ConfigInfo configInfo = Newsactivity._configInfo;
		ArrayList<CharSequence> finalItems = new ArrayList<CharSequence>();
		ArrayList<CharSequence> finalShortLang = new ArrayList<CharSequence>();
		// Counts the kept languages, so it always equals the size of both lists and is used to
		// presize the arrays below.
		int allowedLang = 0;
		// The long and short arrays are paired by index, so items needs at least as many entries
		// as shLang.
		for (int i=0; i<shLang.length; i++) {
			if (configInfo.isLangAllowed(shLang[i].toString())) {
				finalItems.add(items[i]);
				finalShortLang.add(shLang[i]);
				allowedLang++;
			}
		}
		CharSequence[] itemsTab = finalItems.toArray(new CharSequence[allowedLang]);
		CharSequence[] shLangTab = finalShortLang.toArray(new CharSequence[allowedLang]);
		_prefLang.setEntries(itemsTab);
		_prefLang.setEntryValues(shLangTab);
		// A stored value may hold only a two-letter code. The first entry value whose first two
		// characters match replaces it, so a stored "de" becomes the first entry value that starts
		// with "de". Every entry value needs at least two characters, or substring throws.
		if (_prefLang.getValue() != null) {
			for (CharSequence cs : _prefLang.getEntryValues()) {
				if (cs.toString().substring(0, 2).equals(_prefLang.getValue())) {
					_prefLang.setValue(cs.toString());
					break;
				}
			}
		}
		// Returning false keeps the default click handling, which opens the list dialog.
		_prefLang.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				_langHasChanged = true;
				return false;
			}
		});
		updateLangSummary();

		_clearCacheButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SaveLoadUtils.clearCache(_selfref);
				return true;
			}
		});

		_forceUpdateButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				launchFullUpdate();
				return true;
			}
		});

		_refreshSummary.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// A value of -1 or lower stops a running updater. Any other value restarts the
				// updater: "30" stops the running one and then calls startUpdater(30). Returning
				// true stores the value, and the summary is refreshed later in
				// onSharedPreferenceChanged.
				int newval = Integer.parseInt((String)newValue);
				Log.d("updater", "prefs changed : " + newval);
				if (newval > -1) {
					if (Newsactivity._uniqueInstance.isUpdaterStarted()) {
						Newsactivity._uniqueInstance.stopUpdater();
					}
					Newsactivity._uniqueInstance.startUpdater(newval);
				} else if (Newsactivity._uniqueInstance.isUpdaterStarted()) {
					Newsactivity._uniqueInstance.stopUpdater();
				}
				return true;
			}
		});
		updateRefreshSummary();
		updateHomeStyleSummary();
		updateTempTypeSummary();
		_meteoCity1.setOnPreferenceChangeListener(opcl);
		_meteoCity1.setSummary(getText(R.string.preferred_city_summary)
				+ _meteoCity1.getText());
		_meteoCity2.setOnPreferenceChangeListener(opcl);
		// An empty second city gets the "no city" summary instead of a prefix with nothing after
		// it.
		if (_meteoCity2.getText().equals(EMPTY_STRING)) {
			_meteoCity2.setSummary(getText(R.string.pref_no_city));
		} else {
			_meteoCity2.setSummary(getText(R.string.preferred_city_summary)
					+ _meteoCity2.getText());
		}
		_meteoGPS.setSummary(getText(R.string.preference_gps_not_present));
		String lastLocation = p.getMeteoCityGPSDisplay();
		if (lastLocation.equals(EMPTY_STRING)) {
			_meteoGPS
			.setSummary(getText(R.string.preference_gps_location_unavailable));
		} else {
			_meteoGPS.setSummary(getText(R.string.preference_gps_present)
					+ lastLocation);
		}

		// Checking the box starts GPS and subscribes this activity to location updates. Unchecking
		// it stops GPS and unsubscribes.
		_meteoGPS.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean isChecked = (Boolean)newValue;
				if (isChecked) {
					Newsactivity._uniqueInstance.startGPS();
					Newsactivity.gpsmeteolistener.addObserver(_selfref);

				} else {
					Newsactivity._uniqueInstance.stopGPS();
					Newsactivity.gpsmeteolistener.deleteObserver(_selfref);
				}
				return true;
			}
		});
		// Marks either the first city or GPS as the default weather source, depending on the GPS
		// checkbox.
		setMeteoDefault();

		CheckBoxPreference isNet = (CheckBoxPreference)findPreference(getText(R.string.network_pref_name));
		// The listener uses newValue because the stored preference does not hold the new value
		// yet. The picture option follows the checkbox. The network-dependent items are enabled
		// when Wi-Fi is available, or when the box is checked and a network is available.
		isNet.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				CheckBoxPreference isNetPics = (CheckBoxPreference)findPreference(_selfref.getText(R.string.networkPics_pref_name));
				isNetPics.setEnabled((Boolean)newValue);

				enablePrefNetOrNet(p.isWifiAvailable() || ((Boolean)newValue && p.isNetworkAvailable()));
				return true;
			}
		});


		CheckBoxPreference isNetPics = (CheckBoxPreference)findPreference(getText(R.string.networkPics_pref_name));
		isNetPics.setEnabled(isNet.isChecked());
		// The same rule is applied at startup, this time using the stored permission to use mobile
		// networks.
		enablePrefNetOrNet(p.isWifiAvailable() || (p.isNetworkAvailable() && p.is3GNetworkAllowed()));
		// Registered only after setup, so the setValue call above does not reach
		// onSharedPreferenceChanged.
		_prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * A non-empty message from p is shown in a dialog the user can't dismiss without choosing. OK
	 * runs the update and Cancel does nothing. An empty message starts the update at once.
	 */
	public void launchFullUpdate() {
		String msg = p.getNetworkErrorContextMessage();
		if (!msg.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(getText(R.string.network_ok_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					doFullUpdate();
				}
			}).setNegativeButton(getText(R.string.network_cancel_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			doFullUpdate();
		}
	}

	private void doFullUpdate() {
		// If gestures are on, they are turned off for the update and the finish Runnable turns
		// them back on. Otherwise passing null clears any finish Runnable left from an earlier
		// call.
		if (p.isGestureActive()) {
			Newsactivity._uniqueInstance.gestureActivation(false);
			_loadingHandler.setDoFinish(new Runnable() {

				@Override
				public void run() {
					Newsactivity._uniqueInstance.gestureActivation(true);
				}
			});
		} else {
			_loadingHandler.setDoFinish(null);
		}  
		// The feed update runs on its own thread, and _loadingHandler receives its progress and
		// completion.
		Thread t = new Thread(new FeedUpdateTask(this, true, _loadingHandler, Newsactivity._configRubric));
		t.start();
	}

	@SuppressWarnings("deprecation")
	private void enablePrefNetOrNet(boolean isOk) {
		_forceUpdateButton.setEnabled(isOk);
		_clearCacheButton.setEnabled(isOk);
		_meteoCity1.setEnabled(isOk);
		_meteoCity2.setEnabled(isOk);
		_meteoGPS.setEnabled(isOk);
	}

	@SuppressWarnings("deprecation")
	private void setMeteoDefault() {
		String defaultString = DEFAULT_PLACE_OPENING + getString(R.string.preferrence_default) + DEFAULT_PLACE_CLOSING;
		if (_meteoGPS.isChecked()) {
			_meteoCity1.setTitle(_meteoCity1.getTitle().toString()
					.replace(defaultString, EMPTY_STRING));
			_meteoGPS.setTitle(_meteoGPS.getTitle() + defaultString);
		} else {
			_meteoCity1.setTitle(_meteoCity1.getTitle() + defaultString);
			_meteoGPS.setTitle(_meteoGPS.getTitle().toString()
					.replace(defaultString, EMPTY_STRING));
		}
	}

	@SuppressWarnings("deprecation")
	private void updateLangSummary() {
		_prefLang.setSummary(getText(R.string.preferred_lang_summary)
				.toString() + _prefLang.getEntry());
	}

	@SuppressWarnings("deprecation")
	private void updateRefreshSummary() {
		_refreshSummary.setSummary(getText(R.string.pref_refreshRate_summary)
				.toString() + _refreshSummary.getEntry());
	}

	@SuppressWarnings("deprecation")
	private void updateHomeStyleSummary() {
		_homeStyle.setSummary(getText(R.string.pref_homeStyle_summary)
				.toString() + _homeStyle.getEntry());
	}

	@SuppressWarnings("deprecation")
	private void updateTempTypeSummary() {
		_tempType.setSummary(_tempType.getEntry());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key != null) {
			if (key.equals(getText(R.string.lang_pref_name))) {
				if (_langHasChanged) {
					updateLangSummary();
					SaveLoadUtils.clearCache(this);
					_langHasChanged = false;
					// The cache is cleared before the restart so content in the old language is
					// not shown again.
					Newsactivity._uniqueInstance.showErrorMessageAndRestart();
				}
			} else if (key.equals(getString(R.string.gesture_pref_name))) {
				Newsactivity._uniqueInstance.gestureActivation(_gesture.isChecked());
			} else if (key.equals(getString(R.string.pref_refresh_rate))) {
				updateRefreshSummary();
			} else if (key.equals(getString(R.string.temperature_type_key))) {
				updateTempTypeSummary();
				p.setTempType(_tempType.getValue());
			} else if (key.equals(getString(R.string.pref_home_type))) {
				p.setHomeStyle(_homeStyle.getValue());
				updateHomeStyleSummary();
			} else if (key.equals(getString(R.string.meteo1_pref_name))) {
				p.setMeteoCity1(_meteoCity1.getText());
			} else if (key.equals(getString(R.string.meteo2_pref_name))) {
				p.setMeteoCity2(_meteoCity2.getText());
			} else if (key.equals(getString(R.string.meteo_gps_pref_name))) {
				boolean isActive = _meteoGPS.isChecked();
				// The titles are refreshed before the GPS state is stored, using the checkbox's
				// current state.
				setMeteoDefault();
				p.setGPSActive(isActive);
			} else if (key.equals(getString(R.string.meteo_widget_pref_name))) {
				p.setMeteoOnWidgets(_meteoOnWidgets.isChecked());
			}
		}
	}

	/**
	 * Returns false on most paths, so the preference doesn't store newValue itself. On a
	 * successful check, ToastPositiveMessage stores the value. Empty input resets the field: the
	 * second city is cleared and true is returned, and the first city gets the default city. With
	 * no usable network, a toast is shown and the old value stays.
	 */
	private OnPreferenceChangeListener opcl = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
			_crtMeteoEdited = (EditTextPreference)preference;
			Context c = _selfref;
			_givenLocation = Common.escapeHTML((String) newValue);

			if (!_givenLocation.equals(EMPTY_STRING)) {
				if (p.isWifiAvailable()
						|| (p.isNetworkAvailable() && p
								.is3GNetworkAllowed())) {
					_waitDialog = ProgressDialog.show(PreferencesActivity.this,
							c.getText(R.string.preference_wait_title),
							c.getText(R.string.preference_wait_message), false);

					Thread checkThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// Accents are removed on the worker thread before MeteoUtils looks up
							// the location.
							_givenLocation = Common.removeAccents(_givenLocation);
							boolean isOk;
							MeteoUtils m = new MeteoUtils(_givenLocation);
							try {
								isOk = m.checkLocation();
								// On success the text becomes the location MeteoUtils returns,
								// with accents removed. On failure it stays as typed, so the "not
								// found" toast shows what the user entered.
								_givenLocation = isOk ? Common
										.removeAccents(m
												.getStrictLocation())
												: _givenLocation;

										// The handler runs posts in order, so the dialog closes
										// before the result toast appears.
										_waitHandler
										.post(closeDialog);
										if (isOk) {
											_waitHandler
											.post(ToastPositiveMessage);
										} else {
											_waitHandler
											.post(ToastNegativeMessage);
										}
							} catch (IOException e) {
								_waitHandler.post(closeDialog);
								_waitHandler.post(ToastErrorMessage);
							}

						}
					});
					checkThread.start();

				} else {
					Toast t = Toast.makeText(
							_selfref,
							getText(R.string.error_occurs)
							+ NEW_LINE
							+ getText(R.string.network_unavailable),
							Toast.LENGTH_LONG);
					t.show();
				}
			} else {
				// Compared by reference to tell which of the two city preferences is being edited.
				if (_crtMeteoEdited != _meteoCity1) {
					_crtMeteoEdited.setText(EMPTY_STRING);
					_crtMeteoEdited.setSummary(getString(R.string.pref_no_city));
					return true;
				}
				// The first city falls back to the default one instead of storing an empty value
				String txt = getString(R.string.pref_default_meteo_city1);
				_crtMeteoEdited.setText(txt);
				_crtMeteoEdited.setSummary(getText(R.string.preferred_city_summary) + txt);
			}
			// Returning false keeps newValue out of storage. When this line is reached after the
			// empty-input branch, setText has already stored the default city.
			return false;
		}
	};

	/**
	 * Dismisses the dialog that the most recent check opened.
	 */
	private Runnable closeDialog = new Runnable() {

		@Override
		public void run() {
			_waitDialog.dismiss();
		}
	};

	Runnable ToastPositiveMessage = new Runnable() {

		@Override
		public void run() {
			// Stored here, on the handler's thread, since it redraws the preference list.
			_crtMeteoEdited.setText(_givenLocation);
			_crtMeteoEdited.setSummary(getText(R.string.preferred_city_summary)
					+ _givenLocation);
			Toast t = Toast
					.makeText(
							_selfref,
							getText(R.string.pref_found_place1)
							+ _givenLocation
							+ getText(R.string.pref_found_place2),
							Toast.LENGTH_LONG);
			t.show();
		}
	};

	Runnable ToastNegativeMessage = new Runnable() {

		@Override
		public void run() {
			// A failed check resets the first city to the default city and clears the second one.
			if (_crtMeteoEdited == _meteoCity1) {
				String txt = getString(R.string.pref_default_meteo_city1);
				_crtMeteoEdited.setText(txt);
				_crtMeteoEdited.setSummary(getText(R.string.preferred_city_summary) + txt);
			} else {
				_crtMeteoEdited.setText(EMPTY_STRING);
				_crtMeteoEdited.setSummary(getString(R.string.pref_no_city));
			}
			Toast t = Toast.makeText(_selfref,
					getText(R.string.pref_not_found_place1)
					+ _givenLocation
					+ getText(R.string.pref_not_found_place2),
					Toast.LENGTH_LONG);
			t.show();
		}
	};

	/**
	 * Shown when the location check throws an IOException.
	 */
	Runnable ToastErrorMessage = new Runnable() {

		@Override
		public void run() {
			Toast t = Toast.makeText(_selfref,
					getText(R.string.error_occurs).toString()
					+ getText(R.string.network_unavailable),
					Toast.LENGTH_LONG);
			t.show();
		}
	};

	@Override
	protected void onStop() {
		// Commits any pending edits, then calls p.update(). Gestures are turned back on or off
		// from p's setting.
		_prefs.edit().commit();
		p.update();
		Newsactivity._uniqueInstance.gestureActivation(p.isGestureActive());

		// Stops GPS updates from reaching this activity once it is no longer visible.
		if (Newsactivity.gpsmeteolistener != null) {
			Newsactivity.gpsmeteolistener.deleteObserver(_selfref);
		}
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			final String[] cities = (String[])data;

			p.setMeteoCityGPS(cities[0], cities[1]);
			_waitHandler.post(new Runnable() {

				@Override
				public void run() {
					_meteoGPS.setSummary(getText(R.string.preference_gps_present)+ cities[1]);
				}
			});
		}
	}
}

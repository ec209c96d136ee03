/*
 * Main news screen, which shows rubric menus and content and keeps feeds refreshed in the
 * background. onCreate takes the rubric config from saved state or the static field, and shows an
 * error dialog that restarts the app when there is none. Otherwise it builds the menu, content and
 * home views, then starts GPS, the file check service and a periodic FeedUpdateTask timer when a
 * network is usable. Static _uniqueInstance and the main-thread _handler let background code show
 * toasts and dialogs and refresh the home date through posted runnables. The rubric, GPS flag and
 * timer origin go into the instance state, so a recreated activity keeps the same refresh cadence.
 */
package ch.dorbero.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.ui.DorberoContent;
import ch.dorbero.mobile.ui.DorberoMenu;
import ch.dorbero.mobile.ui.views.Home;
import ch.dorbero.mobile.ui.views.Meteo;
import ch.dorbero.mobile.ui.views.MeteoWidgets.GPSMeteoListener;
import ch.dorbero.mobile.utils.CheckFilesService;
import ch.dorbero.mobile.utils.GPSService;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import ch.dorbero.mobile.utils.loading.FeedUpdateTask;
import ch.dorbero.mobile.utils.loading.LoadingHandler;

import java.io.File;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

public class Newsactivity extends Activity implements Observer{
	/**
	 * Static, so it outlives this instance; onCreate prefers the copy in saved state and falls
	 * back to whatever this field already holds.
	 */
	public static ConfigRubric _configRubric;
	public static ConfigInfo _configInfo;
	/**
	 * Keeps startUpdater from scheduling a second timer and onDestroy from cancelling a timer that
	 * was never created.
	 */
	private boolean updaterStarted = false;
	/**
	 * -1 means nothing selected; onCreate sets the main rubric to 0 once the views are built.
	 */
	private int _selectedMainRubric = -1;
	private int _selectedSubRubric = -1;
	private LoadingHandler _loadingHandler;
	private static final String AUDIO_MP3_CONTENT_TYPE = "audio/mp3";
	/**
	 * Epoch milliseconds of the update schedule's origin, or -1 when no schedule has run yet, in
	 * which case the first update waits one full period.
	 */
	private long _lastUpdaterStart = -1;
	
	private DorberoMenu _dorberoMenu;
	private DorberoContent _dorberoContent;
	/**
	 * Set in onCreate and used by the posted runnables and startMP3 as the context for dialogs,
	 * toasts and started activities.
	 */
	public static Newsactivity _uniqueInstance;
	public static GPSMeteoListener gpsmeteolistener = null;
	private boolean _isGPSStarted = false;
	/**
	 * Static, so stopGPS stops the service with the intent built by the most recent startGPS.
	 */
	private static Intent _intentGPS;
	public Home _home;
	public Meteo _meteo;
	public Handler _handler;
	private Timer _updaterTimer;
	protected ProgressDialog _waitDialog;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity restores the values written in onSaveInstanceState, so the updater
        // continues the old schedule instead of starting a fresh one.
        if (savedInstanceState != null) {
	        if (savedInstanceState.getSerializable("configRub") != null) {
				_configRubric = (ConfigRubric) savedInstanceState.getSerializable("configRub");
	        }
	        
	        _isGPSStarted = savedInstanceState.getBoolean("isGPSStarted");
	        _lastUpdaterStart = savedInstanceState.getLong("lastUpdaterStart");
        }
        // The return comes before any view is built, so _dorberoMenu stays null and neither GPS
        // nor the updater is started.
        if (_configRubric == null) {
        	showErrorMessageAndRestart();
        	return;
		}
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _uniqueInstance = this;
        Prefs p = Prefs.getPrefs(this);
        _handler = new Handler();
        _loadingHandler = new LoadingHandler(this);
        // Downloading is allowed on wifi, or on another network only when 3G use is allowed;
        // onPrepareOptionsMenu repeats this test.
        boolean canDownload = (p.isWifiAvailable() || (p.isNetworkAvailable() && p.is3GNetworkAllowed()));
    	if (p.isGPSActive() &&  canDownload) {
        	startGPS();
        }
        try {
            setContentView(R.layout.main);
            _dorberoMenu = (DorberoMenu) findViewById(R.id.menu);
        	_dorberoMenu.setConfigRubric(_configRubric);
            if (Prefs.getPrefs(this).isGestureActive()) {
            	gestureActivation(true);
            }
            _home = new Home(_uniqueInstance, _dorberoMenu, new Date());
        	// startGPS above has already run when GPS is enabled, so the shared listener exists by
        	// now and home can observe its city updates.
        	if (gpsmeteolistener != null) {
        		gpsmeteolistener.addObserver(_home);
        	}
        	// Home also observes preference changes.
        	p.addObserver(_home);
        	_dorberoContent = (DorberoContent) findViewById(R.id.contentlayout);
        	_dorberoContent.flipperfilling(_home, _configRubric);
        	_selectedMainRubric = 0;
        } catch (OutOfMemoryError e) {
        	// Not enough memory to build the views
        	showErrorMessageAndRestart();
        } catch (Exception e) {
        	showErrorMessageAndRestart();
        }
        // After the home view exists: a period already past makes the first update run at once,
        // and it refreshes _home.
        if (canDownload) {
        	startService(new Intent(this, CheckFilesService.class));
        	startUpdater(p.getRefreshRate());
        }
    }
	
	/**
	 * Restart app
	 */
	private void restart() {
		// Returns to Starter and finishes this activity, so the config is built again from the
		// start.
		Intent intent = new Intent(getApplicationContext(), Starter.class);
        startActivity(intent);
        finish();
	}

	/**
	 * Display error message
	 */
	protected void showErrorMessageAndRestart() {
		// The dialog cannot be cancelled, so the OK button and its restart are the only way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.pref_lang_changed_message))
				.setCancelable(false).setPositiveButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								restart();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	public void showMessageWithOk(final String msg) {
		// Posting to the handler created in onCreate runs the dialog on the main thread, so
		// background code can call this method.
		_handler.post(new Runnable() {
			
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_uniqueInstance);
				builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
					});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only what was actually started is stopped; both flags guard against cancelling a missing
		// timer or service.
		if (updaterStarted) {
			stopUpdater();
		}
		if (_isGPSStarted) {
			stopGPS();
		}
	}

	/**
	 * Clears any notification this app has shown each time the screen becomes visible; onResume
	 * does the same.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		gestureActivation(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Gestures stay off while paused; onResume switches them back on only if the preference
		// still allows it.
		gestureActivation(false);
		// Read by other code through isOnPause.
		_isOnPause = true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		_isOnPause = false;
		if (Prefs.getPrefs(this).isGestureActive()) {
			gestureActivation(true);
		}
	}
	
	public void updateHomeDate() {
		// Posted so that an update running off the main thread can refresh the home view's date.
		_handler.post(new Runnable() {
			public void run() {
				_home.updateUpdateDate(new Date());
			}
		});
	}

	public boolean isUpdaterStarted() {
		return updaterStarted;
	}
	
	/**
	 * Schedules the periodic feed refresh; time is in minutes and any value below 0 leaves the
	 * updater off. A second call while one is running does nothing. Example: time = 15 gives a
	 * period of 900000 ms; if the schedule began 5 minutes ago, the first run comes after 900000 -
	 * 300000 = 600000 ms.
	 */
	public void startUpdater(int time) {
		if (time > -1 && !updaterStarted) {
			// A daemon timer does not keep the process alive, and a new Timer is built on each
			// start because a cancelled Timer cannot schedule again.
			_updaterTimer = new Timer(true);
			FeedUpdateTask task = new FeedUpdateTask(this, _configRubric);
			long now = new Date().getTime();
			int delay = time*60000;
			int firstRun = delay;
			if (_lastUpdaterStart > -1) {
				// The time already elapsed since the saved origin is taken off the first wait.
				firstRun = (int) (delay-(now-_lastUpdaterStart));
			}
			Log.d("updater", "started for every "+(delay/1000)+"min in "+(firstRun/1000)+" min");
			
			// Timer rejects a negative delay, so an overdue run is clamped to now. Example: time =
			// 15 and origin 20 minutes ago gives 900000 - 1200000 = -300000, which becomes 0.
			if (firstRun < 0) {
				firstRun = 0;
			}
			
			// Fixed rate measures each later run from the first one, not from the end of the
			// previous run.
			_updaterTimer.scheduleAtFixedRate(task, firstRun, delay);
			// Example: with 5 minutes elapsed, the origin becomes now + 600000 - 900000 = now -
			// 300000, the same instant as before. After a clamp to 0 it becomes now - 900000.
			updaterStarted =true;
			// The schedule's origin, one period before its first run.
			_lastUpdaterStart = now + firstRun - delay;
		} 
	}
	
	public void stopUpdater() {
		// _lastUpdaterStart is kept, so a later startUpdater resumes the same cadence.
		_updaterTimer.cancel();
		updaterStarted = false;
	}
	
	public void startGPS() {
		Context c = getApplicationContext();
	
		// The listener is static and shared, so it is built only once; each instance that starts
		// GPS observes it until it stops GPS.
		if (gpsmeteolistener == null) {
			gpsmeteolistener = new GPSMeteoListener(c);
		}
		// Registers this activity so that update() receives the city names.
		gpsmeteolistener.addObserver(this);
		_isGPSStarted  = true;
		_intentGPS = new Intent(c, GPSService.class);
		startService(_intentGPS);
	}
	
	public void stopGPS() {
		// Stopping the listener also affects every other observer of the shared listener,
		// including home.
		if (_isGPSStarted) {
			stopService(_intentGPS);
			gpsmeteolistener.stop();
			gpsmeteolistener.deleteObserver(this);
			_isGPSStarted = false;
		}
	}
	
	public void changeMainContent(int PiID) {
		// The selection is recorded first, so getSelectedMainRubric matches what the content view
		// is switching to.
		_selectedMainRubric = PiID;
		_dorberoContent.changeMainRubric(PiID);
	}
	
	public void changeSubContent(int PiID) {
		_selectedSubRubric = PiID;
		_dorberoContent.changeSubRubric(PiID);
	}
	
	public int getSelectedMainRubric() {
		return _selectedMainRubric;
	}
	
	public int getSelectedSubRubric() {
		return _selectedSubRubric;
	}
	
	public void gestureActivation(boolean activate) {
		// No menu when onCreate stopped before building the views.
		if (_dorberoMenu != null) {
			_dorberoMenu.gestureActivation(activate);
		}
	}
	
	/**
	 * Errors are logged and not rethrown, so a view that fails to attach leaves the previous
	 * content in place.
	 */
	public void updateView(View view, int mainID, int subID) {
        try {
        	_dorberoContent.setSubView(mainID, subID, view);
        } catch (Exception e) {
        	Log.d("error", "Error adding view in "+mainID+"/"+subID);
        	e.printStackTrace();
        }
    }

	/**
	 * Toast updated feeds
	 */
	public void toastUpdate() {
		// Posted so the background update can announce its result on the main thread.
		_handler.post(new Runnable() {
			
			public void run() {
				Toast t = Toast.makeText(_uniqueInstance,
						getText(R.string.feeds_updated), Toast.LENGTH_LONG);
				t.show();
			}
			});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Create option menu
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.mainmenu, menu);
		return true;
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu opens, so both options follow the current network state.
		super.onPrepareOptionsMenu(menu);
		// Get menu
		MenuItem clearCacheOption = menu
				.findItem(R.id.context_menu_clear_cache_id);
		MenuItem updateOption = menu
				.findItem(R.id.context_menu_update_id);
		// Clear cache and update are disabled when no usable network is available
		Prefs p = Prefs.getPrefs(this);
		boolean canDownload = (p.isWifiAvailable() || (p.isNetworkAvailable() && p.is3GNetworkAllowed()));
		clearCacheOption.setEnabled(canDownload);
		updateOption.setEnabled(canDownload);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true, except update and unknown ids, which return false.
		boolean handle = true;
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.context_menu_home_id:
				_dorberoMenu.shake();
				break;
			case R.id.context_menu_pref_id:
				Intent intent = new Intent(getApplicationContext(),
						PreferencesActivity.class);
				startActivity(intent);
				break;
			case R.id.context_menu_help_id:
				intent = new Intent(this, Gesture.class);
				startActivity(intent);
				break;
			case R.id.context_menu_clear_cache_id:
				SaveLoadUtils.clearCache(getApplicationContext());
				break;
			case R.id.context_menu_update_id:
				launchFullUpdate();
				handle = false;
				break;
			case R.id.context_menu_about_id:
				startActivity(new Intent(this, About.class));
				break;
			case R.id.context_menu_contact_id:
				sendEmail();
				break;
			default:
				handle = false;
				break;
		}
	
		return handle;
	
	}
	
	/**
	 * A non-empty message from Prefs describes the network situation; OK goes on with the update
	 * anyway, and Cancel drops it.
	 */
	public void launchFullUpdate() {
		Prefs p = Prefs.getPrefs(this);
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
			       })
			       .setNegativeButton(getText(R.string.network_cancel_button), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   dialog.dismiss();
			        	   return;
			           }
			       });
			
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			doFullUpdate();
		}
	}
	
	/**
	 * Runs a one-off full update on its own thread, separate from the timer schedule, reporting
	 * through _loadingHandler.
	 */
	private void doFullUpdate() {
		// Gestures are disabled during a full update and re-enabled when it finishes
		if(Prefs.getPrefs(this).isGestureActive()){
			gestureActivation(false);
			// The loading handler runs this when the update finishes, which turns gestures back
			// on. The null in the other branch clears a finisher left over from an earlier update.
			_loadingHandler.setDoFinish(new Runnable() {
				public void run() {
					Newsactivity.this.gestureActivation(true);
				}
			});
		} else {
			_loadingHandler.setDoFinish(null);
		}
		Thread t = new Thread(new FeedUpdateTask(this,true, _loadingHandler, _configRubric));
		t.start();
	}
	
	/**
	 * Ask the user to send a feedback email
	 */
	private void sendEmail() {
		// The send button opens a chooser for an ACTION_SEND intent addressed to the feedback
		// address, with a preset subject and text.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.contact_email_title);
		alertDialog.setMessage(getResources().getText(R.string.contact_email_text));
		alertDialog.setButton(getText(R.string.contact_email_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// Type the recipient and subject of the message
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.feedback_mail_adress)});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.contact_email_default_text));
				startActivity(Intent.createChooser(emailIntent, getText(R.string.contact_email_chooser_title)));
			}
		});
		
		// No email
		alertDialog.setButton2(getResources().getString(R.string.contact_email_cancel), new DialogInterface.OnClickListener() {
			// Do nothing on cancel
			public void onClick(DialogInterface dialog, int which){}
		});
		alertDialog.show();
	}


	
	/**
	 * Reacts only to GPS listener notifications that carry data: a String array holding the city
	 * at index 0 and its display name at index 1.
	 */
	public void update(Observable observable, Object data) {
		if (observable instanceof GPSMeteoListener ) {
			if (data != null) {
				String[] cities = (String[]) data;
				locationChanged(cities[0], cities[1]);
			}
		}
	}

	/**
	 * Notify the user that a new city was found
	 */
	public void locationChanged(String city, String displayCity) {
		
		// The text is the found-city prefix, then the display name, then the city in parentheses.
		Toast t = Toast.makeText(Newsactivity.this, getText(R.string.gps_new_city_found)
				+ displayCity + "(" + city + ")", Toast.LENGTH_LONG);
		t.show();
		
	}
	
	public void startMP3(String url) {
		// ACTION_VIEW with the audio/mp3 type lets the system pick a player for the stream.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), AUDIO_MP3_CONTENT_TYPE);
		_uniqueInstance.startActivity(intent);
	}
	
	/**
	 * Same as the URL overload, for a local file turned into a file Uri.
	 */
	public void startMP3(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				AUDIO_MP3_CONTENT_TYPE);
		_uniqueInstance.startActivity(intent);
	}
	
	public void toastText(String txt) {
		toastText(txt, Toast.LENGTH_LONG);
	}
	
	public void toastText(final String txt, final int duration) {
		// Posted so any thread can show a toast.
		_handler.post(new Runnable() {
			
			public void run() {
				Toast t = Toast.makeText(_uniqueInstance, txt, duration);
				t.show();
			}
			});		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either finishes at once or, when confirmation is enabled, only after OK. The method
		// returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Prefs.getPrefs(getApplicationContext()).isConfirmedExit()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getText(R.string.confirm_exit)).setCancelable(false)
						.setPositiveButton(getText(R.string.network_ok_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						}).setNegativeButton(getText(R.string.network_cancel_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				finish();
			}
			
		}
		
		return false;
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Opening this activity again from a notification clears all notifications and finishes
		// this instance.
		Log.d("updater", "newsactivity notification clicked????");
		super.onNewIntent(intent);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		finish();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These three keys are the ones onCreate reads back when the activity is recreated.
		outState.putSerializable("configRub", _configRubric);
		outState.putBoolean("isGPSStarted", _isGPSStarted);
		outState.putLong("lastUpdaterStart", _lastUpdaterStart);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * False until the first onPause; onResume resets it to false.
	 */
	private boolean _isOnPause;

	public boolean isOnPause() {
		return _isOnPause;
	}
	
}

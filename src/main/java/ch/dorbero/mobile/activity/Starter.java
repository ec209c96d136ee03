/*
 * Runs the app's launch screen: it clears notifications, waits for the user to accept any stored
 * network error message, then reads the feed configuration. On a first run it shows a language
 * dialog; otherwise it applies the saved language right away. Either path builds a LoadingHandler
 * around doFinish and starts a background FeedUpdateTask for the rubric of the chosen language.
 * When loading ends, doFinish flips the screen and either opens Newsactivity directly or waits for
 * a tap on the gesture picture, depending on whether the dialog was shown.
 */
package ch.dorbero.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import ch.dorbero.mobile.utils.loading.FeedUpdateTask;
import ch.dorbero.mobile.utils.loading.LoadingHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Launch activity: asks for the language on first run, loads the feeds in the background
 * and then starts the main news activity.
 */


public class Starter extends Activity {
	

	/**
	 * Name given to the thread that loadFeeds starts, so it can be told apart from other threads.
	 */
	private static final String BACKGROUND_LOADING_THREAD_NAME = "BackgroundLoading";
	/**
	 * Bundle key under which the dialog's selected index survives a recreation of the activity,
	 * for example after a rotation.
	 */
	private static final String STATE_CHOOSEN_LANG = "STATE_CHOOSEN_LANG";

	private Context _context;
	
	private Prefs _prefs;
	
	//data
	private ConfigInfo  _configInfo;
	
	//tools
	private LoadingHandler _loadingHandler;
	
	private AlertDialog _languageChooser;	
	
	/**
	 * Index into the filtered list built in askLanguage, not into the full resource arrays; -1
	 * means no choice has been made or restored yet.
	 */
	private int _choosenLangIdx;
	
	/**
	 * Handed to the LoadingHandler built in applyLanguage. It advances the flipper and, when the
	 * language was stored by an earlier run, goes straight on to the news activity; after the
	 * language dialog the user taps the gesture picture instead.
	 */
	private Runnable doFinish = new Runnable() {
	        public void run() {
	        	
	        	ViewFlipper flipper = (ViewFlipper) findViewById(R.id.StarterFlipper);	        	
	        	flipper.showNext();
	        	
	        	// _languageChooser is assigned only in askLanguage, and the OK button hides it
	        	// rather than clearing it. So a non-null value means the dialog ran in this
	        	// instance and the gesture picture set up by initGesture leads on instead.
	        	if(_languageChooser == null) {
	        		startMainActivity();
	        	}
	        	
	        }
	    };
	    
	  /**
	   * Set by loadFeeds and handed to Newsactivity by startMainActivity, so the rubric being
	   * loaded is the one the news screen receives.
	   */
	  private ConfigRubric _crtRubric;
	
    /** Called when the activity is first created. */
    
    @Override        
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        setContentView(R.layout.starter);
        SaveLoadUtils.checkFirstRun(this);
        
        _context = getApplicationContext();
        _prefs = Prefs.getPrefs(getApplicationContext());
        _configInfo = new ConfigInfo();       
        // Any restored index is kept, and askLanguage then skips its device-locale detection and
        // preselects the user's earlier pick.
        _choosenLangIdx = (savedInstanceState != null && savedInstanceState.containsKey(STATE_CHOOSEN_LANG)) ? 
        		savedInstanceState.getInt(STATE_CHOOSEN_LANG) : -1;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Clears every notification from this app each time the screen becomes visible;
    	// onNewIntent does the same when the activity is brought back by an intent.
    	NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    	String msg = _prefs.getNetworkErrorContextMessage();
    	// A non-empty stored message blocks startup behind a non-cancelable dialog until the user
    	// chooses a button.
    	if(!msg.equals("")) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		
    		builder.setMessage(msg)
    		       .setCancelable(false)
    		       .setPositiveButton(_context.getText(R.string.network_ok_button), new DialogInterface.OnClickListener() {
    		           public void onClick(final DialogInterface dialog, final int id) {
    		                dialog.dismiss();
    		                // OK carries on with the normal start even though a network error was
    		                // reported.
    		                stepAfterNetworkCheck();
    		           }
    		       })
    		       .setNegativeButton(_context.getText(R.string.network_cancel_button), new DialogInterface.OnClickListener() {
    		           public void onClick(final DialogInterface dialog, final int id) {
    		        	   // Cancel closes the launcher without loading anything.
    		        	   finish();
    		           }
    		       });
    		AlertDialog alert = builder.create();
    		alert.show();
    		
    	} else {
    		stepAfterNetworkCheck();
    	}
    }
    
    
    private void stepAfterNetworkCheck() {
    	try {
            SaveLoadUtils slu = new SaveLoadUtils(this);       	
        	_configInfo = slu.getConfigInfo();      

            // Without saved preferences there is no language yet, so feeds cannot be loaded until
            // the dialog returns one.
            if(!_prefs.isPrefsSet()){
            	askLanguage();        	
            } else {
            	applyLanguage();
            	loadFeeds();
            }
            
        } catch (Exception e) {
            // Any failure while reading the configuration or preferences is only printed; no
            // dialog appears and no loading starts, so the screen stays as it is.
            e.printStackTrace();
        }
    }
    
    private void loadFeeds() {
    	
    	// The rubric is looked up by the saved language code in upper case, so setPrefLang must
    	// have run before this on a first start.
    	_crtRubric = _configInfo.getRubricByLang(_prefs.getPrefLangShortUpper());
    	
    	// _loadingHandler is passed in here, so applyLanguage must have built it first; both paths
    	// in stepAfterNetworkCheck and the dialog's OK button keep that order.
    	Thread loadingThread = new Thread(new FeedUpdateTask(this, false, _loadingHandler, _crtRubric), BACKGROUND_LOADING_THREAD_NAME);

    	loadingThread.start();
    }

    
    private void initGesture() {
    	((TextView) findViewById(R.id.gesture_txt)).setText(R.string.touch_screen);
        ImageView gesturePicture = (ImageView) findViewById(R.id.gesture_picture);

    	// Set a click listener for gesture_picture 
        gesturePicture.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	startMainActivity();            	
            }
        });
    }
    
    private void askLanguage() {        
        CharSequence[] items = getResources().getTextArray(R.array.languagesLong);
        CharSequence[] shLang = getResources().getTextArray(R.array.languagesShort);
        ArrayList<CharSequence> finalItems = new ArrayList<CharSequence>();
        ArrayList<CharSequence> finalShortLang = new ArrayList<CharSequence>();
    	
        int allowedLang = 0;
    	// Keeps the long names and short codes at the same positions, so an index into itemsTab
    	// also selects the matching code in shLangTab.
    	for(int i = 0; i < shLang.length; i++) {
    		if(_configInfo.isLangAllowed(shLang[i].toString())) {
    			finalItems.add(items[i]);
    			finalShortLang.add(shLang[i]);
    			allowedLang++;
    		}        		
    	}
    	
    	final CharSequence[] itemsTab = finalItems.toArray(new CharSequence[allowedLang]);
    	final CharSequence[] shLangTab = finalShortLang.toArray(new CharSequence[allowedLang]);
    	
    	// Detection runs only when nothing was restored. For example, if the device language is
    	// "fr" and the second offered code starts with "FR", the case-insensitive two-letter match
    	// sets the index to 1.
    	if (_choosenLangIdx == -1) {
    		String defaultLang = Locale.getDefault().getLanguage();               
        	for(int i = 0, choiceLength = shLangTab.length; i < choiceLength; i++) {
        		if(shLangTab[i].toString().substring(0,2).equalsIgnoreCase(defaultLang)) {
        			_choosenLangIdx = i;
        			break;
        		}
        	}
        	// No offered language is the device's: the first one is preselected, so OK always has a
        	// choice.
        	if (_choosenLangIdx == -1) {
        		_choosenLangIdx = 0;
        	}
    	} 
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.txt_choose_lang);
        builder.setSingleChoiceItems(itemsTab, _choosenLangIdx, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {           

            	// Only the index is recorded here; nothing is saved until OK is pressed.
            	_choosenLangIdx = which;
            }
        });
        
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
			
			public void onClick(final DialogInterface dialog, final int which) {
											
				// setLanguage runs before loadFeeds because it stores the code that loadFeeds
				// looks up and, through applyLanguage, builds the handler that loadFeeds needs.
				setLanguage(shLangTab[_choosenLangIdx].toString());				
				// hide rather than dismiss keeps _languageChooser non-null, which tells doFinish
				// not to open the news screen by itself.
				_languageChooser.hide();
				loadFeeds();
			}
		});
        
        _languageChooser = builder.create();
        _languageChooser.setCancelable(false);
        _languageChooser.show();
    }

    /**
     * Saves the chosen code, switches the resources to it and arms the gesture picture, which is
     * then the only way on to the news screen after the dialog.
     */
    private void setLanguage(final String lang) {
    	_prefs.setPrefLang(lang);		        
		_prefs.savePrefs();		
		
		applyLanguage();
		initGesture();
    }
    
    private void applyLanguage() {
    	
    	Configuration config = new Configuration();
    	config.locale = _prefs.getLocaleFromPrefs();    	
    	// Changes the locale of the base context's resources, so text loaded after this point
    	// comes out in the chosen language.
    	getBaseContext().getResources().updateConfiguration(config, null);
    	
    	
    	// A new handler is built on every call, so each load started afterwards reports to
    	// doFinish in this activity instance.
    	_loadingHandler = new LoadingHandler(this, doFinish);
    }
        
    private void startMainActivity() {
		
    	ViewFlipper flipper = (ViewFlipper) findViewById(R.id.StarterFlipper);	        	
    	// A second flip after the one in doFinish, shown while Newsactivity starts.
    	flipper.showNext();
    	
    	Intent intent = new Intent(_context, Newsactivity.class);
    	// The rubric and configuration are passed through static fields of Newsactivity rather
    	// than through the intent, so they must be set before startActivity.
    	Newsactivity._configRubric = _crtRubric;
    	Newsactivity._configInfo = _configInfo;
		startActivity(intent);
		
		// Finishing removes the launcher from the back stack, so Back from the news screen does
		// not return here.
		finish();
	}

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores the dialog's current index so onCreate can restore it.
    	outState.putInt(STATE_CHOOSEN_LANG, _choosenLangIdx);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Removes the dialog when the activity is no longer visible; on the next onStart the
    	// network check runs again and, if preferences are still unset, askLanguage builds a new
    	// one.
    	if(_languageChooser != null) {
    		_languageChooser.dismiss();
    	}
    }
    
	@Override
	protected void onNewIntent(final Intent intent) {
		Log.d("updater", "starter notification clicked????");
		super.onNewIntent(intent);
		
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
	}
    
}

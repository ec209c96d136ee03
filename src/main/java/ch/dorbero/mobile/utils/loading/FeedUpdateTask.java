/*
 * Refreshes every feed listed in a rubric configuration as a timer job, then downloads the
 * pictures those feeds refer to. run walks main rubrics, their sub rubrics and their feeds in
 * order. For each feed it records which main rubric holds the news, picture, podcast, meteo and
 * traffic feeds, then loads the feed through SaveLoadUtils and collects image names. With a
 * LoadingHandler it reports percent progress in a dialog. Afterwards, if any non-meteo feed
 * loaded, it rebuilds the home screen widget and, when present, the news activity's home view.
 */
package ch.dorbero.mobile.utils.loading;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.activity.Starter;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.data.rubric.MainRubric;
import ch.dorbero.mobile.data.rubric.SubRubric;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import ch.dorbero.mobile.widgets.DorberoWidgetHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

public class FeedUpdateTask extends TimerTask {
	private Context _context;
	private ConfigRubric _conf;
	private boolean _forceUpdate;
	/**
	 * True exactly when a handler was passed in; run checks it before every handler call, so a
	 * null handler is never used.
	 */
	private boolean _isHandled;
	private LoadingHandler _handler;
	private NotificationManager _notMgr;
	private PendingIntent _contentIntent;
	
	private static final int NOTIFICATION_ID = 1864;
    private static final int _icon = R.drawable.notification;

	
	/**
	 * Variant with no handler and no forced reload: run shows no progress, and when something
	 * changed, a running, unpaused news activity gets a toast instead.
	 */
	public FeedUpdateTask(Context c, ConfigRubric conf) {
		this(c, false, null, conf);
	}
	
	public FeedUpdateTask(Context c, boolean forceUpdate, LoadingHandler handler, ConfigRubric conf) {
		_context = c;
		_forceUpdate = forceUpdate;
		_handler = handler;
		_isHandled = (handler != null);
		_conf = conf;
		
		// Notification Manager
		_notMgr = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The PendingIntent to launch our activity if the user selects this notification
    	Intent notificationIntent = new Intent(_context, Starter.class);
    	_contentIntent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);
	}
	
	@Override
	public void run() {
		Log.d("updater", "run begin");
		ConfigRubric conf = _conf;
		Context context = _context;
		Prefs p = Prefs.getPrefs(context);
		boolean isHandled = _isHandled;
		LoadingHandler handler = _handler;
		SaveLoadUtils slu = new SaveLoadUtils(context);
		boolean somethingHasChanged = false;
		MainRubric mainRubric;
		SubRubric srub;
		RssFeedInfo feed;
		int nFeed;
		
		//--- list of images to load ---
		ArrayList<String> images = new ArrayList<String>();
		
	    //=====================================================
	    // Update infos from the rubric structure
	    //=====================================================
	    String FeedNewsId = p.getHomeStyle();
	    // Percent added per finished item; it stays 0 without a handler, where progress is never
	    // shown.
	    int factor = 0;
	    int crtIdx = 0;
	    int nRubric = conf.getNbMainRubrics();
	    String homePictureName = context.getString(R.string.home_picture).toLowerCase();
	    
	    // This first pass only counts the feeds of all sub rubrics, so the per-feed step is known
	    // before loading starts.
	    if(isHandled) {
	    	handler.showUpdateDialog();
	    	nFeed=0;
	    	for (int i=0; i<nRubric; ++i) {
				mainRubric = conf.getMainRubric(i);
				int nbChildren = mainRubric.getNbChildren();
				for (int j=0; j<nbChildren; ++j) {
					srub = mainRubric.getChild(j);
					nFeed += srub.getNbFeed();
				}
			}
	    	// Integer percent step per feed. With 8 feeds the step is 12, so each finished feed
	    	// adds 12 to the shown percentage. Without feeds it stays 0.
	    	if (nFeed > 0) {
	    		factor = 100/ nFeed;
	    	}
	    }
	    
	    for (int i=0; i<nRubric; ++i) {
			mainRubric = conf.getMainRubric(i);
			Log.d("updater", "begin main rub : "+mainRubric.getName());
			int nbChildren = mainRubric.getNbChildren();
			for (int j=0; j<nbChildren; ++j) {
				srub = mainRubric.getChild(j);
				Log.d("updater", "begin main rub : "+mainRubric.getName()+" sub rub "+srub.getName());
				nFeed = srub.getNbFeed();
				for(int k=0; k<nFeed; ++k) {
					feed = srub.getFeed(k);
					Log.d("updater", "begin main rub : "+mainRubric.getName()+" sub rub "+srub.getName()+" feed "+feed.getTitle());
					// The recorded index is the main rubric position i, not the feed's position,
					// and when several feeds match, the last one visited wins. Podcast and
					// TextToSpeech share the podcast index, and the TTS flag follows whichever of
					// them came last.
					switch(feed.getType()) {
					case Story:
					case Ticker:
					case NewsDigest:
						// News is matched by exact name against the home style preference;
						// pictures are matched case-insensitively against the home_picture string.
						if(feed.getName().equals(FeedNewsId))
							conf.setNewsIndex(i);
						break;
					case ImagesNews:
						if(feed.getName().toLowerCase().equals(homePictureName))
							conf.setPictureIndex(i);
						break;
					case Podcast:
						conf.setPodcastIndex(i);
						conf.setTTS(false);
						break;
					case TextToSpeech:
						conf.setPodcastIndex(i);
						conf.setTTS(true);
						break;
					case Meteo:
						conf.setMeteoIndex(i);
						break;
					case Traffic:
						conf.setTrafficIndex(i);
				}
					try {
						// Every feed except meteo goes through rssFeedCreation; its image names
						// are queued for the second phase and the change flag is raised, so the
						// widget refresh below needs at least one of these loads to succeed.
						if (!feed.getType().equals(RSSFeedType.Meteo)) {
							// usual case : load a feed !
							ArrayList<String> tmp = slu.rssFeedCreation(feed, context, _forceUpdate);
							images.addAll(tmp);
							somethingHasChanged = true;
							feed.setFeedChanged();
						} else {
							// special case : load the meteo feeds
							if (p.isGPSActive() && !p.getMeteoCityGPS().equals("")) {
								// Each meteo city has its own try, so one failing city still lets
								// the others load. The GPS city is loaded only when GPS is active
								// and a city is stored, and meteo loads never raise the change
								// flag.
								try {
									slu.loadMeteo(p.getMeteoCityGPS(), _forceUpdate);
								} catch(Exception e) {
								}
							}
							if (!p.getMeteoCity1().equals("")) {
								try {
									slu.loadMeteo(p.getMeteoCity1(), _forceUpdate);
								} catch(Exception e) {
								}
							}
							if (!p.getMeteoCity2().equals("")) {
								try {
									slu.loadMeteo(p.getMeteoCity2(), _forceUpdate);
								} catch(Exception e) {
								}
							}
							feed.setFeedChanged();
						}
						
					} catch (IOException e) {
						// An IOException skips the image list and change flag for this feed only;
						// progress still advances below.
						e.printStackTrace();
					}
					
					//-- update progress --
					if (isHandled) {
						// Pre-increment makes the first finished feed show one step. With 8 feeds
						// the step is 12, so the last feed shows 96 rather than 100.
						handler.updateProgress(++crtIdx*factor, true);
					}
					
					Log.d("updater", "end main rub : "+mainRubric.getName()+" sub rub "+srub.getName()+" feed "+feed.getTitle());
				}
				Log.d("updater", "end main rub : "+mainRubric.getName()+" sub rub "+srub.getName());
			}
	    	Log.d("updater", "end main rub : "+mainRubric.getName());
	    }
	    
		//=============================================================
        // Now load all the needed pictures
        //=============================================================
	    int nImages = images.size();
	    
	    // Pictures restart the percentage with their own step. With 3 images the step is 33 and
	    // the values shown are 0, 33 and 66, since i is read before it grows. A failing image is
	    // logged and shows no progress.
	    if (nImages > 0) {
	    	factor = 100/ nImages;
	    
	    	for (int i=0; i<nImages; i++) {
	    		try {
					slu.savePicture(images.get(i));
					if (isHandled) {
						handler.updateProgress(i*factor, false);
					}
				}
	    		catch (Exception e1) {
					e1.printStackTrace();
				}
	    	}
	    }
	    
	    // The dialog is closed even when nothing loaded, so it never stays open.
	    if (isHandled) {
	    	handler.finishUpdateDialog();
	    }
	    
	    // Widget and home view are refreshed only after all pictures are saved, so they can show
	    // the new images.
	    if (somethingHasChanged) {
			//update widget
			DorberoWidgetHandler.createView(context);
			
			//update home page if necessary
			if (Newsactivity._uniqueInstance != null && Newsactivity._uniqueInstance._home != null) {
				Newsactivity._uniqueInstance._home.recreateHome();
			}
			
			if (!isHandled && Newsactivity._uniqueInstance != null && !Newsactivity._uniqueInstance.isOnPause()) {
				Newsactivity._uniqueInstance.toastUpdate();
			}
		}
		Log.d("updater", "run end");
	}

}

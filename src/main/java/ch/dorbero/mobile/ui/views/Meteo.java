/*
 * Shows the weather for a city in a MeteoLayout and reloads it when either the weather feed or the
 * app preferences report a change. build fills the current layout and subscribes this object to
 * both the feed and Prefs. update picks the city from the notification. loadNewMeteo then builds a
 * new layout on a worker thread and posts it to Newsactivity's handler.
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.ui.views.MeteoWidgets.MeteoLayout;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.util.Observable;
import java.util.Observer;

public class Meteo implements IContentable, Observer {

	private Context _context;
	
	
	private static final String EMPTY_STRING = "";

	private MeteoLayout _meteolayout;
	
	private int _mainId;
	private int _subId;
		

	public Meteo(Context context, int mainId, int subId) {
		this._context = context;
		this._mainId = mainId;
		this._subId = subId;
		
		// Created here so build can run before any reload; loadNewMeteo replaces it with a new
		// instance each time.
		this._meteolayout = new MeteoLayout(context);

	}
	

	public View build(IFeed feed, boolean _forceUpdate) {
		this._meteolayout.build(feed);
		feed.addObserver(this);
		this.setObservers(this._context);
		return this._meteolayout;
		
	}

	public void update(Observable observable, Object data) {	
		
		Log.d("updater", "meteo update received");
		// For Prefs notifications, the payload picks the city. A String[] uses its first entry, a
		// non-empty String is used as is, and an empty String falls back to the first configured
		// city. A null payload loads nothing. Any other observable, such as the weather feed,
		// reloads the first configured city.
		if(observable instanceof Prefs){
			if (data != null) {
				if (data instanceof String[]) {
					String[] list = (String[]) data;
					this.loadNewMeteo(list[0]);
				} else if (!((String)data).equals(EMPTY_STRING)) {
					this.loadNewMeteo((String) data);
				} else {
					this.loadNewMeteo(Prefs.getPrefs(this._context).getMeteoCity1());
				}
			}
		}else{
			this.loadNewMeteo(Prefs.getPrefs(this._context).getMeteoCity1());
		}
		
	}

	public void loadNewMeteo(final String location) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try{
				
					// A new layout is made before build, so the view handed to Newsactivity is a
					// different object from the one currently shown.
					Meteo.this._meteolayout = new MeteoLayout(Meteo.this._context);

					final View v = Meteo.this.build(new SaveLoadUtils(Meteo.this._context).loadMeteo(location, false), true);
					Newsactivity._uniqueInstance._handler.post(new Runnable() {
						public void run() {
							Newsactivity._uniqueInstance.updateView(v, Meteo.this._mainId, Meteo.this._subId);
						}
					});				
				}catch (Exception e) {
					Log.d("Error src", "Meteo");
					e.printStackTrace();
				}
			}
		});
		t.start();

		
	}
	
	public void setObservers(Context context){
		Prefs.getPrefs(context).addObserver(this);
	}
}

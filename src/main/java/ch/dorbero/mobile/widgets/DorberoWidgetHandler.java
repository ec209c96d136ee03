/*
 * Builds the content of the 4x1 home screen widget. The constructor does all loading up front: the
 * first item of the first feed in the home sub rubric for the preferred language, and the current
 * meteo for one chosen city. fillView then only turns these fields into RemoteViews. createView
 * ties both together and pushes the result to every widget of the 4x1 provider. Loading failures
 * are logged and leave the fields at their defaults, which fillView shows as a "no info" text for
 * the news part.
 */
package ch.dorbero.mobile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.NewsViewer;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.meteo.Meteo;
import ch.dorbero.mobile.data.rubric.SubRubric;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.MeteoUtils;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.text.DateFormat;

public class DorberoWidgetHandler {
	private static final String EMPTY_STRING = "";
	private Context _context;
	private String meteoPlace;
	private String meteoPlaceDisplay;
	private int meteoImg;

	private String meteoTemp;
	private Item crtItem = null;
	/**
	 * Set to true only together with crtItem, so fillView can rely on both.
	 */
	private boolean _hasItem = false;
	private boolean _isTicker = false;
	
	public DorberoWidgetHandler(Context c) {
		_context = c; 
		
		//load home page data
		SaveLoadUtils slu = new SaveLoadUtils(c);
		Prefs p = Prefs.getPrefs(c);
		
		String homeStyle = p.getHomeStyle();
		
		try{
			// A null anywhere along this chain throws and is caught below, leaving _hasItem false.
			SubRubric homeSubRub = slu.getConfigInfo().getRubricByLang(p.getPrefLangShortUpper()).getSubRubricByName(homeStyle);
			if(homeSubRub !=null) {
				int nFeeds = homeSubRub.getNbFeed();
				if(nFeeds>0) {
					RssFeedInfo homeFeedInfo = homeSubRub.getFeed(0);
					// Only the first feed of the sub rubric and its first item are used.
					RssFeed homeFeed = (RssFeed) slu.getRssFeed(homeFeedInfo, false);
					if(homeFeed!=null && homeFeed.getNbItems()>0) {
						crtItem = homeFeed.getItem(0);
						// The ticker flag travels to the news viewer in the click intent.
						_isTicker = homeFeed.getType().equals(RSSFeedType.Ticker);
						_hasItem = true;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		//Meteo
		if(!p.getMeteoCityGPS().equals(EMPTY_STRING)) {
			//priority to the GPS choice
			meteoPlace = p.getMeteoCityGPS();
			// The GPS city comes with its own display name. The fallbacks show the stored name
			// itself: first city1, then the default city string.
			meteoPlaceDisplay = p.getMeteoCityGPSDisplay();
		} else if(!p.getMeteoCity1().equals(EMPTY_STRING)) {
			//priority to local city if no GPS choice
			meteoPlace = p.getMeteoCity1();
			meteoPlaceDisplay = meteoPlace;
		} else {
			meteoPlace = c.getString(R.string.pref_default_meteo_city1);
			meteoPlaceDisplay = meteoPlace;
		}
		
		try {
			// If loading fails, meteoImg stays 0 and meteoTemp stays null.
			Meteo crtMeteo = slu.loadMeteo(meteoPlace, false).getFirstMeteo();
			MeteoUtils.getSmallImage(crtMeteo);
			meteoImg = MeteoUtils.getSmallImage(crtMeteo);
			// The second argument is true when the temperature type preference equals the default
			// temperature string.
			meteoTemp = MeteoUtils.getTemperatureText(crtMeteo, p.getTempType().equals(_context.getString(R.string.temperature_default)));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fill the widget views with the loaded news item and meteo.
	 * */
	public RemoteViews fillView() {
		Context context = _context;
		
		//Load the settings : show or not the meteo part (1 or 2 rows !)
		boolean isMeteoShown = DorberoWidgetConfigure.loadMeteoPref(context);
		
		// Get the layout for the App Widget
		RemoteViews views = new RemoteViews(context.getPackageName(),
										   isMeteoShown ?R.layout.widget_4x1meteo :R.layout.widget_4x1);
		
		if(_hasItem && crtItem!=null) {
			views.setTextViewText(R.id.widget_4x1_date, 
					Common.escapeHTML(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Prefs.getPrefs(context).getLocaleFromPrefs()).format(crtItem.getPublishDate())));
			
			String title = crtItem.getTitle()+". ";
			int nTitle = title.length();
			int maxcharDesc;
			if(isMeteoShown) {
				// The description budget shrinks by 1.5 characters per title character. Title
				// "Vote results. " has 14 characters, so the budget is 165-21=144 with meteo and
				// 225-21=204 without.
				maxcharDesc = (int)(165-nTitle*1.5);
			} else {
				maxcharDesc = (int)(225-nTitle*1.5);
			}
			// Titles over 110 characters (meteo) or 150 (no meteo) would give a negative budget;
			// it is clamped to 0, leaving only "...".
			maxcharDesc = maxcharDesc<0 ?0 :maxcharDesc;
			// Strips tags made only of word characters and slashes, such as <p> or </b>; tags with
			// spaces or attributes stay in the text.
			String text = crtItem.getText().replaceAll("<[/\\w]+>", "");
			// "..." is appended in both branches, even when the text fits.
			text = text.length() > maxcharDesc
				  ?text.substring(0, maxcharDesc)+"..."
				  :text+"...";
			Spannable sp = Spannable.Factory.getInstance().newSpannable(title+text);
			// The bold span covers the title together with its ". " separator.
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			views.setTextViewText(R.id.widget_4x1_description, sp);
		} else {
			views.setTextViewText(R.id.widget_4x1_date, context.getText(R.string.widget_no_info_title));
			views.setTextViewText(R.id.widget_4x1_description, context.getText(R.string.widget_no_info_text));
		}
		
		// METEO PART
		if(isMeteoShown) {
			//set the elements !
			views.setImageViewResource(R.id.widget_meteo_img, meteoImg);
			views.setTextViewText(R.id.widget_meteo_day_title, meteoPlaceDisplay);
			views.setTextViewText(R.id.widget_meteo_day_temperature, meteoTemp);
		} else {
			//"hide" this part !!
			views.setViewVisibility(R.id.WidgetMeteoPart, View.GONE);
		}
		
		// other pending intent ! (full width)
		if(_hasItem && crtItem!=null) {
			// The click target is only set when there is an item; the bundle carries the
			// serialized item and the ticker flag.
			Bundle bundle = new Bundle();
			bundle.putSerializable("Item", crtItem);
			bundle.putBoolean("isTicker", _isTicker);
			Intent intent = new Intent(context, NewsViewer.class);
			intent.putExtras(bundle);
			// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier intent, so the extras
			// match the item shown now.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.WidgetNewsPart, pendingIntent);
		}
		return views;
	}
	
	
	
	//=========================================================================
	// Static members
	//=========================================================================
	public static void createView(Context context) {
		// The ComponentName addresses all widget instances of the provider class, so every one
		// receives the same views.
		ComponentName comp = new ComponentName(context,
												DorberoWidget_4x1_Provider.class);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		DorberoWidgetHandler swh = new DorberoWidgetHandler(context);
		RemoteViews views = swh.fillView();
		mgr.updateAppWidget(comp, views);
	}
}

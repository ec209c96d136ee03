/*
 * A weather panel that inflates the meteo layout into itself and shows saved weather for up to
 * three cities in a gallery. initCities fills parallel key and label lists from Prefs, with a
 * default city when all are empty. build loads each city's stored weather, keeps those that load,
 * and either binds them to a new MeteoAdapter or replaces the content with a no-data message. It
 * then shows the feed's update time or the current time. redoMeteo reruns both on the activity's
 * handler while switching the main content away and back.
 */
package ch.dorbero.mobile.ui.views.MeteoWidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.meteo.MeteoSet;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeteoLayout extends LinearLayout
{
	/**
	 * Step:
	 * 1. Create basic layout from XML
	 * 2. Get cities list
	 */
	private Context 			_context;
	/**
	 * Labels at the same index as _cities; the GPS entry uses its stored display name, while the
	 * other entries reuse the key.
	 */
	private ArrayList<String>	_cities_display;
	private ArrayList<String> 	_cities;
	private MeteoAdapter		_adapter;
	private Gallery				_all_meteo;
	private TextView			_meteo_date_synchro;
	private Prefs				_prefs;
	
	
	
	public MeteoLayout(Context context)
	{
		super(context);
		_context =context;
		_prefs = Prefs.getPrefs(_context);
		_cities = new ArrayList<String>(3);
		_cities_display = new ArrayList<String>(3);
		LayoutInflater mInflater;
		mInflater=(LayoutInflater)super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.meteo, this, true);
		_all_meteo =(Gallery)this.findViewById(R.id.all_meteo);
		
		_meteo_date_synchro = (TextView) this.findViewById(R.id.meteo_date_synchro);

		initCities();
	}
	
	private void initCities()
	{
		_cities.clear();
		_cities_display.clear();
		// The GPS city counts only while GPS is active; otherwise the empty string makes it
		// skipped below.
		String city1	= _prefs.isGPSActive() ? _prefs.getMeteoCityGPS() : "";//TODO fix this
		String city2	= _prefs.getMeteoCity1();
		String city3	= _prefs.getMeteoCity2();
		
		if (!city1.equals("")){
			_cities.add(city1);
			_cities_display.add(_prefs.getMeteoCityGPSDisplay());
		}
		
		if (!city2.equals("")){
			_cities.add(city2);
			_cities_display.add(city2);
		}

		if (!city3.equals("")){
			_cities.add(city3);
			_cities_display.add(city3);
		}
		
		// Guarantees at least one city, so build always tries a load.
		if(_cities.size() == 0)//vide, creer la ville par defaut
		{
			String tmp = _context.getString(R.string.pref_default_meteo_city1);
			
			_cities.add(tmp);
			_cities_display.add(tmp);
		}
	}
	
	public void build(IFeed meteofeed)
	{
		SaveLoadUtils slu = new SaveLoadUtils(_context);
		MeteoSet tmpMeteo = (MeteoSet) meteofeed;
		
		ArrayList<MeteoSet> items = new ArrayList<MeteoSet>();
		// The labels of the cities that loaded, at the same index as their weather.
		ArrayList<String> names = new ArrayList<String>();
		for(int i = 0; i < _cities.size(); i++)
		{
			try {
				MeteoSet mset = slu.loadMeteo(_cities.get(i),false);
				items.add(mset);
				// A label is added only after its load succeeds, so a failed city shifts the later
				// labels down in step with their weather.
				names.add(_cities_display.get(i));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if(items.size() > 0)
		{
			// Puts the gallery and date view back if an earlier build replaced them by the message.
			View weather = (View) _all_meteo.getParent();
			if (weather.getParent() == null) {
				removeAllViews();
				addView(weather);
			}
			_adapter = new MeteoAdapter(_context, items, names);
			_all_meteo.setAdapter(_adapter);
		}
		else
		{
			TextView tv = new TextView(_context);
			tv.setText(R.string.meteo_no_condition);
			// This detaches the gallery's container, but the fields keep their references, so a
			// later successful build can add it back.
			removeAllViews();
			addView(tv);
		}
		
		if(tmpMeteo != null && tmpMeteo.getUpdateDate()!=null){
			// Long date and short time in the locale stored in Prefs.
			_meteo_date_synchro.setText(Common.escapeHTML(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Prefs.getPrefs(_context).getLocaleFromPrefs()).format(tmpMeteo.getUpdateDate())));
		}
		else
		{
			_meteo_date_synchro.setText(Common.escapeHTML(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT , Prefs.getPrefs(_context).getLocaleFromPrefs()).format(new Date())));
		}
		
		
	}
	
	public void redoMeteo()
	{
		Runnable r = new Runnable()
		{
			public void run() 
			{
	
				// Saves the current selections so they can be restored once the weather is
				// rebuilt.
				int mr = Newsactivity._uniqueInstance.getSelectedMainRubric();
				int sr = Newsactivity._uniqueInstance.getSelectedSubRubric();
				Newsactivity._uniqueInstance.changeMainContent(0);//force une actualiser les meteo avant d'etre reselectionner
				// Returns the gallery to the first page whenever something is selected.
				if(_all_meteo.getSelectedItemPosition() != -1)
				{
					_all_meteo.setSelection(0);
				}
				
				initCities();
				
				// No adapter yet when no city has loaded so far.
				if (_adapter != null) {
					_adapter.setCities(_cities_display);
				}
				
				// A null feed makes the date line show the current time.
				build(null);
				Newsactivity._uniqueInstance.changeMainContent(mr);
				// The sub content is restored only when one was selected.
				if(sr > -1)
					Newsactivity._uniqueInstance.changeSubContent(sr);	
			}
		};
		// Runs all of these steps on the thread of the activity's handler, in one go.
		Newsactivity._uniqueInstance._handler.post(r);
	}
}

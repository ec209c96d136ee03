/*
 * Supplies one weather page per MeteoSet to a gallery. A position's page is inflated from
 * meteo_detail on first request, filled with current conditions and up to four daily forecasts,
 * and cached. Later calls return that cached view and ignore convertView. _items and _cities are
 * read by the same index, so the label at i must belong to the set at i. The temperature unit is
 * fixed at construction, so a later preference change does not reach pages already built.
 */
package ch.dorbero.mobile.ui.views.MeteoWidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.meteo.Meteo;
import ch.dorbero.mobile.data.meteo.MeteoCurrent;
import ch.dorbero.mobile.data.meteo.MeteoSet;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.MeteoUtils;
import ch.dorbero.mobile.utils.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handle a gallery for browsing between different meteo cities
 */
public class MeteoAdapter extends BaseAdapter
{
	private static final String EMPTY_STRING = "";
	private static final String VIRGULE_SPLIT = ",";
	/**
	 * Number of forecast slots; it must match the four day views looked up in getView.
	 */
	private static final int N_METEOS = 4;//HARDCODE
	/**
	 * Index of the final page, where the right arrow is hidden. It comes from _cities, not _items,
	 * so both lists are expected to have the same length.
	 */
	private int 	_lastPosition;
	private boolean _isCelcius;
	private Context _context; 
	private ArrayList<MeteoSet>  	_items;
	private ArrayList<String>		_cities;
    /**
     * Pages keyed by position. Nothing here clears it, so a page built before setCities keeps its
     * old arrows and label.
     */
    private HashMap<Integer,View> 	_viewsMap;
    private LayoutInflater 			_li;
    
    public MeteoAdapter(Context c, ArrayList<MeteoSet> items, ArrayList<String> cities)
    {
    	_context = c;
    	_items = items;
    	
    	setCities(cities);
    	
    	_viewsMap = new HashMap<Integer, View>(); 
    	// Celsius only when the stored type equals the default temperature string.
    	_isCelcius = Prefs.getPrefs(c).getTempType().equals(c.getString(R.string.temperature_default));
    	_li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setCities(ArrayList<String> cities)
    {
    	_cities = cities;
    	// An empty list gives -1, so no position matches and every page shows the right arrow.
    	_lastPosition = _cities.size()-1;
    }
    
    public int getCount() 
    {
        return _items.size();
    }

    public Object getItem(int position) 
    {
        // Returns the cached page view, not the MeteoSet, and null for a position never shown.
        return _viewsMap.get(position);
    }

    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        if(_viewsMap.get(position) == null)//creation pour la premiere fois de la vue
        {//TODO : use a convertView to optimize the rendering
        	Context c = _context;
        	LinearLayout meteo_detail = new LinearLayout(c);
        	_li.inflate(R.layout.meteo_detail, meteo_detail);
	
			TextView tv_temperarture = (TextView) meteo_detail.findViewById(R.id.meteo_temperature);//HARDCODE
			TextView tv_condition 	 = (TextView) meteo_detail.findViewById(R.id.meteo_condition);
			TextView tv_wind		 = (TextView) meteo_detail.findViewById(R.id.meteo_wind);
			TextView tv_humidity	 = (TextView) meteo_detail.findViewById(R.id.meteo_humidity);
			TextView tv_city		 = (TextView) meteo_detail.findViewById(R.id.meteo_city);
			ImageView iv_image_today = (ImageView)meteo_detail.findViewById(R.id.meteo_today_image);
			
			
			TextView[] tv_day = new TextView[N_METEOS];
			TextView[] tv_day_temp = new TextView[N_METEOS];
			ImageView[] tv_day_image = new ImageView[N_METEOS];
			
			
			tv_day[0]  = 	(TextView) meteo_detail.findViewById(R.id.meteo_day1_title);//HARDCODE
			tv_day_temp[0] = 	(TextView) meteo_detail.findViewById(R.id.meteo_day1_temperature);
			tv_day_image[0] =  (ImageView)meteo_detail.findViewById(R.id.meteo_day1_image);
			
			tv_day[1]  = 	(TextView) meteo_detail.findViewById(R.id.meteo_day2_title);//HARDCODE
			tv_day_temp[1] = 	(TextView) meteo_detail.findViewById(R.id.meteo_day2_temperature);
			tv_day_image[1] =  (ImageView)meteo_detail.findViewById(R.id.meteo_day2_image);
			
			tv_day[2]  = 	(TextView) meteo_detail.findViewById(R.id.meteo_day3_title);//HARDCODE
			tv_day_temp[2] = 	(TextView) meteo_detail.findViewById(R.id.meteo_day3_temperature);
			tv_day_image[2] =  (ImageView)meteo_detail.findViewById(R.id.meteo_day3_image);
			
			tv_day[3]  = 	(TextView) meteo_detail.findViewById(R.id.meteo_day4_title);//HARDCODE
			tv_day_temp[3] = 	(TextView) meteo_detail.findViewById(R.id.meteo_day4_temperature);
			tv_day_image[3] =  (ImageView)meteo_detail.findViewById(R.id.meteo_day4_image);
			

			
			ImageView iv_lArr = (ImageView)meteo_detail.findViewById(R.id.meteo_left_arrow);
			ImageView iv_rArr = (ImageView)meteo_detail.findViewById(R.id.meteo_right_arrow);
			// With three cities, page 0 hides the left arrow and page 2 hides the right one.
			iv_lArr.setVisibility(((position==0) ? View.GONE : View.VISIBLE));
			iv_rArr.setVisibility(((position==_lastPosition) ? View.GONE : View.VISIBLE));
			
			MeteoSet crt = _items.get(position);
			
			// Any exception here, such as a null current set, keeps the fields already filled and
			// puts the no-condition text in the condition field.
			try
			{
				MeteoCurrent meteoCrt = crt.getMeteoCurrent(); 
				tv_temperarture.setText(MeteoUtils.getTemperatureText(meteoCrt,_isCelcius));
				tv_condition.setText(meteoCrt.getCondition() != null ? Common.escapeHTML(crt.getMeteoCurrent().getCondition())	: EMPTY_STRING );
				tv_wind.setText(meteoCrt.getWindCondition() != null ? Common.escapeHTML(meteoCrt.getWindCondition()) : EMPTY_STRING );
				tv_humidity.setText(meteoCrt.getHumidity() != null ? Common.escapeHTML(meteoCrt.getHumidity()) : EMPTY_STRING);
				// "Sion,Switzerland" shows as "Sion".
				tv_city.setText(_cities.get(position).split(VIRGULE_SPLIT)[0]);//TODO changer le parse
				iv_image_today.setImageResource(MeteoUtils.getBigImage(meteoCrt));
			}
			catch (Exception e)
			{
				tv_condition.setText(c.getText(R.string.meteo_no_condition));
			}
			
			// Each day has its own try, so a set with fewer than four forecasts leaves only the
			// missing slots blank.
			for(int i = 0; i < N_METEOS; i++)
			{
				try
				{
					Meteo crtMeteo = (Meteo) crt.getMeteos().get(i);
					// Upper-cases the first letter, so "monday" becomes "Monday"; an empty day
					// name makes substring throw, and that slot is skipped.
					tv_day[i].setText(crtMeteo.getDayofWeek() != null ? new StringBuilder().append(Common.escapeHTML(crtMeteo.getDayofWeek()).substring(0, 1).toString().toUpperCase()).append(Common.escapeHTML(crtMeteo.getDayofWeek()).substring(1).toString()).toString() : EMPTY_STRING);
					tv_day_temp[i].setText(MeteoUtils.getTemperatureText(crtMeteo,_isCelcius));
					tv_day_image[i].setImageResource(MeteoUtils.getSmallImage(crtMeteo));
				}
				catch(Exception e)
				{
			
				}
			}
				
            _viewsMap.put(position, meteo_detail);
        }
        return _viewsMap.get(position);
    }
}

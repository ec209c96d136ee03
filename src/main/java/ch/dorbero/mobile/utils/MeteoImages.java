/*
 * Resolves weather icon names to drawable resource ids through a static table filled once when the
 * class loads. A cn_ or jp_ prefix is removed before lookup. Any name not found in the table falls
 * back to the big or small error icon, chosen by how the name ends.
 */
package ch.dorbero.mobile.utils;

import ch.dorbero.mobile.R;

import java.util.Hashtable;

public class MeteoImages {
	// Meteo Constants
	private static Hashtable<String, Integer> _icons = new Hashtable<String, Integer>();
	
	private static final String ERROR_SMALL = "error_small";
	private static final String ERROR_BIG = "error_big";
	private static final String BIG_SUFFIX = "_big";

	private static final String CHINESE_PREFIX = "cn_";
	private static final String JAPANESE_PREFIX = "jp_";
	
	
	static {
		_icons.put("chance_of_rain_big", R.drawable.chance_of_rain_big);
		_icons.put("chance_of_rain_small", R.drawable.chance_of_rain_small);
		// Some keys share one drawable: snowysometimescloudy uses the chance_of_snow images, and
		// heavysnow and lightsnow further down reuse the snow images.
		_icons.put("snowysometimescloudy_small", R.drawable.chance_of_snow_small);
		_icons.put("snowysometimescloudy_big", R.drawable.chance_of_snow_big);
		_icons.put("chance_of_snow_big", R.drawable.chance_of_snow_big);
		_icons.put("chance_of_snow_small", R.drawable.chance_of_snow_small);
		_icons.put("chance_of_storm_big", R.drawable.chance_of_storm_big);
		_icons.put("chance_of_storm_small", R.drawable.chance_of_storm_small);
		_icons.put("cloudy_big", R.drawable.cloudy_big);
		_icons.put("cloudy_small", R.drawable.cloudy_small);
		_icons.put("dust_big", R.drawable.dust_big);
		_icons.put("dust_small", R.drawable.dust_small);
		// Both error entries must stay in the table, because the fallback unboxes their lookups
		// and a missing entry would throw NullPointerException.
		_icons.put(ERROR_BIG, R.drawable.error_big);
		_icons.put(ERROR_SMALL, R.drawable.error_small);
		_icons.put("flurries_big", R.drawable.flurries_big);
		_icons.put("flurries_small", R.drawable.flurries_small);
		_icons.put("fog_big", R.drawable.fog_big);
		_icons.put("fog_small", R.drawable.fog_small);
		_icons.put("haze_big", R.drawable.haze_big);
		_icons.put("haze_small", R.drawable.haze_small);
		_icons.put("icy_big", R.drawable.icy_big);
		_icons.put("icy_small", R.drawable.icy_small);
		_icons.put("mist_big", R.drawable.mist_big);
		_icons.put("mist_small", R.drawable.mist_small);
		_icons.put("mostly_cloudy_big", R.drawable.mostly_cloudy_big);
		_icons.put("mostly_cloudy_small", R.drawable.mostly_cloudy_small);
		_icons.put("mostly_sunny_big", R.drawable.mostly_sunny_big);
		_icons.put("mostly_sunny_small", R.drawable.mostly_sunny_small);
		_icons.put("partly_cloudy_big", R.drawable.partly_cloudy_big);
		_icons.put("partly_cloudy_small", R.drawable.partly_cloudy_small);
		_icons.put("rain_big", R.drawable.rain_big);
		_icons.put("rain_small", R.drawable.rain_small);
		_icons.put("showers_big", R.drawable.showers_big);
		_icons.put("showers_small", R.drawable.showers_small);
		_icons.put("sleet_big", R.drawable.sleet_big);
		_icons.put("sleet_small", R.drawable.sleet_small);
		_icons.put("smoke_big", R.drawable.smoke_big);
		_icons.put("smoke_small", R.drawable.smoke_small);
		_icons.put("heavysnow_big", R.drawable.snow_big);
		_icons.put("heavysnow_small", R.drawable.snow_small);
		_icons.put("lightsnow_big", R.drawable.snow_big);
		_icons.put("lightsnow_small", R.drawable.snow_small);
		_icons.put("snow_big", R.drawable.snow_big);
		_icons.put("snow_small", R.drawable.snow_small);
		_icons.put("storm_big", R.drawable.storm_big);
		_icons.put("storm_small", R.drawable.storm_small);
		_icons.put("sunny_big", R.drawable.sunny_big);
		_icons.put("sunny_small", R.drawable.sunny_small);
		_icons.put("thunderstorm_big", R.drawable.thunderstorm_big);
		_icons.put("thunderstorm_small", R.drawable.thunderstorm_small);
	}

	
	/**
	 * A null name throws NullPointerException at the first startsWith call.
	 */
	protected static int getIcon(String name) {
		Integer id;
		
		// Both prefixes are three characters long, so substring(3) drops exactly the prefix:
		// "jp_sunny_big" is looked up as "sunny_big".
		if (name.startsWith(CHINESE_PREFIX) ||  name.startsWith(JAPANESE_PREFIX))
			id = _icons.get(name.substring(3));
		else
			id = _icons.get(name);
		
		if (id != null)
			return id.intValue();
		else
			return name.endsWith(BIG_SUFFIX) ?_icons.get(ERROR_BIG): _icons.get(ERROR_SMALL);
	}
}

/*
 * Turns location fixes into a weather place. Each fix's coordinates go to a place-name web
 * service, and the nearest place's name and country are cut out of the reply by tag position. If
 * MeteoUtils.checkLocation rejects that "name,country" pair, a second query for the first-level
 * subdivision supplies the lookup key instead. The key and a short display name are saved to Prefs
 * and sent to observers as a two-element array, but only when the display name differs from the
 * last one sent. stop() notifies observers with a null argument.
 */
package ch.dorbero.mobile.ui.views.MeteoWidgets;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import ch.dorbero.mobile.utils.MeteoUtils;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.io.IOException;
import java.util.Observable;

public class GPSMeteoListener extends Observable implements LocationListener 
{
	private Context _context;
	/**
	 * Display name of the last place sent to observers; it starts empty, so the first lookup with
	 * a non-empty name always notifies.
	 */
	private String _lastCity;

	public GPSMeteoListener(Context c)
	{
		_context = c;
		_lastCity = "";
	}
	
	public void onLocationChanged(Location location) 
	{
		// Coordinates are passed as decimal strings straight into the query text.
		NewCity(String.valueOf(location.getLatitude()),
				 String.valueOf(location.getLongitude()));
	}
	
	public void onProviderDisabled(String provider) 
	{
	}
	
	public void onProviderEnabled(String provider) 
	{
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}
	
	public void NewCity(String latitude, String longitude)
	{
		try
		{
		String near_place = SaveLoadUtils.requestContentStringFromURL(new StringBuilder().append("http://ws.geonames.org/findNearbyPlaceName?lat=").append(latitude).append("&lng=").append(longitude).toString());
	
		// The +6 and +13 skip the opening tags, so a reply with <name>Sion</name> and
		// <countryName>Switzerland</countryName> gives "Sion,Switzerland". A missing tag makes
		// indexOf return -1, and substring then throws StringIndexOutOfBoundsException, which is
		// caught below.
		String near_city = new StringBuilder(near_place.substring(near_place.indexOf("<name>") + 6,near_place.indexOf("</name>"))).append(",").append(near_place.substring(near_place.indexOf("<countryName>") + 13,near_place.indexOf("</countryName>"))).toString();
		// Slot 0 holds the key used to look up the weather and slot 1 the label shown to the user.
		String tmp[] = new String[2];
		// Text before the first comma, for example "Sion"; a place name that itself contains a
		// comma is cut at that comma.
		String cityDisplay = near_city.substring(0,near_city.indexOf(','));
		
		
		tmp[1] = cityDisplay;
			
		
		if(MeteoUtils.checkLocation(near_city))
		{
			tmp[0] = near_city;
		}
		else
		{
			near_place = SaveLoadUtils.requestContentStringFromURL(new StringBuilder().append("http://ws.geonames.org/countrySubdivision?lat=").append(latitude).append("&lng=").append(longitude).toString());
			// Fallback key built the same way; +12 skips "<adminName1>", giving something like
			// "Valais,Switzerland".
			tmp[0] = new StringBuilder(near_place.substring(near_place.indexOf("<adminName1>") + 12,near_place.indexOf("</adminName1>"))).append(",").append(near_place.substring(near_place.indexOf("<countryName>") + 13,near_place.indexOf("</countryName>"))).toString();
		}
		
		
		// Compares display names, not keys, so a change of key alone under the same name notifies
		// no one.
		if(!_lastCity.equals(cityDisplay))	
		{
			_lastCity = cityDisplay;
			
			Prefs p = Prefs.getPrefs(_context);
			p.setMeteoCityGPS(tmp[0], tmp[1]);
	
			// Observable delivers nothing unless setChanged is called first.
			setChanged();
			notifyObservers(tmp);
		}
		}
		catch(IOException e)
		{
			
		}
		catch(StringIndexOutOfBoundsException e)
		{
			// An answer without the expected tags names no place.
		}
	}
	
	public void stop()
	{
		setChanged();
		notifyObservers();
	}
}

/*
 * Holds one feed's weather data: an optional current condition, an ordered list of forecast
 * conditions and the date of the last update. getMeteos hands out the live list, so callers fill
 * or change it in place. The first and last accessors read its two ends. The feed reports its type
 * as RSSFeedType.Meteo.
 */
package ch.dorbero.mobile.data.meteo;

import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.RSSFeedType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

public class MeteoSet extends IFeed implements java.io.Serializable {
	private static final long serialVersionUID = 5985314457691827449L;

	private Date _updateDate;
	private MeteoCurrent myCurrentCondition =null;  
	private ArrayList<Meteo> myForecastConditions = new ArrayList<Meteo>(4); 

	public MeteoCurrent getMeteoCurrent() {
		return myCurrentCondition;
	}

	public void setMeteoCurrent(MeteoCurrent myCurrentWeather) {
		this.myCurrentCondition = myCurrentWeather;
	}

	public ArrayList<Meteo> getMeteos() {
		return myForecastConditions;
	}

	/**
	 * On an empty list this returns a fresh Meteo that is not added to the list; getFirstMeteo
	 * does the same.
	 */
	public Meteo getLastMeteo() {
		return (myForecastConditions.size() > 0 ? myForecastConditions.get(myForecastConditions.size()-1) : new Meteo());
	}

	public Meteo getFirstMeteo() {
		return (myForecastConditions.size() > 0 ? myForecastConditions.get(0) : new Meteo());
	}

	/**
	 * 0.5555556 approximates 5/9, so 100 gives 0.5555556*68 ≈ 37.78, rounded to 38.
	 */
	public static int fahrenheitToCelsius(int tFahrenheit) {		
		return Math.round(0.5555556f * (tFahrenheit - 32));
	}

	public static int celsiusToFahrenheit(int tCelsius)  {
		return Math.round((1.8f * tCelsius) + 32);
	}

	@Override
	public void update(Observable observable, Object data) 
	{

	}

	public Date getUpdateDate() {
		return _updateDate;
	}

	public void setUpdateDate(Date d) {
		_updateDate = d;
	}

	@Override
	public RSSFeedType getType() {
		return RSSFeedType.Meteo;
	}
}

/*
 * Holds the current conditions as setters fill them in. Unlike Meteo, it stores the Fahrenheit
 * value in its own field instead of deriving it from Celsius, so the two temperatures agree only
 * if the caller sets both.
 */
package ch.dorbero.mobile.data.meteo;

/**
 * The current conditions of a place; temperatures are null until the document sets them.
 */
public class MeteoCurrent implements java.io.Serializable {
	private static final long serialVersionUID = -6300893718453602208L;

	private String _dayOfWeek;
	private String _iconURL;
	private String _condition;
	/**
	 * Boxed Integer, so a temperature that was never set reads as null and not as 0.
	 */
	private Integer _tempCelcius;
	private Integer _tempFahrenheit;
	/**
	 * Humidity and wind are kept as the text they arrive in, not parsed into numbers.
	 */
	private String _humidity;
	private String _windCondition;

	public String getIconURL() { return _iconURL; }
	public String getCondition() { return _condition; }
	public Integer getTempCelcius() { return _tempCelcius; }
	public Integer getTempFahrenheit() { return _tempFahrenheit; }
	public String getHumidity() { return _humidity; }
	public String getWindCondition() { return _windCondition; }

	public void setDayofWeek(String dayOfWeek) {
		_dayOfWeek = dayOfWeek;
	}
	public void setIconURL(String iconURL) {
		_iconURL = iconURL;
	}
	public void setCondition(String condition) {
		_condition = condition;
	}
	/**
	 * The int is autoboxed; after this call the getter never returns null again.
	 */
	public void setTempCelcius(int temp) {
		_tempCelcius = temp;
	}
	public void setTempFahrenheit(int temp) {
		_tempFahrenheit = temp;
	}
	public void setHumidity(String humidity) {
		_humidity = humidity;
	}
	public void setWindCondition(String windCondition) {
		_windCondition = windCondition;
	}
}

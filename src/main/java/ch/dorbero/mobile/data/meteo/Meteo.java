/*
 * Holds one forecast day as setters fill it in. The Fahrenheit getters do not store anything: they
 * convert the current Celsius field through MeteoSet on each call, so a later Celsius setter call
 * shows up in both scales at once.
 */
package ch.dorbero.mobile.data.meteo;

/**
 * One forecast day. Temperatures are kept in Celsius and are null until the document sets them;
 * Fahrenheit is derived from them.
 */
public class Meteo implements java.io.Serializable {
	private static final long serialVersionUID = 2563016893014862187L;

	private String _dayOfWeek;
	private String _iconURL;
	private String _condition;
	/**
	 * Boxed Integer, so an unset value can be told apart from 0 °C.
	 */
	private Integer _tempMinCelsius;
	private Integer _tempMaxCelsius;

	public String getDayofWeek() { return _dayOfWeek; }
	public String getIconURL() { return _iconURL; }
	public Integer getTempMinCelsius() { return _tempMinCelsius; }
	public Integer getTempMaxCelsius() { return _tempMaxCelsius; }

	public Integer getTempMinFahrenheit() {
		// For an unset minimum this returns null instead of passing null on to the conversion.
		return _tempMinCelsius == null ? null : MeteoSet.celsiusToFahrenheit(_tempMinCelsius);
	}

	public Integer getTempMaxFahrenheit() {
		return _tempMaxCelsius == null ? null : MeteoSet.celsiusToFahrenheit(_tempMaxCelsius);
	}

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
	 * The setter takes int, so once a temperature is set it cannot go back to null.
	 */
	public void setTempMinCelsius(int temp) {
		_tempMinCelsius = temp;
	}
	public void setTempMaxCelsius(int temp) {
		_tempMaxCelsius = temp;
	}
}

/*
 * Fills a MeteoSet from weather XML. Values are read only from each element's "data" attribute, in
 * startElement. A current_conditions start installs a fresh MeteoCurrent, and each
 * forecast_conditions start appends a new Meteo. Later child elements write into that MeteoCurrent
 * or into meteoSet.getLastMeteo(). Two flags are set on those start tags and cleared in
 * endElement, and they route the shared day_of_week, icon and condition elements to the current or
 * forecast object. A unit_system element decides whether later low and high values are stored as
 * they are or converted from Fahrenheit. Character data is ignored.
 */
package ch.dorbero.mobile.xml;

import ch.dorbero.mobile.data.meteo.Meteo;
import ch.dorbero.mobile.data.meteo.MeteoCurrent;
import ch.dorbero.mobile.data.meteo.MeteoSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxMeteoHandler extends DefaultHandler {
	private static final String DAY_OF_WEEK_ELEMENT = "day_of_week";
	private static final String CURRENT_DATE_TIME_ELEMENT = "current_date_time";
	private static final String FORECAST_DATE_ELEMENT = "forecast_date";

	private static final String CONDITION_ELEMENT = "condition";
	private static final String FORECAST_CONDITIONS_ELEMENT = "forecast_conditions";
	private static final String CURRENT_CONDITIONS_ELEMENT = "current_conditions";
	private static final String ICON_ELEMENT = "icon";
	private static final String CITY_ELEMENT = "city";
	private static final String POSTAL_CODE_ELEMENT = "postal_code";
	private static final String LATITUDE_E6_ELEMENT = "latitude_e6";
	private static final String LONGITUDE_E6_ELEMENT = "longitude_e6";

	private static final String TEMP_F_ELEMENT = "temp_f";
	private static final String TEMP_C_ELEMENT = "temp_c";
	private static final String HUMIDITY_ELEMENT = "humidity";
	private static final String WIND_CONDITION_ELEMENT = "wind_condition";
	private static final String FORECAST_INFORMATION_ELEMENT = "forecast_information";

	private static final String UNIT_SYSTEM_ELEMENT = "unit_system";

	private static final String LOW_ELEMENT = "low";
	private static final String HIGH_ELEMENT = "high";

	private static final String DATA_ATTRIBUTE = "data";
	private static final String SI_ATTRIBUTE = "SI";

	private MeteoSet meteoSet = null;
	/**
	 * True only between the start and end tags of current_conditions, so shared child elements go
	 * to the MeteoCurrent.
	 */
	private boolean in_current_conditions = false;
	/**
	 * True only between the start and end tags of forecast_conditions, so shared child elements go
	 * to the newest forecast entry.
	 */
	private boolean in_forecast_conditions = false;
	/**
	 * Set once a unit_system element carries the data value "SI" and never cleared by this
	 * handler, so it applies to every low and high element that follows. Low and high values read
	 * before that element are treated as Fahrenheit.
	 */
	private boolean usingSITemperature = false;

	public SaxMeteoHandler(MeteoSet meteoSet) {
		super();
		this.meteoSet = meteoSet;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Nothing is recorded for forecast_information, and its city, postal code, coordinate and
		// date children are also skipped below.
		if (localName.equals(FORECAST_INFORMATION_ELEMENT)) {
		} else if (localName.equals(CURRENT_CONDITIONS_ELEMENT)) {
			// A second current_conditions block replaces the earlier MeteoCurrent rather than
			// merging into it.
			meteoSet.setMeteoCurrent(new MeteoCurrent());
			in_current_conditions = true;
		} else if (localName.equals(FORECAST_CONDITIONS_ELEMENT)) {
			// Forecast entries are appended in document order, and every later forecast child
			// writes to this newest entry.
			meteoSet.getMeteos().add(new Meteo());
			in_forecast_conditions = true;
		} else {
			// The attribute is read once and shared by every branch below. SAX returns null when
			// the element has no data attribute.
			String dataAttribute = atts.getValue(DATA_ATTRIBUTE);
			if (localName.equals(CITY_ELEMENT)
					|| localName.equals(POSTAL_CODE_ELEMENT)
					|| localName.equals(LATITUDE_E6_ELEMENT)
					|| localName.equals(LONGITUDE_E6_ELEMENT)
					|| localName.equals(FORECAST_DATE_ELEMENT)
					|| localName.equals(CURRENT_DATE_TIME_ELEMENT)) {
			} else if (localName.equals(UNIT_SYSTEM_ELEMENT)) {
				if (dataAttribute.equals(SI_ATTRIBUTE)) {
					usingSITemperature = true;
				}
			} else if (localName.equals(DAY_OF_WEEK_ELEMENT)) {
				// If both flags were somehow set, current conditions take precedence over the
				// forecast.
				if (in_current_conditions) {
					meteoSet.getMeteoCurrent().setDayofWeek(dataAttribute);
				} else if (in_forecast_conditions) {
					meteoSet.getLastMeteo().setDayofWeek(dataAttribute);
				}
			} else if (localName.equals(ICON_ELEMENT)) {
				if (in_current_conditions) {
					meteoSet.getMeteoCurrent().setIconURL(dataAttribute);
				} else if (in_forecast_conditions) {
					meteoSet.getLastMeteo().setIconURL(dataAttribute);
				}
			} else if (localName.equals(CONDITION_ELEMENT)) {
				if (in_current_conditions) {
					meteoSet.getMeteoCurrent().setCondition(dataAttribute);
				} else if (in_forecast_conditions) {
					meteoSet.getLastMeteo().setCondition(dataAttribute);
				}
			} else if (localName.equals(TEMP_F_ELEMENT)) {
				// temp_f and temp_c are always written to the MeteoCurrent, whatever the flags
				// are. Integer.parseInt throws NumberFormatException on a non-integer value such
				// as "12.5", which aborts the parse.
				meteoSet.getMeteoCurrent().setTempFahrenheit(
						Integer.parseInt(dataAttribute));
			} else if (localName.equals(TEMP_C_ELEMENT)) {
				meteoSet.getMeteoCurrent().setTempCelcius(
						Integer.parseInt(dataAttribute));
			} else if (localName.equals(HUMIDITY_ELEMENT)) {
				meteoSet.getMeteoCurrent().setHumidity(dataAttribute);
			} else if (localName.equals(WIND_CONDITION_ELEMENT)) {
				meteoSet.getMeteoCurrent().setWindCondition(dataAttribute);
			} else if (localName.equals(LOW_ELEMENT)) {
				// Forecast temperatures are always stored in Celsius. When unit_system was not
				// "SI", the value is passed through MeteoSet.fahrenheitToCelsius first.
				int temp = Integer.parseInt(dataAttribute);
				if (usingSITemperature) {
					meteoSet.getLastMeteo().setTempMinCelsius(temp);
				} else {
					meteoSet.getLastMeteo().setTempMinCelsius(
							MeteoSet.fahrenheitToCelsius(temp));
				}
			} else if (localName.equals(HIGH_ELEMENT)) {
				int temp = Integer.parseInt(dataAttribute);
				if (usingSITemperature) {
					meteoSet.getLastMeteo().setTempMaxCelsius(temp);
				} else {
					meteoSet.getLastMeteo().setTempMaxCelsius(
							MeteoSet.fahrenheitToCelsius(temp));
				}
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals(FORECAST_INFORMATION_ELEMENT)) {
		} else if (localName.equals(CURRENT_CONDITIONS_ELEMENT)) {
			// Clearing the flag on the end tag keeps later elements outside the block from being
			// routed to the MeteoCurrent.
			in_current_conditions = false;
		} else if (localName.equals(FORECAST_CONDITIONS_ELEMENT)) {
			in_forecast_conditions = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}
}

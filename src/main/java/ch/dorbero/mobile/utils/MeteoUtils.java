/*
 * Queries a Google weather endpoint and turns weather data into display values. An instance checks
 * one location and keeps the raw response, so that getStrictLocation can read the postal_code
 * value from it. The static methods map the app's language codes to the service's language and
 * charset, turn icon URLs or names into drawable ids through MeteoImages, format temperatures, and
 * choose from Prefs which city to query.
 */
package ch.dorbero.mobile.utils;

import android.content.Context;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.meteo.Meteo;
import ch.dorbero.mobile.data.meteo.MeteoCurrent;

import java.io.IOException;

public class MeteoUtils {
	/**
	 * Raw response from the last checkLocation call, and null until that call.
	 */
	private String _returnValue;
	private String _location;
	
	// Meteo Constants
	private static final String ERROR_PREFIX = "error_";
	private static final String JP_CHARSET = "shift-jis";
	private static final String CH_CHARSET = "GB2312";
	private static final String DEFAULT_CHARSET = "ISO-8859-1";

	private static final String GOOGLE_LANG_FR = "fr";
	private static final String GOOGLE_LANG_EN = "en";
	private static final String GOOGLE_LANG_DE = "de";
	private static final String GOOGLE_LANG_IT = "it";
	private static final String GOOGLE_LANG_SP = "es";
	private static final String GOOGLE_LANG_PO = "pt-PT";
	private static final String GOOGLE_LANG_JP = "ja";
	private static final String GOOGLE_LANG_CH = "zh-CN";

	private static final String USR_LANG_FR = "fr";
	private static final String USR_LANG_GE = "ge";
	private static final String USR_LANG_IT = "it";
	private static final String USR_LANG_SP = "sp";
	private static final String USR_LANG_PO = "po";
	private static final String USR_LANG_JP = "jp";
	private static final String USR_LANG_CH = "ch";

	private static final String DEG = "°";
	private static final String DEG_SLASH = DEG + "/";
	private static final String DEG_CELSIUS = " " + DEG + "C";
	private static final String DEG_FAHRENHEIT = " " + DEG + "F";

	private static final String CODED_SPACE = "%20";
	private static final String EMPTY_STRING = "";
	private static final String SPACE = " ";
	private static final String DOT_GIF_EXTENSION = ".gif";
	private static final String GOOGLE_WEATHER_PREFIX_URL = "/ig/images/weather/";
	private static final String GOOGLE_METEO_BASE_URL = "http://www.google.com/ig/api?weather=";
	private static final String PROBLEM_CAUSE = "problem_cause";
	private static final String SMALL_IMAGE_SUFFIX = "_small";
	private static final String BIG_IMAGE_SUFFIX = "_big";
	private static final String POSTAL_CODE_XML_BEGIN = "<postal_code data=\"";
	private static final String POSTAL_CODE_XML_CLOSURE = "\"/>";

	
	public MeteoUtils(String location) {
		_location = location;
	}

	public boolean checkLocation() throws IOException {
		// Only spaces are encoded, so "New York" becomes "New%20York". The location counts as
		// valid when the response lacks the text "problem_cause".
		_returnValue = SaveLoadUtils.requestContentStringFromURL(GOOGLE_METEO_BASE_URL + _location.replaceAll(SPACE, CODED_SPACE));
		return !_returnValue.contains(PROBLEM_CAUSE);
	}
	
	public String getStrictLocation() {
		// Requires a prior checkLocation call. The value runs from just after the postal_code
		// opening text up to the next quote-slash-bracket, so a response containing <postal_code
		// data="Bern"/> gives "Bern".
		String cityLine = _returnValue.substring(_returnValue.indexOf(POSTAL_CODE_XML_BEGIN) + POSTAL_CODE_XML_BEGIN.length());
		return cityLine.substring(0, cityLine.indexOf(POSTAL_CODE_XML_CLOSURE));
	}

	
	/**
	 * Like the instance method, this encodes only spaces. An IOException is printed and reported
	 * as false.
	 */
	public static boolean checkLocation(String location) {
		try {
			return !SaveLoadUtils.requestContentStringFromURL(GOOGLE_METEO_BASE_URL + location.replaceAll(SPACE, CODED_SPACE)).contains(PROBLEM_CAUSE);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	
	/**
	 * Takes the app's own two-letter codes, not ISO ones: "ge" maps to "de", "sp" to "es", "po" to
	 * "pt-PT" and "ch" to "zh-CN". Any unmatched code, "en" included, gives "en", and matching
	 * ignores case.
	 */
	public static String getGoogleLang(String userLang) {
		String googleLang;

		if (userLang.equalsIgnoreCase(USR_LANG_FR))
			googleLang = GOOGLE_LANG_FR;
		else if (userLang.equalsIgnoreCase(USR_LANG_GE))
			googleLang = GOOGLE_LANG_DE;
		else if (userLang.equalsIgnoreCase(USR_LANG_IT))
			googleLang = GOOGLE_LANG_IT;
		else if (userLang.equalsIgnoreCase(USR_LANG_SP))
			googleLang = GOOGLE_LANG_SP;
		else if (userLang.equalsIgnoreCase(USR_LANG_PO))
			googleLang = GOOGLE_LANG_PO;
		else if (userLang.equalsIgnoreCase(USR_LANG_JP))
			googleLang = GOOGLE_LANG_JP;
		else if (userLang.equalsIgnoreCase(USR_LANG_CH))
			googleLang = GOOGLE_LANG_CH;
		else
			googleLang = GOOGLE_LANG_EN;

		return googleLang;
	}

	/**
	 * Uses the same codes as getGoogleLang: "ch" selects GB2312, "jp" selects shift-jis, and every
	 * other code selects ISO-8859-1.
	 */
	public static String getGoogleCharset(String userLang) {
		String charset;

		if (userLang.equalsIgnoreCase(USR_LANG_CH))
			charset = CH_CHARSET;
		else if (userLang.equalsIgnoreCase(USR_LANG_JP))
			charset = JP_CHARSET;
		else
			charset = DEFAULT_CHARSET;

		return charset;
	}

	public static String getImageName(String imageURL) {
		// Removes every occurrence of the weather path and of ".gif", so
		// "/ig/images/weather/sunny.gif" gives "sunny". A null URL gives "", which leads callers
		// to the error icon.
		return imageURL != null ? imageURL.replace(GOOGLE_WEATHER_PREFIX_URL, EMPTY_STRING)
				.replace(DOT_GIF_EXTENSION, EMPTY_STRING) : EMPTY_STRING;
	}

	public static int getSmallImageFromImageName(String name) {
		return getImageFromImageName(name, false);
	}

	public static int getBigImageFromImageName(String name) {
		return getImageFromImageName(name, true);
	}

	private static int getImageFromImageName(String name, boolean isBig) {
		if (name.equals(EMPTY_STRING)) {
			// The key built here is "error_" plus "_big", that is "error__big", which the table
			// lacks. MeteoImages.getIcon therefore reaches the error icon through its suffix
			// fallback.
			return MeteoImages.getIcon(ERROR_PREFIX + (isBig ? BIG_IMAGE_SUFFIX : SMALL_IMAGE_SUFFIX));
		} else {
			return MeteoImages.getIcon(name + (isBig ? BIG_IMAGE_SUFFIX : SMALL_IMAGE_SUFFIX));
		}
	}

	public static int getSmallImage(Meteo meteo) {
		return getImage(meteo.getIconURL(), false);
	}

	public static int getBigImage(Meteo meteo) {
		return getImage(meteo.getIconURL(), true);
	}

	public static int getSmallImage(MeteoCurrent meteo) {
		return getImage(meteo.getIconURL(), false);
	}

	public static int getBigImage(MeteoCurrent meteo) {
		return getImage(meteo.getIconURL(), true);
	}

	/**
	 * Works like getImageFromImageName but starts from an icon URL: "/ig/images/weather/rain.gif"
	 * with isBig true looks up "rain_big".
	 */
	private static int getImage(String url, boolean isBig) {
		String name = getImageName(url);

		if (name.equals(EMPTY_STRING)) {
			return MeteoImages.getIcon(ERROR_PREFIX + (isBig ? BIG_IMAGE_SUFFIX : SMALL_IMAGE_SUFFIX));
		} else {
			return MeteoImages.getIcon(name + (isBig ? BIG_IMAGE_SUFFIX : SMALL_IMAGE_SUFFIX));
		}
	}

	public static String getTemperatureText(MeteoCurrent meteo, boolean isCelcius) {
		String text = EMPTY_STRING;
		Integer temperature;

		if (isCelcius)
			temperature = meteo.getTempCelcius();
		else
			temperature = meteo.getTempFahrenheit();

		// A missing reading gives an empty string. A reading of 21 in Celsius gives "21 °C" before
		// it passes through Common.escapeHTML.
		if (temperature != null)
			text = Common.escapeHTML(temperature + (isCelcius ? DEG_CELSIUS : DEG_FAHRENHEIT));
		else
			text = EMPTY_STRING;

		return text;
	}

	public static String getTemperatureText(Meteo meteo, boolean isCelcius) {
		String text = EMPTY_STRING;
		Integer temp_min;
		Integer temp_max;

		if (isCelcius)
			temp_min = meteo.getTempMinCelsius();
		else
			temp_min = meteo.getTempMinFahrenheit();

		if (isCelcius)
			temp_max = meteo.getTempMaxCelsius();
		else
			temp_max = meteo.getTempMaxFahrenheit();

		// Both bounds must be present. A minimum of 12 and a maximum of 20 give "12°/20°", with no
		// unit letter, before escaping.
		if (temp_min != null && temp_max != null)
			text = Common.escapeHTML(temp_min + DEG_SLASH + temp_max + DEG);
		else
			text = EMPTY_STRING;

		return text;
	}

	
	public static String getMeteoLocation(Context c) {
		String location;
		Prefs p = Prefs.getPrefs(c);
		
		// The GPS-found city comes first, then the first saved city, then the default city
		// resource; an empty string counts as unset.
		if (!p.getMeteoCityGPS().equals("")) {
			location = p.getMeteoCityGPS();
		} else if (!p.getMeteoCity1().equals("")){
			location = p.getMeteoCity1();
		} else {
			location = c.getString(R.string.pref_default_meteo_city1);
		}

		return location;
	}
}

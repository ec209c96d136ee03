package ch.dorbero.mobile.utils;

import org.apache.commons.text.StringEscapeUtils;

import java.text.Normalizer;

/**
 * Text helpers for feed and weather strings.
 */
public class Common {
	private static final String COMBINING_MARKS = "\\p{M}+";

	/**
	 * Turns the character entities of feed text, named or numeric, into the characters they stand
	 * for: "Caf&eacute; &amp; &#8364;" gives "Café & €". Tags stay as they are, and null gives null.
	 */
	public static String escapeHTML(String text) {
		return StringEscapeUtils.unescapeHtml4(text);
	}

	/**
	 * Drops the diacritics of a place name, so "Zürich" gives "Zurich".
	 */
	public static String removeAccents(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll(COMBINING_MARKS, "");
	}
}

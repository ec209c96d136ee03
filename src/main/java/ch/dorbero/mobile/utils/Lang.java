/*
 * Lists three-letter language codes and two index-parallel tables that map two-letter codes to
 * them. Each instance also carries a serializable array of flags saying which languages are shown.
 */
package ch.dorbero.mobile.utils;

import java.io.Serializable;

public class Lang implements Serializable {
	private static final long serialVersionUID = -3606274622683466357L;
	public static final String ENGLISH = "eng";
	public static final String FRENCH = "fre";
	public static final String GERMAN = "ger";
	public static final String ITALIAN = "ita";
	public static final String SPANISH = "spa";
	public static final String PORTUGESE = "por";
	public static final String JAPENESE = "jpn";
	public static final String CHINESE = "chi";
	
	public static String[] langValue = { ENGLISH, FRENCH, GERMAN, ITALIAN, SPANISH, PORTUGESE, JAPENESE, CHINESE };
	/**
	 * XML_LANG and ANDROID_LANG pair up by index, and both start with French, while langValue
	 * starts with English.
	 */
	public static final String[] XML_LANG = { "fre", "eng", "ger", "ita", "spa", "por", "jpn", "chi" };
	public static final String[] ANDROID_LANG = { "FR", "EN", "GE", "IT", "SP", "PO", "JP", "CH" };

	/**
	 * Indexed in langValue order, so setLangAllowed(0) enables "eng". All flags start false.
	 */
	public boolean[] langDisplay = new boolean[langValue.length];

	
	public static String getMatchLang(String idLang) {
		for (int i = 0 ; i < XML_LANG.length ; i++) {
			// The comparison is case-sensitive against uppercase codes: "FR" gives "fre", while
			// "fr" or an unknown code gives null.
			if (idLang.equals(ANDROID_LANG[i].toUpperCase()))
				return XML_LANG[i];
		}
		
		return null;
	}
	
	public boolean isLangVisible(String idLang) {
		for (int i = 0 ; i < langValue.length ; i++) {
			if (langValue[i].equalsIgnoreCase(idLang))
				return langDisplay[i];
		}
		
		return false;
	}
	
	public void setLangAllowed(int i) {
		langDisplay[i] = true;
	}
}

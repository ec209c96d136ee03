/*
 * One language's rubric tree: a named list of MainRubric entries, each with SubRubric children. It
 * also holds traffic, meteo, picture, news and podcast indices, a TTS flag and an email. Lookups
 * walk the tree in list order.
 */
package ch.dorbero.mobile.data.rubric;

import ch.dorbero.mobile.utils.Lang;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigRubric implements Serializable {
	private static final long serialVersionUID = -5067617596160479152L;
	
	private String _name;
	private int _trafficIndex;
	private int _meteoIndex;
	private int _pictureIndex;
	private int _newsIndex;
	private int _podcastIndex;
	private boolean _isTTS;
	private String _email;
	private ArrayList<MainRubric> _mainRubrics = new ArrayList<MainRubric>();

	public ConfigRubric(String name) {
		_name = name;
		// Default values
		_trafficIndex = -1;
		_podcastIndex = -1;
	}
	
	public ConfigRubric(String name, String email) {
		this(name);
		_email = email;
	}

	public void add(MainRubric r) {
		_mainRubrics.add(r);
	}
	
	public String getName() {return _name;}
	public String getEmail() {return _email;}
	/**
	 * Throws IndexOutOfBoundsException for a location outside 0 to getNbMainRubrics()-1.
	 */
	public MainRubric getMainRubric(int location) {return _mainRubrics.get(location);}

	public void setEmail(String email) {
		_email = email;
	}
	
	public boolean matchByLangId(String idLang) {
		// The id is first mapped through Lang.getMatchLang, and both sides are uppercased, so name
		// "fr" matches a mapped "FR".
		return _name.toUpperCase().equals(Lang.getMatchLang(idLang).toUpperCase());
	}

	public int getNbMainRubrics() {
		return _mainRubrics.size();
	}
	
	/**
	 * Checks main rubrics in order, then their children in order, so the first exact,
	 * case-sensitive name match wins; null if none.
	 */
	public SubRubric getSubRubricByName(String name) {
		int nRubric = _mainRubrics.size();
		for (int i = 0; i < nRubric; i++) {
			MainRubric crtRub = _mainRubrics.get(i);
			int nSubRubric = crtRub.getNbChildren();
			for (int j = 0; j < nSubRubric; j++) {
				SubRubric crtSubRub = crtRub.getChild(j);
				if (crtSubRub.getName().equals(name))
					return crtSubRub;
			}
		}
		return null;	
	}
	

	public int getNbSubRubrics() {
		// Two main rubrics with 3 and 2 children give 5.
		int sum = 0;
		for (MainRubric m: _mainRubrics)
			sum += m.getNbChildren();
		return sum;
	}
	
	public int getTrafficIndex() {
		return _trafficIndex;
	}
	public void setTrafficIndex(int trafficIndex) {
		_trafficIndex = trafficIndex;
	}
	public int getMeteoIndex() {
		return _meteoIndex;
	}
	public void setMeteoIndex(int meteoIndex) {
		_meteoIndex = meteoIndex;
	}
	public int getPictureIndex() {
		return _pictureIndex;
	}
	public void setPictureIndex(int pictureIndex) {
		_pictureIndex = pictureIndex;
	}
	public int getNewsIndex() {
		return _newsIndex;
	}
	public void setNewsIndex(int newsIndex) {
		_newsIndex = newsIndex;
	}
	public void setPodcastIndex(int podcastIndex) {
		_podcastIndex = podcastIndex;
	}
	public int getPodcastIndex() {
		return _podcastIndex;
	}
	public void setTTS(boolean isTTS) {
		_isTTS = isTTS;
	}
	public boolean isTTS() {
		return _isTTS;
	}
}

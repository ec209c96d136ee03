/*
 * Top-level configuration: one ConfigData plus a list of per-language ConfigRubric entries, looked
 * up by language id or by exact name. Language checks go to the Lang held in ConfigData.
 */
package ch.dorbero.mobile.data.rubric;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigInfo implements Serializable {
	private static final long serialVersionUID = -2352008244794856944L;
	
	private ConfigData _configData = new ConfigData();
	private ArrayList<ConfigRubric> _rubrics = new ArrayList<ConfigRubric>();

	public ConfigData getConfigData() {
		return _configData;
	}

	public void setConfigData(ConfigData configData) {
		_configData = configData;
	}

	public int getNbRubrics() {
		return _rubrics.size();
	}
	
	public ConfigRubric getRubricByLang(String idLang) {
		for (ConfigRubric l : _rubrics)
			if (l.matchByLangId(idLang))
				return l;
		// null when no rubric matches the id.
		return null;
	}
	
	public int getIdRubric(String lang) {
		for (int i=0; i < _rubrics.size(); i++) {
			if (_rubrics.get(i).getName().equals(lang))
				return i;
		}
		// An unknown name falls back to 0, the same as a match on the first rubric, so callers
		// cannot tell the two apart.
		return 0;
	}
	
	public void add(ConfigRubric lang) {
		_rubrics.add(lang);
	}

	public boolean isLangAllowed(String idLang) {
		return _configData.getLang().isLangVisible(idLang);
	}
	
	public void setLangAllowed(int i) {
		_configData.getLang().setLangAllowed(i);
	}
}

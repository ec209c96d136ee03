package ch.dorbero.mobile.data.rubric;

import ch.dorbero.mobile.utils.Lang;

import java.io.Serializable;
import java.util.Date;

public class ConfigData implements Serializable {
	private static final long serialVersionUID = 4892779853779394399L;
	
	private String _email;
	private String _author;
	private String _copyright;
	/**
	 * Being a float, a version such as 1.1 is stored only approximately.
	 */
	private float _version;
	private Date _date;
	private boolean _meteo;
	private boolean _trafic;
	/**
	 * Starts as a new Lang, so getLang returns non-null until setLang replaces it; ConfigInfo
	 * calls into this object directly.
	 */
	private Lang _lang = new Lang();
	
	public Date getDate() {	return _date; }
	public void setLang(Lang lang) { _lang = lang; }
	public Lang getLang() { return _lang; }
	public float getVersion() {	return _version; }
	public String getAuthor() {	return _author; }
	public String getCopyright() { return _copyright; }
	public boolean getMeteo() {	return _meteo; }
	public boolean getTrafic() { return _trafic; }
	public String getEmail() { return _email; }
	
	public void setDate(Date date) {
		this._date = date;
	}
	public void setVersion(float version) {
		this._version = version;
	}
	public void setAuthor(String author) {
		this._author = author;
	}
	public void setCopyright(String copyright) {
		this._copyright = copyright;
	}
	public void setMeteo(boolean meteo) {
		this._meteo = meteo;
	}
	public void setTrafic(boolean trafic) {
		this._trafic = trafic;
	}
	public void setEmail(String email) {
		this._email = email;
	}
}

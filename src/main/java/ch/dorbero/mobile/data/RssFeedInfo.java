/*
 * Holds the description of one feed: url, name, type, refresh frequency, display limit and channel
 * details such as title and language. As an Observable, it lets other objects be told when the
 * feed changes. setFeedChanged is the public way to do that, because setChanged is protected. Its
 * own update does nothing; subclasses such as MultiRSSFeed react to the feeds they observe.
 */
package ch.dorbero.mobile.data;

import android.content.Context;

import java.io.Serializable;
import java.util.Observable;

/**
 * Class containing the information for one feed
 */

public class RssFeedInfo extends IFeed implements Serializable{
	
	private static final long serialVersionUID = -4993116095444212983L;
	private String _title;
	private String _description;
	private String _link;
	private String _language;
	private String _generator;
	private String _copyright;	
	private int _refreshFrequency;
	private int _maxDisplay;
	private String _urlFeed; // Central feed url
    private RSSFeedType _type; // Feed type
    private String _name;
	
	// Constructors
    public RssFeedInfo(String urlFeed, String name, RSSFeedType type, int refreshFreq, int maxDisplay) {  	
    	this._urlFeed = urlFeed;
    	this._type = type;
    	this._name = name;
    	this._refreshFrequency = refreshFreq;
    	this._maxDisplay = maxDisplay;
    }
    
    /**
     * Placeholder values: empty url and name, Unknown type and a refresh frequency of -1; the
     * display limit keeps the int default 0.
     */
    public RssFeedInfo(Context c) {
    	this._urlFeed = "";
    	this._type = RSSFeedType.Unknown;
    	this._name = "";
    	this._refreshFrequency = -1;
    }
    
    public RssFeedInfo(RssFeedInfo f) {    	
    	setRss(f);
    }
    
    /**
     * Copies only the url, type, name and refresh frequency; the display limit and channel details
     * such as title and language are left as they were.
     */
    public void setRss(RssFeedInfo f) {
    	this._urlFeed = f._urlFeed;
    	this._type = f._type;
    	this._name = f.getName();
    	this._refreshFrequency = f._refreshFrequency;
    }
    
    public int getMaxDisplay() {
    	return _maxDisplay;
    }

    public void setMaxDisplay(int maxDisplay) {
		this._maxDisplay = maxDisplay;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}
	
	public String getLink() {
		return _link;
	}
	
	public void setLink(String link) {
		this._link = link;
	}
	
	 public String getLanguage() {
		return _language;
	}

	public void setLanguage(String language) {
		this._language = language;
	}

	public String getGenerator() {
		return _generator;
	}

	public void setGenerator(String generator) {
		this._generator = generator;
	}

	public String getCopyright() {
		return _copyright;
	}

	public void setCopyright(String copyright) {
		this._copyright = copyright;
	}

	public String getUrlFeed() {
		return _urlFeed;
	}

	public void setUrlFeed(String urlFeed) {
		this._urlFeed = urlFeed;
	}

	public int getRefreshFrequency() {
		return _refreshFrequency;
	}

	public void setRefreshFrequency(int refreshFrequency) {
		this._refreshFrequency = refreshFrequency;
	}

	@Override
	public RSSFeedType getType() {
		return _type;
	}
	
	public void setType(RSSFeedType type) {
		this._type = type;
	}

	/**
	 * Does nothing here; subclasses that observe other feeds override it.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}
	
	public void setName(String _name) {
		this._name = _name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Needed because setChanged is protected in Observable; without setting the changed flag
	 * first, notifyObservers would not call any observer.
	 */
	public void setFeedChanged() {
    	setChanged();
		notifyObservers();
	}
	
}

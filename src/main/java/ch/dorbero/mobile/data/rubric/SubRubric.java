/*
 * Leaf rubric holding an ordered list of RssFeedInfo feeds, a display template number and a
 * translation string.
 */
package ch.dorbero.mobile.data.rubric;

import ch.dorbero.mobile.data.RssFeedInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class SubRubric extends Rubric implements Serializable  {
	private static final long serialVersionUID = -6407556656104459505L;
	public static final int DEFAULT = 1;
	public static final int STACK = 1;
	/**
	 * Template names indexed by template number: 1 gives "stack", 0 the empty string.
	 */
	public static final String[] TEMPLATES = {"", "stack"};

	/**
	 * Stored as given to the constructor or setTemplate, never checked against the TEMPLATES
	 * bounds.
	 */
	private int _displayTemplate;
	private String _translate;
	private ArrayList<RssFeedInfo> _rssFeeds = new ArrayList<RssFeedInfo>();
	
	public SubRubric(String name, int sequence, boolean defaultSelection,
			int maxDisplayNumber, int displayTemplate) {
		super(name, sequence, defaultSelection, maxDisplayNumber);
		_displayTemplate = displayTemplate;
	}

	public void addFeed(RssFeedInfo feed) {
		_rssFeeds.add(feed);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a location outside 0 to getNbFeed()-1.
	 */
	public RssFeedInfo getFeed(int location) {
		return _rssFeeds.get(location);
	}
	
	public int getTemplate() {
		return _displayTemplate;
	}
	
	public int getNbFeed() {
		return _rssFeeds.size();
	}
	
	public String getTranslate() {
		return _translate;
	}
	
	public void setTemplate(int displayTemplate) {
		_displayTemplate = displayTemplate;
	}
	
	public void setTranslate(String translate) {
		_translate = translate;
	}

	/**
	 * Returns the live list, so changes made by callers alter this rubric's feeds.
	 */
	public ArrayList<RssFeedInfo> getFeeds() {
		return _rssFeeds;
	}
}

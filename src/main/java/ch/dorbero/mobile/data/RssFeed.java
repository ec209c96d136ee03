/*
 * Adds the list of items, a feed image and the last update time to the feed description in
 * RssFeedInfo. update downloads and parses the feed through a SAX handler bound to this object. It
 * then stamps the time and notifies observers such as MultiRSSFeed. removeUndisplayedItems sorts
 * items newest first and trims the list to the display limit.
 */
package ch.dorbero.mobile.data;

import android.content.Context;

import ch.dorbero.mobile.data.images.ImageFeed;
import ch.dorbero.mobile.xml.SaxFeedHandler;
import ch.dorbero.mobile.xml.XmlReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Contains all the information of a given feed and its items
 */

public class RssFeed extends RssFeedInfo implements Serializable {
	
	private static final long serialVersionUID = 4902072062629933046L;
	
	private ArrayList<Item> _items = new ArrayList<Item>();
	private ImageFeed _image = new ImageFeed();
	private Date _updateDate;
	
	// Constructor
	public RssFeed(Context c) {
		super(c);
	}
	
	/**
	 * Goes through setRss, which copies the url, type, name and refresh frequency only; the new
	 * feed starts with no items and no update date.
	 */
	public RssFeed(RssFeed f) {
		super(f);
	}
	
	public RssFeed(String urlFeed, String name, RSSFeedType type, int refreshFreq, Date updateDate, int maxDisplay) {
		super(urlFeed, name, type, refreshFreq, maxDisplay);
		this._updateDate = updateDate;
	}
	
	/**
	 * The handler receives this feed, so parsed data ends up in this object. The date and the
	 * notification come only after parsing returns; an IOException skips both.
	 */
	public void update(Context context) throws IOException{
			
		// Parsing xml RSS 2.0 by SAX parser 
		// Declaration of handler
		SaxFeedHandler handler = new SaxFeedHandler(this);
				   
	    // Reader for the feed XML
		XmlReader xmlReader = new XmlReader(context, handler);
		     
		// Parse the feed from its URL
		xmlReader.parseFromInternet(getUrlFeed(), -1);
		
		_updateDate = new Date();
		
		super.setChanged();
		super.notifyObservers();
	}
	
	/**
	 * Also re-creates the list if it is null, so adding never fails on a missing list.
	 */
	public void addItem(final Item item) {
        if (_items == null)
        	_items = new ArrayList<Item>();
        _items.add(item);
    }
	
	public Item getItem(int location) {
		return _items.get(location);
	}
	
	 public int getNbItems() {
		 return _items.size();
	 }
	 
	 public List<Item> getItemSublist(int start, int end) {
		 // Returns a view, not a copy; changes to it, such as clear(), change this feed's items.
		 return _items.subList(start, end);
	 }
	 
	 public void removeUndisplayedItems(){
		 // Sorting first makes the trimmed entries the oldest ones. For example, 25 items with a
		 // limit of 20 lose their 5 oldest.
		 Collections.sort(_items);
		 while(_items.size() > getMaxDisplay()) {
			 _items.remove(_items.size() - 1);
		 }
	 }
	 
	 /**
	  * Collects teaser urls, plus medium and big ones if asked, for every item; gallery images are
	  * never included here.
	  */
	 public ArrayList<String> getImagesUrl(boolean loadBigPics) {
		 ArrayList<String> urls = new ArrayList<String>();
		 for(Item item : _items) {
			 urls.addAll(item.getImagesUrl(loadBigPics, false));
		 }
		 return urls;
	 }

	public ImageFeed getImage() {
		return _image;
	}
	
	public Date getUpdateDate() {
		return _updateDate;
	}

	public void setUpdateDate(Date d) {
		this._updateDate = d;
	}
	
}

/*
 * Builds a combined feed from several source feeds by observing each of them. It merges only after
 * it has received as many update notifications as there are sources. The merge reloads each source
 * through SaveLoadUtils, takes at most that source's own display limit of items, and sorts them
 * newest first. It keeps the first _maxDisplay of them and notifies its own observers.
 */
package ch.dorbero.mobile.data;

import android.content.Context;

import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Class to generate a feed mixing other feeds
 */

public class MultiRSSFeed extends RssFeed implements Observer {
	
	private static final long serialVersionUID = 8380025249763066159L;

	private Context _context;
	private ArrayList<RssFeedInfo> _feeds;
	/**
	 * Number of notifications needed before a merge, fixed at construction from the size of the
	 * list.
	 */
	private int _nFeeds;
	private int _maxDisplay;
	/**
	 * Counts notifications since the last merge and is reset to 0 after each merge.
	 */
	private int _updatedFeeds = 0;
	
	public MultiRSSFeed(Context c, ArrayList<RssFeedInfo> feeds, int maxDisplay, String urlFeed, String name, RSSFeedType type, int refreshFrequency, Date updateDate){
		
		super(urlFeed, name, type, refreshFrequency, updateDate, maxDisplay);
		
		_context = c;
		_maxDisplay = maxDisplay;
		_feeds = feeds;
		_nFeeds = feeds.size();
		
		for(RssFeedInfo f : feeds) {
			f.addObserver(this);
		}		
	}
	
	
	/**
	 * For example, with three sources the third notification triggers the merge and the counter
	 * goes back to zero. A source that fails to load is skipped, and the others are still merged.
	 */
	public void update(Observable observable, Object data) {
		_updatedFeeds++;
		// Merge only once every source feed has been updated
		if (_updatedFeeds == _nFeeds) {
			ArrayList<Item> items = new ArrayList<Item>();
	
			for (RssFeedInfo f : _feeds) {
				try {
					RssFeed crtFeed = (RssFeed)SaveLoadUtils.getRssFeed(f.getUrlFeed(), f.getType(),  f.getName(), _context);
					
					int nItems = crtFeed.getNbItems();
					int i = 0;
					while(i < crtFeed.getMaxDisplay() && i < nItems) {
						items.add(crtFeed.getItem(i));
						i++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Sorts newest first, then replaces the held items with the first _maxDisplay.
			Collections.sort(items);
			// Clearing the sublist view empties the underlying item list before the merged items
			// are added.
			getItemSublist(0, getNbItems()).clear();
			int i = 0;
			while(i < _maxDisplay && i < items.size()) {
				addItem(items.get(i)); 
				i++;
			}
			
			setChanged();
			notifyObservers();
			_updatedFeeds = 0;
		}
	}

}

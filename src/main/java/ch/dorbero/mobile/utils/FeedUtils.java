/*
 * Maps feed type names to RSSFeedType values and builds the item list for a sub-rubric. A single
 * feed is loaded and returned as is. With several feeds, each is loaded, trimmed to its own
 * display limit, pooled with the others, sorted, and cut to the sub-rubric's limit inside a
 * MultiRSSFeed.
 */
package ch.dorbero.mobile.utils;

import android.content.Context;

import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.MultiRSSFeed;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.rubric.SubRubric;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;

public abstract class FeedUtils {
	private static final String STORY_TXT = "Story";
	private static final String TICKER_TXT = "Ticker";
	private static final String NEWSDIGEST_TXT = "NewsDigest";
	private static final String IMAGESNEWS_TXT = "ImageNews";
	private static final String GALLERY_TXT = "Gallery";
	private static final String PODCAST_TXT = "Podcast";
	private static final String TEXTTOSPEECH_TXT = "TextToSpeech";
	private static final String METEO_TXT = "Meteo";
	private static final String TRAFFIC_TXT = "Traffic";

	
	/**
	 * Matching ignores case, so "imagenews" gives ImagesNews, and any unmatched string gives
	 * Unknown. A null argument throws NullPointerException at the first comparison.
	 */
	public static RSSFeedType getFeedType(String psType) {
		RSSFeedType leType;
		
		if (psType.equalsIgnoreCase(STORY_TXT))
			leType = RSSFeedType.Story;
		else if (psType.equalsIgnoreCase(TICKER_TXT))
			leType = RSSFeedType.Ticker;
		else if (psType.equalsIgnoreCase(NEWSDIGEST_TXT))
			leType = RSSFeedType.NewsDigest;
		else if (psType.equalsIgnoreCase(IMAGESNEWS_TXT))
			leType = RSSFeedType.ImagesNews;
		else if (psType.equalsIgnoreCase(GALLERY_TXT))
			leType = RSSFeedType.Gallery;
		else if (psType.equalsIgnoreCase(PODCAST_TXT))
			leType = RSSFeedType.Podcast;
		else if (psType.equalsIgnoreCase(TEXTTOSPEECH_TXT))
			leType = RSSFeedType.TextToSpeech;
		else if (psType.equalsIgnoreCase(METEO_TXT))
			leType = RSSFeedType.Meteo;
		else if (psType.equalsIgnoreCase(TRAFFIC_TXT))
			leType = RSSFeedType.Traffic;
		else
			leType = RSSFeedType.Unknown;
		
		return leType;
	}

    
    
    public static IFeed mergeAndFitFeed(SubRubric subRubric, Context c) throws StreamCorruptedException, IOException, ClassNotFoundException {
		int maxDisplay = subRubric.getMaxDisplay();
		int nbRssFeeds = subRubric.getNbFeed();
		
		// If one feed only, return it
		if (nbRssFeeds == 1)
			return SaveLoadUtils.getRssFeed(subRubric.getFeed(0).getUrlFeed(), subRubric.getFeed(0).getType(), subRubric.getFeed(0).getName(), c);
		
		// The single-feed return above skips removeUndisplayedItems and both display limits.
		ArrayList<Item> loItems = new ArrayList<Item>();
        
        for (int rssFeedIndex = 0 ; rssFeedIndex < nbRssFeeds  ; rssFeedIndex++) {
        	RssFeedInfo crtFeedInfo = subRubric.getFeed(rssFeedIndex);
        	// Each loaded feed is cast to RssFeed, so getRssFeed must return that class here; any
        	// other IFeed would throw ClassCastException.
        	RssFeed crtFeed = (RssFeed) SaveLoadUtils.getRssFeed(crtFeedInfo.getUrlFeed(), crtFeedInfo.getType(), subRubric.getFeed(0).getName(), c);
        	crtFeed.removeUndisplayedItems();
        	int nItems = crtFeed.getNbItems();
        	
        	// Takes at most the feed's own maxDisplay items, counted after removeUndisplayedItems
        	// has dropped hidden ones. For example, two feeds with limits 5 and 3 and ten items
        	// each add 8 items to the pool.
        	for (int i = 0 ; i < crtFeed.getMaxDisplay() && i < nItems ; i++) 
        		loItems.add(crtFeed.getItem(i));
        }
        
        // Sorting uses Item's natural ordering, so the final cut keeps the items that sort first,
        // whichever feed they came from.
        Collections.sort(loItems);
        
        // Feed 0 is loaded again only to supply the URL, name, type, refresh frequency and update
        // date of the merged feed.
        RssFeed firstFeed = (RssFeed) SaveLoadUtils.getRssFeed(subRubric.getFeed(0).getUrlFeed(), subRubric.getFeed(0).getType(), subRubric.getFeed(0).getName(), c);
        MultiRSSFeed newFeed = new MultiRSSFeed(c, subRubric.getFeeds(), maxDisplay, firstFeed.getUrlFeed(), firstFeed.getName(), firstFeed.getType(), firstFeed.getRefreshFrequency(), firstFeed.getUpdateDate());
        
        // Continuing the example, a sub-rubric limit of 6 keeps the first 6 of the 8 sorted items.
        // A limit larger than the pool keeps them all.
        for (int i = 0, totalCount = loItems.size() ; i < totalCount && i < maxDisplay ; i++)
        	newFeed.addItem(loItems.get(i));
        
        return newFeed;
	}
}

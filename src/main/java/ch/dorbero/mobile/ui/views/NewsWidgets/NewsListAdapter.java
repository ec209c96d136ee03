/*
 * Feeds a list with one row per item of an RssFeed. Count and items come straight from the feed,
 * and each row's id is its position. getView builds a NewsDigest the first time a position is
 * asked for, stores it by position and hands back the same view on every later call.
 */
package ch.dorbero.mobile.ui.views.NewsWidgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;

import java.util.HashMap;

/**
 * One text-right digest per feed item, in feed order, so that row position is the item index.
 * Each row is built once and cached.
 */
public class NewsListAdapter extends BaseAdapter {
	private Context _context;
	private RssFeed _rssFeed;
	/**
	 * Rows keyed by position; entries stay for the life of the adapter.
	 */
	private HashMap<Integer, View> _viewsMap;

	public NewsListAdapter(Context c, RssFeed rssFeed) {
		_context = c;
		_rssFeed = rssFeed;
		_viewsMap = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return _rssFeed.getNbItems();
	}

	@Override
	public Object getItem(int position) {
		return _rssFeed.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a recycled view never shows another item's content.
		if (_viewsMap.get(position) == null) {
			NewsDigest newsDigest = new NewsDigest(_context, NewsDigest.TYPE_TEXT_RIGHT);
			// The second argument is true only when the feed type is Ticker.
			newsDigest.build(_rssFeed.getItem(position), _rssFeed.getType().equals(RSSFeedType.Ticker));
			_viewsMap.put(position, newsDigest);
		}
		return _viewsMap.get(position);
	}
}

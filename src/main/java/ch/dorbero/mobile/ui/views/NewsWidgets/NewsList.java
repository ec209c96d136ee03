/*
 * Shows an RSS feed as a white single-choice list whose rows come from NewsListAdapter, and opens
 * NewsViewer for a tapped row. build must run before any click, because the listener reads the
 * feed that build stores.
 */
package ch.dorbero.mobile.ui.views.NewsWidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.dorbero.mobile.activity.NewsViewer;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;

public class NewsList extends ListView {
	private RssFeed _rssFeed;
	Context _context;

	public NewsList( Context context) {
		super(context);
		_context = context;
		this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.setDrawSelectorOnTop(false);
		this.setCacheColorHint(Color.WHITE);
		this.setSelector(new PaintDrawable(Color.rgb(238, 238, 238))); 
		this.setDivider(new PaintDrawable(Color.rgb(204, 204, 204)));
		this.setDividerHeight(1);
		this.setBackgroundColor(Color.WHITE);
		this.setItemsCanFocus(false);

		// The click position is used directly as the feed index. The extras keys "Item" and
		// "isTicker" are the same pair NewsPile sends.
		this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(_context, NewsViewer.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Item", _rssFeed.getItem(position));
				bundle.putBoolean("isTicker", _rssFeed.getType().equals(RSSFeedType.Ticker));
				intent.putExtras(bundle);
				_context.startActivity(intent);

			}

		});
	}

	public void build(RssFeed rssFeed) {
		_rssFeed = rssFeed;
		this.setAdapter(new NewsListAdapter(_context, rssFeed));

	}
}

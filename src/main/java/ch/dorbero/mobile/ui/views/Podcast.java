/*
 * Lists a feed's podcast episodes in a styled ListView backed by PodcastAdapter and rebuilds the
 * list when the feed reports a change. build returns a new ListView on each call, not this object,
 * and registers this object as the feed's observer. update reloads the feed on a worker thread,
 * calls build and posts the result to Newsactivity under this object's ids.
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.util.Observable;

/**
 * This class represents the podcasts of a feed as a list view
 */

public class Podcast extends ListView implements IContentable{

	private Context _context;

	private int _mainId;
	private int _subId;
	
	public Podcast(Context context, int mainId, int subId) {
		super(context);
		this._context = context;
		this._mainId = mainId;
		this._subId = subId;
	}

	public View build(IFeed feed, boolean forceUpdate) {
		final ListView view = new ListView(this._context);
		feed.addObserver(this);
		view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		view.setDrawSelectorOnTop(false);
		// The opaque white cache hint matches the white background set below, so the list's
		// scrolling cache is drawn in the same colour.
		view.setCacheColorHint(0xFFFFFFFF);
		view.setSelector(new PaintDrawable(Color.rgb(238, 238, 238)));
		view.setDivider(new PaintDrawable(Color.rgb(204, 204, 204)));
		view.setDividerHeight(1);
		view.setBackgroundColor(Color.WHITE);
		view.setItemsCanFocus(true);
		// The feed must be an RssFeed for this cast.
		view.setAdapter(new PodcastAdapter(this._context, (RssFeed) feed));
		return view;
	}

	public void update(Observable observable, Object data) {
		final RssFeedInfo f = (RssFeedInfo) observable;

		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {

					final View v = build(SaveLoadUtils.getRssFeed(f.getUrlFeed(),
							f.getType(), f.getName(), _context), true);
					Newsactivity._uniqueInstance._handler.post(new Runnable() {
						public void run() {
							Newsactivity._uniqueInstance.updateView(v, _mainId, _subId);
						}
					});
				} catch (Exception e) {
					Log.d("Error src", "Podcast");
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	
}

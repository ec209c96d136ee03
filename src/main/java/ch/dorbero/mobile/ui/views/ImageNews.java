/*
 * Shows an RSS feed's items as a horizontal picture gallery with the feed's last update date,
 * opens a tapped item in ImageViewer, and rebuilds itself when the feed reports a change. build
 * inflates the layout, connects the gallery to an ImageNewsAdapter and registers this object as
 * the feed's observer. onItemClick reads the feed stored by the most recent build. update reloads
 * the feed on a new thread, calls build again and posts the resulting view to Newsactivity's
 * handler to replace the one shown.
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.ImageViewer;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.images.Image;
import ch.dorbero.mobile.ui.views.PictureWidgets.ImageNewsAdapter;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.text.DateFormat;
import java.util.Observable;
import java.util.Observer;

public class ImageNews implements IContentable, AdapterView.OnItemClickListener, Observer{

	private Context _context;
	/**
	 * Feed from the latest build call; onItemClick looks items up by gallery position, so it must
	 * hold the same data the adapter shows.
	 */
	private RssFeed _rssFeed;
	/**
	 * _mainId and _subId identify the slot passed to Newsactivity.updateView when a rebuilt view
	 * replaces this one.
	 */
	private int _mainId;
	private int _subId;
	
	public ImageNews(Context context, int mainId, int subId) {
		this._context = context;
		this._mainId = mainId;
		this._subId = subId;
	}
	

	public View build(IFeed feed, boolean _forceUpdate) {		

		// The feed must be an RssFeed; any other IFeed throws ClassCastException here.
		this._rssFeed = (RssFeed) feed;		
		RelativeLayout _pod_gallery = (RelativeLayout)((LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.picture_of_day_gallery, null);
		Gallery _pictures = (Gallery) _pod_gallery.findViewById(R.id.all_pictureofday);
		_pictures.setSpacing(0);
		_pictures.setOnItemClickListener(this);

		ImageView _refreshButton= (ImageView) _pod_gallery.findViewById(R.id.pictureofday_refresh);
		final TextView _date = (TextView) _pod_gallery.findViewById(R.id.pictureofday_date);
		
		_refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		
		// The date text is formatted on the calling thread. setText is posted to Newsactivity's
		// handler because build also runs on update's worker thread.
		final String txt = Common.escapeHTML(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Prefs.getPrefs(_context).getLocaleFromPrefs()).format(this._rssFeed.getUpdateDate()));
		Newsactivity._uniqueInstance._handler.post(new Runnable() {
			public void run() {
				_date.setText(txt);
			}
		});

		// update casts the observable to RssFeedInfo, so the feed registered here must be one.
		feed.addObserver(this);		
		ImageNewsAdapter pictureAdapter = new ImageNewsAdapter(_context, this._rssFeed);
		_pictures.setAdapter(pictureAdapter);

		return _pod_gallery;
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this._context, ImageViewer.class);

		Bundle bundle = new Bundle();		
		// Picks the image to show in this order: the first gallery image, copied into a new Image
		// with its URL, size and text as title, then the big, medium and teaser images. If none
		// exists, only a "URL" extra with an empty string is added. Each branch calls
		// getItem(position) again rather than reusing one result.
		if (this._rssFeed.getItem(position).getGalleryImages(0) != null) {
			Image imageInfo = new Image();
			imageInfo.setUrl(this._rssFeed.getItem(position).getGalleryImages(0).getUrl());
			imageInfo.setHeight(this._rssFeed.getItem(position).getGalleryImages(0).getHeight());
			imageInfo.setWidth(this._rssFeed.getItem(position).getGalleryImages(0).getWidth());
			imageInfo.setTitle(this._rssFeed.getItem(position).getGalleryImages(0).getText());
			bundle.putSerializable("Image", imageInfo);
		} else
			if (this._rssFeed.getItem(position).getImages().imageBig != null)
				bundle.putSerializable("Image", this._rssFeed.getItem(position).getImages().imageBig);
		else
			if (this._rssFeed.getItem(position).getImages().imageMedium != null)
				bundle.putSerializable("Image", this._rssFeed.getItem(position).getImages().imageMedium);
		else
			if (this._rssFeed.getItem(position).getImages().imageTeaser != null)
				bundle.putSerializable("Image", this._rssFeed.getItem(position).getImages().imageTeaser);
		else
			bundle.putString("URL", "");
			
		
		// Text and link are added on every path, whichever image branch ran.
		bundle.putString("Text", this._rssFeed.getItem(position).getText());
		bundle.putString("Url", this._rssFeed.getItem(position).getLink());
		
		intent.putExtras(bundle);
		_context.startActivity(intent);

	}

	public void update(Observable observable, Object data) {
		final RssFeedInfo f = (RssFeedInfo) observable;
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Gives this new thread a Looper, which Android requires before Handlers can be
				// created on it while build runs.
				Looper.prepare();
				try{

					// Reloads the feed through SaveLoadUtils by the observable's URL, type and
					// name, then rebuilds. Any exception is only logged, and the current view
					// stays in place.
					final View v = build(SaveLoadUtils.getRssFeed(f.getUrlFeed(), f.getType(), f.getName(), _context), true);
					Newsactivity._uniqueInstance._handler.post(new Runnable() {
						public void run() {
							Newsactivity._uniqueInstance.updateView(v, _mainId, _subId);
						}
					});				
				}catch (Exception e) {
					Log.d("Error src", "ImageNews");
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
}

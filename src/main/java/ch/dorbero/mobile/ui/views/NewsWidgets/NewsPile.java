/*
 * Shows an RSS feed as a flipper of cards, one per item. build replaces all children with cards,
 * each holding a NewsDigest, a separator and an action bar with an optional text-to-speech button
 * and a position counter. The flipper is the touch listener of every digest: a short vertical move
 * opens the item in NewsViewer, and a longer vertical swipe flips to the next or previous card.
 * build must run before any touch, because onTouch reads the feed it stores.
 */
package ch.dorbero.mobile.ui.views.NewsWidgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.NewsViewer;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.utils.Prefs;

public class NewsPile extends ViewFlipper implements View.OnTouchListener {
	protected static final String AUDIO_MP3_CONTENT_TYPE = "audio/mp3";
	protected Context _context;
	private RssFeed _rssFeed;
	/**
	 * This holds the Y of the last ACTION_DOWN. It is shared by all cards, since a single listener
	 * serves them.
	 */
	private float _downY;

	public NewsPile(Context context) {
		super(context);
		init(context);
	}

	public NewsPile(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context c) {
		_context = c;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			_downY= event.getY();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			float currentY = event.getY();
			// A tap is an up within 10 pixels of the down in either direction, for example down at
			// 100 and up at 105. The displayed child index picks the item, which works because
			// build adds one child per item in feed order.
			if(currentY < _downY+10 && currentY > _downY-10){
				Intent intent = new Intent(_context, NewsViewer.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Item", _rssFeed.getItem(getDisplayedChild())); 
				bundle.putBoolean("isTicker", _rssFeed.getType().equals(RSSFeedType.Ticker));
				intent.putExtras(bundle);
				_context.startActivity(intent);
			} else if(_downY<currentY){
				Animation inFromLeftAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.push_left_in);
				this.setAnimation(inFromLeftAnimation);
				showNext();
			} else if(_downY>currentY){
				Animation outToRightAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.push_left_out);
				this.setAnimation(outToRightAnimation);
				showPrevious(); 
			}

		}
		// Returning true consumes every event, ACTION_DOWN included, which is what lets the later
		// ACTION_UP reach this listener.
		return true;
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
	}

	public void build(RssFeed rssFeed, boolean forceUpdate) {
		setBackgroundResource(R.drawable.stack1);
		setPadding(22/*L*/, 38/*T*/, 0/*R*/, 0);
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		_rssFeed = rssFeed;
		boolean isTicker = _rssFeed.getType().equals(RSSFeedType.Ticker);
		// This is the 1-based position shown on each card, for example "3/10" on the third of ten
		// items.
		int itemIndex = 1;

		// The cards of an earlier build are dropped, so child i always shows item i of this feed.
		this.removeAllViews();

		for (int i = 0; i < rssFeed.getNbItems(); i++) {
			Item item =  rssFeed.getItem(i);
			LinearLayout pileItem = new LinearLayout(_context);
			pileItem.setOrientation(LinearLayout.VERTICAL);
			pileItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			NewsDigest newsDigest = new NewsDigest(_context, NewsDigest.TYPE_TITLE_UP);
			newsDigest.build(item, isTicker);

			// Only the digest gets the touch listener, so touches on the action bar neither flip
			// nor open the card.
			newsDigest.setOnTouchListener(this);

			//action bar
			LinearLayout actionBar = new LinearLayout(_context);
			actionBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			LinearLayout sepbarre = new LinearLayout(_context);
			sepbarre.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			sepbarre.setBackgroundResource(R.drawable.border_news_bottom);

			ImageView extend = new ImageView(_context);
			// No image is ever set on this view, so it adds only its padding, which pushes the
			// podcast icon and counter to the right.
			extend.setPadding(0, 8/*T*/, 165/*R*/, 5);

			final String txt2SpeachUrl = item.getTxt2SpeechUrl();
			// A null URL and an empty URL both mean no podcast button.
			final boolean hasTxt2Speach = txt2SpeachUrl != null && !txt2SpeachUrl.equals("");

			ImageView podcast = null;
			if (hasTxt2Speach) {
				podcast = new ImageView(_context);
				podcast.setPadding(10/*L*/, 5/*T*/, 20/*R*/, 5);
				podcast.setImageResource(R.drawable.picto_podcast);

				podcast.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Prefs p = Prefs.getPrefs(_context);

						// Audio is started only over Wi-Fi, or over any available network when the
						// 3G preference allows it; otherwise the ttsNotLoaded message is shown.
						if (p.isWifiAvailable() || (p.isNetworkAvailable() && p.is3GNetworkAllowed())) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							// ACTION_VIEW with the mp3 type lets the system choose an app to play
							// the URL.
							intent.setDataAndType(Uri.parse(txt2SpeachUrl), AUDIO_MP3_CONTENT_TYPE);
							Newsactivity._uniqueInstance.startActivity(intent);
						} else {
							Newsactivity._uniqueInstance.showMessageWithOk(_context.getString(R.string.ttsNotLoaded));
						}
					}

				});
			}

			TextView textViewNbItems = new TextView(_context);
			textViewNbItems.setText(itemIndex +"/"+rssFeed.getNbItems());
			// Without the podcast icon, the counter gets 60 pixels of left padding to fill part of
			// the space the icon would take.
			if(!hasTxt2Speach)
			{
				textViewNbItems.setPadding(60/*L*/, 8/*T*/, 0/*R*/, 0);
			}
			else
				textViewNbItems.setPadding(0/*L*/, 8/*T*/, 0/*R*/, 0);

			itemIndex  ++;			

			// add
			actionBar.addView(extend, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			if (hasTxt2Speach)
				actionBar.addView(podcast, new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));

			actionBar.addView(textViewNbItems, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Each card holds the digest, separator and action bar in that order, and is appended
			// as the next flipper child, so its index equals i.
			pileItem.addView (newsDigest, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			pileItem.addView(sepbarre,new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			pileItem.addView(actionBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			this.addView (pileItem); 

		}
	}
}

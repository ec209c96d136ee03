/*
 * Shows one NewsDigest per item of an RssFeed in a ViewFlipper, so child i always displays item i.
 * Each digest forwards its touches to onTouch, which compares the press and release heights. A
 * short movement counts as a tap and opens NewsViewer with the displayed item; a longer one flips
 * to the next or previous digest.
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.NewsViewer;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.ui.views.NewsWidgets.NewsDigest;

import java.util.ArrayList;

/**
 * A pile of news digests which the user switches with a vertical swipe;
 * a tap opens the displayed item.
 *
 */
public class HomePile extends ViewFlipper implements View.OnTouchListener{
	private Context _context;
	/**
	 * The views built from the current feed, one per item.
	 */
	private ArrayList<LinearLayout> _pileItems;
	/**
	 * Height of the last ACTION_DOWN, read when the matching ACTION_UP arrives.
	 */
	private float _downY;
	/**
	 * Feed from the last build. onTouch reads its items by displayed child index, so build must
	 * run before any touch.
	 */
	private RssFeed _rssFeed;
	
	public HomePile(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomePile(Context context) {
		super(context);
		init(context);
	}
	
	private void init(final Context c){
		_context=c;
		_pileItems = new ArrayList<LinearLayout>();
	}

	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN)_downY=event.getY();
		if(event.getAction()==MotionEvent.ACTION_UP){
			float LfCurrentY=event.getY();
			// A tap is a release less than 7 pixels from the press. Example: pressed at 100,
			// released at 105 opens the item; released at 107 counts as a downward drag and calls
			// showNext.
			if((LfCurrentY<_downY+7)&&(LfCurrentY>_downY-7)){
				Intent intent=new Intent(_context,NewsViewer.class);
		        
				Bundle bundle = new Bundle();
		        bundle.putSerializable("Item", _rssFeed.getItem(getDisplayedChild()));
		        // Tells the viewer whether the item comes from a ticker feed.
		        bundle.putBoolean("isTicker",_rssFeed.getType().equals(RSSFeedType.Ticker));
		        intent.putExtras(bundle);
		        
				_context.startActivity(intent);
			}
			else{
				// Dragging down shows the next digest; dragging up shows the previous one.
				if(_downY<LfCurrentY){
					setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in));
					showNext();
				}
				else if(_downY>LfCurrentY){
					setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out));
					showPrevious();
				}
			}
		}
		
		// Every event is consumed, so the digest never handles the touch itself.
		return true;
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
	}
	
	/**
	 * The views of an earlier feed are dropped, so child i always shows item i of this feed.
	 */
	public void build(RssFeed rssFeed){
		// Background and padding are reapplied on every build.
		setBackgroundResource(R.drawable.stack_home_1);
		setPadding(20, 41, 0, 0);
		
		removeAllViews();
		_pileItems.clear();
		_rssFeed = rssFeed;
		LinearLayout pileItem;
		NewsDigest newsDigest;
		Item it;
		boolean isTicker = _rssFeed.getType().equals(RSSFeedType.Ticker);
		for(int i=0;i<rssFeed.getNbItems();i++){
			// The list was just cleared, so its size equals i here and each item gets a new view
			// at index i.
			if(_pileItems.size()<rssFeed.getNbItems()){
				it = (Item)rssFeed.getItem(i);
				pileItem=new LinearLayout(_context);
				pileItem.setOrientation(LinearLayout.VERTICAL);
				
				pileItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				
				newsDigest = new NewsDigest(_context, 2);
				
				newsDigest.build(it, isTicker);
				// The listener is set on the digest itself, so touches on it reach onTouch.
				newsDigest.setOnTouchListener(this);
				pileItem.addView(newsDigest,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,0));
			
				_pileItems.add(i, pileItem);
			}
			addView(_pileItems.get(i));
		}
	}
}

/*
 * Shows an RSS feed in two modes, a stacked pile and a list, held in a ViewFlipper above an action
 * bar with a mode switch, a refresh icon and the last update date. createUI must run before build,
 * because build writes into the list, pile and date widgets that only createUI creates. With
 * forceUpdate, build calls createUI again to start from a new layout in the same default mode.
 * update reloads the feed on a worker thread, rebuilds with forceUpdate and posts the new view to
 * Newsactivity's handler.
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.MultiRSSFeed;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.ui.views.NewsWidgets.NewsList;
import ch.dorbero.mobile.ui.views.NewsWidgets.NewsPile;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.text.DateFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * This class represent the news as a view, in peers/stack mode
 */

public class News implements IContentable, Observer {

	private Context _context;
	private NewsList _list;
	private NewsPile _pile;
	private RelativeLayout _view;
	private ViewFlipper _flipper;
	private ImageView _switchViewButton = null;
	private TextView _refreshDate;
	private int _mainId;
	private int _subId;
	
	/**
	 * _isList tracks which mode is visible. defaultModeStack keeps the mode given to createUI so a
	 * forced rebuild starts in that mode again.
	 */
	private boolean _isList;
	private boolean defaultModeStack;
	
	
	public News(Context context, int mainId, int subId) {
		this._context = context;	
		this._mainId = mainId;
		this._subId = subId;
	}
		
	
	/**
	 * Builds a new view tree on each call. With mode true, the pile comes first in the flipper,
	 * with the stack background and a fixed height of 297. With mode false, the list comes first
	 * and the flipper fills its parent.
	 */
	public void createUI(boolean mode) {
		defaultModeStack = mode;
		_isList = !mode;
		
		this._view = new RelativeLayout(_context);
		
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);      
        _view.setLayoutParams(lparams);
				
		LinearLayout _actionBar = new LinearLayout(_context);		
        LinearLayout _newsbar = new LinearLayout(_context);		
        _newsbar.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));		
        _newsbar.setGravity(Gravity.LEFT);        
        LinearLayout _refreshbar = new LinearLayout(_context);		
        _refreshbar.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));		
        _refreshbar.setGravity(Gravity.RIGHT);        
                
        //creating news layout		
        _switchViewButton = new ImageView(_context);
        // The button shows the icon of the mode it switches to, not the current one.
        _switchViewButton.setPadding (10, 9, 10, 5);        
        if (defaultModeStack) {
            _switchViewButton.setImageResource(R.drawable.picto_list);
        } else {
            _switchViewButton.setImageResource(R.drawable.picto_stack);        	
        }
		_switchViewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipDisplayMode();
			}
		});
		
		//creating refresh layout		
		ImageView _refreshButton = new ImageView(_context);
		_refreshButton.setPadding (10, 6, 20, 5);        
		_refreshButton.setImageResource(R.drawable.picto_update);
		
		_refreshDate = new TextView(_context);
		_refreshDate.setText("Last update");	
		_refreshDate.setPadding (7, 10, 0, 0);
		_refreshDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		_refreshDate.setTextColor(Color.parseColor("#6E6E6E"));
		
		if(_switchViewButton.getParent() == null)
			_newsbar.addView(_switchViewButton);
			
		_refreshbar.removeAllViews();
		_refreshbar.addView(_refreshDate);
		_refreshbar.addView(_refreshButton);		

        _actionBar.removeAllViews();
        _actionBar.addView(_newsbar);
        _actionBar.addView(_refreshbar);

		_flipper = new ViewFlipper(_context);

		_list = new NewsList(_context);
		_pile = new NewsPile(_context);
		_pile.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 297));

        if (defaultModeStack) {
    		_flipper.addView(_pile);
    		_flipper.addView(_list);
    		_flipper.setBackgroundResource(R.drawable.stack3);	
    		_flipper.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 297));
		} else {
    		_flipper.addView(_list);
    		_flipper.addView(_pile);
    		_flipper.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		}
		
		
		LinearLayout content = new LinearLayout(_context);
		if(_flipper.getParent() == null)
			content.addView(_flipper);
	    
		// The content fills _view and the action bar is pinned to its bottom, so the bar is drawn
		// over the lower edge of the content.
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		contentParams.addRule(RelativeLayout.ALIGN_TOP);
		
		RelativeLayout.LayoutParams actionBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		
        _view.addView(content, contentParams);
        _view.addView(_actionBar, actionBarParams);
        
	}
	
	/**
	 * Generate views with predefined styles for list and stack.
	 * 
	 * @param feed
	 * @param forceUpdate
	 * @return
	 */
	public View build(IFeed feed, boolean forceUpdate){		

		RssFeed rssFeed = (RssFeed) feed;
		feed.addObserver(this);
		// An empty feed keeps the existing list and pile and does not recreate the UI, but the
		// date is still updated.
		if (rssFeed.getNbItems() > 0) {
			if (forceUpdate) {
				createUI(defaultModeStack);
			}

			_list.build(rssFeed);
			// Only the pile receives forceUpdate; the list is always rebuilt from the feed.
			_pile.build(rssFeed, forceUpdate);
		}
		
		_refreshDate.setText(Common.escapeHTML(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Prefs.getPrefs(_context).getLocaleFromPrefs()).format(rssFeed.getUpdateDate())));

		return _view;
	}

	/**
	 * Pass from stack to list and vice versa
	 * 
	 */
	private void flipDisplayMode() {
		// showNext swaps between the two children. The branch reads _isList before it is toggled.
		// Leaving list mode restores the stack icon, background and height of 297. Leaving stack
		// mode sets a white background and a height of the view's height minus 35, for example 800
		// gives 765. LinearLayout params are used because the flipper sits inside a LinearLayout.
		_flipper.showNext();
		if (_isList) {
			_switchViewButton.setImageResource(R.drawable.picto_list);
			_flipper.setBackgroundResource(R.drawable.stack3);
			_flipper.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 297));
		} else {
			_switchViewButton.setImageResource(R.drawable.picto_stack);
			_flipper.setBackgroundColor(Color.WHITE);
			_flipper.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, (int) (_view.getHeight() -35)));
		}		
		
		// Starts as the mode createUI shows first, and toggles on every flip.
		_isList = !_isList;
	}

	/**
	 * The observable must be an RssFeedInfo. The feed is reloaded (a MultiRSSFeed is already
	 * merged) and rebuilt on a worker thread, and the view is handed to Newsactivity on its handler.
	 */
	public void update(Observable observable, Object data) {
		final RssFeedInfo f = (RssFeedInfo) observable;
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try{

					final View v = build(f instanceof MultiRSSFeed ? f : SaveLoadUtils.getRssFeed(f.getUrlFeed(), f.getType(), f.getName(), _context), true);
					Newsactivity._uniqueInstance._handler.post(new Runnable() {
						public void run() {
							Newsactivity._uniqueInstance.updateView(v, _mainId, _subId);
						}
					});				
				}catch (Exception e) {
					// On failure only a log line and a stack trace remain; the displayed view is
					// not replaced.
					Log.d("Error src", "News");
					e.printStackTrace();
				}
			}
		});
		t.start();
		
	}

}

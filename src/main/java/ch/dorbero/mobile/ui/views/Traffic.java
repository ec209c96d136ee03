/*
 * A traffic content view. build subscribes to the given feed, then stacks a type-filter box from
 * TrafficTypeList above a TrafficList of the feed's entries in a new vertical layout. When the
 * feed notifies, update refetches it on a new thread and rebuilds the whole view from the fresh
 * feed. It then posts that view to the activity's handler so updateView swaps it in under the
 * stored main and sub ids.
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.traffic.TrafficSet;
import ch.dorbero.mobile.ui.views.traffic.TrafficList;
import ch.dorbero.mobile.ui.views.traffic.TrafficTypeList;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.util.Observable;
import java.util.Observer;

public class Traffic implements IContentable, Observer
{
	private Context 		_context;
	private int _mainId;
	private int _subId;
	
	private LinearLayout 	_view;
	
	/**
	 * List from the latest build; each build replaces it.
	 */
	public  TrafficList _viewSet;
	public Traffic(Context context, int mainId, int subId)
	{
		this._context = context;
		this._mainId = mainId;
		this._subId = subId;
		
		createUI();
	}

	private void createUI() {
	}
	
	@Override
	public View build(IFeed iFeed, boolean reset) {
		
		// Subscribes before the cast, so a feed that is not a TrafficSet is already observed when
		// the ClassCastException is thrown.
		iFeed.addObserver(this);
		final TrafficSet trafficSet = (TrafficSet)iFeed;
		
		_view = new LinearLayout(_context);
		_view.setOrientation(LinearLayout.VERTICAL);
		_view.setVerticalGravity(Gravity.TOP);
		// Minimum heights and paddings are in pixels.
		_view.setMinimumHeight(500);
		
		LinearLayout _up = new LinearLayout(_context);
		_up.setVerticalScrollBarEnabled(true);
		_up.setMinimumHeight(100);
		
		_up.setPadding(10,5,10,5);
		_up.setOrientation(LinearLayout.VERTICAL);
		_up.setGravity(Gravity.TOP);
		
		
		LinearLayout _down = new LinearLayout(_context);
		_down.setVerticalScrollBarEnabled(true);
		_down.setScrollContainer(true);
		_down.setMinimumHeight(100);
		
		_down.setOrientation(LinearLayout.VERTICAL);
		_down.setGravity(Gravity.TOP);
		_down.setPadding(10,5,10,5);
		
		_viewSet =new TrafficList(_context);
		_viewSet.build(trafficSet);
		
		//build traffic type option box with _viewSet list
		TrafficTypeList tmpType = new TrafficTypeList(this._context, trafficSet, this);
		
		_up.addView(tmpType);
		_down.addView(_viewSet);
		_view.addView(_up);
		
		_view.addView(_down);
		return _view;
	}
	
	@Override
	public void update(final Observable ob, Object o) {
		// Assumes every notifying feed is an RssFeedInfo; it supplies the URL, type and name for
		// the refetch.
		final RssFeedInfo f = (RssFeedInfo)ob;
		Thread t = new Thread(new Runnable(){
			public void run()
			{
				// Gives the worker thread a Looper, since creating a Handler on it would otherwise
				// throw.
				Looper.prepare();
				try
				{
					//updateFeed
					final IFeed rssFeed = SaveLoadUtils.getRssFeed( f.getUrlFeed(), f.getType(), f.getName(), _context);
					
					// Building from the fresh feed also subscribes this object to that feed, so
					// its next notification triggers another refresh.
					final View v = build(rssFeed, true);
					// The view is built here but handed to the handler's thread for display.
					Newsactivity._uniqueInstance._handler.post(new Runnable(){
						public void run()
						{
							Newsactivity._uniqueInstance.updateView(v, _mainId, _subId);
						}
					});
				}
				catch(Exception e)
				{
					// Failures are only logged, and the view on screen stays as it was.
					Log.d("Error src", "Traffic");
					e.printStackTrace();
				}
			}				
		});
		t.start();
	}

}

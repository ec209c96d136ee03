/*
 * Lays out traffic categories as flippable pages: build adds one scrollable page per TrafficType,
 * holding an uppercase bold title followed by one TrafficMsgView per message. Pages are added in
 * trafficTypes order, so page index i is the i-th type.
 */
package ch.dorbero.mobile.ui.views.traffic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ch.dorbero.mobile.data.traffic.TrafficMessage;
import ch.dorbero.mobile.data.traffic.TrafficSet;
import ch.dorbero.mobile.data.traffic.TrafficType;

public class TrafficList extends ViewFlipper 
{
	private Context _context;
	/**
	 * These three fields only hold the pieces of the most recently built page; each loop pass
	 * reassigns them.
	 */
	private ScrollView _scroller;
	private LinearLayout _tempLayout;
	private TrafficMsgView _tempTxt;
	
	public TrafficList(Context context)
	{
		super(context);
		_context = context;
		setScrollContainer(true);
	}
	
	/**
	 * Appends pages without removing existing ones, so calling build twice shows every type twice.
	 */
	public void build(TrafficSet ts)
	{
		for(TrafficType i : ts.trafficTypes)
		{
			_tempLayout = new LinearLayout(_context);
			_tempLayout.setOrientation(LinearLayout.VERTICAL);
			_tempLayout.setGravity(Gravity.TOP);
			_tempLayout.setMinimumHeight(100);
			
			TextView _tempTitle = new TextView(_context);
			_tempTitle.setText(i.getName().toUpperCase());
			_tempTitle.setTextSize(16);
			_tempTitle.setTextColor(Color.BLACK);
			_tempTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			_tempTitle.setPadding(0, 0, 0, 5);
			_tempLayout.addView(_tempTitle);
			
			for(TrafficMessage m : i.trafficMessages)
			{
				_tempTxt = new TrafficMsgView(_context);
				_tempTxt.build(m);
				_tempLayout.addView(_tempTxt);
			}
			
			_scroller = new ScrollView(_context);
			_scroller.addView(_tempLayout);
			
			addView(_scroller);
		}
	}
}

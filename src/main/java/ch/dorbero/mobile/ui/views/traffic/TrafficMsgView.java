/*
 * Renders one TrafficMessage from the traffic_message layout: title, road code, status,
 * description and info each go into their own TextView, which is set to GONE when its value is
 * null or empty. The constructor inflates the layout and looks up the views, and build fills them.
 * build only ever hides views and never makes them visible again, so each instance suits a single
 * message.
 */
package ch.dorbero.mobile.ui.views.traffic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.traffic.TrafficMessage;

public class TrafficMsgView extends LinearLayout
{
	/**
	 * References into the inflated layout, set once by the constructor.
	 */
	private TextView 
		_detailtitle,
		_namestreet,
		_detailstatus,
		_detaildescription,
		_detailinfo;

	
	public TrafficMsgView(Context context)
	{
		super(context);
		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.traffic_message, this, true);
		
		_detailtitle 			= (TextView)findViewById(R.id.TrafficTitle);
		_namestreet			= (TextView)findViewById(R.id.TrafficStreet);
        _detailstatus 		= (TextView)findViewById(R.id.TrafficStatus);
        _detaildescription  = (TextView)findViewById(R.id.TrafficDescription);
        _detailinfo 		= (TextView)findViewById(R.id.TrafficInfo);
        
	}
	
	public void build(TrafficMessage msg)
	{
		setOrientation(LinearLayout.VERTICAL);

        
        // An empty string is treated like null: the TextView is removed from the layout instead of
        // showing blank text.
        if(msg.getTitle() != null && msg.getTitle().length() > 0)
        	_detailtitle.setText(msg.getTitle());
        else
        	_detailtitle.setVisibility(View.GONE);
        
        if(msg.getRoadCode() != null && msg.getRoadCode().length() > 0)
        	_namestreet.setText(msg.getRoadCode());
        else
        	_namestreet.setVisibility(View.GONE);
        
        // Whether the status shows depends on getStatusStr, while its colour depends on the
        // numeric getStatus: 0 red, 1 green, 2 blue, any other value black.
        if(msg.getStatusStr() != null && msg.getStatusStr().length() > 0)
        {
        	int tmpColor = Color.BLACK;
        	switch(msg.getStatus())
        	{
        	case 0:
        		tmpColor = Color.RED;
        	break;
        	case 1:
        		tmpColor = Color.GREEN;
        	break;
        	case 2:
        		tmpColor = Color.BLUE;
        	break;
        	}
        	_detailstatus.setTextColor(tmpColor);
        	_detailstatus.setText(msg.getStatusStr());
        }
        else
        	_detailstatus.setVisibility(View.GONE);
        
        if(msg.getDescription() != null && msg.getDescription().length() > 0)
        	_detaildescription.setText(msg.getDescription());
        else
        	_detaildescription.setVisibility(View.GONE);
        
        if(msg.getInfos() != null && msg.getInfos().length() > 0)
        	_detailinfo.setText(msg.getInfos());
        else
        	_detailinfo.setVisibility(View.GONE);
	}
}

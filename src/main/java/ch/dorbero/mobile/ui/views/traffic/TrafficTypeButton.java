/*
 * A text button naming one traffic type; tapping it switches the Traffic view's _viewSet to the
 * child at this button's index, with a short fade.
 */
package ch.dorbero.mobile.ui.views.traffic;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import ch.dorbero.mobile.ui.views.Traffic;

public class TrafficTypeButton extends TextView implements View.OnClickListener
{
	private int _index;
	private Traffic _view;
	
	public TrafficTypeButton(Context context, int index, String name, Traffic view)
	{
		super(context);
		_index = index;
		_view = view;
		setText(name.toUpperCase());
		setOnClickListener(this);
		setTextSize(13);
		// Odd indexes 1, 3 and 5 are the second cell of each two-button row that TrafficTypeList
		// builds, so they align right.
		if(_index == 1 || _index == 3 || _index == 5)
			setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		else
			setGravity(Gravity.CENTER_VERTICAL);

		setTextColor(Color.rgb(110,110,110));
		setPadding(0,7,0,0);
		
	}

	@Override
	public void onClick(View v) 
	{
		AlphaAnimation animation = new AlphaAnimation(0.0f, 0.5f) ;
		animation.setDuration(100);
		_view._viewSet.setAnimation(animation);
		_view._viewSet.setDisplayedChild(_index);
	}
}

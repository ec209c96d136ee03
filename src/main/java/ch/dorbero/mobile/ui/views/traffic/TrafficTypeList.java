/*
 * Lays out one TrafficTypeButton per traffic type in a three-row table, giving each button its
 * position in trafficTypes as its index so a tap selects the page at that index. The constructor
 * builds the table immediately.
 */
package ch.dorbero.mobile.ui.views.traffic;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.traffic.TrafficSet;
import ch.dorbero.mobile.data.traffic.TrafficType;
import ch.dorbero.mobile.ui.views.Traffic;

public class TrafficTypeList extends TableLayout
{
	private TrafficSet _trafficSet;
	private Context _context;
	private Traffic _view;
	
	public TrafficTypeList(Context c, TrafficSet ts, Traffic v)
	{
		super(c);
		_context = c;
		_trafficSet = ts;
		_view = v;
		build();
	}
	
	public void build()
	{
		setGravity(Gravity.TOP);
		setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setPadding(0,0,0,0);
		
		// Types 0-1 go to row 1, types 2-3 to row 2, and every type from index 4 on to row 3; with
		// 7 types, row 3 holds 3 buttons.
		int i = 0;
		TableRow _row1 = new TableRow(_context);
		_row1.setOrientation(LinearLayout.VERTICAL);
		_row1.setBackgroundResource(R.drawable.bg_traffic);
		
		TableRow _row2 = new TableRow(_context);
		_row2.setOrientation(LinearLayout.VERTICAL);
		_row2.setBackgroundResource(R.drawable.bg_traffic);
		
		TableRow _row3 = new TableRow(_context);
		_row3.setOrientation(LinearLayout.VERTICAL);
		_row3.setBackgroundResource(R.drawable.bg_traffic);

		for(TrafficType t : _trafficSet.trafficTypes)
		{
			if (i < 2) {
				_row1.addView(new TrafficTypeButton(_context, i, t.getName(), _view));
			} else if (i < 4) {
				_row2.addView(new TrafficTypeButton(_context, i, t.getName(), _view));
			} else {
				_row3.addView(new TrafficTypeButton(_context, i, t.getName(), _view));
			}
			i++;
		}
		// All three rows are added even when empty; with a single type, rows 2 and 3 have no
		// buttons.
		addView(_row1);
		addView(_row2);
		addView(_row3);
	}
}

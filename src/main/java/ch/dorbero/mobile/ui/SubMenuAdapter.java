/*
 * Supplies one text view per child of a main rubric for the sub-menu. Each view shows the child's
 * translated name, and the selected position is drawn in bold. setSelected changes that position.
 */
package ch.dorbero.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.rubric.MainRubric;

public class SubMenuAdapter extends BaseAdapter {
	private static final String EMPTY_STRING = "";
	private int _crtSelection;
	private Context _context;
	private MainRubric _mainRubric;

	public SubMenuAdapter(Context context, MainRubric mainRubric) {
		_context = context;
		_mainRubric = mainRubric;
		_crtSelection = 0;
	}

	@Override
	public int getCount() {
		return _mainRubric.getNbChildren();
	}

	@Override
	public Object getItem(int position) {
		return _mainRubric.getChild(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is not used.
		TextView LoTextView = new TextView(_context);
		LoTextView.setBackgroundResource(R.drawable.submenu);
		LoTextView.setTextColor(Color.BLACK);
		LoTextView.setTextSize(12);
		LoTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		LoTextView.setPadding(5, 12, 5, 0);

		// The position is the child index directly, with no home offset as in the top menu.
		LoTextView.setText(_mainRubric.getChild(position).getTranslate());
		if (_crtSelection == position) {
			LoTextView.setTypeface(Typeface.create(EMPTY_STRING,
					Typeface.BOLD));
		}

		return LoTextView;
	}

	public void setSelected(int selection) {

		// Redraws only when the selection actually changes, so repeating the same selection costs
		// no refresh.
		if (this._crtSelection != selection) {
			this._crtSelection = selection;
			notifyDataSetChanged();
		}
	}
}

/*
 * Supplies one tile per gallery Item to an adapter-backed widget: a vertical LinearLayout holding
 * a teaser image above a line with the item's title and its gallery image count. A tile is built
 * the first time its position is requested and kept in a map, so later requests for that position
 * return the same View.
 */
package ch.dorbero.mobile.ui.views.PictureWidgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.ui.DorberoImageView;
import ch.dorbero.mobile.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleriesAdapter extends BaseAdapter
{
	private Context _context;
	private ArrayList<Item> _items;
	/**
	 * Position-to-tile cache; entries are never removed, so it holds up to getCount() tiles for
	 * the adapter's lifetime.
	 */
	private HashMap<Integer, View> _viewsMap;
	
	public GalleriesAdapter(Context c, ArrayList<Item> items) {
		_context = c;
		_items = items;
		_viewsMap = new HashMap<Integer, View>();
	}
	
	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and a tile shows the item as it was when that position was first
		// built.
		if(_viewsMap.get(position) == null) {
			LinearLayout view = new LinearLayout(_context);
			view.setBackgroundResource(R.drawable.bg_gallery);
			view.setOrientation(LinearLayout.VERTICAL);

			DorberoImageView image = new DorberoImageView(_context);

			if (_items.get(position).getImages() != null && _items.get(position).getImages().imageTeaser != null) {
				image.setInfosWithThread(_items.get(position).getImages().imageTeaser);
			} else {
				// INVISIBLE rather than GONE, so the missing teaser still takes its space and
				// tiles keep the same layout.
				image.setVisibility(View.INVISIBLE);
			}
			image.setPadding(2, 0, 0, 0);
			
			TextView title = new TextView(_context);
			title.setTextColor(Color.BLACK);
			title.setTextSize(12);
			title.setText(Common.escapeHTML(_items.get(position).getTitle()) + " (" + _items.get(position).getNbGalleryImages() + ")");
			title.setWidth(90);
			title.setMinHeight(100);
			title.setPadding(12, 3, 0, 0);
			
        	view.addView(image);
			view.addView(title);
			_viewsMap.put(position, view);
		}
		return _viewsMap.get(position);
	}
}

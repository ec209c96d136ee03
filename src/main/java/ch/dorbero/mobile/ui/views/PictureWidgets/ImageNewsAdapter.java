/*
 * Serves one PictureOfDay page per feed item, building each page once and reusing it on later
 * requests for the same position.
 */
package ch.dorbero.mobile.ui.views.PictureWidgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.dorbero.mobile.data.RssFeed;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageNewsAdapter extends BaseAdapter
{
	private Context _context;
	private RssFeed _rssFeed;
	private ArrayList<PictureOfDay> _p;
	/**
	 * Maps a position to its index in _p; pages are appended in first-request order, so if
	 * position 3 is shown first it is stored at index 0.
	 */
	private HashMap<Integer, Integer> _viewsMap;
	
	public ImageNewsAdapter(Context c, RssFeed rssFeed)
	{
		_context = c;
		_rssFeed = rssFeed;
		_p = new ArrayList<PictureOfDay>();
		_viewsMap = new HashMap<Integer, Integer>();
	}
	
	@Override
	public int getCount() {
		return _rssFeed.getNbItems();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(_viewsMap.get(position) == null)
		{
			PictureOfDay pod;
        	pod = new PictureOfDay(_context, _rssFeed, position);
        	int n = _p.size();
        	_p.add(n, pod);
        	_viewsMap.put(position, n);
		}
		return _p.get(_viewsMap.get(position));
	}
}

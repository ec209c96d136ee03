/*
 * Shows the Item's gallery images as numbered tiles, each stacking an image scaled to a fixed
 * height above a 1-based counter. Tiles are built lazily, appended to _l, and found through
 * _viewsMap on later calls, so each position is built once.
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
import ch.dorbero.mobile.data.images.Image;
import ch.dorbero.mobile.ui.DorberoImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagesGalleryAdapter  extends BaseAdapter
{
	private Context _context;
	private Item _item;
	private ArrayList<LinearLayout> _l;
	/**
	 * Position to index in _l; indices follow first-request order, not position order.
	 */
	private HashMap<Integer, Integer> _viewsMap;
	
	/**
	 * Height given to every gallery image; widths are scaled from it to keep each image's aspect
	 * ratio.
	 */
	private static final int IMAGE_HEIGHT = 150;
	
	public ImagesGalleryAdapter(Context c, Item item)
	{
		_context = c;
		_item = item;
		_l = new ArrayList<LinearLayout>();
		_viewsMap = new HashMap<Integer, Integer>();
	}
	
	@Override
	public int getCount() {
		return _item.getNbGalleryImages();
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
			LinearLayout view = new LinearLayout(_context);
			view.setOrientation(LinearLayout.VERTICAL);
			
			DorberoImageView image = new DorberoImageView(_context);
			if(_item.getGalleryImages(position).getUrl() != null)
			{
		        Image img = new Image();
				img.setUrl(_item.getGalleryImages(position).getUrl());
				// For a 300 high, 400 wide image, percent is 150/300 = 0.5 and w becomes (int)(400
				// * 0.5) = 200; the int cast truncates any fraction.
				float percent = ((float)IMAGE_HEIGHT / (float)_item.getGalleryImages(position).getHeight());
				int h = IMAGE_HEIGHT;
				int w = ((int) (_item.getGalleryImages(position).getWidth() * percent));
				img.setHeight(h);
				img.setWidth(w);
				img.setTitle(_item.getGalleryImages(position).getText());
				image.setInfosWithThread(img);
			} else {
				// An entry with no URL still gets a tile and a counter; the image stays INVISIBLE
				// so its slot is kept.
				image.setVisibility(View.INVISIBLE);
			}
			image.setAdjustViewBounds(false);
			image.setPadding(0, 0, 15, 5);
			
			TextView imagecount = new TextView(_context);
			imagecount.setTextColor(Color.BLACK);
			imagecount.setBackgroundResource(R.drawable.picto_img_number);
			// The counter is 1-based: position 0 shows "1".
			imagecount.setText(Integer.toString(position+1));
			imagecount.setPadding(30, 10, 0, 0);

			view.addView(image);
			view.addView(imagecount);
			int n = _l.size();
			_l.add(n, view);
			_viewsMap.put(position, n);
		}
		return _l.get(_viewsMap.get(position));
	}
}

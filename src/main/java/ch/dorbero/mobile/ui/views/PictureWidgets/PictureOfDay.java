/*
 * Builds the detail page for feed item i from the picture_of_day layout: a medium image, an
 * "i+1/total" counter, the publish date, title, description and a shortened text body in a
 * WebView. Navigation arrows show only where a neighbouring item exists. Everything is filled once
 * in the constructor and nothing updates the page afterwards.
 */
package ch.dorbero.mobile.ui.views.PictureWidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.ui.DorberoImageView;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.Prefs;

import java.text.DateFormat;

public class PictureOfDay extends LinearLayout
{
	public PictureOfDay(Context context, RssFeed feed, int i)
	{
		super(context);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.picture_of_day, this, true);

		DorberoImageView image = (DorberoImageView) findViewById(R.id.Image);
		TextView textViewNbItems = (TextView) findViewById(R.id.NbItems);
		TextView pubdate = (TextView) findViewById(R.id.PubdateGallery);
		TextView title = (TextView) findViewById(R.id.TitleGallery);
		TextView description = (TextView) findViewById(R.id.Description);
		WebView text = (WebView) findViewById(R.id.Text);
		ImageView lArrow = (ImageView) findViewById(R.id.podLeftArrow);
		ImageView rArrow = (ImageView) findViewById(R.id.podRightArrow);
		
		// At i == 0 the left arrow hides; in a 5-item feed i == 4 hides the right arrow, and a
		// one-item feed hides both.
		lArrow.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE );
		rArrow.setVisibility(i == feed.getNbItems() - 1 ? View.INVISIBLE : View.VISIBLE );
		
		if (feed.getItem(i).getImages() != null && feed.getItem(i).getImages().imageMedium != null) {
			image.setInfosWithThread(feed.getItem(i).getImages().imageMedium);
		} else {
			image.setVisibility(View.INVISIBLE);
		}
		
		// i = 2 in a 5-item feed shows "3/5".
		textViewNbItems.setText((i + 1) + "/" + feed.getNbItems());
		// Long date style, in the locale read from Prefs.
		pubdate.setText(Common.escapeHTML(DateFormat.getDateInstance(DateFormat.LONG, Prefs.getPrefs(context).getLocaleFromPrefs()).format(feed.getItem(i).getPublishDate())));
		title.setText(Common.escapeHTML(feed.getItem(i).getTitle()));
		description.setText(Common.escapeHTML(feed.getItem(i).getDescription()));

		// text body
		int maxchar = 250;
		String css = "<style type='text/css'>*{font-size:13px;color:#6e6e6e;padding-left:2px;}</style>";

		String TextDesc = 
			Common.escapeHTML(			
				Common.escapeHTML(
					feed.getItem(i).getText().length() > maxchar ? 
					feed.getItem(i).getText().substring(0,maxchar) + "..." : 
					feed.getItem(i).getText()
				)
			);
					
		// The style block goes before the excerpt so the WebView applies it to the whole body.
		text.loadDataWithBaseURL("about:blank", css + TextDesc, "text/html", "utf-8", "about:blank");
	}
}

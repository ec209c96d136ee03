/*
 * Renders one news item as a card. The constructor inflates one of three layouts chosen by type
 * and looks up its views, and build then fills in the title, the localized date, a shortened
 * description and an image. The description's character limit depends on the layout type, on
 * whether the item has a medium image and, for the default layout, on the title length. onLayout
 * then splits eight lines between title and description.
 */
package ch.dorbero.mobile.ui.views.NewsWidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.ui.DorberoImageView;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.Prefs;

import java.text.DateFormat;

public class NewsDigest extends LinearLayout {
	public static final int TYPE_TEXT_RIGHT = 0;
	public static final int TYPE_TITLE_UP = 1;
	public static final int TYPE_HOME = 2;
	private DorberoImageView _image;
	private TextView _title;
	private TextView _pubDate;
	private TextView _description;
	private WebView _descriptionWeb;
	private Context _context;
	private int _type;
	/**
	 * Every branch in build sets maxcharText and maxcharDesc to the same value; one limits the
	 * description, the other the body-text fallback.
	 */
	private int maxcharText;
	private int maxcharDesc;

	public NewsDigest(Context context, int type) {
		super(context);
		_type = type;
		_context = context;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(infService);

		// Any unknown type falls to the title-right layout, just as the default branch in build
		// does.
		switch (type) {
		case TYPE_TITLE_UP:
			inflater.inflate(R.layout.newsdigest_title_up,this, true);
			break;
		case TYPE_HOME:
			inflater.inflate(R.layout.newsdigest_home,this, true);
			break;
		case TYPE_TEXT_RIGHT:
		default:
			inflater.inflate(R.layout.newsdigest_title_right,this, true);
			break;
		}
		_image = (DorberoImageView) findViewById(R.id.Image);
		_title = (TextView)findViewById(R.id.Title);
		_pubDate = (TextView)findViewById(R.id.PubDate);
		_description = (TextView)findViewById(R.id.Description);
		_descriptionWeb = (WebView)findViewById(R.id.DescriptionWeb);
	}

	public void build(Item item, boolean isTicker) {
		// The date is formatted with a long date and a short time in the locale from prefs.
		_pubDate.setText(Common.escapeHTML(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Prefs.getPrefs(_context).getLocaleFromPrefs()).format(item.getPublishDate())));
		_title.setText(Common.escapeHTML(item.getTitle()));
		// This is measured after setText, so it counts the characters of the escaped title.
		int TitleSize= _title.length();
		switch (_type) {
		case TYPE_TITLE_UP:
			if (item.getImages()!=null && item.getImages().imageMedium!=null){
				maxcharDesc=150;
				maxcharText=150;
			}else
			{maxcharDesc=230;
			maxcharText=230;
			}
			break;
		case TYPE_HOME:
			if (item.getImages()!=null && item.getImages().imageMedium!=null){
				maxcharDesc=20;
				maxcharText=20;
			}else
			{maxcharDesc=230;
			maxcharText=230;
			}
			break;
		case TYPE_TEXT_RIGHT:
		default:
			// In the default layout a longer title leaves less room for the description. A
			// 30-character title gets 50 characters with an image (the 23–45 band) and 140 without
			// one (38 or less).
			if (item.getImages()!=null && item.getImages().imageMedium!=null){
				if (TitleSize<=22) {
					//maxcharDesc depends on the title size.
					maxcharDesc=80;
					maxcharText=80;//Manage the max char size of the intro text.
				}else 
					if (TitleSize<=45) {
						maxcharDesc=50;
						maxcharText=50;
					}else {
						maxcharDesc=20;
						maxcharText=20;
						_title.setPadding(0, 0, 0, 5);
					}
			}
			else
			{	if (TitleSize<=38) {
					maxcharDesc=140;
					maxcharText=140;
				}else 
					if (TitleSize<=76) {
						maxcharDesc=90;
						maxcharText=90;
					}else {
						maxcharDesc=35;
						maxcharText=35;
					}
			}
			break;
		}

		Prefs p = Prefs.getPrefs(_context);
		String lang=p.getPrefLang();
		String author="";
		// Only ticker items in these five language codes get the author in parentheses before the
		// text.
		if (isTicker) {
			if (lang.equalsIgnoreCase("ger") || lang.equalsIgnoreCase("fre") || lang.equalsIgnoreCase("ita") || lang.equalsIgnoreCase("jpn") || lang.equalsIgnoreCase("chi")) {
				author = "("+ item.getAuthor() + ") ";
			}
		}
		// A non-empty description takes precedence over the body text. Text over the limit is cut
		// and gets "...", so 200 characters at a limit of 150 become 153. Shorter text keeps its
		// length and still gets "...".
		if(item.getDescription()!=null && item.getDescription().length()>0)	{
			String temp=Common.escapeHTML(item.getDescription());
			if(temp.length()>maxcharDesc){	
				temp=temp.substring(0,maxcharDesc) + "...";
			}else{ 
				temp+="...";
			}
			_description.setText(author+temp);
			_descriptionWeb.setVisibility(View.GONE);
		}
		else {
			// The regex removes only tags made of word characters and slashes, so <p> and </b> go
			// but <a href="x"> stays. A null body gives just "...".
			String temp = item.getText()!=null?item.getText().replaceAll("<[/\\w]+>",""):"";
			if(temp.length()>maxcharText){	
				temp=temp.substring(0,maxcharText) + "...";
			}
			else{
				temp+="...";
			}
			_description.setText(author+temp);
			_descriptionWeb.setVisibility(View.GONE);
		}
		// Home cards use the medium image and the others use the teaser image. With neither, the
		// view is made INVISIBLE, so it still takes up layout space, and its padding is cleared.
		if (_type==TYPE_HOME) {
			if (item.getImages()!=null && item.getImages().imageMedium!=null) {
				_image.setInfos(item.getImages().imageMedium);
			} else {
				_image.setVisibility(View.INVISIBLE);
				_image.setPadding(0, 0, 0, 0);
			} 
		} else {
			if (item.getImages()!=null && item.getImages().imageTeaser!=null) {
				_image.setInfos(item.getImages().imageTeaser);
			} else {
				_image.setVisibility(View.INVISIBLE);
				_image.setPadding(0, 0, 0, 0);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The description gets whatever lines the title leaves out of 8; a 3-line title leaves 5.
		// This runs after super.onLayout so the title's line count is known. setLines asks for
		// another layout, so it is only called when the count changes.
		if (_description.getMaxLines() != 8-_title.getLineCount())
			_description.setLines(8-_title.getLineCount());
	}
}

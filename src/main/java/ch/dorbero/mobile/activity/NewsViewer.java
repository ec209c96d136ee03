/*
 * Shows one news Item passed under "Item" in the intent extras: its date, title, HTML text, an
 * optional large picture, an optional speaker button, and a close button. onCreate builds
 * everything. The text goes into a WebView created in code and added to a container, prefixed by
 * an author line when the "isTicker" flag is set and the preferred language is one of five codes.
 * The speaker button opens the item's speech URL as MP3 audio and is removed when the item has
 * none. The Menu button offers share of the item link, a feedback mail and close. _item is set
 * once in onCreate and read by the speaker listener and the share action.
 */
package ch.dorbero.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.ui.DorberoImageView;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.Prefs;

import java.text.DateFormat;

/**
 * define a news viewer
 */
public class NewsViewer extends Activity {
	/** the item **/
	private Item _item ;
	
	/** context menu : share **/
	private static final int CONTEXT_MENU_SHARE_ID = 0;
	/** context menu : send feedback mail **/
	private static final int CONTEXT_MENU_SEND_ID = 1;
	/** context menu : close **/
	private static final int CONTEXT_MENU_CLOSE_ID = 2;
	/** mime type for MP3 podcasts **/
	private static final String AUDIO_MP3_CONTENT_TYPE = "audio/mp3";
	
	/**
	 * handle lifecycle
	 * displays item contents
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features are requested before setContentView so they take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		setContentView(R.layout.newsviewer);			
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		_item = (Item)bundle.get("Item");
		// getBoolean returns false when the extra is absent, so the author line is then never
		// added.
		boolean isTicker = bundle.getBoolean("isTicker");
		TextView txt_date = (TextView) findViewById(R.id.nv_date);
		TextView txt_title = (TextView) findViewById(R.id.nv_title);
		LinearLayout text_linear = (LinearLayout) findViewById(R.id.nv_text);
		DorberoImageView img  = (DorberoImageView) findViewById(R.id.nv_picture);
		ImageView bt_close = (ImageView)findViewById(R.id.nv_btClose);
		ImageView bt_tts = (ImageView)findViewById(R.id.nv_btSpeaker);
				
		// Date in the long style and time in the short style, formatted with the locale stored in
		// the preferences, then escaped before display.
		txt_date.setText(Common.escapeHTML(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT,Prefs.getPrefs(this).getLocaleFromPrefs()).format(_item.getPublishDate())));
		txt_title.setText(Common.escapeHTML(_item.getTitle()));
		Prefs p = Prefs.getPrefs(this);
		String lang = p.getPrefLang();
		// Display author info for breaking news ticker
		// in some languages only
		String author = "";
		// The language code is compared case-insensitively, so "FRE" also matches; lang must be
		// non-null. For a ticker item by "AFP" in "ger", the text starts with "<p>(AFP)</p> ".
		if (isTicker && ( lang.equalsIgnoreCase("ger")
				|| lang.equalsIgnoreCase("fre")
				|| lang.equalsIgnoreCase("ita")
				|| lang.equalsIgnoreCase("jpn")
				|| lang.equalsIgnoreCase("chi"))) {
			author = "<p>("+_item.getAuthor()+")</p> ";
		}
		
		// Created from the application context and added to the nv_text container at runtime
		// rather than declared in the layout.
		WebView wv = new WebView(getApplicationContext());
		
		// Only p and h2 are styled, so the author paragraph gets the same grey 13px style as
		// paragraphs in the item text.
		String css = "<style type='text/css'>p{font-size:13px;color:#6e6e6e;}h2{font-size:15px;}</style>";
		
		wv.loadDataWithBaseURL("about:blank", css + author + _item.getText(), "text/html","utf-8","about:blank");		
		text_linear.addView(wv);
		
		// Both the image set and its large image must be present; otherwise the view is made
		// invisible but keeps its space.
		if ( ( _item.getImages() != null ) && ( _item.getImages().imageBig != null ) ) {
			img.setInfosWithThread(_item.getImages().imageBig);
		} else {
			img.setVisibility(View.INVISIBLE);
		}		
		
		// A null or empty speech URL removes the speaker button entirely with GONE, so it takes no
		// space.
		if(_item.getTxt2SpeechUrl()!=null && !_item.getTxt2SpeechUrl().equals(""))
		{
			bt_tts.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// ACTION_VIEW with the audio/mp3 type lets a media player handle the remote
					// URL.
					intent.setDataAndType(Uri.parse(_item.getTxt2SpeechUrl()), AUDIO_MP3_CONTENT_TYPE);
					startActivity(intent);
				}			
			});
		} else {
			bt_tts.setVisibility(View.GONE);
		}
		
	    // Close only finishes the activity.
	    bt_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				finish();				
			}		
		});
	}
	
	/**
	 * handle lifecycle
	 */
	@Override
	protected void onStart() {
		// Forwards to the superclass only.
		super.onStart();
	}

	/**
	 * handle lifecycle
	 */
	@Override
	protected void onStop() {
		// Forwards to the superclass only.
		super.onStop();
	}

	/**
	 * menu displayed when pressing Menu button
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Three entries in group 0 with ids 0, 1 and 2 and equal order; returning true makes the
		// menu display.
		super.onCreateOptionsMenu(menu);
		menu.add(0, CONTEXT_MENU_SHARE_ID, 0, R.string.context_menu_share).setIcon(android.R.drawable.ic_menu_share);										
		menu.add(0, CONTEXT_MENU_SEND_ID, 0, R.string.context_menu_feedback).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, CONTEXT_MENU_CLOSE_ID, 0, R.string.context_menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);		
		return true;
	}

	/**
	 * menu menu's item action handling
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of the superclass call is ignored; the switch decides what is returned.
		super.onOptionsItemSelected(item);
		boolean res = true;
		switch (item.getItemId()) {
		case CONTEXT_MENU_SHARE_ID:
			Intent t = new Intent(android.content.Intent.ACTION_SEND);
			t.setType("text/plain");
			t.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_title_mail));
			// Shares the item's link as plain text through a chooser, with a fixed subject taken
			// from resources.
			t.putExtra(android.content.Intent.EXTRA_TEXT, _item.getLink());

			Intent share = Intent.createChooser(t, getText(R.string.context_menu_share));
			startActivity(share);
			res = true;
			break;				
		case CONTEXT_MENU_SEND_ID:
			sendEmail();
			res = true;
			break;			
		case CONTEXT_MENU_CLOSE_ID:
			finish();
			res = true;
			break;
		// Ids not added by this activity are reported as not handled.
		default:
		
			res = false;
			break;
		}
		
		return res;
	}
	
	/**
	 * create and displays the send email dialog
	 */
	private void sendEmail() {				

		// A confirmation dialog; the mail chooser opens only when the first button is pressed.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		alertDialog.setTitle(R.string.contact_email_title);					
		alertDialog.setMessage(getResources().getText(R.string.contact_email_text));
		alertDialog.setButton(getText(R.string.contact_email_button), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {	        	  			
	  	            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	  				emailIntent.setType("plain/text");
	  				// EXTRA_EMAIL takes an array of recipients, here one address read from
	  				// resources.
	  				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.feedback_mail_adress)});
	  	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
	  	            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.contact_email_default_text));
	  	            startActivity(Intent.createChooser(emailIntent, getText(R.string.contact_email_chooser_title)));			
	          }			       
		});	
		// The second button has an empty listener, so pressing it only closes the dialog.
		alertDialog.setButton2(getResources().getString(R.string.contact_email_cancel), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  // do nothing
	          }			       
		});
		alertDialog.show();				
	}

}

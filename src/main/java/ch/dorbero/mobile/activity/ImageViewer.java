/*
 * Shows one image full screen and shows its caption in a long toast when the picture is touched.
 * onCreate reads the Image, caption text and page URL that GalleryViewer puts in the intent
 * extras. It builds the caption toast from a separately inflated layout and starts loading the
 * picture through setInfosWithThread, or hides the picture if no Image was passed. The toast in
 * _legend is shared by the touch, menu and close handlers and by onStop, which cancel it so the
 * caption does not stay on screen after leaving. The Menu button offers share of the page URL, a
 * feedback mail and close.
 */
package ch.dorbero.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.images.Image;
import ch.dorbero.mobile.ui.DorberoImageView;

/**
 * Image viewer activity
 */
public class ImageViewer extends Activity implements View.OnTouchListener  {
	
	/**
	 * Null when the intent carried no "Image" extra; in that case the picture view is hidden.
	 */
	private Image _image ;
	/**
	 * Created in onCreate; onTouch, onStop, onOptionsItemSelected and the close button all assume
	 * it is non-null.
	 */
	private Toast _legend;
	/** description of the image - caption **/
	private String _text;
	/** page url **/
	private String _url;
	
	/** context menu : share **/
	private static final int CONTEXT_MENU_SHARE_ID = 0;
	/** context menu : send feedback mail **/
	private static final int CONTEXT_MENU_SEND_ID = 1;
	/** context menu : close **/
	private static final int CONTEXT_MENU_CLOSE_ID = 2;
	
	/**
	 * Window features are requested before setContentView so they apply; the extras bundle must
	 * exist or getSerializable below throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		setContentView(R.layout.imageviewer);			
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		_image = (Image)bundle.getSerializable("Image");
		DorberoImageView img  = (DorberoImageView) findViewById(R.id.nv_picture);
		// Every touch on the picture goes to onTouch, which may show the caption toast.
		img.setOnTouchListener(this);
				
		// A missing caption becomes "", which stops onTouch from showing the toast; the greedy
		// pattern removes everything from the first '<' to the last '>' on a line, so "Lake
		// <b>view</b>" becomes "Lake ".
		_text = bundle.getString("Text") != null ? bundle.getString("Text").replaceAll("<.+>","") : "";		
		// Page URL used only by the share action; it may be null if the extra is absent.
		_url = bundle.getString("Url");
		
		LayoutInflater inflater = getLayoutInflater();
		// The caption layout is inflated on its own so it can serve as the toast's custom view
		// rather than as part of the activity's screen.
		View layout = inflater.inflate(R.layout.toast_picture,(ViewGroup)findViewById(R.id.toast_picture));

		WebView text = (WebView) layout.findViewById(R.id.legend);

		String css = "<style type='text/css'>*{font-size:13px;color:#ffffff;}</style>";
		
		// White 13px text on a transparent WebView background, so the toast layout's own
		// background shows behind the caption.
		text.loadDataWithBaseURL("about:blank", css + _text,	"text/html","utf-8", "about:blank");
		text.setBackgroundColor(Color.TRANSPARENT);
		
		ImageView bt_close = (ImageView)findViewById(R.id.nv_btClose);
		_legend = new Toast(this);
		_legend.setDuration(Toast.LENGTH_LONG);
		// Centred vertically and moved 75 pixels down from the centre.
		_legend.setGravity(Gravity.CENTER_VERTICAL, 0, 75);
		_legend.setView(layout);	   
	    // Only a passed Image starts a load; otherwise the view is made invisible but keeps its
	    // space.
	    if(_image != null) {	    	
	    	Log.d("imageinfo", _image.getUrl());
	    	img.setInfosWithThread(_image);	    	
	    } else {
	    	img.setVisibility(View.INVISIBLE);
	    }
	    
	    bt_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// The toast is cancelled before finishing so the caption does not stay over the
				// next screen.
				_legend.cancel();
				finish();				
			}		
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// A long toast outlives the activity's visibility, so it is cancelled whenever the
		// activity stops.
		_legend.cancel();
	}

	/**
	 * Every touch event on the picture, including down, move and up, calls show; returning true
	 * consumes the event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(!_text.equals(""))
			_legend.show();
		return true;
	}
	
	/**
	 * displays Menu button menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, CONTEXT_MENU_SHARE_ID, 0, R.string.context_menu_share).setIcon(android.R.drawable.ic_menu_share);										
		menu.add(0, CONTEXT_MENU_SEND_ID, 0, R.string.context_menu_feedback).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, CONTEXT_MENU_CLOSE_ID, 0, R.string.context_menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);		
		return true;
	}

	/**
	 * Handles Menu button's items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean res = true;
		// Any menu choice first hides the caption so it does not cover the share chooser, the
		// dialog or the next screen.
		_legend.cancel();
		// Handle item selection
		switch (item.getItemId()) {
		case CONTEXT_MENU_SHARE_ID:
			Intent t = new Intent(android.content.Intent.ACTION_SEND);
			t.setType("text/plain");
			t.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_title_mail));
			// Shares the page URL passed in "Url", not the image's own URL.
			t.putExtra(android.content.Intent.EXTRA_TEXT, _url);
			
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
		default:
		
			// Ids not added in onCreateOptionsMenu are reported as not handled.
			res = false;
			break;
		}
		
		return res;
	}


	/**
	 * display the confirm dialog
	 * and launches default mailer if ok was clicked
	 */
	private void sendEmail() {				

		// Asks for confirmation first; the mail chooser opens only from the first button.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		alertDialog.setTitle(R.string.contact_email_title);					
		alertDialog.setMessage(getResources().getText(R.string.contact_email_text));		
		alertDialog.setButton(getText(R.string.contact_email_button), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {	        	  			
	  	            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	  				emailIntent.setType("plain/text");			  				
	  				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.feedback_mail_adress)});
	  	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
	  	            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.contact_email_default_text));
	  	            startActivity(Intent.createChooser(emailIntent, getText(R.string.contact_email_chooser_title)));			
	          }			       
		});		
		// The cancel button only dismisses the dialog.
		alertDialog.setButton2(getResources().getString(R.string.contact_email_cancel), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  // do nothing
	          }			       
		});
		alertDialog.show();				
	}
}

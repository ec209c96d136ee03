/*
 * Shows the image gallery of one Item and lets the user open any of its pictures full screen.
 * onCreate reads the Item from the launching intent, binds the views, and hands the Item to build.
 * build fills the gallery adapter, the title with its image count, the description, and a WebView
 * with the styled text. build also stores the Item in _item, which onItemClick and the share
 * action read later, so build has to run before those handlers fire. Tapping a gallery picture
 * starts ImageViewer with a copy of that picture's data. The Menu button offers share, a feedback
 * mail and close.
 */
package ch.dorbero.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.images.Image;
import ch.dorbero.mobile.ui.views.PictureWidgets.ImagesGalleryAdapter;
import ch.dorbero.mobile.utils.Common;

/**
 * Image gallery
 */
public class GalleryViewer extends Activity implements AdapterView.OnItemClickListener,  View.OnClickListener,  View.OnTouchListener {
	
	private Gallery _gallery;
	private TextView _title;
	private TextView _description;
	private WebView _text;
	private ImageView _closeButton;
	/**
	 * Item being shown; replaced by each call to build, and read by onItemClick and by the share
	 * menu action.
	 */
	private Item _item;
	
	/** context menu : share **/
	private static final int CONTEXT_MENU_SHARE_ID = 0;
	/** context menu : send feedback mail **/
	private static final int CONTEXT_MENU_SEND_ID = 1;
	/** context menu : close **/
	private static final int CONTEXT_MENU_CLOSE_ID = 2;
	
	/**
	 * Window features are requested before setContentView, which is required for them to take
	 * effect; the no-title request comes before super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("GalleryViewer", "onCreate");
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        setContentView(R.layout.images_gallery);
                
        // getting back the item
        Intent intent = getIntent();
        // The launching intent must carry extras holding a serializable Item under the key "Item";
        // with no extras, bundle is null and the next line throws.
        Bundle bundle = intent.getExtras();
        _item = (Item)bundle.get("Item");
        	
		_gallery = (Gallery) findViewById(R.id.Gallery);
		// Gallery taps go to onItemClick below, which turns the tapped position into an index into
		// the item's gallery images.
		_gallery.setOnItemClickListener(this);
		
		_title = (TextView) findViewById(R.id.Title);
		_description = (TextView) findViewById(R.id.Description);
		
    	_text = (WebView)findViewById(R.id.Text);
		
		_closeButton = (ImageView) findViewById(R.id.CloseButton);

		// The close button uses its own listener that just finishes the activity, so the empty
		// onClick of this class is not involved.
		_closeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}			
		});
		
		// build the item
		build(_item);
	}
	
	/**
	 * build the page from an RSS Item
	 * @param item
	 */
	public void build(Item item) {
		// Storing the item here keeps the gallery adapter and the click and menu handlers working
		// on the same item if build is called again.
		_item = item;
		
		_gallery.setAdapter(new ImagesGalleryAdapter(this, item));
		
		// The image count is appended in brackets after the escaped title, for example a title
		// "Alps" with 5 gallery images gives "Alps (5)".
		_title.setText(Common.escapeHTML(item.getTitle()) + " (" + item.getNbGalleryImages() + ")");
		_description.setText(Common.escapeHTML(item.getDescription()));
		// text is displayed in a webview
		
		String css = "<style type='text/css'>*{font-size:13px;color:#6e6e6e;padding-left:2px;}</style>";
		String text = Common.escapeHTML(item.getText());
		// The CSS block is prepended to the escaped text so that every element gets the grey 13px
		// style; about:blank is used as both base and history URL.
		_text.loadDataWithBaseURL("about:blank", css + text, "text/html","utf-8","about:blank");
		
	}

	/**
	 * Handles clic on a gallery's image
	 * displays the image viewer
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
		// Explicit intent: the tapped picture is always opened in this application's ImageViewer.
		Intent intent = new Intent(this, ImageViewer.class);
 
		Bundle bundle = new Bundle();
			
		// A new Image is filled from the gallery entry at the tapped position, and the entry's
		// text becomes its title.
		Image imageInfo = new Image();
		imageInfo.setUrl(_item.getGalleryImages(position).getUrl());
		imageInfo.setHeight(_item.getGalleryImages(position).getHeight());
		imageInfo.setWidth(_item.getGalleryImages(position).getWidth());
		imageInfo.setTitle(_item.getGalleryImages(position).getText());
		// The keys "Image", "Text" and "Url" must match the ones ImageViewer.onCreate reads; "Url"
		// carries the item's page link, which ImageViewer uses for sharing.
		bundle.putSerializable("Image", imageInfo);
		bundle.putString("Text", _item.getGalleryImages(position).getText());
		bundle.putString("Url", _item.getLink());
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * Click on the image
	 */
	public void onClick(View v) {
		
	}

	/**
	 * Don't handle touch
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// do nothing ...
		return true;
	}
	
	/**
	 * menu displayed when Menu button is pressed
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds three entries in group 0, all with order 0, identified by the constants 0, 1 and 2;
		// returning true makes the menu display.
		super.onCreateOptionsMenu(menu);
		menu.add(0, CONTEXT_MENU_SHARE_ID, 0, R.string.context_menu_share).setIcon(android.R.drawable.ic_menu_share);										
		menu.add(0, CONTEXT_MENU_SEND_ID, 0, R.string.context_menu_feedback).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, CONTEXT_MENU_CLOSE_ID, 0, R.string.context_menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of the superclass call is ignored; the switch alone decides the return value.
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
		case CONTEXT_MENU_SHARE_ID:
			// Share sends the item's link as plain text with a fixed subject, through a chooser so
			// the user picks the target app each time.
			Intent t = new Intent(android.content.Intent.ACTION_SEND);
			t.setType("text/plain");
			t.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_title_mail));

			t.putExtra(android.content.Intent.EXTRA_TEXT, _item.getLink());
			
			Intent share = Intent.createChooser(t, getText(R.string.context_menu_share));
			startActivity(share);
			return true;				
		case CONTEXT_MENU_SEND_ID:
			sendEmail();
			return true;			
		case CONTEXT_MENU_CLOSE_ID:
			finish();
			return true;	
		default:
			// Returns false for ids that are not its own so the menu selection is not marked as
			// handled.
			return false;
		}
	}
	
	/**
	 * display the confirm dialog
	 * and launches default mailer if ok was clicked
	 */
	private void sendEmail() {				

		// The mail is only composed after the user confirms in this dialog; building it does not
		// send anything by itself.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		alertDialog.setTitle(R.string.contact_email_title);					
		alertDialog.setMessage(getResources().getText(R.string.contact_email_text));
		alertDialog.setButton(getText(R.string.contact_email_button), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {	        	  			
	  	            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	  				emailIntent.setType("plain/text");
	  				
	  				// EXTRA_EMAIL expects an array of recipients, here the single feedback address
	  				// from resources.
	  				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.feedback_mail_adress)});
	  	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
	  	            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.contact_email_default_text));
	  	            startActivity(Intent.createChooser(emailIntent, getText(R.string.contact_email_chooser_title)));			
	          }			       
		});
		
		// The second button has an empty listener, so pressing it only dismisses the dialog.
		alertDialog.setButton2(getResources().getString(R.string.contact_email_cancel), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  // do nothing
	          }			       
		});
		alertDialog.show();				
	}
}

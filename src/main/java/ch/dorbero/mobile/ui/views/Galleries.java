/*
 * Builds the screen that lists the picture galleries of one feed: the first item fills a header
 * block and the other items go into a horizontal Gallery. build fills the views from an RssFeed
 * and subscribes to it. When the feed notifies, update rebuilds everything on a worker thread and
 * hands the new view to Newsactivity for the slot given by the main and sub ids. Clicking the
 * header or a gallery entry opens GalleryViewer with the chosen Item serialized under the key
 * "Item".
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.GalleryViewer;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.ui.DorberoImageView;
import ch.dorbero.mobile.ui.views.PictureWidgets.GalleriesAdapter;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class Galleries implements IContentable, Observer, AdapterView.OnItemClickListener, View.OnClickListener {

  private Context _context;
  private LinearLayout _views;
  private Gallery _gallery;

  private Item _firstItem;
  private ArrayList<Item> _otherItems;
  private DorberoImageView _firtGalleryImage;
  private TextView _firtGalleryTitle;
  private TextView _firtGalleryDescription;
  private TextView _firtGalleryText;
  private LinearLayout _firtGalleryLayout;
  private TextView _gallerydate;
  /**
   * These ids say where this content sits in the menu and are passed back to
   * Newsactivity.updateView after a rebuild.
   */
  private int _mainId,_subId;
  
  public Galleries(Context context, int mainId, int subId) {
    _context = context;
    _mainId=mainId;
    _subId=subId;
    createUI();
  }



  /**
   * Recreates every view field from the layout; update relies on this to get fresh views before it
   * calls build again.
   */
  private void createUI() {
    _views = new LinearLayout(_context);

    LayoutInflater li = (LayoutInflater) _context
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    li.inflate(R.layout.all_galleries, _views, true);

    _gallery = (Gallery) _views.findViewById(R.id.Gallery);
    _gallery.setOnItemClickListener(this);
    _firtGalleryImage = (DorberoImageView) _views.findViewById(R.id.firtGalleryImage);
    _firtGalleryTitle = (TextView) _views.findViewById(R.id.firtGalleryTitle);
    _firtGalleryDescription = (TextView) _views.findViewById(R.id.firtGalleryDescription);
    _firtGalleryText = (TextView) _views.findViewById(R.id.firtGalleryText);
    _firtGalleryLayout = (LinearLayout) _views.findViewById(R.id.firtGalleryLayout);
    _gallerydate = (TextView) _views.findViewById(R.id.gallery_date);
    _firtGalleryLayout.setOnClickListener(this);
    _gallery.setOnItemClickListener(this);
  }



  @Override
  public View build(IFeed feed, boolean forceUpdate) {

    RssFeed rssFeed = (RssFeed) feed;
    rssFeed.addObserver(this);

    // The update date is formatted as a long date with a short time, in the locale taken from the
    // preferences, then escaped.
    _gallerydate.setText(Common.escapeHTML(((DateFormat.getDateTimeInstance(DateFormat.LONG,
        DateFormat.SHORT, Prefs.getPrefs(_context).getLocaleFromPrefs())).format(rssFeed
        .getUpdateDate()))));

    // With no items only the date is filled in, and _firstItem and _otherItems keep whatever they
    // held before.
    if (rssFeed.getNbItems() == 0)
      return _views;

    _firstItem = rssFeed.getItem(0);
    if (_firstItem.getImages() != null && _firstItem.getImages().imageMedium != null) {
      _firtGalleryImage.setInfos(_firstItem.getImages().imageMedium);
    }
    else
      _firtGalleryImage.setVisibility(View.INVISIBLE);
    _firtGalleryImage.performLongClick();
    _firtGalleryTitle.setText(Common.escapeHTML(_firstItem.getTitle()) + " ("
        + _firstItem.getNbGalleryImages() + ")");
    _firtGalleryDescription.setText(Common.escapeHTML(_firstItem.getDescription()));
    _firtGalleryText.setText("");

    // Takes the items from index 1 to the end: with 5 items the header shows item 0 and the
    // gallery gets items 1 to 4, so gallery position 2 maps to feed item 3.
    _otherItems = new ArrayList<Item>(rssFeed.getItemSublist(1, rssFeed.getNbItems()));

    _gallery.setAdapter(new GalleriesAdapter(_context, _otherItems));

    return _views;
  }


  @Override
  public void update(Observable observable, Object data) {
    final RssFeedInfo f = (RssFeedInfo) observable;
    Thread t = new Thread(new Runnable() {

      @Override
      public void run() {
        // Prepares a Looper on this worker thread so that view code needing one can run here; the
        // finished view is then posted to the activity's handler so that it is attached on the UI
        // thread.
        Looper.prepare();
        try {
         createUI();
          // Reloads the feed through SaveLoadUtils using the notifying feed's url, type and name;
          // build also subscribes this object to the reloaded feed.
          final View v = build(SaveLoadUtils.getRssFeed(f.getUrlFeed(), f.getType(), f.getName(), _context), true);
         Newsactivity._uniqueInstance._handler.post(new Runnable() {
            @Override
            public void run() {
             Newsactivity._uniqueInstance.updateView(v, _mainId, _subId);
            }
          });

        } catch (Exception e) {
          Log.d("Error src", "galleries");
          e.printStackTrace();
        }
      }

    });
    t.start();

  }



  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    Log.i("GalleryViewer", "AllGalleries onItemClick");
    Intent galleryIntent;
    Bundle b = new Bundle();
    galleryIntent = new Intent(_context, GalleryViewer.class);
    // The position indexes _otherItems, which leaves out the header item, so it matches the
    // adapter set in build.
    b.putSerializable("Item", _otherItems.get(position));
    galleryIntent.putExtras(b);
    _context.startActivity(galleryIntent);
  }



  @Override
  public void onClick(View v) {
    Log.i("GalleryViewer", "AllGalleries onClick");
    Intent galleryIntent;
    Bundle b = new Bundle();
    galleryIntent = new Intent(_context, GalleryViewer.class);
    b.putSerializable("Item", _firstItem);
    galleryIntent.putExtras(b);
    _context.startActivity(galleryIntent);
  }

}

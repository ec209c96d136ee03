/*
 * Adapts an RssFeed's items to podcast rows showing the publish date, the audio size in MB and the
 * title, with play and download buttons. Each row is inflated once per position and kept in
 * _views; convertView is ignored, and later calls return the cached row. Play uses a local copy if
 * one exists, otherwise it streams through Newsactivity. Download saves the file on a background
 * thread, swaps the button image while the transfer runs, then plays the file.
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.HashMap;

public class PodcastAdapter extends BaseAdapter {
	protected Context _context;

	private RssFeed _rssFeed;
	/**
	 * Rows cached by position for the adapter's lifetime, so items that change in the feed are not
	 * redrawn for positions already cached.
	 */
	private HashMap<Integer, View> _views;
	private LayoutInflater li;

	
	public PodcastAdapter(Context context, RssFeed rssFeed) {
		this._context = context;		
		this._rssFeed = rssFeed;
		this._views = new HashMap<Integer, View>();
		this.li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return this._rssFeed.getNbItems();
	}

	public Object getItem(int index) {
		return this._rssFeed.getItem(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if(!_views.containsKey(position)){

			final Context c = this._context;
			
			final Item crtItem = this._rssFeed.getItem(position);		
			// Bytes divided by 1024*1024 give MB, and the text is cut one digit after the decimal
			// point without rounding. For example, 3670016 bytes gives "3.5", and 1234567 bytes
			// gives 1.177… and then "1.1".
			float size = crtItem.getTxt2SpeechSize()/ (1024f * 1024);
			String smallSize = String.valueOf(size);
			smallSize = smallSize.substring(0, smallSize.indexOf(".")+2);
			final String podcastBaseFolder = c.getString(R.string.podcast_base_folder);
			
			StringBuffer sb = new StringBuffer();
			sb.append(Common.escapeHTML(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Prefs.getPrefs(this._context).getLocaleFromPrefs()).format(crtItem.getPublishDate())));
			sb.append(" / ").append(smallSize).append("MB");
			

			View crtItemLayout = this.li.inflate(R.layout.podcast, null);
			final TextView date = (TextView) crtItemLayout.findViewById(R.id.PodcastDate);
			final TextView title = (TextView) crtItemLayout.findViewById(R.id.PodcastTitre);
			ImageView play = (ImageView) crtItemLayout.findViewById(R.id.picto_podcast_play);
			ImageView download =  (ImageView) crtItemLayout.findViewById(R.id.picto_podcast_download);

			date.setText(sb);
			title.setText(crtItem.getTitle());
			// The local path is the podcast folder resource plus a file name built from the audio
			// URL and the preferred language. Both buttons check this path first.
			final String filename = podcastBaseFolder+SaveLoadUtils.getFilenameFromURL(crtItem.getTxt2SpeechUrl(), Prefs.getPrefs(c).getPrefLang());

			play.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Prefs p = Prefs.getPrefs(PodcastAdapter.this._context);
					File f = new File(filename);
					// A local file is played directly. Otherwise the URL is streamed only if Wi-Fi
					// is available, or if a network is available and 3G use is allowed. In all
					// other cases the ttsNotLoaded message is shown.
					if (f.exists()){
						Newsactivity._uniqueInstance.startMP3(f);
					} else if (p.isWifiAvailable() || (p.isNetworkAvailable()&&p.is3GNetworkAllowed()))
						Newsactivity._uniqueInstance.startMP3(crtItem.getTxt2SpeechUrl());
					else
						Newsactivity._uniqueInstance.showMessageWithOk(PodcastAdapter.this._context.getString(R.string.ttsNotLoaded));
				}
			});

			download.setOnClickListener(new View.OnClickListener() {
				// Each row's listener has its own flag. It is set before the thread starts, so any
				// later tap on that button does nothing, whatever the download's outcome.
				private boolean alreadyDone = false;

				public void onClick(final View v) {
					if (!alreadyDone) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Prefs p = Prefs.getPrefs(PodcastAdapter.this._context);
								File f = new File(filename);
								if (f.exists())
									Newsactivity._uniqueInstance.startMP3(f);
								else if (p.isWifiAvailable() || (p.isNetworkAvailable()&&p.is3GNetworkAllowed())){
									try {
										// Image changes are posted to Newsactivity's handler
										// because this code runs on the worker thread.
										Newsactivity._uniqueInstance._handler.post(new Runnable() {
											public void run() {
												((ImageView) v).setImageResource(R.drawable.picto_podcast_download_act);
												((ImageView) v).invalidate();
											}
										});
										Newsactivity._uniqueInstance.toastText(PodcastAdapter.this._context.getText(R.string.download_begin)+" "+ crtItem.getTitle());
										// Blocks this worker thread until the audio file is saved
										// into the podcast folder. The play call afterwards uses
										// the same path computed for the row.
										SaveLoadUtils.saveURL(crtItem.getTxt2SpeechUrl(), PodcastAdapter.this._context, new File(podcastBaseFolder));
										Newsactivity._uniqueInstance.toastText(PodcastAdapter.this._context.getString(R.string.download_ended));
										Newsactivity._uniqueInstance._handler.post(new Runnable() {
											public void run() {
												((ImageView) v).setImageResource(R.drawable.picto_podcast_download);
												((ImageView) v).invalidate();
											}
										});
										Newsactivity._uniqueInstance.startMP3(f);
									} catch (Exception e) {
										e.printStackTrace();
									}		
								}else
									Newsactivity._uniqueInstance.showMessageWithOk(PodcastAdapter.this._context.getString(R.string.ttsNotLoaded));
							}

						});
						alreadyDone = true;
						t.start();
					}
				}
			});
			
			this._views.put(position, crtItemLayout);
		}

		// Returns the cached row, whether it was just built or built on an earlier call.
		return _views.get(position);
	}
}

/*
 * Supplies the views of the top menu gallery. Position 0 is a home entry, and each later position
 * shows a main rubric from ConfigRubric, offset by Home.HOME_SHIFT. A rubric whose type matches
 * the menu_style_icon string resource gets a picture background. The picture is chosen by the
 * rubric's name (Weather, Look, Traffic) or else by the type of the first feed of its first child
 * (podcast or text to speech). Other rubrics show their translated text. setSelected sets which
 * position is drawn in its active picture or in bold, then asks the gallery to redraw.
 */
package ch.dorbero.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.ui.views.Home;

public class MenuAdapter extends BaseAdapter {
	private static final String EMPTY_STRING = "";
	private static final String WEATHER = "Weather";
	private static final String LOOK = "Look";
	private static final String TRAFFIC = "Traffic";
	private static final String COLOR = "#939393";
	/**
	 * Position drawn as selected. It starts at 0, the home entry.
	 */
	private int _crtSelection;

	private Context _context;
	private ConfigRubric _configRubric;
	private String menu_style_icon;

	public MenuAdapter(Context c, final ConfigRubric PoLang) {
		_context = c;
		_configRubric = PoLang;
		_crtSelection = 0;
		menu_style_icon = _context.getString(R.string.menu_style_icon);
	}

	@Override
	public int getCount() {
		// HOME_SHIFT counts the home entry at position 0.
		return _configRubric.getNbMainRubrics() + Home.HOME_SHIFT;
	}

	@Override
	public Object getItem(int position) {
		// Home, at position 0, has no rubric.
		return position == 0 ? null : _configRubric.getMainRubric(position - Home.HOME_SHIFT);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is not used.
		TextView LoTextView = new TextView(_context);
		LoTextView.setBackgroundResource(R.drawable.menu_large);
		LoTextView.setTextColor(Color.parseColor(COLOR));
		LoTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		LoTextView.setPadding(0, 15, 0, 0);
		LoTextView.setTextColor(Color.BLACK);

		// The home entry only swaps between its active and normal background and is never bolded.
		if (position == 0) {
			if (_crtSelection == position) {
				LoTextView.setBackgroundResource(R.drawable.home_top_menu_act);
			} else {
				LoTextView.setBackgroundResource(R.drawable.home_top_menu);
			}
			LoTextView.setGravity(Gravity.CENTER_VERTICAL);

		} else {
			// position 0 is the home entry, rubrics start at position 1

			String crtType = _configRubric.getMainRubric(position - Home.HOME_SHIFT).getType();

			// Only rubrics whose type matches the menu_style_icon resource are looked up by name
			// for a picture.
			if (crtType.equals(menu_style_icon)) {

				String name = _configRubric.getMainRubric(position - Home.HOME_SHIFT)
						.getName();

				if (name.equals(WEATHER)) {
					if (_crtSelection == position) {
						LoTextView
								.setBackgroundResource(R.drawable.menu_picto_weather_act);
					} else {
						LoTextView
								.setBackgroundResource(R.drawable.menu_picto_weather);
					}
				} else if (name.equals(LOOK)) {

					if (_crtSelection == position) {
						LoTextView
								.setBackgroundResource(R.drawable.menu_picto_image_act);
					} else {
						LoTextView
								.setBackgroundResource(R.drawable.menu_picto_image);
					}
				} else if (name.equals(TRAFFIC)) {

					if (_crtSelection == position) {
						LoTextView
								.setBackgroundResource(R.drawable.menu_picto_street_act);
					} else {
						LoTextView
								.setBackgroundResource(R.drawable.menu_picto_street);
					}

				} else {

					// drawable podcast and tts:

					RSSFeedType type = _configRubric.getMainRubric(position - Home.HOME_SHIFT)
							.getChild(0).getFeed(0).getType();

					// Needs the rubric to have at least one child with at least one feed. The
					// first feed of the first child decides the picture.
					if (type.equals(RSSFeedType.Podcast)) {

						if (_crtSelection == position) {
							LoTextView
									.setBackgroundResource(R.drawable.menu_picto_podcast_act);
						} else {
							LoTextView
									.setBackgroundResource(R.drawable.menu_picto_podcast);
						}
					} else if (type.equals(RSSFeedType.TextToSpeech)) {

						if (_crtSelection == position) {
							LoTextView
									.setBackgroundResource(R.drawable.menu_picto_tts_act);
						} else {
							LoTextView
									.setBackgroundResource(R.drawable.menu_picto_tts);
						}
					} else {
						// An icon-style rubric with no matching picture falls back to its
						// translated text.
						LoTextView.setText(_configRubric
								.getMainRubric(position - Home.HOME_SHIFT).getTranslate());
					}
				}
			} else {
				LoTextView.setText(_configRubric.getMainRubric(position - Home.HOME_SHIFT)
						.getTranslate());
			}

			// Bold marks the selected rubric whether it shows a picture or text.
			if (_crtSelection == position) {
				LoTextView.setTypeface(Typeface.create(EMPTY_STRING,
						Typeface.BOLD));
			}
		}

		// Width fits the content and height is fixed at 51 pixels.
		LoTextView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 51));

		return LoTextView;
	}

	public void setSelected(int selection) {
		this._crtSelection = selection;
		// Redraws on every call, even when the selection is unchanged.
		notifyDataSetChanged();
	}
}

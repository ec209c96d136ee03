package ch.dorbero.mobile.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import ch.dorbero.mobile.R;

/**
 * The 4x1 home-screen widget. It redraws through DorberoWidgetHandler when the host asks for an
 * update and when Prefs broadcasts that the settings changed.
 */
public class DorberoWidget_4x1_Provider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		DorberoWidgetHandler.createView(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getString(R.string.widget_prefs_changed).equals(intent.getAction())) {
			DorberoWidgetHandler.createView(context);
		} else {
			super.onReceive(context, intent);
		}
	}
}

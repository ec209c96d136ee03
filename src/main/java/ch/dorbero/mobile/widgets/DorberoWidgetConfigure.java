package ch.dorbero.mobile.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.utils.Prefs;

/**
 * Ask if the widget should show or not the meteo part, and save the user preference.
 * */
public class DorberoWidgetConfigure extends Activity {

	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);
		
		// Set the language according to the user's preference
		Configuration config = new Configuration();
		// The locale must be applied before the dialog texts below are fetched; otherwise they
		// would follow the system language.
		config.locale = Prefs.getPrefs(getApplicationContext()).getLocaleFromPrefs();
		getBaseContext().getResources().updateConfiguration(config, null);
		
		requestWindowFeature(android.view.Window.FEATURE_OPTIONS_PANEL);
		//hide the activity
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		
		// Ask for meteo display
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick yes or no. Leaving by back keeps the CANCELED
		// result set above.
		builder.setMessage(getText(R.string.widget_ask_for_meteo))
		       .setCancelable(false)
		       .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		        		setMeteo(true);
		           }
		       })
		       .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                setMeteo(false);
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void setMeteo(boolean meteo) {
		// The preference is saved first, because createView reads it through loadMeteoPref.
		saveMeteoPref(getApplicationContext(), meteo);
		
		// Push widget update to surface with the new setting
		DorberoWidgetHandler.createView(getApplicationContext());

		
		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// RESULT_OK with the same widget id is what lets the host complete the placement.
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	private static void saveMeteoPref(Context context, boolean showMeteo) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putBoolean(context.getString(R.string.meteo_widget_pref_name), showMeteo);
		// commit writes synchronously, so the value is stored before the widget is rebuilt.
		prefs.commit();
	}
	
	protected static boolean loadMeteoPref(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true: the meteo row is shown until the user has answered.
		return prefs.getBoolean(context.getString(R.string.meteo_widget_pref_name), true);
	}
}

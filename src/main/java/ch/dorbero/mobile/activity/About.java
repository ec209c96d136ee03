/*
 * Shows the about layout without a title bar, and closes the screen when its close button is
 * tapped.
 */
package ch.dorbero.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ch.dorbero.mobile.R;

/**
 * About screen of the options menu
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		Button bt_close = (Button)findViewById(R.id.aboutClose);
		bt_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

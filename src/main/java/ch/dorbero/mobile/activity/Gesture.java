/*
 * Shows the help layout without a title bar and closes it when its close button is pressed.
 */
package ch.dorbero.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ch.dorbero.mobile.R;

/**
 * Help screen
 */
public class Gesture extends Activity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView so the title bar is removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.help);
    	
		Button bt_close = (Button)findViewById(R.id.helpClose);	
	
		bt_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				finish();
			}		
		});
        
    }
	
	/**
	 * Forwards to the superclass only.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	};
    
    
}

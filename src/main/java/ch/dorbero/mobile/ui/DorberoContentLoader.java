/*
 * Runs on the Handler's thread and passes a finished rubric flipper to setMainView, which replaces
 * the placeholder child at the stored index.
 */
package ch.dorbero.mobile.ui;

import android.widget.ViewFlipper;

public class DorberoContentLoader implements Runnable{

	private int _index;
	private DorberoContent _dorberoContent;
	private ViewFlipper _view;

	public DorberoContentLoader (int PiIndex, DorberoContent PswissinfoContent,
									ViewFlipper Pview) {
		this._index = PiIndex;
		_dorberoContent = PswissinfoContent;
		_view = Pview;
	}

	@Override
	public void run () {
		_dorberoContent.setMainView (_index , _view);

	}

}

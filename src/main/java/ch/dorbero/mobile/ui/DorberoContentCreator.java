/*
 * Builds one main rubric's ViewFlipper on a worker thread, then posts a DorberoContentLoader to
 * the given Handler, so the finished flipper is swapped into DorberoContent on that Handler's
 * thread.
 */
package ch.dorbero.mobile.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.ViewFlipper;

public class DorberoContentCreator extends Thread{

	private int _index;
	private Handler _handler;
	private DorberoContent _dorberoContent;

	public DorberoContentCreator (int PiIndex, DorberoContent PswissinfoContent, Handler Phandler) {

		_index = PiIndex;
		_handler = Phandler;
		_dorberoContent = PswissinfoContent;
	}

	@Override
	public void run () {

		// Gives this worker thread a Looper, so code run by createMainView can create Handlers
		// here without throwing.
		Looper.prepare();
		ViewFlipper view  = _dorberoContent.createMainView (_index);

		DorberoContentLoader  doUpdateView = new DorberoContentLoader 
			(_index, _dorberoContent, view);
		 _handler.post(doUpdateView);
	}

}

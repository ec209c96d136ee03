/*
 * Shows load progress in a ProgressDialog for a worker thread. Every public method only builds
 * text or posts a Runnable; the dialog work itself runs on the thread whose looper this Handler
 * was bound to when it was constructed. Calls must come as showUpdateDialog, then any number of
 * updateProgress, then finishUpdateDialog, because the posted runnables use the dialog the first
 * one creates.
 */
package ch.dorbero.mobile.utils.loading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import ch.dorbero.mobile.R;

public class LoadingHandler extends Handler {
	private static final String BEFORE_PERCENT = ": ";
	private static final String PERCENT = "%";
	
	protected Context _context;
	protected String _waitTitle;
	protected ProgressDialog _waitDialog;
	private String _loadingText;
	private String _dataText;
	private String _imagesText;
	/**
	 * A single buffer is rewritten for each update; the dialog shows whatever it holds when the
	 * posted updateWaitText runs.
	 */
	protected StringBuffer _crtText;
	private Runnable _doFinish;

	public LoadingHandler(Context c) {
		_context = c;
		_waitTitle = _context.getString(R.string.preference_wait_title);
		_loadingText = _context.getString(R.string.starter_loading);
		_dataText = _context.getString(R.string.starter_data);
		_imagesText = _context.getString(R.string.starter_images);
		_crtText = new StringBuffer();
	}
	
	public LoadingHandler(Context c, Runnable doFinish) {
		this(c);
		_doFinish = doFinish;
	}
	
	public void setDoFinish(Runnable doFinish) {
		_doFinish = doFinish;
	}
	
	/********************************************************
	 * Wait for loading data *
	 ********************************************************/
	private Runnable showWaitHandler = new Runnable() {
		public void run() {
			_waitDialog = ProgressDialog.show(_context, _waitTitle, "", false);
		}
	};
	
	private Runnable updateWaitText = new Runnable() {
		public void run() {
			_waitDialog.setMessage(_crtText);
		}
	};

	private Runnable finishUpdate = new Runnable() {
		public void run() {
			_waitDialog.hide();
			_waitDialog.dismiss();
		}
	};
	
	public void showUpdateDialog() {
		post(showWaitHandler);
		// Posted after showWaitHandler, so queue order makes the dialog exist before the first
		// message is set.
		updateProgress(0, true);
	}

	public void updateProgress(int percent, boolean isData) {
		_crtText.delete(0, _crtText.length());
		_crtText.append(_loadingText);
		if (isData) {
			_crtText.append(_dataText);
		} else {
			_crtText.append(_imagesText);
		}
		// Text is loading text, then data or images text, then ": " plus percent and "%", ending
		// e.g. in ": 36%".
		_crtText.append(BEFORE_PERCENT).append(percent).append(PERCENT);
		post(updateWaitText);
	}
	
	public void finishUpdateDialog() {
		post(finishUpdate);
		// Posted after finishUpdate, so this runs only once the dialog is dismissed.
		if(_doFinish!=null) {
			post(_doFinish);
		}
	}
}

/*
 * Deletes cached files whose age has passed a number of days read from the pictures_refresh_freq
 * string resource. The sweep runs each time the service is started, and binding is refused by
 * returning null.
 */
package ch.dorbero.mobile.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ch.dorbero.mobile.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class CheckFilesService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		File[] files = SaveLoadUtils.getCacheFiles(getApplicationContext());
		int nDay = Integer.parseInt(getApplicationContext().getText(R.string.pictures_refresh_freq).toString());
		Date today = new Date();
		
		for (File f : files) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(f.lastModified());
			// The expiry is the modification time plus nDay days. With nDay 3, a file changed on
			// the 1st is deleted once the current time passes that same time on the 4th.
			cal.add(Calendar.DATE, nDay);
			
			if (cal.getTime().before(today))
				f.delete();
		}
	}
}

package ch.dorbero.mobile;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import ch.dorbero.mobile.activity.NewsViewer;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.activity.PreferencesActivity;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.ui.DorberoContent;
import ch.dorbero.mobile.utils.CheckFilesService;
import ch.dorbero.mobile.utils.GPSService;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import ch.dorbero.mobile.utils.loading.FeedUpdateTask;
import ch.dorbero.mobile.utils.loading.LoadingHandler;
import ch.dorbero.mobile.widgets.DorberoWidgetConfigure;
import ch.dorbero.mobile.widgets.DorberoWidget_4x1_Provider;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs that a service, receiver, timer or device starts, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Before each test this resets the app's static state and starts the proxy; after each test it
     * stops the proxy.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    @Config(shadows = ShadowProviderWidgets.class)
    public void widgetAsksForWeatherShowsTheFirstHomeItemAndFollowsThePrefs() throws Exception {
        // The language is stored before the widget exists, so its first drawing already uses
        // English texts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("lang", "eng").commit();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back once the offline part is over.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        offline();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        // The shadow's createWidget calls the provider's onUpdate, which draws the widget at once;
        // with nothing loaded yet it shows the no-news text.
        int id = shadowOf(widgets).createWidget(DorberoWidget_4x1_Provider.class, R.layout.widget_4x1meteo);
        assertEquals("No news yet", text(shadowOf(widgets).getViewFor(id), R.id.widget_4x1_date));

        Intent placed = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<DorberoWidgetConfigure> configure =
                Robolectric.buildActivity(DorberoWidgetConfigure.class, placed).setup();
        // Answering no to weather still ends the configure screen with RESULT_OK and the widget
        // id, and the widget is then drawn without its weather row.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(configure.get()).getResultCode());
        assertEquals(id, shadowOf(configure.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertNull("no weather row", shadowOf(widgets).getViewFor(id).findViewById(R.id.WidgetMeteoPart));

        // the update after loading redraws it
        shadowOf(cm).setActiveNetworkInfo(mobile);
        startNews("eng");
        View widget = shadowOf(widgets).getViewFor(id);
        Spanned news = (Spanned) ((android.widget.TextView) widget.findViewById(R.id.widget_4x1_description)).getText();
        assertTrue(news.toString().startsWith("Snow closes the Gotthard pass. Heavy snow fell overnight"));
        // The title is bold. The span starts at 0 and ends after "Snow closes the Gotthard pass.
        // ", which is 31 characters, so the separator is inside the bold part.
        StyleSpan bold = news.getSpans(0, 1, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Snow closes the Gotthard pass. ".length(), news.getSpanEnd(bold));

        widget.findViewById(R.id.WidgetNewsPart).performClick();
        // The widget's click starts its activity through the application, so the start is read
        // from the application's shadow.
        Intent opened = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(NewsViewer.class.getName(), opened.getComponent().getClassName());
        assertEquals("Snow closes the Gotthard pass", ((Item) opened.getSerializableExtra("Item")).getTitle());

        // the preference screen stores the choice, Prefs broadcasts it
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("meteoOnWidget", true).commit();
        // The false-then-true pair leaves the option on; the redraw it triggers is not immediate,
        // so the test waits for the weather row.
        Prefs.getPrefs(app()).setMeteoOnWidgets(false);
        Prefs.getPrefs(app()).setMeteoOnWidgets(true);
        idleUntil("the weather row", () -> shadowOf(widgets).getViewFor(id).findViewById(R.id.WidgetMeteoPart) != null);
        // With no city chosen, the weather row shows the default city.
        assertEquals("Bern", text(shadowOf(widgets).getViewFor(id), R.id.widget_meteo_day_title));
    }

    @Test
    public void periodicUpdateReloadsDueFeedsAndSaysSo() throws Exception {
        // Fills the cache with every feed, so the file below exists.
        startNews("eng");
        File ticker = new File(app().getCacheDir(), "ticker.xml.feed");
        // A modification time of 0 makes the ticker cache look stale; a later time proves that the
        // updater rewrote it.
        ticker.setLastModified(0);
        Bundle state = new Bundle();
        state.putLong("lastUpdaterStart", 1); // the last run is more than a period ago, so it runs at once
        // setup(state) hands the saved start time to the new activity's restored state.
        ActivityController<Newsactivity> news = Robolectric.buildActivity(Newsactivity.class).setup(state);
        awaitToast("Feeds updated");
        assertTrue(ticker.lastModified() > 0);
        // Taking the activity through pause, stop and destroy must also stop its update timer.
        news.pause().stop().destroy();
        assertFalse("a destroyed screen leaves no timer", news.get().isUpdaterStarted());

        // a handled update of a config without feeds still ends its dialog
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // run() is called on the test thread, with a LoadingHandler that shows a progress dialog;
        // awaitUpdateEnd waits until that dialog is no longer showing.
        new FeedUpdateTask(screen, true, new LoadingHandler(screen), new ConfigRubric("eng")).run();
        awaitUpdateEnd();
    }

    @Test
    public void cacheCleaningDeletesFilesOlderThanTheConfiguredDays() throws Exception {
        File cache = app().getCacheDir();
        File old = new File(cache, "old.jpg");
        File recent = new File(cache, "recent.jpg");
        for (File f : new File[] {old, recent}) {
            new FileOutputStream(f).close();
        }
        // One day is 86,400,000 ms, computed in long arithmetic.
        long day = 24L * 3600 * 1000;
        // One file is three days plus a minute old and the other three days minus a minute, so
        // they fall on either side of a three-day limit; the minute margins keep the outcome
        // independent of how long the test takes.
        old.setLastModified(System.currentTimeMillis() - 3 * day - 60000);
        recent.setLastModified(System.currentTimeMillis() - 3 * day + 60000);
        // The cleaning runs inside startCommand, so its result can be checked right away.
        Robolectric.buildService(CheckFilesService.class).create().startCommand(0, 1);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void aGpsFixBecomesTheWeatherCityOfTheApp() throws Exception {
        Newsactivity news = startNews("eng").get();
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBoxPreference gps = (CheckBoxPreference) prefs.findPreference("meteoGPS");
        // This mimics the checkbox: the change listener runs first and starts GPS, then the
        // checked state is stored.
        gps.getOnPreferenceChangeListener().onPreferenceChange(gps, true);
        gps.setChecked(true);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled so the service's location request is answered by
        // simulateLocation.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<GPSService> service = Robolectric.buildService(GPSService.class).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.957); // Ostermundigen, whose weather is that of its region
        fix.setLongitude(7.49);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // The toast names the place found and, in parentheses, the region whose weather is used;
        // only the region is stored as the GPS city.
        awaitToast("New weather place: Ostermundigen(Bern,Switzerland)");
        assertEquals("Bern,Switzerland", Prefs.getPrefs(app()).getMeteoCityGPS());
        assertEquals("Last place: Ostermundigen", gps.getSummary().toString());
        // The weather box refreshes asynchronously, so the test waits for the new title.
        idleUntil("the weather box", () -> "Ostermundigen".equals(
                text(news.findViewById(R.id.MeteoInfo), R.id.meteo_day_title)));

        // each later fix comes past the 20 minutes it asked for: at sea no place is near
        fix.setLatitude(0);
        fix.setLongitude(0);
        // 21 minutes is 21 × 60 × 10^9 = 1,260,000,000,000 ns, which needs the long literal; the
        // later fixes at 42 and 63 minutes keep the same 21-minute spacing.
        fix.setElapsedRealtimeNanos(21L * 60 * 1000000000);
        shadowOf(lm).simulateLocation(fix);
        // With no place near the fix, the stored city stays as it was.
        assertEquals("Bern,Switzerland", Prefs.getPrefs(app()).getMeteoCityGPS());
        fix.setLatitude(47.1); // a place with spaces in its name, known to the weather service
        fix.setLongitude(6.83);
        fix.setElapsedRealtimeNanos(42L * 60 * 1000000000);
        shadowOf(lm).simulateLocation(fix);
        awaitToast("New weather place: La Chaux-de-Fonds(La Chaux-de-Fonds,Switzerland)");

        // GPS off stops the service, the box falls back on city 1, here the default one, and a
        // later fix elsewhere changes nothing
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("meteoCity1", "").commit();
        // The edit bypassed Prefs, so update() reloads it from the stored preferences.
        Prefs.getPrefs(app()).update();
        gps.getOnPreferenceChangeListener().onPreferenceChange(gps, false);
        // The GPS-off listener stops the service through the activity, whose shadow records the
        // stop.
        assertEquals(GPSService.class.getName(), shadowOf(news).getNextStoppedService().getComponent().getClassName());
        // The shadow only records a stopService call, so the test destroys the service itself to
        // run its teardown.
        service.destroy();
        idleUntil("the weather box back on city 1", () -> "Bern".equals(
                text(news.findViewById(R.id.MeteoInfo), R.id.meteo_day_title)));
        fix.setLatitude(46.204); // Geneva
        fix.setLongitude(6.143);
        fix.setElapsedRealtimeNanos(63L * 60 * 1000000000);
        shadowOf(lm).simulateLocation(fix);
        // Lets any pending work run before the check that nothing changed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("La Chaux-de-Fonds,Switzerland", Prefs.getPrefs(app()).getMeteoCityGPS());
    }

    @Test
    public void podcastsPlayStreamsDownloadThenPlayTheFile() throws Exception {
        // The downloaded file is deleted up front, so the size check below applies to this run's
        // download.
        File folder = new File(app().getString(R.string.podcast_base_folder));
        File download = new File(folder, SaveLoadUtils.getFilenameFromURL("http://www.dorbero.ch/audio/news1.mp3", "eng"));
        download.delete();
        Newsactivity news = startNews("eng").get();
        DorberoContent content = news.findViewById(R.id.contentlayout);
        // Child 6 of the content layout holds the podcast list.
        ListView podcasts = (ListView) ((ViewGroup) content.getChildAt(6)).getChildAt(0);
        View row = podcasts.getAdapter().getView(0, null, podcasts);
        assertEquals("The week in review", text(row, R.id.PodcastTitre));
        // Before any download, the row shows a size of 0.0MB after the date.
        assertTrue(text(row, R.id.PodcastDate).endsWith(" / 0.0MB"));

        // With nothing downloaded, play streams from the feed's url as an audio/mp3 view intent.
        row.findViewById(R.id.picto_podcast_play).performClick();
        Intent stream = shadowOf(news).getNextStartedActivity();
        assertEquals("http://www.dorbero.ch/audio/news1.mp3", stream.getDataString());
        assertEquals("audio/mp3", stream.getType());

        try {
            row.findViewById(R.id.picto_podcast_download).performClick();
            // peek does not consume the started activity, so getNextStartedActivity below can
            // still read it.
            idleUntil("the downloaded file playing", () -> shadowOf(news).peekNextStartedActivity() != null);
            assertEquals(4170, download.length());
            assertEquals(download.toURI().getPath(), shadowOf(news).getNextStartedActivity().getData().getPath());
            awaitToast("Download finished");

            offline();
            // The second podcast was never downloaded, so with no network its play button opens a
            // dialog and starts no activity.
            View second = podcasts.getAdapter().getView(1, null, podcasts);
            second.findViewById(R.id.picto_podcast_play).performClick();
            // The first podcast plays from its local file even though the device is offline.
            row.findViewById(R.id.picto_podcast_play).performClick();
            assertEquals("downloaded audio plays offline", download.toURI().getPath(),
                    shadowOf(news).getNextStartedActivity().getData().getPath());
            // The dialog is shown through the looper, so it only appears after idle.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app().getString(R.string.ttsNotLoaded),
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        } finally {
            // Removing the file keeps it from affecting other tests.
            download.delete();
        }
    }

    @Test
    public void backAsksBeforeQuittingWhenExitConfirmationIsOn() throws Exception {
        Newsactivity news = startNews("eng").get();
        // One key-down event is reused for every back press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        news.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // No keeps the screen open; yes finishes it.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(news.isFinishing());
        news.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(news.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("confirmQuit", false).commit();
        // update() makes Prefs see the stored change before the new activity reads it.
        Prefs.getPrefs(app()).update();
        Newsactivity again = Robolectric.buildActivity(Newsactivity.class).setup().get();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(again.isFinishing());
    }
}

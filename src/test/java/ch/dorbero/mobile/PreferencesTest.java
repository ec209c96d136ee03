/*
 * Tests the preferences screen against a running Newsactivity. Each test starts the app through
 * startNews and then opens PreferencesActivity, and checks summaries, city names checked online,
 * how changes reach the app, the home style and a language switch. The choose helper replays what
 * a preference's own widget does, so change listeners run before values are stored. The click
 * helper calls a preference's click listener directly.
 */
package ch.dorbero.mobile;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.activity.PreferencesActivity;
import ch.dorbero.mobile.activity.Starter;
import ch.dorbero.mobile.ui.views.HomePile;
import ch.dorbero.mobile.utils.GPSService;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.stubs.StandInServer;
import java.io.File;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The preferences screen, opened from the running app, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private Newsactivity news;
    private PreferencesActivity prefs;
    private Prefs p;

    @Before
    public void open() throws Exception {
        // Starting the app first means the preference listeners act on a live Newsactivity.
        news = startNews("eng").get();
        prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        p = Prefs.getPrefs(news);
    }

    @SuppressWarnings("unchecked")
    private <T extends Preference> T pref(int key) {
        return (T) prefs.findPreference(prefs.getString(key));
    }

    /** What the preference's own dialog or checkbox does: ask the listener, then store. */
    private static void choose(Preference pref, Object value) {
        // With no listener the value is stored directly; a listener that returns false vetoes the
        // store, as a real preference would.
        if (pref.getOnPreferenceChangeListener() == null
                || pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
            if (pref instanceof CheckBoxPreference) {
                ((CheckBoxPreference) pref).setChecked((Boolean) value);
            } else if (pref instanceof ListPreference) {
                ((ListPreference) pref).setValue((String) value);
            } else {
                ((EditTextPreference) pref).setText((String) value);
            }
        }
        // Lets the work the listener posted to the main looper run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Preference pref) {
        // Throws if the preference has no click listener.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    @Test
    public void summariesShowTheStoredChoices() {
        assertEquals("Language: English", pref(R.string.lang_pref_name).getSummary().toString());
        // Exactly two languages are offered.
        assertEquals(2, ((ListPreference) pref(R.string.lang_pref_name)).getEntries().length);
        assertEquals("Home shows: Top stories", pref(R.string.pref_home_type).getSummary().toString());
        assertEquals("Refresh: Every 30 minutes", pref(R.string.pref_refresh_rate).getSummary().toString());
        assertEquals("Celsius (°C)", pref(R.string.temperature_type_key).getSummary().toString());
        assertEquals("Place: Bern", pref(R.string.meteo1_pref_name).getSummary().toString());
        assertEquals("City 1 (default)", pref(R.string.meteo1_pref_name).getTitle().toString());
        assertEquals("No place", pref(R.string.meteo2_pref_name).getSummary().toString());
        assertEquals("No place found yet", pref(R.string.meteo_gps_pref_name).getSummary().toString());
    }

    @Test
    public void citiesAreCheckedOnline() throws Exception {
        EditTextPreference city1 = pref(R.string.meteo1_pref_name);
        // A lowercase name is stored in the spelling the lookup returns, here "Zurich".
        choose(city1, "zurich");
        awaitToast("The place Zurich was found.");
        assertEquals("Zurich", city1.getText());
        assertEquals("Zurich", p.getMeteoCity1());

        // An unknown place is not kept: city 1 goes back to the default, Bern.
        choose(city1, "Atlantis");
        awaitToast("The place Atlantis was not found.");
        assertEquals("city 1 falls back to the default", "Bern", city1.getText());

        EditTextPreference city2 = pref(R.string.meteo2_pref_name);
        // The name is stored as "Lugano", without the umlaut it was typed with.
        choose(city2, "Lugäno");
        awaitToast("The place Lugano was found.");
        assertEquals("Lugano", p.getMeteoCity2());
        // An empty value clears city 2 without a lookup toast.
        choose(city2, "");
        assertEquals("", city2.getText());
        assertEquals("No place", city2.getSummary().toString());

        // With the proxy pointing at a closed port, the lookup fails with an error toast and the
        // wait dialog is closed.
        serverDown(standIns.server);
        choose(city2, "Paris");
        awaitToast("An error occurred.No network is available for downloads.");
        assertFalse("the wait dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        // A fresh server, so the rule's after() has a live one to stop.
        standIns.server = StandInServer.startAsProxy();
    }

    @Test
    public void changesReachTheApp() throws Exception {
        // a start with "Never" chosen runs no updater, and choosing "Never" again stops nothing
        PreferenceManager.getDefaultSharedPreferences(news).edit().putString("refreshRate", "-1").commit();
        // update() reloads Prefs, so the new activity below starts with "Never".
        p.update();
        news = Robolectric.buildActivity(Newsactivity.class).setup().get();
        choose(pref(R.string.pref_refresh_rate), "-1");
        assertFalse(news.isUpdaterStarted());
        choose(pref(R.string.pref_refresh_rate), "60");
        // Choosing 60 starts the timer on the running activity, and choosing "Never" stops it
        // again.
        assertTrue(news.isUpdaterStarted());
        assertEquals("Refresh: Every hour", pref(R.string.pref_refresh_rate).getSummary().toString());
        choose(pref(R.string.pref_refresh_rate), "-1");
        assertFalse(news.isUpdaterStarted());

        choose(pref(R.string.temperature_type_key), "F");
        assertEquals("F", p.getTempType());
        choose(pref(R.string.meteo_widget_pref_name), false);
        assertFalse(p.isMeteoOnWidgets());

        shadowOf(news).clearStartedServices(); // the CheckFilesService that each onCreate starts
        choose(pref(R.string.meteo_gps_pref_name), true);
        assertTrue(p.isGPSActive());
        // Turning GPS on installs the static listener and starts GPSService.
        assertNotNull(Newsactivity.gpsmeteolistener);
        assertEquals(GPSService.class.getName(), shadowOf(news).getNextStartedService().getComponent().getClassName());
        assertEquals("Weather by GPS (default)", pref(R.string.meteo_gps_pref_name).getTitle().toString());

        choose(pref(R.string.network_pref_name), false);
        // With the network option off, the dependent options are disabled.
        assertFalse(pref(R.string.networkPics_pref_name).isEnabled());
        assertFalse("no Wi-Fi and no 3G: nothing to download with", pref(R.string.force_update_pref_name).isEnabled());
        choose(pref(R.string.network_pref_name), true);
        assertTrue(pref(R.string.networkPics_pref_name).isEnabled());

        File feed = new File(news.getCacheDir(), "podcast.xml.feed");
        // A modification time of 0 marks the podcast cache as old; after the forced update it must
        // be newer.
        feed.setLastModified(0);
        click(pref(R.string.force_update_pref_name));
        awaitUpdateEnd();
        assertTrue(feed.lastModified() > 0);
        // The file list is taken before clearing, and each of these files must then be gone.
        File[] cached = news.getCacheDir().listFiles();
        assertTrue(cached.length > 10);
        click(pref(R.string.pref_clear_cache_button_key));
        for (File f : cached) {
            assertFalse(f.getName(), f.exists());
        }
    }

    @Test
    public void homeStyleRebuildsTheHomePileFromTheNewFeed() throws Exception {
        // The home pile is rebuilt asynchronously, so the test waits for the ticker's first title.
        choose(pref(R.string.pref_home_type), "Ticker");
        idleUntil("the ticker on the home screen", () -> {
            HomePile pile = news.findViewById(R.id.NewsHome);
            return pile != null && text(pile.getChildAt(0), R.id.Title).equals("Train delays around Bern");
        });
        // A fresh start reads the stored home type and shows the ticker again.
        HomePile next = startNews("eng").get().findViewById(R.id.NewsHome);
        assertEquals("the next start keeps it", "Train delays around Bern", text(next.getChildAt(0), R.id.Title));
    }

    @Test
    public void aNewLanguageClearsTheCacheAndRestarts() {
        ListPreference lang = pref(R.string.lang_pref_name);
        // The cached files are listed before the change, so each of them can be checked
        // afterwards.
        File[] cached = news.getCacheDir().listFiles();
        click(lang);
        // Choosing a new language clears the cache at once, before the restart dialog is answered.
        choose(lang, "fre");
        for (File f : cached) {
            assertFalse(f.getName(), f.exists());
        }
        // Answering yes starts Starter and finishes the current screen.
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Starter.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertTrue(news.isFinishing());
    }
}

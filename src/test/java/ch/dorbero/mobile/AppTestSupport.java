package ch.dorbero.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.ui.DorberoContent;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import ch.dorbero.mobile.utils.loading.FeedUpdateTask;
import ch.dorbero.stubs.StandInServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for tests that run the app: its static state, the network and its worker threads. */
public final class AppTestSupport {
    /** What killed the app's worker threads; on a device, any of them ends the app. */
    private static final List<Throwable> CRASHES = Collections.synchronizedList(new ArrayList<Throwable>());

    static {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            CRASHES.add(e);
        });
    }

    private AppTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Prefs and Newsactivity keep static state that outlives one Robolectric test. */
    public static void resetApp() throws Exception {
        Field prefs = Prefs.class.getDeclaredField("uniqueInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Newsactivity._configRubric = null;
        Newsactivity._configInfo = null;
        Newsactivity._uniqueInstance = null;
        Newsactivity.gpsmeteolistener = null;
        CRASHES.clear();
    }

    /** The text of a TextView below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** No active network, so the app reads only its cache and bundled files. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Stops the stand-in but leaves the proxy at its closed port: every download fails. */
    public static void serverDown(StandInServer server) {
        String port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    /**
     * A later start in the given language, as Starter runs it: the config, then every feed and
     * its pictures through FeedUpdateTask; then Newsactivity with all its rubric views built.
     */
    public static ActivityController<Newsactivity> startNews(String lang) throws Exception {
        resetApp();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.lang_pref_name), lang).commit();
        ConfigInfo config = new SaveLoadUtils(app()).getConfigInfo();
        Newsactivity._configInfo = config;
        Newsactivity._configRubric = config.getRubricByLang(Prefs.getPrefs(app()).getPrefLangShortUpper());
        new FeedUpdateTask(app(), false, null, Newsactivity._configRubric).run();
        ActivityController<Newsactivity> news = Robolectric.buildActivity(Newsactivity.class).setup();
        DorberoContent content = news.get().findViewById(R.id.contentlayout);
        idleUntil("the rubric views", () -> rubricsBuilt(content));
        return news;
    }

    /** True once every rubric's progress placeholder has been replaced by its built view. */
    public static boolean rubricsBuilt(DorberoContent content) {
        for (int i = 1; i < content.getChildCount(); i++) {
            View first = ((ViewGroup) content.getChildAt(i)).getChildAt(0);
            if (first instanceof ViewGroup && ((ViewGroup) first).getChildAt(0) instanceof ProgressBar) {
                return false;
            }
        }
        return true;
    }

    /** Clicks a button of the latest dialog; the dialog hands the click on through the looper. */
    public static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void awaitToast(String text) throws InterruptedException {
        idleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a full update, shown with a progress dialog, to end. */
    public static void awaitUpdateEnd() throws InterruptedException {
        idleUntil("the end of the update", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof ProgressDialog && !latest.isShowing();
        });
    }

    /**
     * Runs the main looper until the app's worker threads have brought the condition about; fails
     * as soon as one of them has crashed.
     */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (!CRASHES.isEmpty()) {
                throw new AssertionError("a worker thread crashed", CRASHES.get(0));
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** For each test: the app's static state reset, and the stand-ins served as the JVM's proxy. */
    public static final class StandIns extends ExternalResource {
        StandInServer server;

        @Override
        protected void before() throws Exception {
            resetApp();
            server = StandInServer.startAsProxy();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }
}

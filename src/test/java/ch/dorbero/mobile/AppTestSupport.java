package ch.dorbero.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.utils.Prefs;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** Helpers for tests that run the app: its static state, the network and its worker threads. */
public final class AppTestSupport {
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
    }

    /** No active network, so the app reads only its cache and bundled files. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the app's worker threads have brought the condition about. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}

/*
 * Checks the network warning that Prefs gives for mixes of the network3G and confirmNetwork
 * settings on a mobile connection, while roaming, offline and on Wi-Fi. Each case writes the
 * settings and reads the result through message.
 */
package ch.dorbero.mobile.utils;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import ch.dorbero.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    /**
     * The settings are committed to the default preferences before update, so the message is
     * worked out from the values just written.
     */
    private static String message(boolean threeG, boolean confirm) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("network3G", threeG).putBoolean("confirmNetwork", confirm).commit();
        Prefs p = Prefs.getPrefs(app());
        p.update();
        return p.getNetworkErrorContextMessage();
    }

    @Test
    public void networkMessageFollowsTheConnectionRoamingAndSettings() throws Exception {
        resetApp();
        String unavailable = app().getString(R.string.network_unavailable);
        // Robolectric's device is on a connected mobile network
        assertEquals("", message(true, false));
        // With confirmation on, the mobile connection gets a warning; with 3G off, the next case
        // counts it as no network at all.
        assertEquals(app().getString(R.string.network_mobile), message(true, true));
        assertEquals(unavailable, message(false, false));

        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setIsNetworkRoaming(true);
        // Roaming gives its own message even with 3G allowed and no confirmation, and it is
        // switched off again so that the later cases aren't roaming.
        assertEquals(app().getString(R.string.network_roaming), message(true, false));
        shadowOf(phone).setIsNetworkRoaming(false);

        offline();
        assertEquals(unavailable, message(true, false));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Wi-Fi needs no warning", "", message(false, true));
    }
}

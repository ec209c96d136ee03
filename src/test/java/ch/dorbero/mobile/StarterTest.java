/*
 * Checks later starts and the language dialog, with the app reset and taken offline before each
 * test. The first test answers the network warning both ways. It then runs a feed update that ends
 * while the news screen is only created, and opens a news screen that has no config. The second
 * test saves a config with two allowed languages to the cache and changes the default Locale to
 * see which entry is preselected. Its finally block restores the device locale so later tests are
 * not affected.
 */
package ch.dorbero.mobile;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.activity.Starter;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import ch.dorbero.mobile.utils.loading.FeedUpdateTask;
import ch.dorbero.mobile.utils.loading.LoadingHandler;
import java.io.File;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Later starts and the language choice, offline. */
@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    @Before
    public void offlineApp() throws Exception {
        resetApp();
        offline();
    }

    @Test
    public void laterStartWarnsOfTheNetworkThenGoesStraightToTheNews() throws Exception {
        // A saved "fre" language makes this a later start, so the warning comes instead of the
        // language dialog.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("lang", "fre").commit();
        Starter quit = Robolectric.buildActivity(Starter.class).setup().get();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No network is available for downloads.", shadowOf(warning).getMessage().toString());
        // Answering No finishes the starter.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(quit.isFinishing());

        Starter goOn = Robolectric.buildActivity(Starter.class).setup().get();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Yes goes straight on, and the test waits until the starter has started the next screen.
        idleUntil("Newsactivity", () -> shadowOf(goOn).peekNextStartedActivity() != null);
        Intent next = shadowOf(goOn).getNextStartedActivity();
        assertEquals(Newsactivity.class.getName(), next.getComponent().getClassName());
        // Offline, the starter keeps the bundled config, version 1.0, with the saved French
        // rubric.
        assertEquals("fre", Newsactivity._configRubric.getName());
        assertEquals("the bundled config", 1.0f, Newsactivity._configInfo.getConfigData().getVersion(), 0f);

        // A load that ends while the news screen is created, before its home is built.
        Newsactivity._uniqueInstance = Robolectric.buildActivity(Newsactivity.class, next).get();
        // run() is called directly, so the update finishes on the test thread. The test passes
        // this step as long as it throws nothing.
        new FeedUpdateTask(goOn, false, new LoadingHandler(goOn), Newsactivity._configRubric).run();

        // A process restarted without its saved state has no config: one dialog, then Starter.
        Newsactivity._configRubric = null;
        // The looper is idled first, so dialogs queued by the steps above are counted before the
        // new screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Newsactivity lost = Robolectric.buildActivity(Newsactivity.class).setup().get();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Starter.class.getName(), shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLanguageDialogOffersTheAllowedLanguagesAndPreselectsTheDevicesAmongThem() throws Exception {
        ConfigInfo frenchAndItalian = new ConfigInfo();
        frenchAndItalian.setLangAllowed(1);
        frenchAndItalian.setLangAllowed(3);
        // Saving the config where Starter reads it limits the dialog to that config's allowed
        // languages.
        SaveLoadUtils.saveObject(frenchAndItalian, new File(app().getCacheDir(), "mobile_v2.config"));
        // Locale.getDefault() is global to the JVM, so the device value is kept and restored in
        // finally.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.ITALIAN);
        try {
            Robolectric.buildActivity(Starter.class).setup();
            // One dialog is answered with OK before the language list becomes the latest dialog.
            answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(2, list.getCount());
            assertEquals("Italiano", list.getItemAtPosition(1).toString());
            // The device's Italian is offered at position 1 and preselected.
            assertEquals(1, list.getCheckedItemPosition());

            // a device language that is not offered: the first one is preselected and OK takes it
            Locale.setDefault(Locale.JAPANESE);
            Robolectric.buildActivity(Starter.class).setup();
            // The first OK passes the earlier dialog. The second accepts the preselected first
            // language, which is stored as "fre".
            answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
            answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals("fre", PreferenceManager.getDefaultSharedPreferences(app()).getString("lang", ""));
        } finally {
            Locale.setDefault(device);
        }
    }
}

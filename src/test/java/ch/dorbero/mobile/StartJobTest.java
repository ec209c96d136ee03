/*
 * Runs a first start from Starter to the news home screen under Robolectric, checking each step
 * and what lands in the cache. French is chosen in the language dialog. The test then waits until
 * the starter's flipper shows its touch picture, checks the cached config, feeds and images, and
 * taps the picture. Newsactivity is built from the intent the starter started, and the test checks
 * its menu and home boxes. The println calls only report what is shown; they assert nothing.
 */
package ch.dorbero.mobile;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.activity.Starter;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.ui.DorberoContent;
import ch.dorbero.mobile.ui.DorberoMainMenu;
import ch.dorbero.mobile.ui.views.HomePile;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first start as a user runs it, against the stand-in servers: language, loading, the touch
 * screen picture, then the home screen. It prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void firstStartChoosesALanguageLoadsEverythingAndOpensTheHomeScreen() throws Exception {
        // setup() takes the starter through create, start and resume, which brings up the language
        // dialog.
        ActivityController<Starter> starter = Robolectric.buildActivity(Starter.class).setup();

        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = languages.getListView();
        assertEquals("the config allows English and French", 2, list.getCount());
        assertEquals("English", list.getItemAtPosition(0).toString());
        assertEquals("the device language is preselected", 0, list.getCheckedItemPosition());
        System.out.println("Language dialog: " + list.getItemAtPosition(0) + ", " + list.getItemAtPosition(1));
        // Item 1 is French. Selecting it and then pressing OK starts the loading.
        shadowOf(languages).clickOnItem(1);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ViewFlipper flipper = starter.get().findViewById(R.id.StarterFlipper);
        // Loading runs off the main thread, so the test waits until the flipper moves to child 1.
        idleUntil("the touch screen picture", () -> flipper.getDisplayedChild() == 1);
        assertEquals(starter.get().getString(R.string.touch_screen), text(flipper, R.id.gesture_txt));

        File cache = app().getCacheDir();
        // The config is read back from the cache. A version of 2.0, compared with zero tolerance,
        // tells the served copy from the bundled one.
        ConfigInfo config = (ConfigInfo) SaveLoadUtils.getObject(new File(cache, "mobile_v2.config"));
        assertEquals("the served config, not the bundled one", 2.0f, config.getConfigData().getVersion(), 0f);
        // Each feed must be cached under its name plus ".xml.feed".
        for (String feed : new String[] {"headlines", "ticker", "europe", "americas", "pictures", "galleries",
                "traffic", "podcast", "listen"}) {
            assertTrue(feed, new File(cache, feed + ".xml.feed").isFile());
        }
        assertTrue(new File(cache, "headlines1_big.jpg").isFile());
        assertTrue(new File(cache, "picture2_medium.jpg").isFile());
        // peekNextStartedActivity leaves the queue as it is, so the intent checked after the tap
        // is still the first one.
        assertNull("nothing opens before the tap", shadowOf(starter.get()).peekNextStartedActivity());

        starter.get().findViewById(R.id.gesture_picture).performClick();
        Intent next = shadowOf(starter.get()).getNextStartedActivity();
        assertEquals(Newsactivity.class.getName(), next.getComponent().getClassName());
        assertTrue(starter.get().isFinishing());

        // The news screen is built from the very intent the starter started.
        Newsactivity news = Robolectric.buildActivity(Newsactivity.class, next).setup().get();
        DorberoContent content = news.findViewById(R.id.contentlayout);
        idleUntil("the rubric views", () -> rubricsBuilt(content));
        DorberoMainMenu menu = news.findViewById(R.id.mainMenu);
        assertEquals("home and one entry per rubric", 8, menu.getCount());
        assertEquals(8, content.getChildCount());
        HomePile pile = news.findViewById(R.id.NewsHome);
        assertEquals(3, pile.getChildCount());
        String firstTitle = text(pile.getChildAt(0), R.id.Title);
        // A French first title shows that the language chosen in the dialog reached the feeds.
        assertEquals("La neige ferme le col du Gothard", firstTitle);
        assertEquals("Bern", text(news.findViewById(R.id.MeteoInfo), R.id.meteo_day_title));

        System.out.println("Home news: " + firstTitle + " (+" + (pile.getChildCount() - 1) + ")");
        System.out.println("Picture: " + text(news.findViewById(R.id.PictureInfo), R.id.PictureText) + ": "
                + text(news.findViewById(R.id.PictureInfo), R.id.PictureTitle));
        System.out.println("Weather: " + text(news.findViewById(R.id.MeteoInfo), R.id.meteo_day_title) + " "
                + text(news.findViewById(R.id.MeteoInfo), R.id.meteo_day_temperature));
        StringBuilder entries = new StringBuilder("Menu:");
        // Menu position i shows French main rubric i - 1, because position 0 is home.
        for (int i = 1; i < menu.getCount(); i++) {
            entries.append(' ').append(news._configInfo.getRubricByLang("FR").getMainRubric(i - 1).getTranslate());
        }
        System.out.println(entries);
    }
}

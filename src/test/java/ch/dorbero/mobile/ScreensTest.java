/*
 * Drives the news screen's views under Robolectric and checks what each rubric shows and what each
 * tap starts. The StandIns rule wraps every test. load() then starts the English news screen and
 * keeps its content flipper, which the helpers index first by main menu position and then by sub
 * rubric. Taps go through performClick, performItemClick or hand-made touch events. The main
 * looper is idled after menu changes so that posted work runs before the assertions. Started
 * activities are read one at a time from the shadow's queue of started intents, so each expected
 * start must be taken off in the order it happened.
 */
package ch.dorbero.mobile;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;
import ch.dorbero.mobile.activity.About;
import ch.dorbero.mobile.activity.GalleryViewer;
import ch.dorbero.mobile.activity.Gesture;
import ch.dorbero.mobile.activity.ImageViewer;
import ch.dorbero.mobile.activity.NewsViewer;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.activity.PreferencesActivity;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.images.Image;
import ch.dorbero.mobile.ui.DorberoContent;
import ch.dorbero.mobile.ui.DorberoContentCreator;
import ch.dorbero.mobile.ui.DorberoMainMenu;
import ch.dorbero.mobile.ui.DorberoSubMenu;
import ch.dorbero.mobile.ui.views.HomePile;
import ch.dorbero.mobile.ui.views.NewsWidgets.NewsPile;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each screen opened from its start, with the app loaded from the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * This is the news activity started in load(). Every test reads its views and its queue of
     * started intents.
     */
    private Newsactivity news;
    /**
     * Flipper with one child per main menu position. Position 0 is home, and getDisplayedChild()
     * tells which rubric is on screen.
     */
    private DorberoContent content;

    /**
     * Runs before each test, so every test begins from a freshly loaded English news screen.
     */
    @Before
    public void load() throws Exception {
        news = startNews("eng").get();
        content = news.findViewById(R.id.contentlayout);
    }


    /**
     * Sends a down and then an up at x 10 with no move in between, so the view sees only the start
     * and end y. A 70 pixel move (10 to 80) flips the home pile to its next box. A 2 pixel move
     * (10 to 12) is taken as a tap and opens the item. Both events carry time 0.
     */
    static void swipe(View v, float fromY, float toY) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /**
     * Clicks, then runs everything queued on the main looper, so a rubric switch posted by the
     * click is already visible to the next assertion.
     */
    private void clickAndIdle(int id) {
        news.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsItsBoxesAndEachJumpsToItsRubric() throws Exception {
        HomePile pile = news.findViewById(R.id.NewsHome);
        // The home pile holds three news boxes.
        assertEquals(3, pile.getChildCount());
        // The view that takes the touch is the first child of the first box.
        View digest = ((ViewGroup) pile.getChildAt(0)).getChildAt(0);
        swipe(digest, 10, 80);
        assertEquals(1, pile.getDisplayedChild());
        // After the flip, the nearly still gesture counts as a tap and starts NewsViewer with the
        // item as the serializable extra "Item".
        swipe(digest, 10, 12);
        Intent viewer = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Parliament opens its winter session", ((Item) viewer.getSerializableExtra("Item")).getTitle());

        assertEquals("Sunrise over the Matterhorn", text(news.findViewById(R.id.PictureInfo), R.id.PictureTitle));
        assertEquals("Bern", text(news.findViewById(R.id.MeteoInfo), R.id.meteo_day_title));
        assertFalse(text(news.findViewById(R.id.MeteoInfo), R.id.meteo_day_temperature).isEmpty());
        // The sync date is looked up from the window's decor view, not from the news content.
        assertFalse(text(news.getWindow().getDecorView(), R.id.datesynchro).isEmpty());
        assertEquals(View.VISIBLE, news.findViewById(R.id.tooltraffic).getVisibility());

        // Each pair is a home element and the content position a click on it must bring up:
        // weather to 4, traffic to 5, picture to 3 and podcast to 7.
        int[][] jumps = {{R.id.MeteoInfo, 4}, {R.id.tooltraffic, 5}, {R.id.PictureInfo, 3}, {R.id.toolpodcast, 7}};
        for (int[] jump : jumps) {
            clickAndIdle(jump[0]);
            assertEquals(jump[1], content.getDisplayedChild());
        }

        // a pile built again shows the new feed's items
        RssFeed headlines = headlines();
        // Rebuilding the same pile from a freshly loaded feed must replace its boxes rather than
        // add to them: the count stays 3 and box 0 shows item 0.
        pile.build(headlines);
        assertEquals(3, pile.getChildCount());
        assertEquals(headlines.getItem(0).getTitle(), text(pile.getChildAt(0), R.id.Title));
    }

    /** The view of a sub rubric of the rubric at a main menu position (1 is the first rubric). */
    private View rubric(int position, int sub) {
        // Both casts assume ViewGroups, and there is no bounds check. A wrong index therefore
        // fails with an exception instead of an assertion message. For position 1, sub 0 is
        // Headlines and sub 1 is World.
        return ((ViewGroup) content.getChildAt(position)).getChildAt(sub);
    }

    /**
     * Takes the next started intent off the queue and checks its target class. If nothing was
     * started, the intent is null and the test fails on getComponent().
     */
    private static Intent started(android.app.Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Share and mail actions are wrapped in a chooser, so this checks the chooser action and
     * returns the wrapped intent from EXTRA_INTENT.
     */
    private static Intent chooserTarget(android.app.Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Builds the item's view from the adapter with no view to reuse. It passes the position both
     * as position and as id, so a listener reading either one gets the same number.
     */
    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void menuSelectsRubricsAndTheirSubRubrics() throws Exception {
        DorberoMainMenu main = news.findViewById(R.id.mainMenu);
        DorberoSubMenu sub = news.findViewById(R.id.subMenu);
        // Main menu position 1 is the first rubric. The looper is idled so the selection
        // listener's posted work runs.
        main.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getDisplayedChild());
        assertEquals(View.VISIBLE, sub.getVisibility());
        // The first rubric has two sub rubrics, so the sub menu is shown with two entries.
        assertEquals(2, sub.getCount());
        sub.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing sub rubric 1 flips that rubric's own ViewFlipper, not the content flipper.
        assertEquals(1, ((ViewFlipper) content.getChildAt(1)).getDisplayedChild());
        // the rubric rebuilt by its worker keeps the sub rubric on screen
        View shown = content.getChildAt(1);
        // The creator rebuilds rubric 1 on its own thread and hands the result to the main looper
        // through the handler.
        new DorberoContentCreator(1, content, new Handler(Looper.getMainLooper())).start();
        idleUntil("the rebuilt rubric", () -> content.getChildAt(1) != shown);
        assertEquals(1, ((ViewFlipper) content.getChildAt(1)).getDisplayedChild());

        main.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, content.getDisplayedChild());
        // Menu position 5 shows main rubric index 4, because position 0 of the main menu is home.
        assertSame(Newsactivity._configRubric.getMainRubric(4), main.getSelectedItem());
        assertEquals("a rubric with one sub rubric has no sub menu", View.GONE, sub.getVisibility());
    }

    @Test
    public void newsTogglesStackAndListAndOpensTheTappedItem() throws Exception {
        // World merges Europe and America, newest first, and starts as a list
        ViewGroup world = (ViewGroup) rubric(1, 1);
        // World opens in list mode, and its list's parent is the flipper that switches between
        // list and stack.
        ListView list = worldList();
        ViewFlipper modes = (ViewFlipper) list.getParent();
        // Four items come from the two merged feeds. Tapping position 0 opens the newest one.
        assertEquals(4, list.getCount());
        clickItem(list, 0);
        Item first = (Item) started(news, NewsViewer.class).getSerializableExtra("Item");
        assertEquals("EU and Switzerland resume talks", first.getTitle());
        assertEquals("Swiss watch exports to the US grow", ((Item) list.getAdapter().getItem(2)).getTitle());

        // The mode toggle is the first child of the first child of the rubric's second child.
        View toggle = ((ViewGroup) ((ViewGroup) world.getChildAt(1)).getChildAt(0)).getChildAt(0);
        toggle.performClick();
        // One click shows the stack (child 1) and switches the toggle's icon to the list picture,
        // the mode it now offers.
        assertEquals(1, modes.getDisplayedChild());
        assertEquals("the stack offers the list", R.drawable.picto_list,
                shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId());
        // Switching to the stack also sets the flipper's layout height.
        assertEquals(297, modes.getLayoutParams().height);
        ViewFlipper pile = (ViewFlipper) modes.getChildAt(1);
        assertEquals(4, pile.getChildCount());
        // A 2 pixel move on the first card's touch view counts as a tap and opens the same first
        // item as the list did.
        swipe(((ViewGroup) pile.getChildAt(0)).getChildAt(0), 10, 12);
        assertEquals(first.getTitle(), ((Item) started(news, NewsViewer.class).getSerializableExtra("Item")).getTitle());
        ((NewsPile) pile).build(headlines(), false);
        assertEquals("built again, the pile holds only the new feed", 3, pile.getChildCount());
        // A second click goes back to the list.
        toggle.performClick();
        assertEquals(0, modes.getDisplayedChild());

        // Headlines start as a stack
        ViewFlipper headlines = (ViewFlipper) ((ViewGroup) ((ViewGroup) rubric(1, 0)).getChildAt(0)).getChildAt(0);
        // The Headlines stack's first card holds three children.
        assertEquals(3, ((ViewGroup) headlines.getChildAt(0)).getChildCount());
    }

    /** The list of the World sub rubric, which merges two feeds. */
    private ListView worldList() {
        // The path runs sub rubric 1, then its child 0, then the mode flipper, then child 0 of
        // that flipper, which is the list.
        return (ListView) ((ViewGroup) ((ViewGroup) ((ViewGroup) rubric(1, 1)).getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    private RssFeed headlines() throws Exception {
        // Gets the English headlines feed through SaveLoadUtils by its URL, type Story and name,
        // using the news activity as context.
        return (RssFeed) SaveLoadUtils.getRssFeed("http://www.dorbero.ch/mobile/eng/headlines.xml",
                RSSFeedType.Story, "Headlines", news);
    }

    @Test
    public void newsViewerShowsTheArticleAndOffersAudioShareMailAndClose() throws Exception {
        Item item = headlines().getItem(0);
        // These are the extras the app sends when it opens an article: the item under "Item" and
        // "isTicker" set to false.
        Intent open = new Intent(news, NewsViewer.class).putExtra("Item", item).putExtra("isTicker", false);
        NewsViewer viewer = Robolectric.buildActivity(NewsViewer.class, open).setup().get();
        assertEquals("Snow closes the Gotthard pass", text(viewer.getWindow().getDecorView(), R.id.nv_title));
        assertFalse(text(viewer.getWindow().getDecorView(), R.id.nv_date).isEmpty());
        // The article body is the first child of nv_text. The test checks the HTML last passed to
        // loadDataWithBaseURL.
        WebView body = (WebView) ((ViewGroup) viewer.findViewById(R.id.nv_text)).getChildAt(0);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Heavy snow fell overnight"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.nv_picture).getVisibility());

        // The speaker button starts an ACTION_VIEW intent with type audio/mp3 on the item's audio
        // URL.
        viewer.findViewById(R.id.nv_btSpeaker).performClick();
        Intent audio = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, audio.getAction());
        assertEquals("audio/mp3", audio.getType());
        assertEquals("http://www.dorbero.ch/audio/news1.mp3", audio.getDataString());

        // The viewer's menu is clicked by index: 0 shares the story link, 1 mails and 2 closes.
        shadowOf(viewer).clickMenuItem(0);
        assertEquals("http://www.dorbero.ch/story/100", chooserTarget(viewer).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(viewer).clickMenuItem(1);
        // Mail first asks through a dialog. Only OK goes on to the chooser addressed to feedback.
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {"feedback@dorbero.ch"},
                chooserTarget(viewer).getStringArrayExtra(Intent.EXTRA_EMAIL));
        shadowOf(viewer).clickMenuItem(2);
        assertTrue(viewer.isFinishing());

        // The second item has no audio, so its speaker button is gone. This intent carries no
        // "isTicker" extra.
        Intent noAudio = new Intent(news, NewsViewer.class).putExtra("Item", headlines().getItem(1));
        NewsViewer second = Robolectric.buildActivity(NewsViewer.class, noAudio).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.nv_btSpeaker).getVisibility());
    }

    @Test
    public void picturesOfTheDayOpenTheImageWithItsCaption() {
        Gallery pictures = rubric(3, 0).findViewById(R.id.all_pictureofday);
        assertEquals(2, pictures.getCount());
        // Item 1 opens ImageViewer with the second picture's large image as the "Image" extra.
        clickItem(pictures, 1);
        Intent open = started(news, ImageViewer.class);
        Image image = (Image) open.getSerializableExtra("Image");
        assertEquals("http://www.dorbero.ch/img/eng/picture2_g1.jpg", image.getUrl());

        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, open).setup().get();
        View picture = viewer.findViewById(R.id.nv_picture);
        // A down event on the picture alone is enough to show a toast. The toast's custom view
        // holds a WebView legend whose HTML ends with the caption.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotNull(ShadowToast.getLatestToast());
        WebView caption = ShadowToast.getLatestToast().getView().findViewById(R.id.legend);
        assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.endsWith("Ice on the shore."));
        shadowOf(viewer).clickMenuItem(0);
        assertEquals("http://www.dorbero.ch/story/501", chooserTarget(viewer).getStringExtra(Intent.EXTRA_TEXT));
        viewer.findViewById(R.id.nv_btClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void galleriesShowTheFirstLargeAndOpenTheViewer() {
        View galleries = rubric(3, 1);
        // The title of the large first gallery ends with its image count in brackets.
        assertEquals("Christmas markets (3)", text(galleries, R.id.firtGalleryTitle));
        Gallery strip = galleries.findViewById(R.id.Gallery);
        assertEquals(2, strip.getCount());
        // Tapping the large first gallery opens it in GalleryViewer.
        galleries.findViewById(R.id.firtGalleryLayout).performClick();
        Intent open = started(news, GalleryViewer.class);

        GalleryViewer viewer = Robolectric.buildActivity(GalleryViewer.class, open).setup().get();
        assertEquals("Christmas markets (3)", text(viewer.getWindow().getDecorView(), R.id.Title));
        Gallery images = viewer.findViewById(R.id.Gallery);
        assertEquals(3, images.getCount());
        clickItem(images, 1);
        // Images open in ImageViewer with the image and its own caption under "Text".
        Intent image = started(viewer, ImageViewer.class);
        assertEquals("http://www.dorbero.ch/img/eng/gallery1_g2.jpg", ((Image) image.getSerializableExtra("Image")).getUrl());
        assertEquals("Close-up", image.getStringExtra("Text"));

        // The strip's entries open further galleries, and entry 0 is "Alpine railways".
        clickItem(strip, 0);
        assertEquals("Alpine railways", ((Item) started(news, GalleryViewer.class).getSerializableExtra("Item")).getTitle());
    }

    /**
     * The rubric is looked up again on every call, so a rubric rebuilt after a preference change
     * is seen. Each page view is built afresh from the adapter.
     */
    private View weatherPage(int page) {
        Gallery pages = rubric(4, 0).findViewById(R.id.all_meteo);
        return pages.getAdapter().getView(page, null, pages);
    }

    @Test
    public void weatherShowsAPagePerCityInThePreferredUnit() throws Exception {
        Gallery pages = rubric(4, 0).findViewById(R.id.all_meteo);
        // With only the first city set, there is a single weather page.
        assertEquals(1, pages.getCount());
        Prefs.getPrefs(news).setMeteoCity2("Zurich");
        // Setting a second city rebuilds the weather rubric. The wait re-reads the gallery until
        // it holds two pages.
        idleUntil("the second city", () -> ((Gallery) rubric(4, 0).findViewById(R.id.all_meteo)).getCount() == 2);
        View bern = weatherPage(0);
        assertEquals("Bern", text(bern, R.id.meteo_city));
        assertEquals("3 °C", text(bern, R.id.meteo_temperature));
        assertEquals("Cloudy", text(bern, R.id.meteo_condition));
        assertEquals(R.drawable.cloudy_big,
                shadowOf(((ImageView) bern.findViewById(R.id.meteo_today_image)).getDrawable()).getCreatedFromResId());
        // English weather comes in Fahrenheit and is rounded to whole Celsius: 4 °C, 39 °F, 4 °C
        assertEquals("-2°/4°", text(bern, R.id.meteo_day1_temperature));
        assertFalse(text(bern, R.id.meteo_day4_title).isEmpty());
        // The first page has nothing to its left, so its left arrow is gone.
        assertEquals(View.GONE, bern.findViewById(R.id.meteo_left_arrow).getVisibility());
        assertEquals("Zurich", text(weatherPage(1), R.id.meteo_city));

        Prefs.getPrefs(news).setTempType("F");
        // With F, the shown values match 3 °C, -2 °C and 4 °C converted and rounded: 3 × 9/5 + 32
        // = 37.4 shows as 37.
        idleUntil("Fahrenheit", () -> text(weatherPage(0), R.id.meteo_temperature).equals("37 °F"));
        assertEquals("28°/39°", text(weatherPage(0), R.id.meteo_day1_temperature));

        // a city whose weather can't be read is left out, and the next one keeps its own name
        for (java.io.File f : news.getCacheDir().listFiles((dir, name) -> name.contains("Bern") && name.endsWith(".feed"))) {
            java.nio.file.Files.write(f.toPath(), new byte[] {1, 2, 3});
        }
        // Changing the second city triggers a rebuild. Bern's page is dropped and Geneva's page
        // comes first under its own name.
        Prefs.getPrefs(news).setMeteoCity2("Geneva");
        idleUntil("Geneva alone", () -> ((Gallery) rubric(4, 0).findViewById(R.id.all_meteo)).getCount() == 1);
        assertEquals("Geneva", text(weatherPage(0), R.id.meteo_city));
    }

    @Test
    public void trafficTypeButtonsSwitchTheMessageLists() {
        ViewGroup traffic = (ViewGroup) rubric(5, 0);
        // The type buttons sit in a TableLayout above a flipper with one message list per type.
        TableLayout types = (TableLayout) ((ViewGroup) traffic.getChildAt(0)).getChildAt(0);
        ViewFlipper lists = (ViewFlipper) ((ViewGroup) traffic.getChildAt(1)).getChildAt(0);
        assertEquals(3, lists.getChildCount());
        // The cell in row 0, column 1 is the passes button, which shows list 1.
        TextView passes = (TextView) ((TableRow) types.getChildAt(0)).getChildAt(1);
        assertEquals("PASSES", passes.getText().toString());
        passes.performClick();
        assertEquals(1, lists.getDisplayedChild());
        ((TableRow) types.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(2, lists.getDisplayedChild());

        LinearLayout motorways = (LinearLayout) ((ViewGroup) lists.getChildAt(0)).getChildAt(0);
        // In the first list, child 1 is a closed road shown in red and child 2 is shown in green.
        TextView closed = motorways.getChildAt(1).findViewById(R.id.TrafficStatus);
        assertEquals("Closed", closed.getText().toString());
        assertEquals(Color.RED, closed.getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) motorways.getChildAt(2).findViewById(R.id.TrafficStatus)).getCurrentTextColor());
    }

    @Test
    public void optionsMenuOpensEachScreenAndRunsItsAction() throws Exception {
        shadowOf(news).clickMenuItem(R.id.context_menu_pref_id);
        started(news, PreferencesActivity.class);
        shadowOf(news).clickMenuItem(R.id.context_menu_help_id);
        // The help and about screens are built from the intents the menu started, and their close
        // buttons finish them.
        Gesture help = Robolectric.buildActivity(Gesture.class, started(news, Gesture.class)).setup().get();
        help.findViewById(R.id.helpClose).performClick();
        assertTrue(help.isFinishing());
        shadowOf(news).clickMenuItem(R.id.context_menu_about_id);
        About about = Robolectric.buildActivity(About.class, started(news, About.class)).setup().get();
        about.findViewById(R.id.aboutClose).performClick();
        assertTrue(about.isFinishing());

        // Contact asks first. After OK it sends an ACTION_SEND to feedback through a chooser.
        shadowOf(news).clickMenuItem(R.id.context_menu_contact_id);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent mail = chooserTarget(news);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@dorbero.ch"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        ((DorberoMainMenu) news.findViewById(R.id.mainMenu)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(news).clickMenuItem(R.id.context_menu_home_id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getDisplayedChild());

        // The World view is kept to detect, by identity, when the update rebuilds it.
        View world = rubric(1, 1);
        java.io.File feed = new java.io.File(news.getCacheDir(), "ticker.xml.feed");
        // Setting the ticker feed's date to 0 makes it old, and a date above 0 afterwards shows
        // the update wrote it again.
        feed.setLastModified(0);
        // Prefs.update() is called so that Prefs picks up the confirmNetwork flag written
        // directly. After that, Update asks with the mobile network message before loading.
        android.preference.PreferenceManager.getDefaultSharedPreferences(news).edit().putBoolean("confirmNetwork", true).commit();
        Prefs.getPrefs(news).update();
        shadowOf(news).clickMenuItem(R.id.context_menu_update_id);
        assertEquals(news.getString(R.string.network_mobile),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        awaitUpdateEnd();
        assertTrue(feed.lastModified() > 0);
        idleUntil("World rebuilt", () -> rubric(1, 1) != world);
        // After reloading, the merged list still has four items, so neither merged feed is added
        // twice.
        assertEquals("both merged feeds, once each", 4, worldList().getCount());
        assertEquals("Swiss watch exports to the US grow", ((Item) worldList().getAdapter().getItem(2)).getTitle());

        // The files are listed before clearing, so every file that existed must be gone
        // afterwards.
        java.io.File[] cached = news.getCacheDir().listFiles();
        assertTrue(cached.length > 10);
        shadowOf(news).clickMenuItem(R.id.context_menu_clear_cache_id);
        for (java.io.File f : cached) {
            assertFalse(f.getName(), f.exists());
        }
    }
}

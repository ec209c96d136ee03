/*
 * Checks FeedUtils.mergeAndFitFeed on sub rubrics whose feeds exist only as cached files. The
 * cached helper writes each RssFeed under the cache directory and gives the rubric only its
 * RssFeedInfo, so the items have to come from those files.
 */
package ch.dorbero.mobile.utils;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;

import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.MultiRSSFeed;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.rubric.SubRubric;
import java.io.File;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedUtilsTest {

    /** A feed cached as the app caches it, its items dated by the hour that ends their title. */
    private static RssFeedInfo cached(String name, int maxDisplay, int... hours) throws Exception {
        // The file saved below is the url's last segment plus .feed, so europe.xml gives
        // europe.xml.feed.
        String url = "http://www.dorbero.ch/mobile/" + name + ".xml";
        RssFeed feed = new RssFeed(url, name, RSSFeedType.Story, 60, new Date(), maxDisplay);
        for (int hour : hours) {
            Item item = new Item();
            item.setTitle(name + hour);
            // hour × 3600000 ms dates europe5 five hours after the epoch, so the hours alone set
            // the newest-first order.
            item.setPublishDate(new Date(hour * 3600000L));
            feed.addItem(item);
        }
        SaveLoadUtils.saveObject(feed, new File(app().getCacheDir(), name + ".xml.feed"));
        return new RssFeedInfo(url, name, RSSFeedType.Story, 60, maxDisplay);
    }

    private static String titles(RssFeed feed) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < feed.getNbItems(); i++) {
            s.append(feed.getItem(i).getTitle()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void severalFeedsMergeNewestFirstEachWithinItsOwnLimit() throws Exception {
        resetApp();
        SubRubric world = new SubRubric("World", 1, false, 3, 1);
        world.addFeed(cached("europe", 2, 1, 5, 3));
        world.addFeed(cached("americas", 2, 2, 4));
        world.addFeed(cached("asia", 1, 0, 6));
        RssFeed merged = (RssFeed) FeedUtils.mergeAndFitFeed(world, app());
        assertTrue(merged instanceof MultiRSSFeed);
        // europe gives 5 and 3, americas 4 and 2, asia 6; the rubric keeps three
        assertEquals("asia6 europe5 americas4", titles(merged));
        // The merged feed takes its name from the first feed added, not from asia, whose item
        // leads the list.
        assertEquals("europe", merged.getName());

        SubRubric one = new SubRubric("Europe", 1, false, 1, 1);
        one.addFeed(world.getFeed(0));
        // With one feed nothing is sorted or trimmed: all three items come back in saved order,
        // although europe's own limit is 2.
        assertEquals("a single feed comes as cached", "europe1 europe5 europe3",
                titles((RssFeed) FeedUtils.mergeAndFitFeed(one, app())));
    }
}

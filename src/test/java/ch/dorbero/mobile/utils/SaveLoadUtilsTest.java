/*
 * Checks SaveLoadUtils against StandInServer, reached as the HTTP proxy: where the config comes
 * from, how a feed is read from the cache or downloaded, when a cached file is stale, and how a
 * download's file name is formed. The @Before step resets the app, sets the language to eng and
 * locates the cached config file that the tests inspect.
 */
package ch.dorbero.mobile.utils;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.xml.SaxFeedHandler;
import ch.dorbero.mobile.xml.XmlReader;
import ch.dorbero.stubs.StandInServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config's sources, and the cache rules that the loading rests on. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadUtilsTest {
    private File cachedConfig;

    @Before
    public void reset() throws Exception {
        resetApp();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("lang", "eng").commit();
        cachedConfig = new File(app().getCacheDir(), "mobile_v2.config");
    }

    /**
     * Loads the config anew through a fresh SaveLoadUtils; the served config has version 2.0 and
     * the bundled one 1.0, which tells the sources apart.
     */
    private static float version() throws Exception {
        return new SaveLoadUtils(app()).getConfigInfo().getConfigData().getVersion();
    }

    @Test
    public void configIsDownloadedWhenDueElseCachedElseBundled() throws Exception {
        StandInServer server = StandInServer.startAsProxy();
        assertEquals("downloaded", 2.0f, version(), 0f);
        assertTrue(cachedConfig.isFile());
        serverDown(server);
        assertEquals("cached while fresh", 2.0f, version(), 0f);

        // A last-modified time of 0 makes the cache stale, so a download is tried, and with the
        // server down it fails.
        cachedConfig.setLastModified(0);
        assertEquals("a failed download falls back to the bundled one", 1.0f, version(), 0f);
        assertTrue("and caches it", cachedConfig.lastModified() > 0);

        offline();
        // The config now cached, version 1.0, is saved again and made stale, so that offline the
        // stale cache is read instead of a download being tried.
        SaveLoadUtils.saveObject(new SaveLoadUtils(app()).getConfigInfo(), cachedConfig);
        cachedConfig.setLastModified(0);
        assertEquals("stale but offline: cached", 1.0f, version(), 0f);
        cachedConfig.delete();
        assertEquals("nothing cached, offline: bundled", 1.0f, version(), 0f);
        // Unlike the failed download, falling back offline to the bundled config writes no cache
        // file.
        assertFalse(cachedConfig.exists());
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void aFeedIsReadFromTheCacheOrDownloadedAndAFailedDownloadKeepsTheCache() throws Exception {
        String url = "http://www.dorbero.ch/mobile/eng/headlines.xml";
        StandInServer server = StandInServer.startAsProxy();
        try {
            RssFeed cached = new RssFeed(url, "Headlines", RSSFeedType.Story, 30, new Date(0), 10);
            XmlReader reader = new XmlReader(app(), new SaxFeedHandler(cached));
            reader.parseFromLocalCache(url); // nothing cached yet: downloaded
            assertEquals(3, cached.getNbItems());

            RssFeedInfo info = new RssFeedInfo(url, "Headlines", RSSFeedType.Story, 30, 10);
            assertEquals(3, ((RssFeed) new SaveLoadUtils(app()).getRssFeed(info, true)).getNbItems());
            serverDown(server);
            // This call runs while the server is down; the read after it still finds the three
            // cached items, so the failed download left the cache in place.
            new SaveLoadUtils(app()).getRssFeed(info, true);
            assertEquals(3, ((RssFeed) new SaveLoadUtils(app()).getRssFeed(info, false)).getNbItems());
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void filesNeedAnUpdateWhenMissingOrOlderThanTheirFrequency() throws Exception {
        File f = new File(app().getCacheDir(), "feed.xml.feed");
        // A missing file needs an update; the frequency is in minutes, so with 30 a file 29
        // minutes old is fresh and one 31 minutes old is stale.
        assertTrue(SaveLoadUtils.fileNeedUpdate(app(), f, 30));
        new FileOutputStream(f).close();
        f.setLastModified(System.currentTimeMillis() - 29 * 60000);
        assertFalse(SaveLoadUtils.fileNeedUpdate(app(), f, 30));
        f.setLastModified(System.currentTimeMillis() - 31 * 60000);
        assertTrue(SaveLoadUtils.fileNeedUpdate(app(), f, 30));
        assertTrue("a directory", SaveLoadUtils.fileNeedUpdate(app(), app().getCacheDir(), 30));
    }

    @Test
    public void downloadsAreNamedByKindAndLanguage() {
        // Before .xml the language is added after two underscores, and nothing is added when it is
        // empty. A picture keeps its own name, and a cid query gives content_ plus the id. The
        // weather query gives weather_ plus its place, with Bern,%20CH becoming Bern__CH.
        assertEquals("news__fre.xml", SaveLoadUtils.getFilenameFromURL("http://www.dorbero.ch/mobile/news.xml", "fre"));
        assertEquals("news.xml", SaveLoadUtils.getFilenameFromURL("http://www.dorbero.ch/mobile/news.xml", ""));
        assertEquals("a_teaser.JPG", SaveLoadUtils.getFilenameFromURL("http://www.dorbero.ch/img/a_teaser.JPG", "fre"));
        assertEquals("content_4711__fre.xml", SaveLoadUtils.getFilenameFromURL("http://www.dorbero.ch/page?cid=4711", "fre"));
        assertEquals("weather_Bern__CH__fre.xml",
                SaveLoadUtils.getFilenameFromURL("http://www.google.com/ig/api?hl=fr&weather=Bern,%20CH", "fre"));
    }
}

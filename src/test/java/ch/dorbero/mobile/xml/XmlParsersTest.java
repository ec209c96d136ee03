/*
 * Checks what XmlReader gathers into each kind of target: the config, an RSS feed in both date
 * layouts, the weather reply and the traffic list. Each test makes a fresh reader, hands the
 * target to setHandler and parses an inline document through xmlParse. It then reads the results
 * back from the target itself, so the assertions show how attributes, missing elements and
 * defaults end up in the data objects.
 */
package ch.dorbero.mobile.xml;

import static org.junit.Assert.*;

import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.meteo.Meteo;
import ch.dorbero.mobile.data.meteo.MeteoSet;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.data.rubric.MainRubric;
import ch.dorbero.mobile.data.rubric.SubRubric;
import ch.dorbero.mobile.data.traffic.TrafficMessage;
import ch.dorbero.mobile.data.traffic.TrafficSet;
import ch.dorbero.mobile.data.traffic.TrafficType;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each parser through XmlReader, with the handler that setHandler picks for the target. */
@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

    /**
     * The inline documents carry no XML declaration and are plain ASCII, so the UTF-8 encoding
     * doesn't change what is read.
     */
    private void parse(XmlReader reader, String xml) throws Exception {
        reader.xmlParse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "test");
    }

    /**
     * A reader with no target yet; every test calls setHandler on it before parsing.
     */
    private XmlReader reader() {
        return new XmlReader(RuntimeEnvironment.getApplication());
    }

    @Test
    public void configGivesLanguagesRubricsAndImplicitSubRubrics() throws Exception {
        ConfigInfo config = new ConfigInfo();
        XmlReader reader = reader();
        reader.setHandler(config);
        parse(reader, "<config><version>2.5</version><date>05.03.2010</date>"
                + "<language displayENG=\"yes\" displayGER=\"no\" displayITA=\"yes\"/>"
                + "<lang value=\"eng\"><mainRubric name=\"News\" sequence=\"1\" group=\"1\" maxDisplayNumber=\"7\" typ=\"text\">"
                + "<feed name=\"Top\" typ=\"Story\" url=\"http://x/top.xml\" refreshFrequency=\"30\"/>"
                + "<feed name=\"More\" typ=\"ticker\" url=\"http://x/more.xml\" refreshFrequency=\"15\" maxDisplayNumber=\"3\"/>"
                + "<subRubric name=\"World\" sequence=\"2\" displayTemplate=\"\">"
                + "<feed name=\"Europe\" typ=\"Gallery\" url=\"http://x/eu.xml\" refreshFrequency=\"60\"/></subRubric>"
                + "<feed name=\"Late\" typ=\"Podcast\" url=\"http://x/late.xml\" refreshFrequency=\"60\"/>"
                + "</mainRubric></lang>"
                + "<lang value=\"ita\"><mainRubric name=\"News\" translate=\"Notizie\" sequence=\"1\" group=\"1\" typ=\"text\">"
                + "<subRubric name=\"World\" translate=\"Mondo\" sequence=\"1\" displayTemplate=\"stack\">"
                + "<feed name=\"Europe\" typ=\"Meteo\" url=\"http://x/it.xml\" refreshFrequency=\"60\"/></subRubric>"
                + "</mainRubric></lang></config>");

        assertEquals(2.5f, config.getConfigData().getVersion(), 0f);
        // ENG and ITA are yes, GER is no and FRE is absent, so a missing display attribute counts
        // as not allowed.
        assertTrue(config.isLangAllowed("eng"));
        assertTrue(config.isLangAllowed("ita"));
        assertFalse(config.isLangAllowed("ger"));
        assertFalse(config.isLangAllowed("fre"));

        // Asked with EN, it returns the rubric parsed from lang value eng, and IT gives the ita
        // block.
        ConfigRubric eng = config.getRubricByLang("EN");
        MainRubric news = eng.getMainRubric(0);
        // The main rubric has no translate attribute, and getTranslate gives its name.
        assertEquals("News", news.getTranslate());
        // There are three children: an implicit one for Top and More, then World, then an implicit
        // one for Late.
        assertEquals(3, news.getNbChildren());
        // feeds directly under the main rubric share one implicit sub rubric until a subRubric
        SubRubric implicit = news.getChild(0);
        // The implicit sub rubric is named after its first feed and takes maxDisplayNumber 7 from
        // the main rubric.
        assertEquals("Top", implicit.getName());
        assertEquals(7, implicit.getMaxDisplay());
        assertEquals(2, implicit.getNbFeed());
        // typ ticker in lower case still gives Ticker.
        assertEquals(RSSFeedType.Ticker, implicit.getFeed(1).getType());
        // A feed without maxDisplayNumber gets 10, while More's attribute gives 3.
        assertEquals(10, implicit.getFeed(0).getMaxDisplay());
        assertEquals(3, implicit.getFeed(1).getMaxDisplay());
        // An empty displayTemplate gives template 0, while stack, further down, gives
        // SubRubric.STACK.
        assertEquals(0, news.getChild(1).getTemplate());
        assertEquals(RSSFeedType.Gallery, news.getChild(1).getFeed(0).getType());
        // after a subRubric ends, a feed opens a new implicit sub rubric
        assertEquals("Late", news.getChild(2).getName());

        SubRubric mondo = config.getRubricByLang("IT").getMainRubric(0).getChild(0);
        assertEquals("Mondo", mondo.getTranslate());
        assertEquals(SubRubric.STACK, mondo.getTemplate());
        assertEquals(RSSFeedType.Meteo, mondo.getFeed(0).getType());
    }

    @Test
    public void feedGivesItemsDatesImagesGalleriesAndEnclosures() throws Exception {
        RssFeed feed = new RssFeed("http://x/f.xml", "F", RSSFeedType.Story, 30, new Date(0), 10);
        XmlReader reader = reader();
        reader.setHandler(feed);
        parse(reader, "<rss><channel><title>Feed title</title>"
                + "<image><url>http://x/logo.png</url><title>Logo</title></image>"
                + "<item><title> First </title><link>http://x/1</link><description>D1</description>"
                + "<content>&lt;p&gt;Body&lt;/p&gt;</content><pubDate>Mon Mar 8 14:05:00 CET 2010</pubDate><cid>11</cid>"
                + "<image><imageTeaser><imageUrl>http://x/t.jpg</imageUrl><imageWidth>80</imageWidth><imageHeight>60</imageHeight></imageTeaser>"
                + "<imageBig><imageUrl>http://x/b.jpg</imageUrl><imageWidth>320</imageWidth><imageHeight>240</imageHeight></imageBig></image>"
                + "<enclosure url=\"http://x/1.mp3\" length=\"2048\"/>"
                + "<related><relatedTitle>R</relatedTitle><relatedCId>12</relatedCId></related>"
                + "<galleryImageDetail><galleryImageDetailUrl>http://x/g1.jpg</galleryImageDetailUrl>"
                + "<galleryImageDetailWidth>300</galleryImageDetailWidth><galleryImageDetailHeight>200</galleryImageDetailHeight>"
                + "<galleryImageText>Caption</galleryImageText></galleryImageDetail></item>"
                + "<item><title>Second</title><pubDate>Tue Mar 9 08:00:00 GMT 2010</pubDate>"
                + "<image><imageUrl>http://x/2.jpg</imageUrl></image></item>"
                + "<item><title>Third</title><pubDate>Tue Jun 8 14:05:00 CEST 2010</pubDate></item>"
                + "</channel></rss>");

        assertEquals("Feed title", feed.getTitle());
        // The channel's image element gives the feed's logo, kept apart from the items' pictures.
        assertEquals("http://x/logo.png", feed.getImage().getUrl());
        assertEquals("Logo", feed.getImage().getTitle());
        assertEquals(3, feed.getNbItems());
        Item first = feed.getItem(0);
        // The spaces around the title are trimmed.
        assertEquals("First", first.getTitle());
        // The escaped markup in content comes back as tags once the XML parser resolves the
        // entities.
        assertEquals("<p>Body</p>", first.getText());
        assertEquals(11, first.getCid());
        // 14:05 CET is 13:05 UTC
        assertEquals(1268053500000L, first.getPublishDate().getTime());
        assertEquals(1268121600000L, feed.getItem(1).getPublishDate().getTime());
        assertEquals("14:05 CEST is 12:05 UTC", 1275998700000L, feed.getItem(2).getPublishDate().getTime());
        assertEquals("a bare imageUrl is the item's own teaser", "http://x/2.jpg", feed.getItem(1).getImages().imageTeaser.getUrl());
        assertEquals("http://x/t.jpg", first.getImages().imageTeaser.getUrl());
        // Width and height are read as numbers from imageTeaser and imageBig, and imageMedium,
        // which is absent, stays null.
        assertEquals(60, first.getImages().imageTeaser.getHeight());
        assertEquals(320, first.getImages().imageBig.getWidth());
        assertNull(first.getImages().imageMedium);
        // The enclosure's url and length attributes become getTxt2SpeechUrl and getTxt2SpeechSize.
        assertEquals("http://x/1.mp3", first.getTxt2SpeechUrl());
        assertEquals(2048, first.getTxt2SpeechSize());
        // related and galleryImageDetail each give one entry, with the gallery caption and size
        // taken from their own elements.
        assertEquals(1, first.getNbRelatedItem());
        assertEquals(1, first.getNbGalleryImages());
        assertEquals("Caption", first.getGalleryImages(0).getText());
        assertEquals(200, first.getGalleryImages(0).getHeight());
        // getImagesUrl(true) lists teasers and big images item by item, in order; neither the
        // channel logo nor the gallery picture is listed.
        assertEquals("[http://x/t.jpg, http://x/b.jpg, http://x/2.jpg]", feed.getImagesUrl(true).toString());
    }

    @Test
    public void podcastDatesHaveADayComma() throws Exception {
        RssFeed feed = new RssFeed("http://x/p.xml", "P", RSSFeedType.Podcast, 30, new Date(0), 10);
        XmlReader reader = reader();
        reader.setHandler(feed);
        // Podcast feeds use the RFC 822 layout, with a comma after the day, and a time in GMT is
        // kept as it is.
        parse(reader, "<rss><channel><item><title>P</title><pubDate>Mon, 8 Mar 2010 14:05:00 GMT</pubDate></item></channel></rss>");
        assertEquals(1268057100000L, feed.getItem(0).getPublishDate().getTime());
    }

    /**
     * Four forecast days are filled from this template, each with a low and a high; every day is
     * Mon.
     */
    private static final String WEATHER_DAYS = "<forecast_conditions><day_of_week data=\"Mon\"/><low data=\"%d\"/><high data=\"%d\"/>"
            + "<icon data=\"/ig/images/weather/sunny.gif\"/><condition data=\"Sunny\"/></forecast_conditions>";

    private MeteoSet weather(String unit, int low, int high) throws Exception {
        MeteoSet set = new MeteoSet();
        XmlReader reader = reader();
        reader.setHandler(set);
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Day i has low + i and high + i, so with SI, -1 and 4 give the last day 2 and 7.
            days.append(String.format(WEATHER_DAYS, low + i, high + i));
        }
        parse(reader, "<xml_api_reply><weather><forecast_information><postal_code data=\"Bern\"/>"
                + "<unit_system data=\"" + unit + "\"/></forecast_information>"
                + "<current_conditions><condition data=\"Cloudy\"/><temp_f data=\"37\"/><temp_c data=\"3\"/>"
                + "<humidity data=\"Humidity: 80%\"/><icon data=\"/ig/images/weather/cloudy.gif\"/>"
                + "<wind_condition data=\"Wind: N at 5 mph\"/></current_conditions>" + days + "</weather></xml_api_reply>");
        return set;
    }

    @Test
    public void weatherGivesCurrentConditionsAndFourDays() throws Exception {
        MeteoSet si = weather("SI", -1, 4);
        assertEquals("Cloudy", si.getMeteoCurrent().getCondition());
        // Current temperatures are read as given for both scales, 3 °C and 37 °F.
        assertEquals(Integer.valueOf(3), si.getMeteoCurrent().getTempCelcius());
        assertEquals(Integer.valueOf(37), si.getMeteoCurrent().getTempFahrenheit());
        assertEquals("Humidity: 80%", si.getMeteoCurrent().getHumidity());
        assertEquals("/ig/images/weather/cloudy.gif", si.getMeteoCurrent().getIconURL());
        assertEquals(4, si.getMeteos().size());
        Meteo last = si.getLastMeteo();
        assertEquals(Integer.valueOf(2), last.getTempMinCelsius());
        assertEquals(Integer.valueOf(7), last.getTempMaxCelsius());
        // The Fahrenheit maximum is derived: 7 × 9 / 5 + 32 = 44.6, which comes out as 45.
        assertEquals(Integer.valueOf(45), last.getTempMaxFahrenheit());
        assertEquals("Mon", last.getDayofWeek());

        // without SI the limits are Fahrenheit and are stored in Celsius
        Meteo us = weather("US", 32, 50).getFirstMeteo();
        // 32 °F gives 0 °C and 50 °F gives 10 °C.
        assertEquals(Integer.valueOf(0), us.getTempMinCelsius());
        assertEquals(Integer.valueOf(10), us.getTempMaxCelsius());
        // A Meteo with nothing read has null, not 0, for a temperature.
        assertNull(new Meteo().getTempMinFahrenheit());
    }

    @Test
    public void trafficGivesTypesWithTheirMessages() throws Exception {
        TrafficSet set = new TrafficSet();
        XmlReader reader = reader();
        reader.setHandler(set);
        parse(reader, "<traffic><trafficTyp name=\"Motorways\" time=\"14.12.2026 - 10:30\">"
                + "<message><roadCode>A1</roadCode><title>Bern - Zurich</title><status code=\"0\">Closed</status>"
                + "<description>Accident</description><infos>Until noon</infos></message>"
                + "<message><roadCode>A2</roadCode><status code=\"1\">Open</status></message></trafficTyp>"
                + "<trafficTyp name=\"Passes\" time=\"14.12.2026 - 09:00\"/></traffic>");

        // Two trafficTyp elements give two types; the second has an empty message list, as it has
        // no children.
        assertEquals(2, set.trafficTypes.size());
        TrafficType motorways = set.trafficTypes.get(0);
        assertEquals("Motorways", motorways.getName());
        // The time attribute, in the form day.month.year - hour:minute, is parsed into a date.
        assertNotNull(motorways.getDate());
        assertEquals(2, motorways.trafficMessages.size());
        TrafficMessage closed = motorways.trafficMessages.get(0);
        assertEquals("A1", closed.getRoadCode());
        assertEquals("Bern - Zurich", closed.getTitle());
        // Status code 0 maps to CLOSED and 1 to OPEN, while the element's text is kept as the
        // status string.
        assertEquals(TrafficMessage.CLOSED, closed.getStatus());
        assertEquals("Closed", closed.getStatusStr());
        assertEquals("Accident", closed.getDescription());
        assertEquals("Until noon", closed.getInfos());
        // The second message has no title, description or infos and is still read.
        assertEquals(TrafficMessage.OPEN, motorways.trafficMessages.get(1).getStatus());
        assertEquals(0, set.trafficTypes.get(1).trafficMessages.size());
    }
}

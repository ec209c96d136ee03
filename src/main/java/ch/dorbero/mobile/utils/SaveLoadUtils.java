package ch.dorbero.mobile.utils;

import android.content.Context;
import android.util.Log;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.meteo.MeteoSet;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.data.traffic.TrafficSet;
import ch.dorbero.mobile.xml.XmlReader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Two naming schemes share the cache directory: raw downloads from getFilenameFromURL and
 * serialized objects from getSerializedFileFromUrl with a ".feed" suffix.
 */
public class SaveLoadUtils {
	private static final char CHAR_UNDERSCORE = '_';
	private static final char CHAR_TIRET = '-';
	private static final char CHAR_VIRGULE = ',';
	private static final char CHAR_SPACE = ' ';

	private static final String EMPTY_STRING = "";
	private static final String TMP = "/tmp";
	private static final String DOT_XML_EXTENSION = ".xml";
	private static final String DOT_JPG_EXTENSION = ".jpg";
	private static final String DOT_PNG_EXTENSION = ".png";
	private static final String DOT_GIF_EXTENSION = ".gif";
	private static final String DOT_JPG_EXTENSION_UPPER = ".JPG";
	private static final String DOT_PNG_EXTENSION_UPPER = ".PNG";
	private static final String DOT_GIF_EXTENSION_UPPER = ".GIF";
	private static final String DOT_XML_EXTENSION_UP = ".XML";
	private static final String JPG_EXTENSION = "jpg";
	private static final String PNG_EXTENSION = "png";
	private static final String GIF_EXTENSION = "gif";
	private static final String XML_EXTENSION = "xml";
	private static final String SPACE = " ";
	private static final String UNDERSCORE = "_";
	private static final String DOUBLE_UNDERSCORE = "__";
	private static final String DOT = ".";
	private static final String DORBERO_CH_VIEW_PARAM = "&view=mobileAppsXml";
	private static final String VIEW_ALONE_PARAM = "view=";
	private static final String GOOGLE_METEO_BASE_URL = "http://www.google.com/ig/api?hl=";
	private static final String GOOGLE_METEO_WEATHER_PARAM = "&weather=";
	private static final String GOOGLE_COM_BASE_URL = "http://www.google.com";
	private static final String DORBERO_CH_BASE_URL = "http://www.dorbero.ch";
	private static final String METEO_PREFIX = "Meteo ";
	private static final String MOBILE_DATA = "mobile_data";
	private static final String MOBILE_CONFIG_FILE = "mobile_v2.config";
	private static final String CID_PARAM = "cid=";
	private static final String EQUALS = "=";
	private static final String FOLDER_SEP = "/";
	private static final String CODED_SPACE = "%20";
	private static final String WEATHER_PREFIX = "weather_";
	private static final String FEED_EXTENSION = ".feed";
	private static final String CONTENT_PREFIX = "content_";
	private static final String WEATHER = "weather";
	private static final String UTF8 = "UTF-8";
	private static final String XML_FALSE_HEADER = "xml version=\"1.0\"";
	private static final String XML_TRUE_HEADER = "xml version=\"1.0\" encoding=\"UTF-8\"";

	private XmlReader _xmlReader;

	private Context _context;
	private boolean _canDownload;
	private String _meteoLang;
	private String _cacheDir;

	public SaveLoadUtils(Context c) {
		_context = c;
		_xmlReader = new XmlReader(c);
		// Network state is read once here; later connectivity changes are not seen by this
		// instance.
		_canDownload = canDownload(c);
		_meteoLang = EMPTY_STRING;
		// Ends with a separator so cache file names can be appended directly.
		_cacheDir = c.getCacheDir().getAbsolutePath() + FOLDER_SEP;
	}

	/**
	 * This function downloads a picture into the cache if it is not already there
	 * 
	 * @param url
	 *            Url of the picture
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public void savePicture(String url) throws MalformedURLException,
			IOException {
		// We retrieve if the file exists
		File testedFile = getFileFromUrl(url, _context);

		// The file test is : Exists AND is a File
		if (!testedFile.exists() || !testedFile.isFile()) {
			// Both the test and saveURL name the file with the preferred language, so the check
			// matches what gets written.
			saveURL(url, _context);
		}
	}

	/**
	 * This function downloads the ConfigInfo XML file and return the object containing all the configinformation
	 * 
	 * @return
	 * @throws Exception
	 */
	public ConfigInfo getConfigInfo() throws Exception
	{
		// We take the configuration url and the serialized cache file
		String url = _context.getString(R.string.configURL);
		File f = getSerializedFileFromUrl(url, _context);
		ConfigInfo configInfo;

		// If the configuration file needs to be updated and we can download the file...
		if (fileNeedUpdate(_context, f, Integer.parseInt(_context.getString(R.string.config_file_refresh_freq))) && _canDownload)
		{
			// We initialize the xml Reader with this configInfo
			configInfo = new ConfigInfo();
			_xmlReader.setHandler(configInfo);

			// If the file can't be downloaded, the local one is used.
			// The configInfo filename is mobile_v2.config
			try {
				// On failure the bundled config is parsed into the same configInfo handler.
				_xmlReader.parseWithoutSaving(url);
			} catch (Exception e) {
				Log.e("error", "parsing config online");
				e.printStackTrace();
				_xmlReader.xmlLocalParse(R.raw.base_config);
			}
			// A failed save is ignored; the cache file then stays stale, so the next call retries
			// the download.
			try {
				// We save it in cache as a serialized ConfigInfo object
				saveObject(configInfo, f);
			} catch (IOException e) {
			}
		}
		else {

			try {
				// Any read failure, including a class change that breaks deserialization, falls
				// back to the bundled config, which is not saved.
				configInfo = (ConfigInfo) getObject(f);
			} catch (Exception e) {
				configInfo = new ConfigInfo();
				_xmlReader.setHandler(configInfo);
				_xmlReader.xmlLocalParse(R.raw.base_config);
			}

		}
		return configInfo;
	}

	/**
	 * This function downloads and parses a feed if it needs an update, saves it in the cache and
	 * returns the urls of its images
	 * 
	 * @param rssFeedInfo
	 *            Information about the feed (url, name, type, refresh frequency, max display)
	 * @param c
	 *            Context
	 * @param forceUpdate
	 *            Update even if the cached file is still recent
	 * @return Urls of the images of the feed
	 * @throws IOException
	 */
	public ArrayList<String> rssFeedCreation(RssFeedInfo rssFeedInfo, Context c, boolean forceUpdate)
			throws IOException
	{
		// Parse the file and save it
		IFeed obj;
		ArrayList<String> images = new ArrayList<String>();
		String url = rssFeedInfo.getUrlFeed();
		File f = getSerializedFileFromUrl(url, c);
		Prefs p = Prefs.getPrefs(_context);

		// forceUpdate never overrides _canDownload; offline, nothing is refreshed.
		if ((forceUpdate || fileNeedUpdate(c, f, rssFeedInfo.getRefreshFrequency())) && _canDownload) {
			Log.d("updater","need update!");

			switch (rssFeedInfo.getType()) {
				case Meteo:
					obj = new MeteoSet();
					break;

				case Traffic:
					obj = new TrafficSet();
					break;

				default:
					// A missing cache file has lastModified 0, so a first download gets the epoch
					// as its previous update date.
					obj = new RssFeed(url,
							rssFeedInfo.getName(),
							rssFeedInfo.getType(),
							rssFeedInfo.getRefreshFrequency(),
							new Date(f.lastModified()),
							rssFeedInfo.getMaxDisplay());
			}

			_xmlReader.setHandler(obj);
			// Parse and save failures are ignored; the image list below is still built from
			// whatever was parsed.
			try {
				Log.d("updater","begin parse");
				_xmlReader.parseWithoutSaving(url);
				Log.d("updater","parsed");

				saveObject(obj, f);
				Log.d("updater","saved");

			} catch (Exception e) {

			}

			// Images are only collected for RssFeed objects and only after a download, so Meteo,
			// Traffic and cached feeds give an empty list.
			if (obj instanceof RssFeed)
				images = ((RssFeed)obj).getImagesUrl(p.is3GNetworkAllowed() && p.isPicsOnNetwork());

		}
		return images;

	}

	/**
	 * Returns the feed, downloaded and parsed if it needs an update, otherwise read from the cache
	 *
	 * @param rssFeedInfo
	 * @param forceUpdate
     * @return
     * @throws IOException
     */
	public IFeed getRssFeed(RssFeedInfo rssFeedInfo, boolean forceUpdate) throws IOException {
		IFeed obj = null;
		String url = rssFeedInfo.getUrlFeed();
		File f = getSerializedFileFromUrl(url, _context);

		if ((forceUpdate || fileNeedUpdate(_context, f, rssFeedInfo.getRefreshFrequency())) && _canDownload) {
			switch (rssFeedInfo.getType()) {
				case Meteo:
					obj = new MeteoSet();
					break;

				case Traffic:
					obj = new TrafficSet();
					break;

				default:
					obj = new RssFeed(url,
										rssFeedInfo.getName(),
										rssFeedInfo.getType(),
										rssFeedInfo.getRefreshFrequency(),
										new Date(f.lastModified()),
										rssFeedInfo.getMaxDisplay());
			}

			_xmlReader.setHandler(obj);

			// Saved only after a whole parse, so a failed download keeps the cached feed and its
			// time.
			try {
				_xmlReader.parseWithoutSaving(url);
				saveObject(obj, f);
			} catch (Exception e) {
			}

		}
		else {
			// A missing or unreadable cache file propagates as IOException; only
			// ClassNotFoundException is swallowed, leaving null.
			try {
				obj = (IFeed)getObject(f);
			} catch (ClassNotFoundException e) {
			}
		}

		return obj;

	}

	/***** METEO ******/
	/**
	 * Loads the weather of the given location, downloaded from the google meteo xml system if it needs
	 * an update, otherwise read from the cache
	 * 
	 * @param location
	 *            Location name from the parameters (default or user choosed)
	 * @param forceUpdate
	 *            Does the user want to refresh the cache ?
	 * @return
	 * @throws Exception
	 */
	public MeteoSet loadMeteo(String location, boolean forceUpdate) throws Exception {
		// Parse the file
		MeteoSet ms = new MeteoSet();
		String url;

		// The weather language is resolved once and kept for this object's lifetime.
		if (_meteoLang.equals(EMPTY_STRING))
			_meteoLang = MeteoUtils.getGoogleLang(Prefs.getPrefs(_context).getPrefLangShortUpper());

		url = GOOGLE_METEO_BASE_URL + _meteoLang + GOOGLE_METEO_WEATHER_PARAM + location.replaceAll(SPACE, CODED_SPACE);
		File f = getSerializedFileFromUrl(url, _context);

		// Weather uses a fixed 60-minute refresh period.
		if ((forceUpdate || fileNeedUpdate(_context, f, 60)) && _canDownload) {

			InputStream in = null;

			try {
				// The raw XML is downloaded, re-encoded by saveURL, parsed, serialized, then
				// deleted, so only the .feed file stays cached.
				String filename = saveURL(url, _context);
				File file = new File(_cacheDir + filename);
				_xmlReader.setHandler(ms);

				in = new FileInputStream(file);
				_xmlReader.xmlParse(in, url);
				in.close();

				saveObject(ms, f);

				file.delete();

			} catch (Exception e) {
				// Any failure falls back to the serialized cache, which yields an empty MeteoSet
				// when nothing was cached yet.
				ms = (MeteoSet)getRssFeed(url,
						RSSFeedType.Meteo,
						METEO_PREFIX + location,
						_context);

			} finally {
				if (in != null) {
					in.close();
				}
			}

		}
		else
			ms = (MeteoSet)getRssFeed(url,
					RSSFeedType.Meteo,
					METEO_PREFIX + location,
					_context);

		return ms;

	}

	/**
	 * Lists the files of the cache directory
	 * 
	 * @param c
	 *            Context
	 * @return The files in the cache directory
	 */
	public static File[] getCacheFiles(Context c) {
		File dataDirectory = c.getCacheDir();
		return dataDirectory.listFiles();
	}

	private static boolean canDownload(Context c) {
		Prefs p = Prefs.getPrefs(c);
		// && binds tighter: Wi-Fi alone suffices, otherwise a network plus permission for 3G is
		// needed.
		return p.isWifiAvailable() || p.isNetworkAvailable() && p.is3GNetworkAllowed();
	}

	/**
	 * Save the url in the cache (shortcut function)
	 * 
	 * @param url
	 *            Url you want to download
	 * @param context
	 *            Context
	 * @return The filename of the saved file
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static String saveURL(String url, Context context) throws MalformedURLException, IOException {
		return saveURL(url, context, null);
	}

	/**
	 * Save the url in the cache or specified directory
	 * 
	 * @param url
	 *            Url of the file to download
	 * @param context
	 *            Context
	 * @param destinationFolder
	 *            The location you want to save the file.
	 * @return The filename of the saved file
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static String saveURL(String url, Context context, File destinationFolder)
			throws MalformedURLException,
			IOException {
		// mkdir creates only the last folder level.
		if (destinationFolder != null) {
			if (!destinationFolder.exists())
				destinationFolder.mkdir();
		}

		InputStream in = getInputFromInternet(url);
		String filename = getFilenameFromURL(url, Prefs.getPrefs(context).getPrefLang());
		File f = new File(destinationFolder != null ? (destinationFolder + FOLDER_SEP + filename) :
				(context.getCacheDir().getAbsolutePath() + FOLDER_SEP + filename));
		FileOutputStream fos = new FileOutputStream(f);
		OutputStream os = new BufferedOutputStream(fos);

		byte[] buffer = new byte[1024];
		int byteRead = 0;

		try {
			while ((byteRead = in.read(buffer)) != -1) {
				os.write(buffer, 0, byteRead);
			}
		} finally {
			os.close();
			fos.close();
			in.close();
		}

		// Only names from the google branch of getFilenameFromURL start with "weather", so only
		// weather downloads are re-encoded.
		if (filename.startsWith(WEATHER)) {
			setEncoding(context, filename);
		}

		return filename;
	}

	/**
	 * This function will try to convert the content of an xml file with its encoding header (ISO-8859-1 in most cases). It will convert the file
	 * its a correct utf-8 encoding because else the MeteoSet accents parse won't work.
	 * 
	 * @param context
	 *            Application Context
	 * @param filename
	 *            Filename of the file to convert
	 * @throws IOException
	 *             Reading or writing erros
	 */
	private static void setEncoding(Context context, String filename) throws IOException {
		File outputFile = new File(context.getCacheDir() + FOLDER_SEP + filename);
		// FOLDER_SEP is not used here, so the temporary file sits beside the original with a "tmp"
		// prefix, e.g. "tmpweather_Bern__CH__fr.xml".
		File encodedFile = new File(context.getCacheDir() + TMP + filename);

		BufferedReader bread = new BufferedReader(
				new InputStreamReader(
						new FileInputStream(outputFile),
						MeteoUtils.getGoogleCharset(
								Prefs.getPrefs(
										context).getPrefLangShortUpper())));

		BufferedWriter bwrite = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(encodedFile), UTF8));

		String s;
		// readLine strips line endings and none are written back, so the converted file is a
		// single line.
		while ((s = bread.readLine()) != null) {
			// The header is rewritten to declare UTF-8 so the parser decodes the re-encoded bytes
			// the same way they were written.
			s = s.replaceFirst(XML_FALSE_HEADER, XML_TRUE_HEADER);
			bwrite.write(s);
		}

		bread.close();
		bwrite.close();

		// The converted copy is renamed over the original, so callers keep finding the content
		// under the same cache name.
		encodedFile.renameTo(outputFile);
	}

	/**
	 * Gives you the saved filename (script like) of the given URL
	 *
	 * 1 . Take the last word
	 * 2 . Test on its extension
	 * 2A . XML File
	 *  1. Test on the file name if rss
	 *  2. Replace weather and location
	 *  3. If other file returns the last word unchanged
	 * @param url
	 *            Url that you want the saved file
	 * @param lang
	 * @return Filename of the saved file
	 */
	public static String getFilenameFromURL(String url, String lang) {
		// Without a '/' the whole url is used; without a '.', extsplit is -1 and the extension is
		// the whole last segment.
		String end = url.substring(url.lastIndexOf(FOLDER_SEP) + 1);
		int extsplit = end.lastIndexOf(DOT);
		String extension = end.substring(extsplit + 1);

		if (extension.equals(XML_EXTENSION))
		{
			// The language goes before the extension, e.g. "news.xml" with "fr" becomes
			// "news__fr.xml"; an empty lang keeps "news.xml".
			end = end.substring(0, extsplit) + ((!lang.equals(EMPTY_STRING)) ? DOUBLE_UNDERSCORE + lang : EMPTY_STRING) + DOT
					+ extension;
		}
		else if (extension.equalsIgnoreCase(JPG_EXTENSION) || extension.equalsIgnoreCase(GIF_EXTENSION) || extension.equalsIgnoreCase(PNG_EXTENSION))
		{
			// NOTHING
		}
		else if (url.startsWith(DORBERO_CH_BASE_URL))
		{
			// The text after "cid=" is the id, e.g. "page?cid=4711" with lang "fr" gives
			// "content_4711__fr.xml"; lang is appended even when empty.
			String cid = end.substring(end.indexOf(CID_PARAM) + CID_PARAM.length());

			end = CONTENT_PREFIX + cid + DOUBLE_UNDERSCORE + lang + DOT_XML_EXTENSION;
		}
		else if (url.startsWith(GOOGLE_COM_BASE_URL))
		{
			// The location is the text after the last '='; spaces, commas and "%20" all become
			// '_'.
			String weatherLocation = end.substring(end.lastIndexOf(EQUALS) + 1).replace(CHAR_SPACE, CHAR_UNDERSCORE)
					.replace(CHAR_VIRGULE, CHAR_UNDERSCORE).replaceAll(CODED_SPACE, UNDERSCORE);
			end = WEATHER_PREFIX + weatherLocation + DOUBLE_UNDERSCORE + lang + DOT_XML_EXTENSION;
		}

		return end;
	}

	/**
	 * Get the image, if not in cache, download and save it
	 * 
	 * @param url
	 *            Url of the image to get (download or cache)
	 * @param context
	 *            Current context
	 * @return Inputstream of the image
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static InputStream getImage(String url, Context context) throws MalformedURLException, IOException {
		// The empty language only leaves the name unchanged for jpg, gif and png urls, which is
		// what keeps it equal to the name saveURL writes with the preferred language.
		String filename = getFilenameFromURL(url, EMPTY_STRING);
		InputStream input = null;

		try {
			input = getInputFromLocal(filename, context);
		} catch (FileNotFoundException e) {
			if (canDownload(context)) {
				saveURL(url, context);
				input = getInputFromLocal(filename, context);
			}
		}
		// Null when the image is not cached and downloading is not allowed.
		return input;
	}

	/**
	 * Get an Inputstream from a distant content (internet)
	 * Return an Inputstream based on the response from the given url
	 * If the url is not a dorbero xml request, the response will be processed as-is
	 * If the url is a dorbero xml request and doesn't specify the view parameter, the function will append it to the query
	 *
	 * @param urlString Remote URL to query
	 * @return InputStream containing the content of the response
	 * @throws IOException
	 */
	public static InputStream getInputFromInternet(String urlString)
			throws IOException {
		// The urls can be wrongly encoded, and & can be shown as &amp; in the string. We have to replace the code by the &
		// character
		String urlS = urlString.replaceAll("&amp;", "&");

		// If the url is a dorbero case and is not ending with an extension :
		// - Please give us the xml View that we are waiting for, thanks (so we can concat our parameter)
		if (urlString.startsWith(DORBERO_CH_BASE_URL) && !urlString.endsWith(DOT_XML_EXTENSION) && !urlString.endsWith(DOT_JPG_EXTENSION)
				&& !urlString.endsWith(DOT_PNG_EXTENSION) && !urlString.endsWith(DOT_GIF_EXTENSION) && !urlString.endsWith(DOT_XML_EXTENSION_UP)
				&& !urlString.endsWith(DOT_JPG_EXTENSION_UPPER) && !urlString.endsWith(DOT_PNG_EXTENSION_UPPER) && !urlString.endsWith(DOT_GIF_EXTENSION_UPPER)
				&& !urlString.contains(VIEW_ALONE_PARAM)) {
			urlS += DORBERO_CH_VIEW_PARAM;
		}

		// The url is formatted and correct, we can have our InputStream open !
		URL url = new URL(urlS);

		return url.openStream();
	}

	/**
	 * Gives you the input stream from a download filename. / WARNING /
	 * You should assure the download of the file before
	 * 
	 * @param filename
	 *            The file that you want to use
	 * @param context
	 *            Current context
	 * @return Inputstream of the local asked file
	 * @throws FileNotFoundException
	 */
	public static InputStream getInputFromLocal(String filename, Context context) throws FileNotFoundException {
		return new FileInputStream(new File(context.getCacheDir() + FOLDER_SEP + filename));
	}

	/**
	 * Gives you if the file needs to be refreshed (if not there or too old)
	 * 
	 * @param urlString
	 *            The url of the file
	 * @param refreshFrequency
	 *            The refresh frequency of the file
	 * @return True if the file needs to be updated or created
	 */
	public static boolean fileNeedUpdate(Context context, String urlString, int refreshFrequency) {
		File testedFile = getFileFromUrl(urlString, context);

		return fileNeedUpdate(context, testedFile, refreshFrequency);

	}

	/**
	 * Equivalent of fileNeedUpdate (url) but giving a file instead of a string
	 * 
	 * @param context
	 *            Current context
	 * @param testedFile
	 *            File to test
	 * @param refreshFrequency
	 *            Update frequency in minutes
	 * @return True if the file needs to be updated, false if not necessary
	 */
	public static boolean fileNeedUpdate(Context context, File testedFile, int refreshFrequency) {
		boolean needUpdate = true;

		// A missing file or a directory always counts as needing an update.
		if (testedFile.exists() && testedFile.isFile()) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(testedFile.lastModified());
			cal.add(Calendar.MINUTE, refreshFrequency);

			// Stale once lastModified plus refreshFrequency minutes is before now, e.g. saved
			// 10:00 with 30 stays fresh until 10:30.
			needUpdate = (cal.getTime()).before(new Date());

		}

		Log.d("updater","file " + testedFile + " with refreshFreq " + refreshFrequency + " need update = " + needUpdate);
		return needUpdate;

	}

	/**
	 * Gives the cache file corresponding to the given Url
	 * 
	 * @param url
	 *            Url to test
	 * @param context
	 *            Current context
	 * @return The file given by the url
	 */
	private static File getFileFromUrl(String url, Context context) {
		File dataDirectory = context.getCacheDir();

		return new File(dataDirectory.getAbsolutePath() + FOLDER_SEP + getFilenameFromURL(url, Prefs.getPrefs(context).getPrefLang()));
	}

	/**
	 * Return the next update time in milliseconds
	 * @param url the url of the file to test
	 * @param refreshFrequency the refresh frequency of the file
	 * @param c Context
	 * @return the remaining time in milliseconds
	 */
	public static int getNextUpdate(String url, int refreshFrequency, Context c) {
		File f = getFileFromUrl(url, c);
		long diffMilis;

		if (f.exists() && f.isFile()) {
			Calendar nextRefresh = Calendar.getInstance();
			Calendar now = Calendar.getInstance();

			nextRefresh.setTimeInMillis(f.lastModified());
			nextRefresh.add(Calendar.MINUTE, refreshFrequency);

			diffMilis = nextRefresh.getTimeInMillis() - now.getTimeInMillis();
			// Remaining milliseconds, clamped to 0 once overdue; without a file the frequency is
			// returned as passed.
			refreshFrequency = (diffMilis > 0 ? (int) diffMilis : 0);
		}

		return refreshFrequency;

	}

	/**
	 * Gives you the string that the url give
	 * Warning : This function doesn't know the caching encoding, it just reads the inputstream
	 * 
	 * @param url_requested
	 *            Url to request
	 * @return String returned by the url
	 * @throws IOException
	 */
	public static String requestContentStringFromURL(String url_requested) throws IOException {
		// Decodes with the platform default charset and drops line breaks while joining lines.
		BufferedReader in = new BufferedReader(new InputStreamReader(getInputFromInternet(url_requested)));
		String lscontent = EMPTY_STRING;
		String line;

		while ((line = in.readLine()) != null) {
			lscontent += line;
		}
		in.close();

		return lscontent;
	}

	/**
	 * Deletes all the files of the cache directory.
	 * 
	 * @param context
	 *            Current activity context
	 */
	public static void clearCache(Context context) {
		File dataDirectory = context.getCacheDir();
		File[] fileList = dataDirectory.listFiles();

		for (File f : fileList)
			f.delete();
	}

	/**
	 * Get the Serialized object from File
	 * 
	 * @param url
	 *            The Rssfeed's url
	 * @param type
	 *            The Rssfeed's type asked
	 * @param name
	 *            The Rssfeed's name
	 * @param context
	 *            Current context
	 * @return The feed read from the cache
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws ClassNotFoundException
	 * @throws StreamCorruptedException
	 */
	public static IFeed getRssFeed(String url, RSSFeedType type, String name,
			Context context)
			throws StreamCorruptedException,
			IOException,
			ClassNotFoundException,
			FileNotFoundException {
		File f = getSerializedFileFromUrl(url, context);
		IFeed obj;

		switch (type) {
			case Meteo:
				// Only Meteo tolerates a missing cache file; Traffic and other feeds throw
				// FileNotFoundException.
				if (!f.exists())
					obj = new MeteoSet();
				else
					obj = (MeteoSet)getObject(f);

				((MeteoSet)obj).setUpdateDate(new Date(f.lastModified()));
				break;

			case Traffic:
				obj = (TrafficSet)getObject(f);
				break;

			default:
				obj = (RssFeed)getObject(f);

				((RssFeed)obj).setName(name);
				((RssFeed)obj).setUpdateDate(new Date(f.lastModified()));
		}

		return obj;

	}

	/**
	 * Get the object File
	 * 
	 * @param f
	 *            File of the asked object
	 * @return Object corresponding to the file
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws ClassNotFoundException
	 * @throws StreamCorruptedException
	 */
	public static Object getObject(File f)
			throws StreamCorruptedException,
			IOException,
			ClassNotFoundException,
			FileNotFoundException {

		// Standard Java deserialization, so the stored classes must still match the current ones.
		FileInputStream fis = new FileInputStream(f);
		Object o;
		try {
			ObjectInputStream in = new ObjectInputStream(fis);
			o = in.readObject();

			in.close();
		} finally {
			fis.close();
		}

		return o;
	}

	/**
	 * Save any object in a file on device
	 * 
	 * @param o
	 *            Objet to save
	 * @param f
	 *            File to save
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void saveObject(Object o, File f) throws IOException {

		// Overwriting also updates the file's modification time, which fileNeedUpdate uses as the
		// last refresh time.
		FileOutputStream fos = new FileOutputStream(f);
		ObjectOutputStream out = new ObjectOutputStream(fos);
		out.writeObject(o);
		out.close();
		fos.close();
	}

	/**
	 * Get the serialized file from the RSSFeed asked
	 * 
	 * @param url
	 *            Url of the rssfeed;
	 * @param context
	 *            Current activity context
	 * @return File corresponding to the arguments
	 */
	private static File getSerializedFileFromUrl(String url, Context context) {
		String end = url.substring(url.lastIndexOf(FOLDER_SEP) + 1);
		int extsplit = end.lastIndexOf(DOT);
		String extension = end.substring(extsplit + 1);
		String filename = EMPTY_STRING;

		// The match ignores case here, unlike getFilenameFromURL, which only treats a lower-case
		// "xml" extension as XML.
		if (extension.equalsIgnoreCase(XML_EXTENSION)) {
			// Any xml name containing "mobile_data" maps to the one fixed config file, with no
			// language in the name; checkFirstRun tests this file.
			if (end.contains(MOBILE_DATA))
				filename = MOBILE_CONFIG_FILE;
			else
				filename = end + FEED_EXTENSION;
		}
		else if (url.startsWith(DORBERO_CH_BASE_URL)) {
			String cid = end.substring(end.indexOf(CID_PARAM) + CID_PARAM.length());
			filename = CONTENT_PREFIX + cid + FEED_EXTENSION;
		}
		else if (url.startsWith(GOOGLE_COM_BASE_URL)) {
			// Commas become '-' here but '_' in getFilenameFromURL, e.g. "Bern,%20CH" gives
			// "weather_Bern-_CH.feed" here and "weather_Bern__CH__fr.xml" for the raw download.
			String weatherLocation = end.substring(end.lastIndexOf(EQUALS) + 1).replace(CHAR_SPACE, CHAR_UNDERSCORE)
					.replace(CHAR_VIRGULE, CHAR_TIRET).replaceAll(CODED_SPACE, UNDERSCORE);
			filename = WEATHER_PREFIX + weatherLocation + FEED_EXTENSION;
		}

		return new File(context.getCacheDir() + FOLDER_SEP + filename);
	}

	/**
	 * Verify if the mobile config file exists, if not (first run), delete the cache (which may contain only pictures, no xml).
	 * 
	 * @param c
	 *            Current activity context
	 */
	public static void checkFirstRun(Context c) {
		// The config file only exists after getConfigInfo has saved it, so its absence marks a
		// first run.
		File f = new File(c.getCacheDir() + FOLDER_SEP + MOBILE_CONFIG_FILE);

		if (!f.exists())
			clearCache(c);
	}
}

package ch.dorbero.mobile.xml;

import android.content.Context;
import android.util.Log;

import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.meteo.MeteoSet;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.data.traffic.TrafficSet;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML source with whichever SAX handler is set; that handler fills the object given to
 * setHandler.
 */
public class XmlReader {
	public static final int MODE_UNDEFINED = 0;
	public static final int MODE_ONLINE_SRC = 1;
	public static final int MODE_LOCAL_SRC = 2;

	private DefaultHandler handler;
	private String urlSrc;
	private int fileSrc;
	/**
	 * Set by the constructors; parse() does nothing while this is MODE_UNDEFINED.
	 */
	private int mode = MODE_UNDEFINED;
	private Context context;

	public XmlReader(Context context) {
		mode = MODE_UNDEFINED;
		this.context = context;
	}

	public XmlReader(Context context, int fileSrc) {
		this.fileSrc = fileSrc;
		mode = MODE_LOCAL_SRC;
		this.context = context;
	}

	public XmlReader(Context context, String urlSrc) {
		this.urlSrc = urlSrc;
		mode = MODE_ONLINE_SRC;
		this.context = context;
	}

	public XmlReader(Context context, int fileSrc, DefaultHandler handler) {
		this(context, fileSrc);
		this.handler = handler;
	}

	public XmlReader(Context context, String urlSrc, DefaultHandler handler) {
		this(context, urlSrc);
		this.handler = handler;
	}

	public XmlReader(Context context, DefaultHandler handler) {
		this(context);
		this.handler = handler;
	}

	public void setHandler(ConfigInfo allRubrics) {
		this.handler = new SaxDataHandler(allRubrics);
	}

	/**
	 * Chooses the handler from the runtime type; other IFeed types leave the current handler
	 * unchanged.
	 */
	public void setHandler(IFeed feed) {
		if (feed instanceof RssFeed) {
			setHandler((RssFeed) feed);
		} else if (feed instanceof MeteoSet) {
			setHandler((MeteoSet) feed);
		} else if (feed instanceof TrafficSet) {
			setHandler((TrafficSet) feed);
		}
	}

	public void setHandler(RssFeed feed) {
		this.handler = new SaxFeedHandler(feed);
	}

	public void setHandler(MeteoSet meteoSet) {
		this.handler = new SaxMeteoHandler(meteoSet);
	}

	public void setHandler(TrafficSet trafficSet) {
		this.handler = new SaxTrafficHandler(trafficSet.trafficTypes);
	}

	public void parse() throws Exception {
		switch (mode) {
		case MODE_LOCAL_SRC:
			xmlLocalParse(fileSrc);
			break;

		case MODE_ONLINE_SRC:
			// -1 skips the freshness check, so the URL is always downloaded again.
			parseFromInternet(urlSrc, -1);
			break;
		}
	}

	/**
	 * Try to load from cache or the internet if cache does not exist.
	 * 
	 * @throws IOException
	 * @param url
	 * 
	 */
	public void parseFromLocalCache(String url) throws IOException {
		try {
			xmlParse(url, true);
		} catch (IOException ioEx) {
			parseFromInternet(url, -1);
		}
	}

	/**
	 * Load from the cache if the cached file is still up to date, otherwise
	 * from the internet; on failure, load from the internet.
	 * 
	 * @param url
	 * @param refreshFrequency
	 * @throws IOException
	 */
	public void parseFromInternet(String url, int refreshFrequency)
			throws IOException {
		try {
			// With refreshFrequency above -1, the cache is read only when SaveLoadUtils reports no
			// update is needed. If this attempt throws, one forced download follows, and its
			// exception reaches the caller.
			xmlParse(
					url,
					(refreshFrequency > -1) ? !SaveLoadUtils.fileNeedUpdate(
							context, url, refreshFrequency) : false);
		} catch (Exception ioEx) {
			xmlParse(url, false);
		}
	}

	private void xmlParse(String url, boolean forceFromCache)
			throws IOException {
		InputStream in = null;

		String rssFileName = SaveLoadUtils.getFilenameFromURL(url, Prefs
				.getPrefs(context).getPrefLang());

		// Unless the cache is forced, refresh the local copy from the
		// internet before reading it.
		if (!forceFromCache)
			SaveLoadUtils.saveURL(url, context);

		// Errors while opening or parsing the local file are logged and rethrown as IOException,
		// so the callers' fallbacks run; the stream is closed in every case.
		try {
			in = SaveLoadUtils.getInputFromLocal(rssFileName, context);
			xmlParse(in, url);
		} catch (Exception e) {
			Log.e("error", "xmlParse");
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if (in != null)
				in.close();
		}
	}

	public void parseWithoutSaving(String url) throws Exception {
		InputStream in = SaveLoadUtils.getInputFromInternet(url);
		try {
			xmlParse(in, url);
		} finally {
			in.close();
		}
	}

	public void xmlLocalParse(int idFile) throws Exception {
		InputStream input = context.getResources().openRawResource(idFile);
		try {
			xmlParse(input, "file id: " + idFile);
		} finally {
			input.close();
		}
	}

	public void xmlParse(InputStream input, String sourceUrl) throws Exception {
		// parse the document
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers read localName, which only a namespace-aware parser fills.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();

		// A handler must be set before any parse.
		if (handler == null) {
			throw new Exception("Any Handler set!");
		}

		XMLReader xr = sp.getXMLReader();
		// Turning off external entities stops the parser from loading files or URLs named in the
		// document's DTD. A parser that does not support these features throws, and parsing
		// continues without them.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support turning these features off
		}
		xr.setContentHandler(handler);

		// The stream is not closed here; the caller owns it.
		xr.parse(new InputSource(input));
	}

}

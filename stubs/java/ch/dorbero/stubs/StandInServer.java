/*
 * One HTTP server on a free loopback port, which startAsProxy sets as the JVM's HTTP proxy so the
 * app's absolute URLs reach it unchanged; stop clears both proxy properties and shuts the server
 * down. The constructor reads stubs/data once: every XML file under the news-host folder is
 * scanned for picture URLs with their width and height, and places.csv gives the places. Each
 * request is answered by its host. The news host answers with a file from that folder or a
 * one-colour JPEG of the recorded size. The weather host answers with XML built from a place's
 * table row, and the place-lookup host with the nearest place within about one degree. Anything
 * else gets a 404 with no body. Unlike the real weather service, the forecast is fixed by the
 * table rather than live.
 */
package ch.dorbero.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the three servers the app calls, which can't be had here: the news server
 * (www.dorbero.ch: config, feeds, pictures, audio), the weather service (www.google.com/ig/api)
 * and the place lookup (ws.geonames.org). It is one HTTP server on 127.0.0.1 that the JVM reaches
 * as its HTTP proxy (http.proxyHost / http.proxyPort), so the app's URLs stay as they are; it
 * answers by the request's host and path, from the files and tables under stubs/data.
 */
public final class StandInServer {
	private static final String NEWS_HOST = "www.dorbero.ch";
	private static final String WEATHER_HOST = "www.google.com";
	private static final String PLACES_HOST = "ws.geonames.org";
	private static final Pattern PICTURE = Pattern.compile(
			"<(imageUrl|galleryImageDetailUrl)>([^<]+)</\\1>\\s*<\\w+Width>(\\d+)</\\w+Width>\\s*<\\w+Height>(\\d+)</\\w+Height>");

	private final HttpServer _server;
	private final Path _newsFiles;
	/** Picture url to its {width, height}, as the feeds name them. */
	private final Map<String, int[]> _pictures = new HashMap<String, int[]>();
	private final List<Place> _places = new ArrayList<Place>();

	/** A row of places.csv; the weather fields are empty for a place the weather service lacks. */
	private static final class Place {
		String name, country, region;
		double lat, lng;
		String[] weather;
	}

	private StandInServer(Path data) throws IOException {
		_newsFiles = data.resolve(NEWS_HOST);
		try (Stream<Path> files = Files.walk(_newsFiles)) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
				Matcher m = PICTURE.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find()) {
					_pictures.put(m.group(2), new int[] { Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)) });
				}
			}
		}
		for (String line : Files.readAllLines(data.resolve("places.csv"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split(";", -1);
			Place p = new Place();
			p.name = f[0];
			p.country = f[1];
			p.region = f[2];
			p.lat = Double.parseDouble(f[3]);
			p.lng = Double.parseDouble(f[4]);
			p.weather = f[5].isEmpty() ? null : new String[] { f[5], f[6], f[7], f[8], f[9], f[10] };
			_places.add(p);
		}
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	/** Starts on a free port and points the JVM's HTTP proxy at it. */
	public static StandInServer startAsProxy() throws IOException {
		StandInServer s = new StandInServer(Paths.get("stubs", "data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s._server.getAddress().getPort()));
		return s;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		_server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		Map<String, String> query = query(uri.getRawQuery());
		byte[] body = null;
		String type = "text/xml; charset=UTF-8";
		if (NEWS_HOST.equals(host)) {
			// the app adds "&view=mobileAppsXml" to paths of other files, audio among them
			String path = uri.getPath().replaceFirst("&view=.*$", "");
			Path file = _newsFiles.resolve(path.substring(1)).normalize();
			String url = "http://" + NEWS_HOST + path;
			if (file.startsWith(_newsFiles) && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
				type = file.toString().endsWith(".mp3") ? "audio/mpeg" : type;
			} else if (_pictures.containsKey(url)) {
				body = picture(url, _pictures.get(url));
				type = "image/jpeg";
			}
		} else if (WEATHER_HOST.equals(host) && uri.getPath().equals("/ig/api") && query.containsKey("weather")) {
			String hl = query.containsKey("hl") ? query.get("hl") : "en";
			String charset = hl.equals("ja") ? "Shift_JIS" : hl.equals("zh-CN") ? "GB2312" : "ISO-8859-1";
			body = weather(query.get("weather"), hl).getBytes(charset);
			type = "text/xml; charset=" + charset;
		} else if (PLACES_HOST.equals(host) && query.containsKey("lat") && query.containsKey("lng")) {
			Place p = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")));
			if (p == null) {
				body = "<geonames></geonames>".getBytes(StandardCharsets.UTF_8); // no place near
			} else if (uri.getPath().equals("/findNearbyPlaceName")) {
				body = ("<geonames><geoname><name>" + p.name + "</name><lat>" + p.lat + "</lat><lng>" + p.lng
						+ "</lng><countryName>" + p.country + "</countryName><adminName1>" + p.region
						+ "</adminName1></geoname></geonames>").getBytes(StandardCharsets.UTF_8);
			} else if (uri.getPath().equals("/countrySubdivision")) {
				body = ("<geonames><countrySubdivision><countryName>" + p.country + "</countryName><adminName1>"
						+ p.region + "</adminName1></countrySubdivision></geonames>").getBytes(StandardCharsets.UTF_8);
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** A plain picture of the named size, its colour taken from the url. */
	private static byte[] picture(String url, int[] size) throws IOException {
		BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(url.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, size[0], size[1]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private Place nearest(double lat, double lng) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : _places) {
			double dLng = (p.lng - lng) * Math.cos(Math.toRadians(lat));
			double d = (p.lat - lat) * (p.lat - lat) + dLng * dLng;
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return bestDistance < 1 ? best : null; // within about one degree
	}

	private static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").trim();
	}

	/**
	 * The weather document for a place, "City" or "City,Country", in the language hl: the place's
	 * own spelling, today and four days from the table, SI units except for English.
	 */
	private String weather(String location, String hl) {
		String city = plain(location.split(",")[0]);
		Place place = null;
		for (Place p : _places) {
			if (p.weather != null && plain(p.name).equalsIgnoreCase(city)) {
				place = p;
			}
		}
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather>");
		if (place == null) {
			return x.append("<problem_cause data=\"\"/></weather></xml_api_reply>").toString();
		}
		boolean french = hl.equals("fr");
		boolean si = !hl.equals("en");
		Locale locale = Locale.forLanguageTag(hl);
		String[] w = place.weather;
		int temp = Integer.parseInt(w[0]);
		String[] wind = w[2].split(" ");
		String[] icons = w[3].split(",");
		String[] lows = w[4].split(",");
		String[] highs = w[5].split(",");
		Calendar day = Calendar.getInstance();
		x.append("<forecast_information><city data=\"").append(place.name).append(", ").append(place.region)
				.append("\"/><postal_code data=\"").append(place.name).append("\"/><forecast_date data=\"")
				.append(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()))
				.append("\"/><unit_system data=\"").append(si ? "SI" : "US").append("\"/></forecast_information>");
		x.append("<current_conditions><condition data=\"").append(condition(icons[0], french))
				.append("\"/><temp_f data=\"").append(fahrenheit(temp)).append("\"/><temp_c data=\"").append(temp)
				.append("\"/><humidity data=\"").append(french ? "Humidité : " + w[1] + " %" : "Humidity: " + w[1] + "%")
				.append("\"/>").append(icon(icons[0])).append("<wind_condition data=\"")
				.append(french ? "Vent : " + wind[0] + " à " + wind[1] + " km/h"
						: "Wind: " + wind[0] + " at " + Math.round(Integer.parseInt(wind[1]) / 1.609) + " mph")
				.append("\"/></current_conditions>");
		for (int i = 0; i < 4; i++) {
			int low = Integer.parseInt(lows[i]);
			int high = Integer.parseInt(highs[i]);
			x.append("<forecast_conditions><day_of_week data=\"")
					.append(new SimpleDateFormat("EEE", locale).format(day.getTime()))
					.append("\"/><low data=\"").append(si ? low : fahrenheit(low)).append("\"/><high data=\"")
					.append(si ? high : fahrenheit(high)).append("\"/>").append(icon(icons[i + 1]))
					.append("<condition data=\"").append(condition(icons[i + 1], french)).append("\"/></forecast_conditions>");
			day.add(Calendar.DATE, 1);
		}
		return x.append("</weather></xml_api_reply>").toString();
	}

	private static int fahrenheit(int celsius) {
		return Math.round(celsius * 9 / 5f + 32);
	}

	private static String icon(String name) {
		return "<icon data=\"/ig/images/weather/" + name + ".gif\"/>";
	}

	private static final Map<String, String> FRENCH = Map.of("sunny", "Ensoleillé", "mostly_sunny",
			"Plutôt ensoleillé", "partly_cloudy", "Partiellement nuageux", "cloudy", "Nuageux", "rain", "Pluie",
			"showers", "Averses", "snow", "Neige", "fog", "Brouillard", "thunderstorm", "Orages");

	/** "partly_cloudy" is "Partly cloudy" in English; French has its own words. */
	private static String condition(String icon, boolean french) {
		if (french && FRENCH.containsKey(icon)) {
			return FRENCH.get(icon);
		}
		String words = icon.replace('_', ' ');
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}
}

/*
 * Downloads an RSS document, parses it with DOM and builds an RSSFeed holding one RSSItem per item
 * element, in document order. Each item's image is taken from the media:thumbnail url, else the
 * enclosure url, else the first img src in the description HTML. Any failure, including one
 * unparsable pubDate, drops the whole feed.
 */
package kostas.menu.afarmakeia.rssTAB.parser;

import android.util.Log;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DOMParser {

	/**
	 * Captures the src value of an img tag quoted either way; for example, <img class="a"
	 * src='x.jpg'> gives x.jpg.
	 */
	static final Pattern IMG = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);

	/** Reads the RSS 2.0 feed at url. Null on failure. */
	public RSSFeed parseXml(String url) {
		RSSFeed feed = new RSSFeed();
		// Expects English day and month names and a numeric zone such as +0200. An item without
		// pubDate parses "" and fails the feed.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new URL(url).openStream());
			NodeList nl = doc.getElementsByTagName("item");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String desc = text(e, "description");
				// The factory is not namespace-aware by default, so the tag is matched by its
				// literal prefixed name.
				String image = attr(e, "media:thumbnail");
				if (image.length() == 0)
					image = attr(e, "enclosure");
				Matcher m = IMG.matcher(desc);
				if (image.length() == 0 && m.find())
					image = m.group(1);
				feed.addItem(new RSSItem(text(e, "title"), desc, text(e, "link"),
						format.parse(text(e, "pubDate").trim()), image));
			}
		} catch (Exception e) {
			Log.e("DOMParser", e.toString());
			return null;
		}
		return feed;
	}

	private String text(Element e, String tag) {
		NodeList nl = e.getElementsByTagName(tag);
		// A missing tag gives "", which callers rely on for the length checks.
		return nl.getLength() > 0 ? nl.item(0).getTextContent() : "";
	}

	private String attr(Element e, String tag) {
		NodeList nl = e.getElementsByTagName(tag);
		return nl.getLength() > 0 ? ((Element) nl.item(0)).getAttribute("url") : "";
	}
}

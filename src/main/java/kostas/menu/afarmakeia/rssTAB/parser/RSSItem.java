/*
 * Value of one feed entry, set once by the constructor. It holds text fields as the parser gives
 * them (empty when missing), the parsed publication date, and an image url that may be empty.
 */
package kostas.menu.afarmakeia.rssTAB.parser;

import java.util.Date;

public class RSSItem {

	private String title, description, link, image;
	private Date date;

	public RSSItem(String title, String description, String link, Date date, String image) {
		this.title = title;
		this.description = description;
		this.link = link;
		this.date = date;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public Date getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}
}

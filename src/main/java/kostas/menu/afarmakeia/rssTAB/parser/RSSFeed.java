/*
 * Collects items in parse order. Only the parser's package can add items; others read them by
 * index from 0 to getItemCount() - 1.
 */
package kostas.menu.afarmakeia.rssTAB.parser;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {

	private List<RSSItem> items = new ArrayList<RSSItem>();

	void addItem(RSSItem item) {
		items.add(item);
	}

	public RSSItem getItem(int location) {
		return items.get(location);
	}

	public int getItemCount() {
		return items.size();
	}
}

package kostas.menu.afarmakeia.rssTAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kostas.menu.afarmakeia.AppTestSupport;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNot_News;

/** The RSS tab against the stand-in feed (stubs/server/data/posts.tsv, 6 posts). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	static final String[] TITLES = { "Αλλεργίες της άνοιξης", "Νέα λειτουργία: προϊόντα σε προσφορά",
			"Εποχική γρίπη: τι πρέπει να γνωρίζετε", "Εφημερίες φαρμακείων για τις γιορτές",
			"Εφημερεύοντα νοσοκομεία: οδηγός", "Αντιβιοτικά και σωστή χρήση" };

	static Date date(String pubDate) throws Exception {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate);
	}

	/** The date as the list and the post show it. */
	static String shown(String pubDate) throws Exception {
		return new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(date(pubDate));
	}

	/** Opens the RSS tab (after dismissing the fresh install's city dialog) and waits for the feed. */
	static ListView openTab(MainActivity activity) {
		ShadowDialog.getLatestDialog().dismiss();
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(3));
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
		return (ListView) activity.findViewById(android.R.id.list);
	}

	@Test
	public void downloadsStoresAndListsNewestFirstWithThumbnails() throws Exception {
		MainActivity activity = AppTestSupport.start();
		ListView list = openTab(activity);
		List<String> titles = new ArrayList<String>();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(row);
			titles.add(((TextView) row.findViewById(R.id.news_title)).getText().toString());
		}
		assertEquals(Arrays.asList(TITLES), titles);
		assertEquals(shown("Tue, 01 Apr 2025 07:00:00 +0000"),
				((TextView) rows.get(0).findViewById(R.id.news_date)).getText().toString());
		AppTestSupport.waitFor(() -> rows.stream().allMatch(
				r -> ((ImageView) r.findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable));

		// the user leaves the app and comes back: the list is read again
		AppTestSupport.pauseAndResume(activity);
		AppTestSupport.waitFor(() -> list.getChildCount() > 0);
		assertEquals(TITLES.length, list.getAdapter().getCount());
	}

	@Test
	public void opensPostAndMarksItRead() throws Exception {
		MainActivity activity = AppTestSupport.start();
		ListView list = openTab(activity);
		AppTestSupport.waitFor(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.desc) != null);
		assertEquals(TITLES[1], ((TextView) activity.findViewById(R.id.news_layout_title)).getText().toString());
		assertEquals(shown("Sat, 15 Mar 2025 12:15:00 +0000"),
				((TextView) activity.findViewById(R.id.news_layout_date)).getText().toString());
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.desc)).getLastLoadDataWithBaseURL().data
				.contains("<p>Βρείτε προσφορές σε φαρμακεία κοντά σας.</p>"));

		activity.onBackPressed();
		AppTestSupport.waitFor(() -> activity.findViewById(android.R.id.list) != null
				&& ((ListView) activity.findViewById(android.R.id.list)).getChildCount() > 1);
		ListView back = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(128, Color.alpha(((TextView) back.getChildAt(1).findViewById(R.id.news_title)).getCurrentTextColor()));
		assertEquals(255, Color.alpha(((TextView) back.getChildAt(0).findViewById(R.id.news_title)).getCurrentTextColor()));
	}

	@Test
	public void keepsFiftyNewestAndUpdatesKnownPosts() throws Exception {
		HotOrNot_News db = new HotOrNot_News(RuntimeEnvironment.getApplication()).open();
		for (int i = 1; i <= 49; i++) {
			db.createEntryall("old " + i, "", "", new Date(1577872800000L + i * 86400000L), "", "NO");
		}
		db.createEntryall(TITLES[0], "old text", "", date("Tue, 01 Apr 2025 07:00:00 +0000"), "", "YES");
		db.close();

		openTab(AppTestSupport.start());

		db.open();
		List<String> titles = new ArrayList<String>();
		Cursor c = db.getAllData();
		while (c.moveToNext()) {
			titles.add(c.getString(c.getColumnIndex("title")));
			if (TITLES[0].equals(c.getString(c.getColumnIndex("title")))) {
				assertEquals("<p>Πώς να προστατευτείτε από τη γύρη.</p>", c.getString(c.getColumnIndex("description")));
				assertEquals("YES", c.getString(c.getColumnIndex("readen")));
			}
		}
		c.close();
		db.close();
		assertEquals(50, titles.size());
		assertEquals(Arrays.asList(TITLES), titles.subList(0, 6));
		assertEquals("old 6", titles.get(49));
	}
}

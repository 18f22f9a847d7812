/*
 * Runs the app on the Athens pharmacy data, with the clock moved to a chosen time of day by
 * swapping the default time zone. It opens pharmacies by street and checks the detail screen, the
 * call and directions intents, and sharing by SMS and by mail with a map picture on phone and
 * tablet sizes. It also checks the marker sets of the all-pharmacies and single-pharmacy maps. The
 * helpers find rows through the adapter, wait on the main looper for the next fragment on top of
 * android.R.id.content, and read markers back from the MapView's children. The zone is restored
 * after each test so later tests see the real clock.
 */
package kostas.menu.afarmakeia.farmakeiaTAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import kostas.menu.afarmakeia.AppTestSupport;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.map.FarmakeioAllMap;
import kostas.menu.afarmakeia.map.FarmakeioPointMap;

/** Pharmacy details, share and maps, from the Athens list (the device clock is set through the time zone). */
@RunWith(RobolectricTestRunner.class)
public class FarmakeiaDetailsTest {
	/**
	 * The zone at class load, put back after each test because clock replaces the default.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();
	/**
	 * The name, street, area and phone lines with which both share texts begin the pharmacy part.
	 */
	static final String PAPADOPOULOU = "ΠΑΠΑΔΟΠΟΥΛΟΥ ΜΑΡΙΑ\nΣόλωνος 12\nΚΟΛΩΝΑΚΙ\n2103610001\n";
	MainActivity a;

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	@Test
	public void detailsShowFieldsProductsClosedMarkCallAndDirections() throws Exception {
		// The app starts at 12:00; the list is then loaded under the later clock set below.
		clock(12 * 3600);
		a = AppTestSupport.start();
		// the list is downloaded with the clock at 13:59:50: ΙΩΑΝΝΙΔΟΥ (closes 14:00) is still listed
		long closing = clock(14 * 3600 - 10) + 10000;
		// Confirms the first-run city choice, which loads the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_selection).performClick();
		waitForList();
		FarmakeiaFragment f = tap("Ερμού 40");
		// At 13:59:50 this pharmacy is still open, so the closed mark is hidden.
		assertEquals(View.GONE, f.kleisto.getVisibility());
		// at 14:00 the next minute's check shows the closed mark
		Thread.sleep(Math.max(0, closing - System.currentTimeMillis()));
		// After waiting in real time past 14:00, a minute of looper time lets a check that runs
		// once a minute fire.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, f.kleisto.getVisibility());

		a.onBackPressed();
		waitForList();
		f = tap("Σόλωνος 12");
		List<String> texts = AppTestSupport.texts(f.getView());
		// The first eight texts in layout order are name, street, area, hours label and value,
		// night-service label, call label and number.
		assertEquals("[ΠΑΠΑΔΟΠΟΥΛΟΥ ΜΑΡΙΑ, Σόλωνος 12, ΚΟΛΩΝΑΚΙ, Ωράριο, 08:00-08:00, Διανυκτέρευση, Κλήση: , 2103610001]",
				texts.subList(0, 8).toString());
		assertTrue(texts.containsAll(List.of("Βιταμίνη C 1000mg 20 αναβράζοντα", "6,50 €", "Αντηλιακή κρέμα προσώπου SPF50 50ml",
				"Προσφορά -20% έως εξαντλήσεως", "έως 31-12-2099")));
		List<View> web = new ArrayList<View>();
		for (int i = 0; i < f.proionta_items.getChildCount(); i++) {
			View b = f.proionta_items.getChildAt(i).findViewById(R.id.web_btn_proionta);
			if (b.getVisibility() == View.VISIBLE) web.add(b);
		}
		// Exactly one of this pharmacy's products has a page address, so exactly one web button is
		// visible.
		assertEquals(1, web.size());
		web.get(0).performClick();
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.desc);
		assertEquals("http://www.vitamins.example", shadowOf(page).getLastLoadedUrl());

		f.dialer.performClick();
		// Confirms the call dialog, which starts the dial intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:2103610001"), dial.getData());
		f.googlemaps_btn.performClick();
		// Directions use the stored coordinates as the destination.
		assertEquals(Uri.parse("http://maps.google.com/maps?daddr=37.9785,23.7405"), shadowOf(a).getNextStartedActivity().getData());

		a.onBackPressed();
		waitForList();
		f = tap("Λεωφ. Συγγρού 150");
		assertTrue(f.omoiopathitiko.isShown());
		assertEquals(R.drawable.pinakas_omoiopothitiko, shadowOf(f.imageView_omoiopathitiko.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareBySmsAndByMailWithTheMapPicture() throws Exception {
		athens();
		FarmakeiaFragment f = tap("Σόλωνος 12");
		share(f, R.id.layout_sms);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		// The SMS joins the pharmacy lines, the opening hours, the night note and a maps link
		// built from the coordinates.
		assertEquals("Farmakeia Application:\nΣήμερα λειτουργεί το φαρμακείο:\n" + PAPADOPOULOU
				+ "και είναι ανοιχτά από 08:00-08:00\nΔιανυκτέρευση\n\nhttp://maps.google.com/?q=37.9785,23.7405",
				sms.getStringExtra(Intent.EXTRA_TEXT));

		share(f, R.id.layout_email);
		// Choosing mail first pushes the point map, whose snapshot then produces the mail.
		assertTrue(top() instanceof FarmakeioPointMap);
		Intent[] chooser = new Intent[1];
		AppTestSupport.waitFor(() -> (chooser[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The started intent is a chooser, and the mail itself is its EXTRA_INTENT.
		Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", mail.getType());
		// In the mail the hours go on their own line, and the link is labelled instead of shown as
		// a raw url.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains(PAPADOPOULOU + "και είναι ανοιχτά από\n08:00-08:00\nΔιανυκτέρευση\n\nShow on Google Maps"));
		Uri png = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", png.getScheme());
		// The attached PNG was actually written and is not empty.
		assertTrue(new File(png.getPath()).length() > 0);
	}

	/**
	 * Same flow as the mail share above, on a tablet-sized configuration.
	 */
	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp")
	public void tabletMailsTheShownMapPicture() throws Exception {
		athens();
		share(tap("Σόλωνος 12"), R.id.layout_email);
		Intent[] chooser = new Intent[1];
		AppTestSupport.waitFor(() -> (chooser[0] = shadowOf(a).getNextStartedActivity()) != null);
		Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", mail.getType());
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void productPageWithASecureAddressOpensAsStored() throws Exception {
		athens();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("proionta.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE proionta SET web = 'https://' || web WHERE web <> '0'");
		db.close();
		FarmakeiaFragment f = tap("Σόλωνος 12");
		for (int i = 0; i < f.proionta_items.getChildCount(); i++) {
			View b = f.proionta_items.getChildAt(i).findViewById(R.id.web_btn_proionta);
			if (b.getVisibility() == View.VISIBLE) b.performClick();
		}
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.desc);
		// The stored https address is loaded unchanged, with no second scheme added.
		assertEquals("https://www.vitamins.example", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void mapsOfAllListedAndOfOnePharmacy() throws Exception {
		List<String> streets = athens();
		((FarmakeiaListFragment) top()).onOptionsItemSelected(new RoboMenuItem(R.id.map));
		AppTestSupport.waitFor(() -> top() instanceof FarmakeioAllMap && top().getView() != null);
		List<String> markers = markers();
		// Each listed pharmacy has exactly one marker; matching "\n" + street + "\n" hits only the
		// snippet line.
		assertEquals(streets.size(), markers.size());
		for (String street : streets) {
			assertTrue(street, markers.stream().anyMatch(m -> m.contains("\n" + street + "\n")));
		}
		// The pharmacy with products gets the product pin, and the one without gets the normal
		// pin.
		assertTrue(markers.contains(R.drawable.mappin5prod + "\nΠΑΠΑΔΟΠΟΥΛΟΥ ΜΑΡΙΑ\nΣόλωνος 12\n"));
		assertTrue(markers.contains(R.drawable.mappin5normal + "\nΙΩΑΝΝΙΔΟΥ ΣΟΦΙΑ\nΕρμού 40\n"));

		a.onBackPressed();
		waitForList();
		tap("Σόλωνος 12").onOptionsItemSelected(new RoboMenuItem(R.id.map));
		AppTestSupport.waitFor(() -> top() instanceof FarmakeioPointMap && top().getView() != null);
		// The point map holds only the tapped pharmacy's marker.
		assertEquals(List.of(R.drawable.mappin5prod + "\nΠΑΠΑΔΟΠΟΥΛΟΥ ΜΑΡΙΑ\nΣόλωνος 12\n"), markers());
	}

	/** Sets the zone so that the clock reads the given time of day on Mon, Wed, Fri or Sun (ΠΑΠΑΔΟΠΟΥΛΟΥ on duty) at the returned instant. */
	static long clock(int secondOfDay) {
		long now = System.currentTimeMillis(), day = 86400000L;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Walks UTC midnights from yesterday onward, placing the target time of day on each, until
		// one lies within a day of now on an allowed weekday.
		for (long d = now / day * day - day;; d += day) {
			c.setTimeInMillis(d + secondOfDay * 1000L);
			int dow = c.get(Calendar.DAY_OF_WEEK);
			// dow % 2 == 0 keeps Monday (2), Wednesday (4) and Friday (6), and Sunday is 1. For
			// example, if now is Tuesday 10:00 UTC and the target is 12:00, Monday 12:00 is 22
			// hours away and is accepted.
			if (Math.abs(c.getTimeInMillis() - now) < day && (dow % 2 == 0 || dow == Calendar.SUNDAY)) {
				// The offset is target minus now, so now read in the new zone shows the target
				// wall time. In the example above the offset is -22 hours.
				TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "test"));
				return now;
			}
		}
	}

	/** Starts the app at 12:00 and chooses Athens in the first-run dialog; returns the listed streets. */
	List<String> athens() {
		clock(12 * 3600);
		a = AppTestSupport.start();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_selection).performClick();
		return waitForList();
	}

	Fragment top() {
		return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The streets of the listed rows, once there are some. */
	List<String> waitForList() {
		List<String> streets = new ArrayList<String>();
		AppTestSupport.waitFor(() -> {
			// Until the list fragment is on top with its view, the list counts as empty and the
			// wait goes on.
			ListView lv = top() instanceof FarmakeiaListFragment && top().getView() != null ? (ListView) a.findViewById(android.R.id.list) : null;
			for (int p = 0; lv != null && p < lv.getCount(); p++) {
				// Builds every row fresh from the adapter, so rows outside the visible area count
				// too; rows without a street view are skipped.
				TextView odos = (TextView) lv.getAdapter().getView(p, null, lv).findViewById(R.id.list_row_odos_value);
				if (odos != null) streets.add(odos.getText().toString());
			}
			return !streets.isEmpty();
		});
		return streets;
	}

	FarmakeiaFragment tap(String street) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		for (int p = 0; p < lv.getCount(); p++) {
			View row = lv.getAdapter().getView(p, null, lv);
			TextView odos = (TextView) row.findViewById(R.id.list_row_odos_value);
			if (odos != null && odos.getText().toString().equals(street)) {
				// Clicks through the ListView so the list's own item handling opens the details.
				lv.performItemClick(row, p, lv.getItemIdAtPosition(p));
				AppTestSupport.waitFor(() -> top() instanceof FarmakeiaFragment && top().getView() != null);
				return (FarmakeiaFragment) top();
			}
		}
		// Fails the test when no row has that street.
		throw new AssertionError(street + " not listed");
	}

	void share(FarmakeiaFragment f, int choice) {
		// Opens the share dialog, picks the given way and confirms, then returns once the dialog
		// has closed.
		f.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(choice).performClick();
		d.findViewById(R.id.dialog_ok_btn).performClick();
		AppTestSupport.waitFor(() -> !d.isShowing());
	}

	/** Each marker of the shown map: icon id, title and snippet. */
	List<String> markers() {
		// Expects each child of the map view to be one marker's view, tagged with its Marker,
		// holding the icon first and the text second.
		ViewGroup map = (MapView) top().getView().findViewById(R.id.mapview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < map.getChildCount(); i++) {
			ViewGroup m = (ViewGroup) map.getChildAt(i);
			assertTrue(m.getTag() instanceof Marker);
			// Icon id from the first child's tag, then the title and snippet text, each ended by
			// \n to match the expected strings above.
			out.add(m.getChildAt(0).getTag() + "\n" + ((TextView) m.getChildAt(1)).getText() + "\n");
		}
		return out;
	}
}

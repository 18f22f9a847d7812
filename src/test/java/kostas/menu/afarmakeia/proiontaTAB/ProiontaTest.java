package kostas.menu.afarmakeia.proiontaTAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kostas.menu.afarmakeia.AppTestSupport;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotFarmakeia;
import kostas.menu.afarmakeia.db.HotOrNotProionta;
import kostas.menu.afarmakeia.db.HotOrNotProiontaImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The products tab against the stand-in server: grid, a category's products, details, pharmacies with products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProiontaTest {

	MainActivity activity;
	HotOrNotProionta products;

	/** Fresh install: Athens and OK in the city dialog, then the downloads finish. */
	void install() {
		activity = AppTestSupport.start();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_selection).performClick();
		products = new HotOrNotProionta(activity).open();
		HotOrNotProiontaImages images = new HotOrNotProiontaImages(activity).open();
		HotOrNotFarmakeia pharmacies = new HotOrNotFarmakeia(activity).open();
		AppTestSupport.waitFor(() -> products.fetchPlacesCount() == 6 && images.fetchPlacesCount() == 4
				&& pharmacies.Exists("2109310006"));
	}

	void productsTab() {
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(2));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void type(int id, String s) {
		((EditText) view(id)).setText(s);
		idle();
	}

	/** The shown texts of each row (cell) of a list or grid. */
	static List<List<String>> rows(AbsListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(AppTestSupport.texts(list.getChildAt(i)));
		}
		return out;
	}

	static List<String> names(AbsListView list) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(list)) {
			out.add(row.get(0));
		}
		return out;
	}

	static void tap(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		fail(text + " not in " + rows(list));
	}

	void locate(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	static void waitForPicture(View view, int imageId) {
		AppTestSupport.waitFor(() -> ((ImageView) view.findViewById(imageId)).getDrawable() instanceof BitmapDrawable);
	}

	void confirm(int buttonId) {
		view(buttonId).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Cursor shown(AbsListView list) {
		return ((CursorAdapter) list.getAdapter()).getCursor();
	}

	/** An old product (phone "1") that the server no longer has. */
	void stale() {
		products.createEntry("ΠΑΛΙΑ", "", "37.9", "23.7", "ΠΑΛΙΟ", "0", "1", "0", "", "01-01-2000", "Παλιά", "Παλιό",
				"", "01-01-2000", "", "1 €", "0");
	}

	@Test
	public void pullToRefreshRenewsTheProductsAndTheGridShowsEachCategoryWithItsPicture() throws Exception {
		install();
		stale();
		// the next start finds the products current (same DATE), so only the pull renews them
		activity = AppTestSupport.start();
		AppTestSupport.pullDown(view(R.id.pull_refresh_list));
		AppTestSupport.waitFor(() -> products.fetchPlacesCount() == 6 && !products.Exists("1"));
		// a start whose stored DATE differs from the server's downloads them again
		stale();
		java.nio.file.Files.writeString(new File(activity.getFilesDir(), "proionta.txt").toPath(), "2000-01-01 00:00:00");
		activity = AppTestSupport.start();
		AppTestSupport.waitFor(() -> products.fetchPlacesCount() == 6 && !products.Exists("1"));

		productsTab();
		AbsListView grid = (AbsListView) view(R.id.gridView1);
		assertEquals(List.of(List.of("Αντηλιακά"), List.of("Βιταμίνες"), List.of("Βρεφικά"), List.of("Καλλυντικά")),
				rows(grid));
		for (int i = 0; i < 4; i++) {
			waitForPicture(grid.getChildAt(i), R.id.proionta_tab_image);
		}
		// the first text is set at once and again at the first tick, then the three cycle every 4 s
		List<String> banner = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			banner.add(text(R.id.proiontatab_bannerTextView));
			later(4000);
		}
		assertEquals(List.of("Βρείτε εύκολα και γρήγορα", "Βρείτε εύκολα και γρήγορα",
				"μη διατιμημένα φαρμακευτικά προϊόντα", "σε τιμές που συμφέρουν!!!", "Βρείτε εύκολα και γρήγορα"),
				banner);
	}

	@Test
	public void categoryListsItsProductsNearestFirstAndSearchesByDescription() {
		install();
		productsTab();
		tap((AbsListView) view(R.id.gridView1), "Βιταμίνες");
		assertEquals("Βιταμίνες", activity.getSupportActionBar().getTitle());
		AbsListView list = (AbsListView) view(android.R.id.list);
		// near Kolonaki: its vitamin C (172 m) comes before the magnesium of Nea Smyrni (4.6 km)
		locate(37.98, 23.74);
		List<List<String>> rows = rows(list);
		assertEquals(List.of("Βιταμίνη C 1000mg 20 αναβράζοντα", "Δεύτερο κουτί στη μισή τιμή", "6,50 €",
				"έως 31-12-2099", "ΠΑΠΑΔΟΠΟΥΛΟΥ ΜΑΡΙΑ", "ΚΟΛΩΝΑΚΙ", "172 m"), rows.get(0));
		assertEquals(List.of("Μαγνήσιο 375mg 30 δισκία", "Ομοιοπαθητικό φαρμακείο", "8,90 €", "έως 31-12-2099",
				"ΑΛΕΞΙΟΥ ΧΡΗΣΤΟΣ", "ΝΕΑ ΣΜΥΡΝΗ", "4.6 km"), rows.get(1));
		assertEquals(2, rows.size());
		waitForPicture(list.getChildAt(0), R.id.proionta_row_tab_imageView);

		assertEquals(View.GONE, view(R.id.button_x).getVisibility());
		Cursor before = shown(list);
		type(R.id.editText1, "Μαγν");
		assertEquals(List.of(rows.get(1)), rows(list));
		assertTrue(before.isClosed());
		view(R.id.button_x).performClick();
		idle();
		assertEquals("", text(R.id.editText1));
		assertEquals(View.GONE, view(R.id.button_x).getVisibility());
		assertEquals(rows, rows(list));
	}

	@Test
	public void productDetailsShowPharmacyHoursContactsWebPageMapAndPanel() {
		install();
		productsTab();
		tap((AbsListView) view(R.id.gridView1), "Βιταμίνες");
		locate(37.98, 23.74);
		tap((AbsListView) view(android.R.id.list), "Μαγνήσιο 375mg 30 δισκία");

		assertEquals(List.of("Μαγνήσιο 375mg 30 δισκία", "Ομοιοπαθητικό φαρμακείο", "8,90 €", "έως 31-12-2099",
				"4.6 km", "2109310006", "alexiou@pharmacy.example", "www.homeo-smyrni.example", "Ομοιοπαθητικά"),
				List.of(text(R.id.proionta_view_perigrafi), text(R.id.proionta_view_sxolia), text(R.id.proionta_view_timh),
						text(R.id.proionta_view_end), text(R.id.proionta_view_km), text(R.id.proionta_view_tel_btn),
						text(R.id.proionta_view_email_btn), text(R.id.proionta_view_site_btn),
						view(R.id.proionta_view_omoio).isShown() ? text(R.id.proionta_view_omoio) : ""));
		assertEquals(View.GONE, view(R.id.proionta_view_webView).getVisibility());
		waitForPicture(activity.getWindow().getDecorView(), R.id.proionta_view_imageView);

		ViewGroup marker = (ViewGroup) ((ViewGroup) view(R.id.proionta_mapview)).getChildAt(0);
		assertEquals("ΑΛΕΞΙΟΥ ΧΡΗΣΤΟΣ", ((Marker) marker.getTag()).getTitle());
		assertEquals("Λεωφ. Συγγρού 150", ((Marker) marker.getTag()).getSnippet());
		assertEquals(R.drawable.mappin5prod, marker.getChildAt(0).getTag());

		view(R.id.proionta_view_car).performClick();
		assertEquals("http://maps.google.com/maps?daddr=37.9440,23.7140",
				shadowOf(activity).getNextStartedActivity().getDataString());
		confirm(R.id.proionta_view_tel_btn);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:2109310006", dial.getDataString());
		confirm(R.id.proionta_view_email_btn);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("alexiou@pharmacy.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// the panel button shows after 2 s; it opens the hours panel, whose button closes it
		assertFalse(view(R.id.camvas_closed_btn).isShown());
		later(2000);
		view(R.id.camvas_closed_btn).performClick();
		assertTrue(view(R.id.total_camvas).isShown());
		assertTrue(view(R.id.greenled).isShown());
		assertEquals("08:00-14:00\n17:30-21:00", text(R.id.proionta_view_anoixta_value));
		view(R.id.camvas_open_btn).performClick();
		assertFalse(view(R.id.total_camvas).isShown());
		AppTestSupport.backStackReturn(activity);
		assertEquals("08:00-14:00\n17:30-21:00", text(R.id.proionta_view_anoixta_value));

		// vitamin C has a web page; the Thessaloniki pharmacy is not in the Athens list, so no hours
		activity.onBackPressed();
		idle();
		tap((AbsListView) view(android.R.id.list), "Βιταμίνη C 1000mg 20 αναβράζοντα");
		assertEquals("http://www.vitamins.example",
				shadowOf((android.webkit.WebView) view(R.id.proionta_view_webView)).getLastLoadedUrl());
		activity.onBackPressed();
		idle();
		activity.onBackPressed();
		idle();
		tap((AbsListView) view(R.id.gridView1), "Αντηλιακά");
		tap((AbsListView) view(android.R.id.list), "Παιδικό αντηλιακό γαλάκτωμα SPF50+ 200ml");
		assertEquals(View.GONE, view(R.id.proionta_view_site_btn).getVisibility());
		for (int id : new int[] { R.id.greenled, R.id.proionta_view_anoixta_title, R.id.proionta_view_anoixta_value }) {
			assertEquals(View.INVISIBLE, view(id).getVisibility());
		}
	}

	@Test
	public void menuTogglesToPharmaciesWithProductsSearchedByAreaEachWithAllItsProducts() {
		install();
		productsTab();
		ActionMenuItemView item = (ActionMenuItemView) view(R.id.products_list_main);
		item.performClick();
		idle();
		assertEquals(R.drawable.products_grid, shadowOf(item.getItemData().getIcon()).getCreatedFromResId());
		assertFalse(view(R.id.gridView1).isShown());
		AbsListView list = (AbsListView) view(R.id.listview1);
		Cursor before = shown(list);
		locate(37.98, 23.74);
		assertTrue(before.isClosed());
		assertEquals(List.of(List.of("ΠΑΠΑΔΟΠΟΥΛΟΥ ΜΑΡΙΑ", "172 m", "Σόλωνος 12", "ΚΟΛΩΝΑΚΙ", "2103610001"),
				List.of("ΔΗΜΗΤΡΙΟΥ ΙΩΑΝΝΗΣ", "2.3 km", "Κηφισίας 120", "ΑΜΠΕΛΟΚΗΠΟΙ", "2106910004"),
				List.of("ΑΛΕΞΙΟΥ ΧΡΗΣΤΟΣ", "4.6 km", "Λεωφ. Συγγρού 150", "ΝΕΑ ΣΜΥΡΝΗ", "2109310006"),
				List.of("ΜΑΚΡΗ ΕΥΑΓΓΕΛΙΑ", "303 km", "Τσιμισκή 50", "ΚΕΝΤΡΟ", "2310230008")), rows(list));

		// the area is matched upper-cased; X brings all back
		type(R.id.proionta_list_editText1, "κολ");
		assertEquals(List.of("ΠΑΠΑΔΟΠΟΥΛΟΥ ΜΑΡΙΑ"), names(list));
		view(R.id.proionta_list_button_x).performClick();
		idle();
		assertEquals(4, list.getChildCount());
		tap(list, "ΠΑΠΑΔΟΠΟΥΛΟΥ ΜΑΡΙΑ");
		assertEquals("2103610001", text(R.id.proionta_view_tel_btn));
		List<List<String>> items = new ArrayList<List<String>>();
		ViewGroup rows = (ViewGroup) view(R.id.proionta_items);
		for (int i = 0; i < rows.getChildCount(); i++) {
			items.add(AppTestSupport.texts(rows.getChildAt(i)));
		}
		assertEquals(List.of(
				List.of("Αντηλιακά", "Αντηλιακή κρέμα προσώπου SPF50 50ml", "Προσφορά -20% έως εξαντλήσεως", "12,90 €",
						"έως 31-12-2099"),
				List.of("Βιταμίνες", "Βιταμίνη C 1000mg 20 αναβράζοντα", "Δεύτερο κουτί στη μισή τιμή", "6,50 €",
						"έως 31-12-2099", "Ιστοσελίδα")), items);

		activity.onBackPressed();
		idle();
		item = (ActionMenuItemView) view(R.id.products_list_main);
		item.performClick();
		idle();
		assertEquals(R.drawable.product_list, shadowOf(item.getItemData().getIcon()).getCreatedFromResId());
		assertTrue(view(R.id.gridView1).isShown());
	}

	@Test
	public void groupedPharmacyCountIsTheNumberOfPharmacies() {
		HotOrNotProionta db = new HotOrNotProionta(RuntimeEnvironment.getApplication()).open();
		assertEquals(0, db.fetchPlacesCountGroupByFarmakeio());
		for (String phone : new String[] { "1", "1", "2", "3" }) {
			db.createEntry("", "", "37.9", "23.7", "", "0", phone, "0", "", "", "", "", "", "", "", "", "0");
		}
		assertEquals(3, db.fetchPlacesCountGroupByFarmakeio());
	}

	@Test
	public void aCategoryWithoutPictureAndThePharmaciesScreensOutliveAPauseAndABackStackReturn() {
		install();
		products.createEntry("ΚΕΝΤΡΟ", "", "37.9", "23.7", "ΝΕΟ", "0", "2100000000", "0", "", "31-12-2099", "Ομοιοπαθητικά",
				"Νέο", "", "01-01-2000", "", "1 €", "0");
		productsTab();
		assertEquals(List.of("Αντηλιακά", "Βιταμίνες", "Βρεφικά", "Καλλυντικά", "Ομοιοπαθητικά"),
				names((AbsListView) view(R.id.gridView1)));
		AppTestSupport.pauseAndResume(activity);
		view(R.id.products_list_main).performClick();
		idle();
		AbsListView list = (AbsListView) view(R.id.listview1);
		assertEquals(5, list.getChildCount());
		tap(list, "ΑΛΕΞΙΟΥ ΧΡΗΣΤΟΣ");
		AppTestSupport.backStackReturn(activity);
		assertEquals("08:00-14:00\n17:30-21:00", text(R.id.proionta_view_anoixta_value));
		assertEquals(1, ((ViewGroup) view(R.id.proionta_items)).getChildCount());
	}
}

/*
 * Checks the pharmacies tab end to end: picking a city downloads its list, and rows are then shown
 * by distance or A-Z, filtered by search, refreshed each minute and on pull. Expected rows are
 * worked out from the same TSV files the server serves. The due and areas helpers apply the app's
 * roster and closing-time rules, and assertDue compares the shown area set with them. pickCity,
 * startWithAthens and locate drive the UI through Robolectric's main looper. Most tests must first
 * call startWithAthens, so the city is saved and the list adapter exists.
 */
package kostas.menu.afarmakeia.farmakeiaTAB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import kostas.menu.afarmakeia.AppTestSupport;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotFarmakeia;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The pharmacies list: city settings, rows, search, A-Z and pull to refresh, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FarmakeiaListTest {

	/**
	 * City key matched against column 0 of pharmacies.tsv; it is the city at index 0 of the
	 * settings spinner.
	 */
	static final String ATHENS = "ΑθήναςΠειραιά";
	TimeZone zone = TimeZone.getDefault();

	/** Greek time, as the app's users keep: the closing times it stores as text compare like numbers there. */
	@Before
	public void greekTime() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
	}

	@After
	public void restoreTime() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Parses one data file into tab-split rows, skipping blank lines and lines starting with '#'.
	 */
	static List<String[]> data(String file) throws Exception {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : Files.readAllLines(Paths.get("stubs/server/data", file))) {
			if (!l.isEmpty() && !l.startsWith("#")) {
				// A limit of -1 keeps trailing empty fields, so high column indexes such as r[11]
				// exist even when a row's last fields are blank.
				out.add(l.split("\t", -1));
			}
		}
		return out;
	}

	/** The city's rows listed at time t: the search day's roster (before 08:00 the day before's); from 00:00
	 * to 08:00 only the all-night ones ("0"), else also those that close after the current minute. */
	static List<String[]> due(String city, long t) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		// Minutes since midnight, so 08:00 is 480.
		int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		if (m < 480) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		// Turns Calendar's Sunday=1..Saturday=7 into Monday=1..Sunday=7, the digits used in the
		// roster column: Sunday gives (1+5)%7+1 = 7, Monday gives (2+5)%7+1 = 1.
		String day = "" + ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		List<String[]> out = new ArrayList<String[]>();
		for (String[] r : data("pharmacies.tsv")) {
			// Because && binds tighter than ||, an all-night row always passes. Any other row
			// needs the minute to be 0 or at least 480, and its HH:MM close to be later. At 21:30
			// (m=1290) a row closing at 22:00 (1320) is due; at m=0 every close time above 00:00
			// passes.
			if (r[0].equals(city) && r[11].contains(day) && (r[7].equals("0") || (m == 0 || m >= 480)
					&& Integer.parseInt(r[7].substring(0, 2)) * 60 + Integer.parseInt(r[7].substring(3)) > m)) {
				out.add(r);
			}
		}
		return out;
	}

	/**
	 * Sorted, de-duplicated set of column 3, the area shown on each row.
	 */
	static Set<String> areas(List<String[]> rows) {
		Set<String> out = new TreeSet<String>();
		for (String[] r : rows) {
			out.add(r[3]);
		}
		return out;
	}

	/** The shown areas are those due when the work began (t0) or now (a minute may have turned since). */
	static void assertDue(FarmakeiaListFragment f, String city, long t0) throws Exception {
		Set<String> shown = new TreeSet<String>(col(f, R.id.list_row_perioxi_value));
		// Equal sizes mean no two rows share an area, which lets the other tests find a data row
		// by its area alone.
		assertEquals(shown.size(), col(f, R.id.list_row_perioxi_value).size());
		assertTrue(shown.toString(), shown.equals(areas(due(city, t0)))
				|| shown.equals(areas(due(city, System.currentTimeMillis()))));
	}

	/**
	 * Builds every row with a null convertView, so each call inflates fresh views; a null adapter
	 * gives an empty list.
	 */
	static List<View> rows(FarmakeiaListFragment f) {
		List<View> out = new ArrayList<View>();
		ListAdapter ad = f.getListAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			out.add(ad.getView(i, null, f.getListView()));
		}
		return out;
	}

	/**
	 * Text of one TextView id from each row, in adapter order.
	 */
	static List<String> col(FarmakeiaListFragment f, int id) {
		List<String> out = new ArrayList<String>();
		for (View v : rows(f)) {
			out.add(((TextView) v.findViewById(id)).getText().toString());
		}
		return out;
	}

	/**
	 * The tests keep this cursor to check that the fragment closes it once it swaps in a new one.
	 */
	static Cursor shown(FarmakeiaListFragment f) {
		return ((CursorAdapter) f.getListAdapter()).getCursor();
	}

	/**
	 * Strips " m" or " km" and reads a comma as a decimal point, giving kilometres: "330 m"
	 * becomes 0.33 and "1,5 km" becomes 1.5.
	 */
	static double km(String text) {
		double d = Double.parseDouble(text.replaceAll(" k?m", "").replace(',', '.'));
		return text.endsWith(" km") ? d : d / 1000;
	}

	static FarmakeiaListFragment list(MainActivity a) {
		return (FarmakeiaListFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** In the open city dialog, chooses the city at index and presses OK; waits for the download. */
	static FarmakeiaListFragment pickCity(MainActivity a, int index) {
		Dialog d = ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.spinner1)).setSelection(index);
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(R.id.btn_selection).performClick();
		// Pressing OK must open a ProgressDialog; the city is only settled once that dialog has
		// been hidden.
		Dialog p = ShadowDialog.getLatestDialog();
		assertTrue(p instanceof ProgressDialog);
		AppTestSupport.waitFor(() -> !p.isShowing());
		return list(a);
	}

	/** A first run that saves Athens, then the app started again with the city saved. */
	static MainActivity startWithAthens() {
		// A fresh install opens the city dialog on the first start; the second start must load the
		// saved city without asking.
		pickCity(AppTestSupport.start(), 0);
		MainActivity a = AppTestSupport.start();
		AppTestSupport.waitFor(() -> list(a).getListAdapter() != null);
		return a;
	}

	static void locate(MainActivity a, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Stamped with the current time so the fix counts as fresh; idling then delivers it to the
		// registered listeners.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void citySettingsSaveDownloadPreselectAndMail() throws Exception {
		long t0 = System.currentTimeMillis();
		MainActivity a = AppTestSupport.start();
		Spinner spinner = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner1);
		// The settings spinner holds 45 cities.
		assertEquals(45, spinner.getCount());
		FarmakeiaListFragment f = pickCity(a, 0);
		assertDue(f, ATHENS, t0);
		List<String> shown = col(f, R.id.list_row_perioxi_value);
		// A list equals its own sorted, de-duplicated copy only if it is strictly ascending, so
		// with no location the rows come in area order.
		assertEquals(new ArrayList<String>(new TreeSet<String>(shown)), shown);

		shadowOf(a).clickMenuItem(R.id.settings);
		// Reopening settings must preselect the saved city.
		assertEquals(0, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner1)).getSelectedItemPosition());
		t0 = System.currentTimeMillis();
		// work queued before on AsyncTask's serial executor must not keep the new city from the reload
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		f = pickCity(a, 11);
		assertDue(f, "ΗράκλειοΚρήτης", t0);
		shadowOf(a).clickMenuItem(R.id.settings);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(11, ((Spinner) d.findViewById(R.id.spinner1)).getSelectedItemPosition());

		// Each settings button asks for confirmation, then starts a chooser wrapping an
		// ACTION_SEND intent to exactly one recipient, in the order of the buttons.
		String[] to = { "info@app.example", "doctors@app.example" };
		int[] buttons = { R.id.settings_button1, R.id.settings_button2 };
		for (int i = 0; i < 2; i++) {
			d.findViewById(buttons[i]).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent chooser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] { to[i] }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
	}

	@Test
	public void rowsNearestFirstAndMinuteRefresh() throws Exception {
		long t0 = System.currentTimeMillis();
		MainActivity a = startWithAthens();
		FarmakeiaListFragment f = list(a);
		String[] allNight = null;
		// Keeps the last all-night row of the due list; all-night rows are due at any hour.
		for (String[] r : due(ATHENS, t0)) {
			allNight = r[7].equals("0") ? r : allNight;
		}
		// about 330 m north of the all-night pharmacy, which is listed at any hour
		Cursor before = shown(f);
		// 0.003 degrees of latitude is about 0.003 × 111 km ≈ 333 m, which the "3\d\d m" pattern
		// below depends on.
		locate(a, Double.parseDouble(allNight[8]) + 0.003, Double.parseDouble(allNight[9]));
		// A new location makes the fragment swap in a new cursor and close the old one.
		assertTrue(before.isClosed());
		before = shown(f);
		int checks = ShadowLog.getLogsForTag("checkCloseTime").size();
		// Advancing looper time by one minute must run the periodic close-time check, logged under
		// checkCloseTime, which again replaces the cursor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(ShadowLog.getLogsForTag("checkCloseTime").size() > checks);
		assertTrue(before.isClosed() && !shown(f).isClosed());
		assertDue(f, ATHENS, t0);

		Set<String> basket = new HashSet<String>();
		SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		for (String[] p : data("products.tsv")) {
			// A product counts when t0 lies between its start date and the end of its end date:
			// the end parses to that day's midnight, and 86400000 ms adds the whole day.
			if (day.parse(p[4]).getTime() <= t0 && t0 < day.parse(p[5]).getTime() + 86400000L) {
				basket.add(p[0]);
			}
		}
		double last = 0;
		List<View> rows = rows(f);
		for (View v : rows) {
			String area = ((TextView) v.findViewById(R.id.list_row_perioxi_value)).getText().toString();
			String[] r = null;
			// Area is unique within the city, as assertDue checked, so the match found is the
			// row's own data.
			for (String[] x : data("pharmacies.tsv")) {
				r = x[0].equals(ATHENS) && x[3].equals(area) ? x : r;
			}
			assertEquals(r[2], ((TextView) v.findViewById(R.id.list_row_odos_value)).getText());
			assertEquals(r[5], ((TextView) v.findViewById(R.id.list_row_anoixta1_value)).getText());
			assertEquals(r[6], ((TextView) v.findViewById(R.id.list_row_anoixta2_value)).getText());
			// The first button shows only when column 10 is "1", and the second only when the
			// pharmacy's column 4 has a current product.
			assertEquals(r[10].equals("1"), v.findViewById(R.id.btn1).getVisibility() == View.VISIBLE);
			assertEquals(basket.contains(r[4]), v.findViewById(R.id.btn2).getVisibility() == View.VISIBLE);
			String dist = ((TextView) v.findViewById(R.id.list_row_km_value)).getText().toString();
			// Only the nearest pharmacy, about 333 m away, is shown in whole metres; the rest show
			// km with at most one decimal.
			assertTrue(dist, dist.matches(r[3].equals(allNight[3]) ? "3\\d\\d m" : "\\d+([.,]\\d)? km"));
			// Distances must never decrease down the list.
			assertTrue(km(dist) >= last);
			last = km(dist);
		}
		assertEquals(allNight[3], ((TextView) rows.get(0).findViewById(R.id.list_row_perioxi_value)).getText());
	}

	@Test
	public void searchByAreaAndClear() throws Exception {
		long t0 = System.currentTimeMillis();
		MainActivity a = startWithAthens();
		FarmakeiaListFragment f = list(a);
		TextView search = (TextView) f.getView().findViewById(R.id.editText1);
		View x = f.getView().findViewById(R.id.button_x);
		// The first three letters of the first shown area, so the search has at least one hit.
		String part = col(f, R.id.list_row_perioxi_value).get(0).substring(0, 3);
		Cursor before = shown(f);
		// Lower-casing with the Greek locale checks that the search ignores case.
		search.setText(part.toLowerCase(new Locale("el")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(before.isClosed());
		assertEquals(View.VISIBLE, x.getVisibility());
		Set<String> shown = new TreeSet<String>(col(f, R.id.list_row_perioxi_value));
		boolean due = false;
		for (long t : new long[] { t0, System.currentTimeMillis() }) {
			Set<String> want = areas(due(ATHENS, t));
			// Filtered with the original-case prefix, since the shown areas keep their case.
			want.removeIf(area -> !area.contains(part));
			due |= shown.equals(want);
		}
		assertTrue(shown.toString(), !shown.isEmpty() && due);

		x.performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, x.getVisibility());
		assertDue(f, ATHENS, t0);

		// A text matching no area must empty the list.
		search.setText("ωωω");
		assertEquals(0, rows(f).size());
	}

	@Test
	public void menuAzTogglesOrderAndIcon() throws Exception {
		MainActivity a = startWithAthens();
		FarmakeiaListFragment f = list(a);
		// A location is needed so that distance order exists to toggle back to.
		locate(a, 38.06, 23.81);
		RoboMenuItem az = new RoboMenuItem(R.id.az);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, az);
		// After switching to A-Z the icon is list_gps, and after switching back it is list_ab.
		assertEquals(R.drawable.list_gps, shadowOf(az.getIcon()).getCreatedFromResId());
		List<String> area = col(f, R.id.list_row_perioxi_value), street = col(f, R.id.list_row_odos_value);
		for (int i = 1; i < area.size(); i++) {
			int c = area.get(i - 1).compareTo(area.get(i));
			// Rows go by area ascending, ties broken by street.
			assertTrue(area + "" + street, c < 0 || c == 0 && street.get(i - 1).compareTo(street.get(i)) <= 0);
		}

		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, az);
		assertEquals(R.drawable.list_ab, shadowOf(az.getIcon()).getCreatedFromResId());
		double last = 0;
		for (String d : col(f, R.id.list_row_km_value)) {
			assertTrue(d, km(d) >= last);
			last = km(d);
		}
		// Both orders must hold the same areas.
		assertEquals(new TreeSet<String>(area), new TreeSet<String>(col(f, R.id.list_row_perioxi_value)));
	}

	@Test
	public void pullToRefreshDownloadsListAndProducts() throws Exception {
		long t0 = System.currentTimeMillis();
		MainActivity a = startWithAthens();
		FarmakeiaListFragment f = list(a);
		File products = new File(a.getFilesDir(), "proionta.txt");
		// Deleting must succeed, which proves the first start wrote the file, so finding it again
		// proves the pull downloaded products afresh.
		assertTrue(products.delete());
		View pull = f.getView().findViewById(R.id.pull_refresh_list);
		AppTestSupport.pullDown(pull);
		Dialog p = ShadowDialog.getLatestDialog();
		assertTrue(p instanceof ProgressDialog && p.isShowing());
		// Done only once the progress dialog is gone, the products file is back and the pull view
		// has stopped refreshing.
		AppTestSupport.waitFor(() -> !p.isShowing() && products.exists() && !((PullToRefreshListView) pull).isRefreshing());
		assertDue(f, ATHENS, t0);
	}

	@Test
	public void existsClosesItsCursorForAnUnknownPhone() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		HotOrNotFarmakeia db = new HotOrNotFarmakeia(c).open();
		List<Cursor> made = new ArrayList<Cursor>();
		// Swaps the helper's private database for one on the same file whose cursor factory
		// records every cursor it creates.
		Field f = HotOrNotFarmakeia.class.getDeclaredField("ourDatabase");
		f.setAccessible(true);
		f.set(db, SQLiteDatabase.openDatabase(c.getDatabasePath("farmakeia.db").getPath(), (d, driver, table, query) -> {
			made.add(new SQLiteCursor(driver, table, query));
			return made.get(made.size() - 1);
		}, SQLiteDatabase.OPEN_READWRITE));
		// For this phone Exists must answer false and still have closed the first cursor it
		// opened.
		assertFalse(db.Exists("2100000000"));
		assertTrue(made.get(0).isClosed());
	}
}

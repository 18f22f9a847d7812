/*
 * Checks the hospitals tab by driving MainActivity through Robolectric. It compares what the list
 * shows with expectations built from the NEAR and ROSTER tables. open() starts the app, switches
 * to the tab, stores the activity and fragment in a and f, and simulates a location. Every UI test
 * calls it first. settle() idles until no progress dialog is showing. rows(), names() and tap()
 * lay the ListView out so that its children exist to be read or clicked. duties() re-derives which
 * hospitals are on duty with the app's day rule, so assertions hold at any hour of the run.
 */
package kostas.menu.afarmakeia.nosokomeiaTAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import kostas.menu.afarmakeia.AppTestSupport;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotNosokomeia;
import kostas.menu.afarmakeia.db.HotOrNotNosokomeia_Efimeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hospitals tab against the stand-in server (stubs/server/data/hospitals.tsv, efimeries.tsv). */
@RunWith(RobolectricTestRunner.class)
public class NosokomeiaTest {

	// Αθήνα's hospitals nearest first from the simulated location (Μαρούσι)
	static final String[][] NEAR = { { "102", "Γενικό Νοσοκομείο Βορείων Προαστίων" },
			{ "101", "Γενικό Νοσοκομείο Κέντρου" }, { "104", "Γενικό Νοσοκομείο Δυτικής Αθήνας" },
			{ "103", "Νοσοκομείο Παίδων Νότου" } };
	// efimeries.tsv for Αθήνα: id, weekdays (1 = Monday), end (08:00 = next day)
	static final String[][] ROSTER = { { "101", "1357", "08:00" }, { "101", "246", "14:30" },
			{ "102", "246", "08:00" }, { "103", "1234567", "08:00" }, { "104", "7", "08:00" } };
	/**
	 * Hospital 103 has a roster row on all seven weekdays ending at 08:00 the next day, so it is
	 * on duty whatever the hour.
	 */
	static final String PAIDON = "Νοσοκομείο Παίδων Νότου";

	/**
	 * Both fields are set by open() and replaced each time it runs, which a test may do more than
	 * once.
	 */
	MainActivity a;
	NosokomeiaListFragment f;

	// spinners tell their listener on layout and only when the selection changed, as on a device
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinners() {
		// Clearing the property stops it from leaking into tests that expect the default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Αθήνα's hospitals (nearest first) with duties starting on the app's day plus days; now: only those not ended. */
	static List<String> duties(int days, boolean now) throws Exception {
		// as the app: before 08:00 (kk:mm) the day before; "now" is dd-MM-yyyy kk:mm, compared with the end
		SimpleDateFormat hm = new SimpleDateFormat("kk:mm", Locale.US), key = new SimpleDateFormat("dd-MM-yyyy kk:mm", Locale.US);
		SimpleDateFormat end = new SimpleDateFormat("dd-MM-yyyy kk:mm", Locale.US), day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		Date d = new Date();
		// Formatting and re-parsing drops seconds and milliseconds, so now is compared at minute
		// precision like the stored end keys.
		long nowKey = key.parse(key.format(d)).getTime();
		// Both sides are parsed from time-of-day text onto the same base date, so only the clock
		// time decides, e.g. 07:15 counts as night.
		boolean night = hm.parse(hm.format(d)).getTime() < hm.parse("08:00").getTime();
		Calendar c = Calendar.getInstance();
		// Steps days ahead from now, one day less during the night, so at 07:15 with days=0 the
		// roster day is yesterday.
		c.setTimeInMillis(d.getTime() + (days - (night ? 1 : 0)) * 86400000L);
		// Maps Calendar's Sunday=1..Saturday=7 to the roster's Monday=1..Sunday=7, e.g. Sunday
		// becomes (1+5)%7+1 = 7.
		String wd = String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		List<String> out = new ArrayList<String>();
		// The outer loop runs over NEAR, so the result keeps nearest-first order; hospital 101's
		// two roster rows cover disjoint weekdays, so no name is added twice.
		for (String[] h : NEAR) {
			for (String[] r : ROSTER) {
				Calendar e = (Calendar) c.clone();
				// A shift ending at 08:00 ends on the next day and a 14:30 shift on the same day;
				// e.g. 101 on a Tuesday ends at 14:30 that day and drops out at 15:00 when now is
				// set.
				e.add(Calendar.DATE, r[2].equals("08:00") ? 1 : 0);
				if (r[0].equals(h[0]) && r[1].contains(wd)
						&& (!now || end.parse(day.format(e.getTime()) + " " + r[2]).getTime() > nowKey)) {
					out.add(h[1]);
				}
			}
		}
		return out;
	}

	/** Idles until the tab's download tasks have ended (their progress dialogs are gone). */
	static void settle() {
		AppTestSupport.waitFor(() -> true);
		// A dialog that is not a progress dialog, such as an open settings or alert dialog, does
		// not hold the wait.
		AppTestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Starts the app, opens the hospitals tab and simulates a location in Μαρούσι. */
	void open() {
		a = AppTestSupport.start();
		// Must run before switching tabs, while the latest dialog is still the city dialog.
		ShadowDialog.getLatestDialog().dismiss(); // the pharmacies' city dialog of a fresh install
		a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(1));
		settle();
		f = (NosokomeiaListFragment) top();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(38.047);
		l.setLongitude(23.801);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Settling again after the fix lets the list re-sort by distance.
		settle();
	}

	Fragment top() {
		return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The list's rows, each as its texts. */
	List<List<String>> rows() {
		ListView lv = f.getListView();
		// A ListView only creates child rows when laid out, so it is measured and laid out at
		// 1080×9000 to give every row a child.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 9000);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Children without the name view are not hospital rows and are skipped.
			if (lv.getChildAt(i).findViewById(R.id.nosokomia_main_layout_textView_name) != null) {
				out.add(AppTestSupport.texts(lv.getChildAt(i)));
			}
		}
		return out;
	}

	List<String> names() {
		List<String> out = new ArrayList<String>();
		for (List<String> r : rows()) {
			// The first text of a row is the hospital name.
			out.add(r.get(0));
		}
		return out;
	}

	RoboMenuItem menu(int id) {
		RoboMenuItem item = new RoboMenuItem(id);
		// Goes through the activity's menu dispatch as a real tap would; the item is returned so
		// the icon it was given can be checked.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
		return item;
	}

	void select(Spinner s, String text) {
		for (int i = 0; i < s.getCount(); i++) {
			// Every matching position is selected in turn, so the last item starting with the text
			// wins.
			if (s.getItemAtPosition(i).toString().startsWith(text)) {
				s.setSelection(i);
			}
		}
		settle();
	}

	void type(String text) {
		f.editText1.setText(text);
		settle();
	}

	void tap(String name) {
		ListView lv = f.getListView();
		// Called for its layout only, so that the children exist to be clicked; the adapter
		// position is the first visible position plus the child index.
		rows();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.nosokomia_main_layout_textView_name);
			if (t != null && t.getText().toString().equals(name)) {
				lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
			}
		}
		settle();
	}

	static int markerIcon(View map) {
		// The marker view's tag holds a drawable resource id, which the tests compare with
		// R.drawable values.
		return (Integer) ((ImageView) ((ViewGroup) ((ViewGroup) map).getChildAt(0)).getChildAt(0)).getTag();
	}

	static long rowId(Cursor c) {
		// The _id of the first row tells whether a row survived a download or was inserted again
		// with a new id.
		c.moveToFirst();
		return c.getLong(c.getColumnIndex("_id"));
	}

	@Test
	public void firstVisitListsTodaysDutiesNearestFirst() throws Exception {
		open();
		assertEquals("Εφημερεύοντα νοσοκομεία", a.getSupportActionBar().getTitle());
		List<String> now = duties(0, true);
		// At least two hospitals must be on duty at any hour for the order check to mean anything.
		assertTrue(now.size() >= 2);
		assertEquals(now, names());
		for (List<String> r : rows()) {
			// Each row's last text carries the shift span, with " - " between its times, and the
			// clinic list.
			assertTrue(r.toString(), r.get(r.size() - 1).contains(" - ") && r.get(r.size() - 1).contains("ική"));
		}
		assertTrue(rows().get(now.indexOf(PAIDON)).contains("08:00 - 08:00\nΠαιδιατρικό, Παιδοχειρουργική, Παιδοορθοπαιδική\n"));

		// all hospitals: the ones with no duty now say so
		menu(R.id.nos_all);
		// In all-hospitals mode nothing lists until a search; this text matches every name in
		// NEAR.
		type("νοσοκομ");
		List<List<String>> all = rows();
		assertEquals(NEAR.length, all.size());
		for (int i = 0; i < NEAR.length; i++) {
			assertEquals(NEAR[i][1], all.get(i).get(0));
			// Exactly the hospitals off duty now must carry the no-duty label.
			assertEquals(all.get(i).toString(), !now.contains(NEAR[i][1]), all.get(i).contains("ΔΕΝ ΕΦΗΜΕΡΕΥΕΙ"));
		}
	}

	@Test
	public void clinicSpinnerFiltersAndKeepsListWhenNone() throws Exception {
		open();
		select(f.nosokomeia_spinner_kliniki, "Παιδοχειρουργική");
		assertEquals(List.of(PAIDON), names());
		select(f.nosokomeia_spinner_kliniki, "Αγγειοχειρουργική");
		// A clinic with no hospital shows a toast and leaves the previous list in place.
		assertEquals("Δεν βρέθηκαν διαθέσιμες κλινικές.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(PAIDON), names());
		select(f.nosokomeia_spinner_kliniki, "Όλες οι Κλινικές");
		assertEquals(duties(0, true), names());
	}

	@Test
	public void dateSpinnerDownloadsTomorrowAndBack() throws Exception {
		open();
		select(f.nosokomeia_spinner_date, "Αύριο");
		// Tomorrow's list applies no end-time filter, since no shift of tomorrow has ended yet.
		assertEquals(duties(1, false), names());
		select(f.nosokomeia_spinner_date, "Σήμερα");
		assertEquals(duties(0, true), names());
	}

	@Test
	public void searchByNameOrAreaFoldsAccentsAndXClears() throws Exception {
		open();
		type("παίδων");
		assertEquals(List.of(PAIDON), names());
		// The name does not contain this text, so the hit must come from the area, with accents
		// and case folded.
		type("πειραιάς");
		assertEquals(List.of(PAIDON), names());
		assertEquals(View.VISIBLE, f.button_x.getVisibility());
		f.button_x.performClick();
		settle();
		assertEquals("", f.editText1.getText().toString());
		assertEquals(View.GONE, f.button_x.getVisibility());
		assertEquals(duties(0, true), names());
	}

	@Test
	public void searchAfterLeavingAndReturningClosesTheSwappedCursors() throws Exception {
		open();
		Cursor first = f.adapter.getCursor();
		type("παίδων");
		// Filtering swaps a new cursor into the adapter and must close the old one.
		assertTrue(first.isClosed());
		// the screen goes off and on: the list searches again
		AppTestSupport.pauseAndResume(a);
		settle();
		type("πειραιάς");
		assertEquals(List.of(PAIDON), names());
	}

	/** A hospital with two shifts: each clinic of either finds it; a shift ending at 24:00 runs to the day's end. */
	@Test
	public void clinicFilterTestsEveryShiftAndMidnightEndsTheDay() throws Exception {
		HotOrNotNosokomeia_Efimeries db = new HotOrNotNosokomeia_Efimeries(RuntimeEnvironment.getApplication()).open();
		SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		// End key of tomorrow at 08:00, in the stored dd-MM-yyyy HH:mm form.
		String tomorrow = day.format(new Date(System.currentTimeMillis() + 86400000L)) + " 08:00";
		db.createEntry("101", "Κέντρου", "Γ.Ν.", "Υψηλάντου 45", "Κολωνάκι", "10676", "2107201000", "37.976", "23.748", "0", "", "", "0",
				"Παθολογική, Χειρουργική", "08:00 - 08:00", tomorrow);
		db.createEntry("101", "Κέντρου", "Γ.Ν.", "Υψηλάντου 45", "Κολωνάκι", "10676", "2107201000", "37.976", "23.748", "0", "", "", "0",
				"Οφθαλμολογική, Ω.Ρ.Λ.", "08:00 - 14:30", tomorrow);
		for (String clinic : new String[] { "Χειρουργική", "Ω.Ρ.Λ." }) {
			// Either shift's clinic must find hospital 101 exactly once, both today at the current
			// time and for tomorrow.
			assertEquals(clinic, 1, db.getDataGroupByClinic(38.0, 23.8, System.currentTimeMillis(), clinic).getCount());
			assertEquals(clinic, 1, db.getDataGroupByClinicAurio(38.0, 23.8, clinic).getCount());
		}
		db.createEntry("105", "Νυχτερινό", "Γ.Ν.", "Οδός 1", "Κέντρο", "10000", "2100000000", "37.9", "23.7", "0", "", "", "0",
				"Παθολογική", "08:00 - 24:00", day.format(new Date()) + " 24:00");
		// A shift ending at 24:00 today still counts as current at any time of the day.
		assertTrue(db.Exists("2100000000", System.currentTimeMillis()));
		db.close();
	}

	@Test
	public void allHospitalsMenuTogglesModes() throws Exception {
		open();
		RoboMenuItem item = menu(R.id.nos_all);
		assertEquals("Αναζήτηση Νοσοκομείου", a.getSupportActionBar().getTitle());
		// Search mode hides the clinic and date spinners, sets icon nos_all2 and lists nothing
		// until a text is typed.
		assertEquals(View.GONE, f.spinner_layout.getVisibility());
		assertEquals(R.drawable.nos_all2, shadowOf(item.getIcon()).getCreatedFromResId());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Αναζήτηση νοσοκομείων για\nΣΗΜΕΡΑ ("));
		assertEquals(List.of(), names());

		// Pressing the same item again restores the duty list, its spinners and the nos_all icon.
		item = menu(R.id.nos_all);
		assertEquals("Εφημερεύοντα νοσοκομεία", a.getSupportActionBar().getTitle());
		assertEquals(View.VISIBLE, f.spinner_layout.getVisibility());
		assertEquals(R.drawable.nos_all, shadowOf(item.getIcon()).getCreatedFromResId());
		assertEquals(duties(0, true), names());
	}

	@Test
	public void settingsThessalonikiReplacesCityThenSecondCheckGetsStatus() throws Exception {
		open();
		menu(R.id.nos_settings);
		Dialog settings = ShadowDialog.getLatestDialog();
		((Spinner) settings.findViewById(R.id.spinner2)).setSelection(1);
		AppTestSupport.waitFor(() -> true);
		settings.findViewById(R.id.settings_nos_btn_selection).performClick();
		settle();
		assertFalse(settings.isShowing());
		HotOrNotNosokomeia hospitals = new HotOrNotNosokomeia(a).open();
		// The hospitals table now holds the new city's three hospitals, replacing the old ones.
		assertEquals(3, hospitals.fetchPlacesCount());
		List<String> names = names();
		assertTrue(names.toString(), names.contains("Νοσοκομείο Παίδων Θεσσαλονίκης") && names.size() == 2);
		long hospital = rowId(hospitals.getDataById("203"));
		// Row ids are taken so that the second visit can tell kept rows from rows downloaded
		// again.
		long duty = rowId(new HotOrNotNosokomeia_Efimeries(a).open().getDatabyTil(0L, "2310890000"));

		// the next visit checks the same city: STATUS keeps the hospitals and downloads the duties again
		open();
		assertEquals(names, names());
		// Same hospital id means the rows were kept, while a new duty id means the duties were
		// inserted again.
		assertEquals(hospital, rowId(hospitals.getDataById("203")));
		assertNotEquals(duty, rowId(new HotOrNotNosokomeia_Efimeries(a).open().getDatabyTil(0L, "2310890000")));
	}

	@Test
	public void pullToRefreshResetsFiltersAndReloadsDuties() throws Exception {
		open();
		long duty = rowId(new HotOrNotNosokomeia_Efimeries(a).open().getDatabyTil(0L, "2104103000"));
		select(f.nosokomeia_spinner_kliniki, "Παιδοχειρουργική");
		AppTestSupport.pullDown(f.getView().findViewById(R.id.pull_refresh_list_nosokomeia));
		settle();
		// A pull resets the clinic spinner to its first item and lists all current duties again.
		assertEquals(0, f.nosokomeia_spinner_kliniki.getSelectedItemPosition());
		assertEquals(duties(0, true), names());
		assertNotEquals(duty, rowId(new HotOrNotNosokomeia_Efimeries(a).open().getDatabyTil(0L, "2104103000")));
	}

	Intent started() {
		// Settling first lets queued clicks and dialogs start their activity before it is read.
		settle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void detailsShowHospitalWithCallSiteDirectionsMapAndShare() throws Exception {
		open();
		tap(PAIDON);
		View v = top().getView();
		// The first twelve texts of the details screen: status, name, type, address, both phones,
		// site, directions, distance, shift and clinics.
		assertEquals(List.of("ΕΦΗΜΕΡΕΥΕΙ", PAIDON, "Παιδιατρικό Νοσοκομείο", "Θηβών 100", "2104103000", " - ", "2104103001",
				"Ιστοσελίδα νοσοκομείου", "Οδηγίες διαδρομής: ", "16.4 km", "08:00 - 08:00",
				"Παιδιατρικό, Παιδοχειρουργική, Παιδοορθοπαιδική"), AppTestSupport.texts(v).subList(0, 12));
		// A hospital on duty gets the red map marker.
		assertEquals(R.drawable.nos_map_red, markerIcon(v.findViewById(R.id.mapview)));

		v.findViewById(R.id.nosokomeia_clicklayout_linearLayout_site).performClick();
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.desc);
		assertEquals("http://www.paidon.example", shadowOf(web).getLastLoadedUrl());
		v.findViewById(R.id.nosokomeia_clicklayout_linearLayout_call).performClick();
		// The call dialog offers the second phone on its negative button; the positive one dials
		// the first.
		AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("2104103001", call.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("tel:2104103000", started().getDataString());
		v.findViewById(R.id.nosokomeia_clicklayout_linearlayout_km).performClick();
		assertEquals("http://maps.google.com/maps?daddr=37.9500,23.6600", started().getDataString());

		for (int channel : new int[] { R.id.layout_sms, R.id.layout_email }) {
			menu(R.id.nos_share);
			Dialog share = ShadowDialog.getLatestDialog();
			share.findViewById(channel).performClick();
			share.findViewById(R.id.dialog_ok_btn).performClick();
			Intent sent = started();
			if (channel == R.id.layout_email) {
				// The email intent arrives wrapped in a chooser, so the inner intent holds the
				// text.
				sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			String text = sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
			assertTrue(text, text.contains("Κλινικές για ") && text.contains("Παιδοχειρουργική") && text.contains("2104103001"));
		}
		// the screen leaves for one kept on a back stack and comes back: a new view, no new onCreate
		AppTestSupport.backStackReturn(a);
		settle();
		assertEquals("ΕΦΗΜΕΡΕΥΕΙ", AppTestSupport.texts(top().getView()).get(0));
		menu(R.id.nos_map);
		assertEquals(R.drawable.nos_map_red, markerIcon(top().getView().findViewById(R.id.mapview)));

		// a hospital with no duty now and one phone, from the all-hospitals search
		boolean west = !duties(0, true).contains(NEAR[2][1]);
		open();
		menu(R.id.nos_all);
		type(west ? "δυτικής" : "βορείων");
		tap(NEAR[west ? 2 : 0][1]);
		v = top().getView();
		String phone = west ? "2105404000" : "2106102000";
		assertEquals(List.of("ΔΕΝ ΕΦΗΜΕΡΕΥΕΙ", NEAR[west ? 2 : 0][1]), AppTestSupport.texts(v).subList(0, 2));
		// This hospital has one phone and no site, so both of those views are hidden.
		assertEquals(View.GONE, v.findViewById(R.id.nosokomeia_clicklayout_text_phone2).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.nosokomeia_clicklayout_linearLayout_site).getVisibility());
		// Off duty gives the blue marker, on the details screen and again after opening the map.
		assertEquals(R.drawable.nos_map_blue, markerIcon(v.findViewById(R.id.mapview)));
		v.findViewById(R.id.nosokomeia_clicklayout_linearLayout_call).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("tel:" + phone, started().getDataString());
		menu(R.id.nos_map);
		assertEquals(R.drawable.nos_map_blue, markerIcon(top().getView().findViewById(R.id.mapview)));
	}
}

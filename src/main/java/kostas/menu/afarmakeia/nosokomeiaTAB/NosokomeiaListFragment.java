package kostas.menu.afarmakeia.nosokomeiaTAB;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kostas.menu.afarmakeia.Const;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotNosokomeia;
import kostas.menu.afarmakeia.db.HotOrNotNosokomeia_Efimeries;
import kostas.menu.afarmakeia.proiontaTAB.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener itself, so the fixes requested in onResume arrive in
 * onLocationChanged and trigger a fresh query for the current mode.
 */
public class NosokomeiaListFragment extends SherlockListFragment implements
		LocationListener {
	/**
	 * 24 * 60 * 60 * 1000; subtracted from or added to the current time to step one calendar day
	 * back or forward.
	 */
	private static final long MILLIS_IN_DAY = 86400000L;
	ActionBar actionBar;
	ConnectivityManager conMgr;
	CustomListAdapter adapter;
	/**
	 * Each of these names a one-line text file in the app files directory. POLI2 holds the city
	 * the user chose and POLI the city whose hospitals are in the local table; chechNosokomeia
	 * compares the two to decide whether a full reload is needed.
	 */
	String NOSOKOMEIA_POLI_FILENAME = "nosokomeia_poli.txt";
	String NOSOKOMEIA_POLI2_FILENAME = "nosokomeia_poli2.txt";
	/**
	 * Holds the date token the server returned with the last hospital list; it is sent back as the
	 * date parameter, and empty or "0" asks for the whole list.
	 */
	String NOSOKOMEIA_DATE_FILENAME = "nosokomeia_date.txt";
	/**
	 * Holds the yyyy-MM-dd day of the on-call rows now in the local table; equality with
	 * date_spinner_aurio_date_forEfimeries is what switches every query to its tomorrow variant.
	 */
	String EFIMERIES_DATE_FILENAME = "nosokomeia_efimeries_date.txt";
	/**
	 * Holds a readable weekday and date that onListItemClick passes on to the details fragment.
	 */
	String ACTIONBAR_DATE_FILENAME = "actionbar_date.txt";
	/**
	 * City choices for the settings spinner; positions 0 and 1 match the preselection in
	 * settingsDialog, and the first name is the default written in onCreate.
	 */
	String[] values = { "Αθήνα", "Θεσσαλονίκη" };
	/**
	 * Keys of the top-level arrays in the server replies; parseNosokomeia reads NOSOKOMEIA and
	 * DATE, getEfimeries and the date task read EFIMERIES, chechNosokomeia reads STATUS.
	 */
	private static final String TAG_NOSOKOMEIA = "NOSOKOMEIA";
	private static final String TAG_EFIMERIES = "EFIMERIES";
	public static final String TAG_ID = "id";
	public static final String TAG_NAME = "name";
	public static final String TAG_NAME2 = "name_2";
	public static final String TAG_ADDR = "addr";
	public static final String TAG_AREA = "area";
	public static final String TAG_TK = "tk";
	public static final String TAG_PHONE = "phone_1";
	public static final String TAG_PHONE_2 = "phone_2";
	public static final String TAG_LAT = "lat";
	public static final String TAG_LONG = "long";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_FAX = "fax";
	public static final String TAG_SITE = "site";
	/**
	 * Keys of one on-call entry; the value under "name" is used as the hospital identifier passed
	 * to getDataById, not as a display name.
	 */
	public static final String EFIMERIES_TAG_NAME = "name";
	public static final String EFIMERIES_TAG_CLINICS = "clinics";
	public static final String EFIMERIES_TAG_TIME = "time";
	public static final String EFIMERIES_TAG_END = "end";
	/**
	 * Last parsed arrays, kept as fields but only read inside the method that filled them.
	 */
	JSONArray NOSOKOMEIA = null;
	JSONArray EFIMERIES = null;
	JSONArray STATUS_ARRAY = null;
	protected MainActivity fragmentTabActivity;

	/**
	 * Stay 0.0 until the first fix; bindView treats both being zero as no location and shows "0 m"
	 * instead of a distance.
	 */
	Double mylat = 0.0;
	Double mylon = 0.0;
	private LocationManager locationManager;
	HotOrNotNosokomeia entry_nosokomeia;
	HotOrNotNosokomeia_Efimeries entry_efimeries;
	/**
	 * "open" means all-hospitals search mode, "close" means on-call mode; most methods branch on
	 * it to choose queries, the action bar title, the menu icon and whether the filter spinners
	 * are shown.
	 */
	String nosAll = "close";
	/**
	 * Written both by the clinic spinner and by the city spinner in the settings dialog; the
	 * dialog's button reads whatever was selected last.
	 */
	Object item_selection;
	Object item_selection_date;
	private static final String TAG_STATUS = "STATUS";
	LinearLayout spinner_layout;
	/**
	 * Zero on the first onCreate of this instance, which starts the hospital check; the instance
	 * is retained across recreation, so the value persists.
	 */
	int counter = 0;
	private static final String TAG_DATE = "DATE";
	// ===FILTER NOSOKOMEION====
	Spinner nosokomeia_spinner_kliniki;
	Spinner nosokomeia_spinner_date;
	private ArrayList<String> klinikes_spinner;
	private ArrayList<String> date_spinner;
	/**
	 * Used only by s_view so the weekday name comes out in Greek.
	 */
	Locale greek;
	String searchText = "";
	Boolean isMobile;
	Button button_x;
	EditText editText1;
	/**
	 * s_date_Spinner formats the date spinner labels, s gives the yyyy-MM-dd form that the server
	 * and the on-call date file use, and s_view gives weekday plus date for display.
	 */
	SimpleDateFormat s_date_Spinner;
	SimpleDateFormat s;
	SimpleDateFormat s2;
	SimpleDateFormat s_view;
	/**
	 * The on-call "today" and "tomorrow" days, each in spinner, server and display form; computed
	 * once in onCreateView and compared with the stored on-call date by the filters.
	 */
	String date_spinner_simera_date;
	String date_spinner_simera_date_forEfimeries;
	String date_spinner_simera_date_forView;
	String date_spinner_aurio_date_forView;
	String date_spinner_aurio_date_forEfimeries;
	String date_spinner_aurio_date;
	/**
	 * Starts equal to the first entry of klinikes_spinner; that exact text means no clinic filter
	 * wherever it is compared.
	 */
	String clinic_selected_from_Spinner = "Όλες οι Κλινικές";
	/**
	 * "null" until the date spinner changes the day, then "simera" or "aurio"; onListItemClick
	 * passes it on, using "simera" while it is still "null".
	 */
	String poteEfimereuei = "null";
	/**
	 * Readable description of the selected on-call day, shown in a toast when switching to search
	 * mode; "null" means not set yet.
	 */
	String anazitisiGia = "null";
	String nosokomeia_spinner_date_DATE;
	/**
	 * Current time truncated to the minute, passed to the today queries; refreshed by
	 * displayEfimeries and onListItemClick.
	 */
	Long nowTime;
	View search_header;
	private PullToRefreshListView mPullRefreshListView;
	Boolean nosAllisPressed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("log", "oncreate()");
		// open database
		entry_nosokomeia = new HotOrNotNosokomeia(getActivity());
		entry_nosokomeia.open();
		entry_efimeries = new HotOrNotNosokomeia_Efimeries(getActivity());
		entry_efimeries.open();

		greek = new Locale("el", "EL");
		conMgr = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		fragmentTabActivity = (MainActivity) getActivity();

		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		// Must run before onCreateView, which reads isMobile to choose the date label format.
		screenSize();
		if (isMobile) {
			Log.i("Έλεγχος mobile/tablet", "MOBILE");
		} else {
			Log.i("Έλεγχος mobile/tablet", "TABLET");
		}

		// check for internet
		if ((conMgr.getActiveNetworkInfo() == null)) {
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.noInternet_betterPerformance)
							.toString(), Toast.LENGTH_LONG).show();
		}

		// read selected city from POLI2 file
		String nosokomia_poli = NOSOKOMEIA_POLI2_readFromFile();
		if (nosokomia_poli.equals("")) {
			NOSOKOMEIA_POLI2_writeToFile("Αθήνα");
		}

		// check date
		String nosokomeia_date = NOSOKOMEIA_DATE_readFromFile();
		if (nosokomeia_date.equals("")) {
			Log.i("ΕΛΕΓΧΟΣ ΗΜΕΡΟΜΗΝΙΑΣ", "ΚΕΝΗ ΗΜΕΡΟΜΗΝΙΑ---->URL ΜΕ DATE 0");
		} else {
			Log.i("ΕΛΕΓΧΟΣ ΗΜΕΡΟΜΗΝΙΑΣ", "ΟΧΙ ΚΕΝΗ--->URL ΜΕ DATE"
					+ NOSOKOMEIA_DATE_readFromFile());

		}

		// Starts the server check once per fragment instance; its onPostExecute fills the list for
		// whichever mode is active when it finishes.
		if (counter == 0) {
			new BackgroundAsyncTask_checkNosokomeia().execute();
			counter++;
		} else {
			if (nosAll.equals("open")) {
				try {
					displayNosokomeiaALL();
					spinner_layout.setVisibility(LinearLayout.GONE);
				} catch (Exception e) {
					Log.e("onCreate--displayNosokomeiaALL error", e.toString());
				}
			} else {
				try {
					spinner_layout.setVisibility(LinearLayout.VISIBLE);
					displayEfimeries();
				} catch (Exception e) {
					Log.e("onCreate--displayEfimeries error", e.toString());
				}
			}

		}
	}

	/**
	 * Classifies the device by smallest screen width in dp. Example: 1080x1920 px at density 3.0
	 * gives 360x640 dp, smallest 360, so mobile; 1600x2560 px at density 2.0 gives 800x1280 dp,
	 * smallest 800, so tablet.
	 */
	public void screenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		float scaleFactor = metrics.density;
		float widthDp = widthPixels / scaleFactor;
		float heightDp = heightPixels / scaleFactor;
		float smallestWidth = Math.min(widthDp, heightDp);
		// 600 dp or more counts as a tablet; isMobile then selects the full dd/MM/yyyy spinner
		// label instead of dd-MM.
		if (smallestWidth >= 600) {
			isMobile = false;
		} else {
			isMobile = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained instance keeps its fields, adapter and mode when the activity is recreated,
		// and onCreate is not called again for it.
		setRetainInstance(true);

		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);

		// spinner_layout comes from onCreateView, which runs before this method; the filter
		// spinners are only shown in on-call mode.
		if (nosAll.equals("open")) {
			spinner_layout.setVisibility(LinearLayout.GONE);
		} else {
			spinner_layout.setVisibility(LinearLayout.VISIBLE);
		}

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Clears the "last updated" text of the pull-to-refresh header.
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(null);

						// Ends the pull animation after about a second, whether or not a reload is
						// started below.
						new GetDataTask().execute();
						// Reloading only happens online and in on-call mode; the search box and
						// both spinners are reset first, so the refreshed list starts unfiltered
						// for the first day entry.
						if (conMgr.getActiveNetworkInfo() != null) {
							if (!nosAll.equals("open")) {
								editText1.setText("");
								nosokomeia_spinner_kliniki.setSelection(0);
								nosokomeia_spinner_date.setSelection(0);
								new BackgroundAsyncTask_checkNosokomeia()
										.execute();

							}
						}
					}
				});

		// ContextMenu
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Lets long presses on list rows open a context menu.
		registerForContextMenu(actualListView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so root layout parameters from the XML are not applied
		// against a container.
		View view = inflater.inflate(R.layout.nosokomeia_main_layout, null);
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		// The title follows the retained mode, so it is right after recreation too.
		if (nosAll.equals("open")) {
			actionBar.setTitle("Αναζήτηση Νοσοκομείου");
		} else {
			actionBar.setTitle("Εφημερεύοντα νοσοκομεία");
		}
		search_header = view.findViewById(R.id.search_layout);
		editText1 = (EditText) view.findViewById(R.id.editText1);
		button_x = (Button) view.findViewById(R.id.button_x);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list_nosokomeia);

		spinner_layout = (LinearLayout) view.findViewById(R.id.spinner_layout);

		// get now date
		final SimpleDateFormat s3 = new SimpleDateFormat("dd-MM-yyyy kk:mm", Locale.US);
		final String myTime = s3.format(new Date());
		try {
			nowTime = s3.parse(myTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Display names of the clinic filter; the first one is compared as text elsewhere, so its
		// wording here and in those comparisons must stay identical.
		klinikes_spinner = new ArrayList<String>();
		klinikes_spinner.add("Όλες οι Κλινικές");
		klinikes_spinner.add("Αγγειοχειρουργική");
		klinikes_spinner.add("Αιματολογική");
		klinikes_spinner.add("Αιμοδυναμική");
		klinikes_spinner.add("Γαστρεντερολογική");
		klinikes_spinner.add("Γναθοχειρουργική");
		klinikes_spinner.add("Γυναικολογική");
		klinikes_spinner.add("Δερματολογική");
		klinikes_spinner.add("Ενδοκρινολογική");
		klinikes_spinner.add("Θωρακοχειρουργική");
		klinikes_spinner.add("Καρδιολογική");
		klinikes_spinner.add("Καρδιοχειρουργική");
		klinikes_spinner.add("Μαιευτική");
		klinikes_spinner.add("Νεογνολογική");
		klinikes_spinner.add("Νευρολογική");
		klinikes_spinner.add("Νευροχειρουργική");
		klinikes_spinner.add("Νεφρολογική");
		klinikes_spinner.add("Ογκολογική");
		klinikes_spinner.add("Οδοντιατρική");
		klinikes_spinner.add("Ορθοπαιδική");
		klinikes_spinner.add("Ουρολογική");
		klinikes_spinner.add("Οφθαλμολογική");
		klinikes_spinner.add("Παθολογική");
		klinikes_spinner.add("Παιδιατρικό");
		klinikes_spinner.add("Παιδοορθοπαιδική");
		klinikes_spinner.add("Παιδοχειρουργική");
		klinikes_spinner.add("Παιδοψυχιατρική");
		klinikes_spinner.add("Πλαστ. Χειρουργική");
		klinikes_spinner.add("Πνευμονολογική");
		klinikes_spinner.add("Ρευματολογική");
		klinikes_spinner.add("Χειρουργική");
		klinikes_spinner.add("Ψυχιατρική");
		klinikes_spinner.add("Ω.Ρ.Λ.");

		// Phones get the short day-month label, tablets the full date.
		if (isMobile) {
			s_date_Spinner = new SimpleDateFormat("dd-MM", Locale.US);
		} else {
			s_date_Spinner = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

		}

		// Both values are parsed from "kk:mm" strings, so they are times of day on the same base
		// date and can be compared directly with 08:00.
		SimpleDateFormat stime_date_Spinner = new SimpleDateFormat("kk:mm",Locale.US);
		Long eightTime = null;
		Long nowtime_date_Spinner = null;
		try {
			eightTime = stime_date_Spinner.parse("08:00").getTime();
			nowtime_date_Spinner = stime_date_Spinner.parse(
					stime_date_Spinner.format(new Date())).getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		s = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		s_view = new SimpleDateFormat("EEEE dd/MM/yyyy", greek);
		// before 08:00 the on-call day is still the previous one
		if (nowtime_date_Spinner < eightTime) {
			date_spinner_simera_date = s_date_Spinner.format(new Date(System
					.currentTimeMillis() - MILLIS_IN_DAY));
			date_spinner_simera_date_forEfimeries = s.format(new Date(System
					.currentTimeMillis() - MILLIS_IN_DAY));
			date_spinner_simera_date_forView = s_view.format(new Date(System
					.currentTimeMillis() - MILLIS_IN_DAY));
			date_spinner_aurio_date = s_date_Spinner.format(new Date());
			date_spinner_aurio_date_forEfimeries = s.format(new Date());
			date_spinner_aurio_date_forView = s_view.format(new Date());
		} else {
			date_spinner_simera_date = s_date_Spinner.format(new Date());
			date_spinner_simera_date_forEfimeries = s.format(new Date());
			date_spinner_simera_date_forView = s_view.format(new Date());
			date_spinner_aurio_date = s_date_Spinner.format(new Date(System
					.currentTimeMillis() + MILLIS_IN_DAY));
			date_spinner_aurio_date_forEfimeries = s.format(new Date(System
					.currentTimeMillis() + MILLIS_IN_DAY));
			date_spinner_aurio_date_forView = s_view.format(new Date(System
					.currentTimeMillis() + MILLIS_IN_DAY));
		}
		// date spinner
		if (anazitisiGia.equals("null")) {
			anazitisiGia = "ΣΗΜΕΡΑ (" + date_spinner_simera_date_forView + ")";
		}
		// write date to ACTIONBAR_DATE file
		if (ACTIONBAR_DATE_readFromFile().equals("")) {
			ACTIONBAR_DATE_writeToFile(s_view.format(new Date()));
		}

		// Position 0 is today and position 1 is tomorrow; the date listener in onStart relies on
		// this order.
		date_spinner = new ArrayList<String>();
		date_spinner.add("Σήμερα (" + date_spinner_simera_date + ")");
		date_spinner.add("Αύριο (" + date_spinner_aurio_date + ")");

		nosokomeia_spinner_kliniki = (Spinner) view
				.findViewById(R.id.nosokomeia_spinner_kliniki);
		nosokomeia_spinner_date = (Spinner) view
				.findViewById(R.id.nosokomeia_spinner_date);

		// R.layout.s and R.layout.s2 render the closed spinners; the custom adapters supply the
		// drop-down rows.
		nosokomeia_spinner_kliniki.setAdapter(new KlinikesCustomAdapter(
				getActivity(), R.layout.s, klinikes_spinner));
		nosokomeia_spinner_date.setAdapter(new DateCustomAdapter(getActivity(),
				R.layout.s2, date_spinner));

		// Runs on every change of the search box, including setText("") calls from the clear
		// button, the spinners and the menu, and rebinds the list with a query chosen by mode,
		// stored day, clinic and text.
		editText1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// get string text from editText1
				if (nosAll.equals("open")) {
					// In search mode the text is kept in searchText so displayNosokomeiaALL can
					// reuse it after a location fix.
					searchText = s.toString();
					Log.i("search", "typed letter " + searchText);
					// if filter string is empty --> display all nosokomeia....
					if (searchText.equals("")) {
						button_x.setVisibility(View.GONE);
						Cursor c2 = entry_nosokomeia.getDataNosokomeiaSearch(
								mylat, mylon, searchText);
						// On API levels above 9, swapCursor is used, which returns the old cursor
						// without closing it, so it is closed here. changeCursor closes the old one.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
							Cursor old = adapter.swapCursor(c2);
							if (old != null) old.close();
						} else {
							adapter.changeCursor(c2);
						}
						adapter.notifyDataSetChanged();

					} else {
						button_x.setVisibility(View.VISIBLE);
						// The listener is set again on every keystroke; clearing the text
						// re-enters this watcher with an empty string and restores the unfiltered
						// list.
						button_x.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								editText1.setText("");
								hideTheKeyboard(getActivity(), editText1);
							}
						});

						// else show the desired nosokomeia
						searchText = searchText.replace("ά", "α").replace("έ",
								"ε");
						searchText = searchText.replace("ή", "η").replace("ί",
								"ι");
						searchText = searchText.replace("ϊ", "ι").replace("ΐ",
								"ι");
						searchText = searchText.replace("ό", "ο").replace("ύ",
								"υ");
						searchText = searchText.replace("ώ", "ω");
						Cursor c2 = entry_nosokomeia.getDataNosokomeiaSearch(
								mylat, mylon, searchText);
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
							Cursor old = adapter.swapCursor(c2);
							if (old != null) old.close();
						} else {
							adapter.changeCursor(c2);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// The adapter exists only after displayEfimeries has run once, so typing
					// before the first load changes nothing.
					if (adapter == null) {
						// do nothing
					} else {
						// Unlike search mode, the text is not normalised until a non-empty branch
						// below.
						searchText = s.toString();
						Log.i("search", "typed letter " + searchText + " cl:"
								+ clinic_selected_from_Spinner);

						// Stored on-call day equal to tomorrow means the table holds tomorrow's
						// rows, so the tomorrow queries run without nowTime.
						if (date_spinner_aurio_date_forEfimeries
								.equals(EFIMERIES_DATE_readFromFile())) {
							if (searchText.equals("")) {
								button_x.setVisibility(View.GONE);
								if (clinic_selected_from_Spinner
										.equals("Όλες οι Κλινικές")) {
									Cursor c2 = entry_efimeries.getDataAurio(
											mylat, mylon);

									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
										Cursor old = adapter.swapCursor(c2);
										if (old != null) old.close();
									} else {
										adapter.changeCursor(c2);
									}

									adapter.notifyDataSetChanged();

								} else {
									button_x.setVisibility(View.VISIBLE);
									button_x
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													editText1.setText("");
													hideTheKeyboard(
															getActivity(),
															editText1);
												}
											});

									// Tomorrow, no text, one clinic: filters the loaded rows by
									// that clinic name.
									Cursor c2 = entry_efimeries
											.getDataGroupByClinicAurio(mylat,
													mylon,
													clinic_selected_from_Spinner);

									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
										Cursor old = adapter.swapCursor(c2);
										if (old != null) old.close();
									} else {
										adapter.changeCursor(c2);
									}

									adapter.notifyDataSetChanged();

								}
							} else {
								// ΑΝΑΖΗΤΗΣΗ ΕΦΗΜΕΡΙΩΝ για AΥΡΙΟ ΑΝΑ ΟΝΟΜΑ ΝΟΣΟΚΟΜΕΙΟΥ
								button_x.setVisibility(View.VISIBLE);
								button_x
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												editText1.setText("");
												hideTheKeyboard(getActivity(),
														editText1);
											}
										});

								searchText = searchText.replace("ά", "α")
										.replace("έ", "ε");
								searchText = searchText.replace("ή", "η")
										.replace("ί", "ι");
								searchText = searchText.replace("ϊ", "ι")
										.replace("ΐ", "ι");
								searchText = searchText.replace("ό", "ο")
										.replace("ύ", "υ");
								searchText = searchText.replace("ώ", "ω");

								// Tomorrow with text: searches by normalised hospital name, still
								// limited by the chosen clinic.
								Cursor c2 = entry_efimeries
										.getDataSearchAurioGroupByName(mylat,
												mylon, searchText,
												clinic_selected_from_Spinner);
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
									Cursor old = adapter.swapCursor(c2);
									if (old != null) old.close();
								} else {
									adapter.changeCursor(c2);
								}

								adapter.notifyDataSetChanged();
							}

						} else {

							// Any other stored day uses the today queries, which take nowTime as
							// the current moment.
							if (searchText.equals("")) {
								button_x.setVisibility(View.GONE);
								if (clinic_selected_from_Spinner
										.equals("Όλες οι Κλινικές")) {
									Cursor c2 = entry_efimeries.getData(mylat,
											mylon, nowTime);

									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
										Cursor old = adapter.swapCursor(c2);
										if (old != null) old.close();
									} else {
										adapter.changeCursor(c2);
									}

									adapter.notifyDataSetChanged();
								} else {

									// Today, no text, one clinic; unlike the spinner listener and
									// displayEfimeries, an empty result here is bound as is, with
									// no toast.
									Cursor c2 = entry_efimeries
											.getDataGroupByClinic(mylat, mylon,
													nowTime,
													clinic_selected_from_Spinner);

									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
										Cursor old = adapter.swapCursor(c2);
										if (old != null) old.close();
									} else {
										adapter.changeCursor(c2);
									}

									adapter.notifyDataSetChanged();

								}

							} else {
								button_x.setVisibility(View.VISIBLE);
								button_x
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												editText1.setText("");
												hideTheKeyboard(getActivity(),
														editText1);
											}
										});

								searchText = searchText.replace("ά", "α")
										.replace("έ", "ε");
								searchText = searchText.replace("ή", "η")
										.replace("ί", "ι");
								searchText = searchText.replace("ϊ", "ι")
										.replace("ΐ", "ι");
								searchText = searchText.replace("ό", "ο")
										.replace("ύ", "υ");
								searchText = searchText.replace("ώ", "ω");

								// Today with text: searches by normalised name within the chosen
								// clinic, with nowTime as the current moment.
								Cursor c2 = entry_efimeries
										.getDataSearchGroupByName(mylat, mylon,
												nowTime, searchText,
												clinic_selected_from_Spinner);
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
									Cursor old = adapter.swapCursor(c2);
									if (old != null) old.close();
								} else {
									adapter.changeCursor(c2);
								}

								adapter.notifyDataSetChanged();
							}
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return view;

	}

	/**
	 * Does no loading of its own; it sleeps about a second off the UI thread and then ends the
	 * pull-to-refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// An interrupted sleep just ends early; the refresh still completes in onPostExecute.
			try {
				// Simulate network access.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Uses the window token of the given field, so that field must be attached to a window.
	 */
	public void hideTheKeyboard(Context context, EditText editText) {
		// Hiding the virtual keyboard
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing here pairs with the open calls in onResume; no query may run between onPause and
		// the next onResume.
		entry_nosokomeia.close();
		entry_efimeries.close();
		// Stops fixes while paused so onLocationChanged cannot query closed databases.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onResume() {

		super.onResume();
		super.onResume();
		// onPause closes both databases, so they are opened again before the location updates,
		// searches and list binds that follow use them.
		entry_nosokomeia.open();
		entry_efimeries.open();
		try {
			// Asks both GPS and network providers for fixes at most every 400 ms and after 1 m of
			// movement; if the GPS request throws, the network request is skipped and only the
			// error is logged.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 400, 1, this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 400, 1, this);
		} catch (Exception e) {
			Log.e("onCreate--requestlocationUpdate error", e.toString());
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		// These coordinates feed every query and the distance shown in each row.
		mylat = location.getLatitude();
		mylon = location.getLongitude();

		// Each fix re-runs the query of the current mode, so the distances and the queries that
		// take the coordinates follow the user's position.
		if (nosAll.equals("open")) {
			try {
				displayNosokomeiaALL();
			} catch (Exception e) {
				Log.e("onLocationChanged--displayNosokomeiaALL error",
						e.toString());
			}
		} else {
			try {
				displayEfimeries();
			} catch (Exception e) {
				Log.e("onLocationChanged--displayEfimeries error", e.toString());
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Listeners are attached here, after onCreateView has created both spinners.
	 */
	@Override
	public void onStart() {
		super.onStart();
		nosokomeia_spinner_date
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						item_selection_date = parentView
								.getItemAtPosition(position);

						// Day changes need the network because they refetch the on-call table;
						// offline the spinner is disabled instead.
						if ((conMgr.getActiveNetworkInfo() != null)) {
							// ΣΗΜΕΡΑ
							if (nosokomeia_spinner_date.getSelectedItemId() == 0) {
								// Fetches only when the chosen day differs from the stored one, so
								// selecting the day already loaded does no network work.
								if (!date_spinner_simera_date_forEfimeries
										.equals(EFIMERIES_DATE_readFromFile())) {
									nosokomeia_spinner_date_DATE = date_spinner_simera_date_forEfimeries;
									// The date file is written before the task starts because its
									// doInBackground reads the day from that file.
									EFIMERIES_DATE_writeToFile(nosokomeia_spinner_date_DATE);
									ACTIONBAR_DATE_writeToFile(date_spinner_simera_date_forView);
									anazitisiGia = "ΣΗΜΕΡΑ ("
											+ date_spinner_simera_date_forView
											+ ")";
									// call backgroundAsyncTask

									new BackgroundAsyncTask_changeDateSpinner()
											.execute();
									poteEfimereuei = "simera";
									// Resetting to the first clinic clears the filter for the new
									// day's rows.
									nosokomeia_spinner_kliniki.setSelection(0);
								}
							} else {
								// ΑΥΡΙΟ
								if (!date_spinner_aurio_date_forEfimeries
										.equals(EFIMERIES_DATE_readFromFile())) {

									nosokomeia_spinner_date_DATE = date_spinner_aurio_date_forEfimeries;
									EFIMERIES_DATE_writeToFile(nosokomeia_spinner_date_DATE);
									ACTIONBAR_DATE_writeToFile(date_spinner_aurio_date_forView);
									anazitisiGia = "ΑΥΡΙΟ ("
											+ date_spinner_aurio_date_forView
											+ ")";
									new BackgroundAsyncTask_changeDateSpinner()
											.execute();
									poteEfimereuei = "aurio";
									nosokomeia_spinner_kliniki.setSelection(0);
								}

							}
						}

						else {
							nosokomeia_spinner_date.setEnabled(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}

				});

		nosokomeia_spinner_kliniki
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						item_selection = parentView.getItemAtPosition(position);
						// setText fires the text watcher with the previous clinic; the query below
						// then rebinds with the new one.
						editText1.setText("");
						clinic_selected_from_Spinner = item_selection
								.toString();

						Log.i("spinner",
								clinic_selected_from_Spinner.toString());

						if (adapter == null) {
							// do nothing
						} else {
							// The stored on-call date picks the tomorrow queries or the today
							// queries, as in the text watcher and displayEfimeries.
							boolean aurio = date_spinner_aurio_date_forEfimeries
									.equals(EFIMERIES_DATE_readFromFile());
							// First entry: show every on-call row for the stored day.
							if (clinic_selected_from_Spinner
									.equals("Όλες οι Κλινικές")) {
								Cursor c2 = aurio ? entry_efimeries.getDataAurio(mylat,
										mylon) : entry_efimeries.getData(mylat,
										mylon, nowTime);

								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
									Cursor old = adapter.swapCursor(c2);
									if (old != null) old.close();
								} else {
									adapter.changeCursor(c2);
								}
								adapter.notifyDataSetChanged();
							} else {

								Cursor c2 = aurio ? entry_efimeries.getDataGroupByClinicAurio(
										mylat, mylon, clinic_selected_from_Spinner)
										: entry_efimeries.getDataGroupByClinic(
										mylat, mylon, nowTime,
										clinic_selected_from_Spinner);
								// An empty result keeps the current list and only shows a toast
								// that no clinics were found.
								if (c2.getCount() <= 0) {
									c2.close();

									Toast.makeText(
											getActivity(),
											"Δεν βρέθηκαν διαθέσιμες κλινικές.",
											Toast.LENGTH_SHORT).show();
								} else {
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
										Cursor old = adapter.swapCursor(c2);
										if (old != null) old.close();
									} else {
										adapter.changeCursor(c2);
									}
									adapter.notifyDataSetChanged();
								}

							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

	}

	/**
	 * Opens the details fragment for the tapped row, taking the name and distance straight from
	 * the row's text views.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.i("item pressed", "position" + position);

		TextView nameView = (TextView) v
				.findViewById(R.id.nosokomia_main_layout_textView_name);
		String name = nameView.getText().toString();

		TextView kmView = (TextView) v
				.findViewById(R.id.nosokomia_main_layout_textView_km);
		String km = kmView.getText().toString();

		// get now date
		final SimpleDateFormat s3 = new SimpleDateFormat("dd-MM-yyyy kk:mm",Locale.US);
		final String myTime = s3.format(new Date());

		if (nosAll.equals("open")) {
			// Looks the hospital up by its displayed name and reads the first matching row.
			Cursor c2 = entry_nosokomeia.getDataByName(name);
			c2.moveToPosition(0);
			NosokomeiaFragment NosokomeiaFragment = new NosokomeiaFragment();
			Bundle bundle = new Bundle();
			// Keys read by NosokomeiaFragment: source list, display date, phone, distance text and
			// the chosen day.
			bundle.putString("from", "nosokomeia_list");
			bundle.putString("actionBarDate", ACTIONBAR_DATE_readFromFile());
			bundle.putString("tilephono",
					c2.getString(c2.getColumnIndex("phone")));
			bundle.putString("km", km);
			if (!poteEfimereuei.equals("null")) {
				bundle.putString("poteEfimereuei", poteEfimereuei);
			} else {
				bundle.putString("poteEfimereuei", "simera");
			}

			NosokomeiaFragment.setArguments(bundle);
			// Pushes the details fragment onto the third tab through the hosting activity.
			fragmentTabActivity.addFragments(Const.TAB_THIRD,
					NosokomeiaFragment, true, true);
			// delete keyboard
			hideTheKeyboard(getActivity(), editText1);

		} else {

			try {
				// nowTime is refreshed so the lookup matches the on-call rows valid at the moment
				// of the tap.
				nowTime = s3.parse(myTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Reads the phone from the on-call table, matched by name at the current moment.
			Cursor c2 = entry_efimeries.getDatabyName(mylat, mylon, nowTime,
					name);
			c2.moveToPosition(0);

			NosokomeiaFragment NosokomeiaFragment = new NosokomeiaFragment();
			Bundle bundle = new Bundle();
			bundle.putString("from", "efimeries_list");
			bundle.putString("actionBarDate", ACTIONBAR_DATE_readFromFile());
			bundle.putString("tilephono",
					c2.getString(c2.getColumnIndex("phone")));
			bundle.putString("km", km);
			if (!poteEfimereuei.equals("null")) {
				bundle.putString("poteEfimereuei", poteEfimereuei);
			} else {
				bundle.putString("poteEfimereuei", "simera");
			}

			NosokomeiaFragment.setArguments(bundle);
			fragmentTabActivity.addFragments(Const.TAB_THIRD,
					NosokomeiaFragment, true, true);
			// delete keyboard
			hideTheKeyboard(getActivity(), editText1);
		}

	}

	/**
	 * Runs on the check task's worker thread and decides whether the local hospital table must be
	 * rebuilt before the on-call table is refetched.
	 */
	public void chechNosokomeia() {
		if (conMgr.getActiveNetworkInfo() != null) {
			String urlNosokomeiaCheck = "http://hospitals.example/farmakeia/android/hospitals/get_hospitals.php?area="
					+ NOSOKOMEIA_POLI2_readFromFile()
					+ "&date="
					+ NOSOKOMEIA_DATE_readFromFile();

			Log.i("ΕΛΕΓΧΟΣ ΝΟΣΟΚΟΜΕΙΩΝ (chechNosokomeia())",
					"------------ΕΛΕΓΧΟΣ ΝΟΣΟΚΟΜΕΙΩΝ----------\nURL:"
							+ urlNosokomeiaCheck);

			// Same city as last time: the server is asked with the stored date token.
			if (NOSOKOMEIA_POLI2_readFromFile().equals(
					NOSOKOMEIA_POLI_readFromFile())) {
				try {
					JSONParser jParser = new JSONParser();
					JSONObject json = jParser
							.getJSONFromUrl(urlNosokomeiaCheck);
					// A STATUS array in the reply means the stored hospital list still holds, so
					// only the on-call data is refetched.
					STATUS_ARRAY = json.getJSONArray(TAG_STATUS);
					JSONObject c = STATUS_ARRAY.getJSONObject(0);
					// Storing each json item in variable
					String status = c.getString("status");
					Log.i("ΕΛΕΓΧΟΣ ΝΟΣΟΚΟΜΕΙΩΝ-->STATUS:", status);
					getEfimeries();

				} catch (Exception e) {

					Log.i("ΕΛΕΓΧΟΣ ΝΟΣΟΚΟΜΕΙΩΝ-->NO STATUS:", e.toString());
					Log.i("ΕΛΕΓΧΟΣ ΝΟΣΟΚΟΜΕΙΩΝ (chechNosokomeia())",
							"+++++++++++++ΒΡΕΘΗΚΑΝ ΝΕΑ ΝΟΣΟΚΟΜΕΙΑ++++++++++++++\n");
					entry_nosokomeia.deleteAllall();
					parseNosokomeia();

				}

			} else {
				// A new city is recorded as loaded and its hospitals replace the old ones.
				NOSOKOMEIA_POLI_writeToFile(NOSOKOMEIA_POLI2_readFromFile());
				Log.i("2..ΕΛΕΓΧΟΣ ΝΟΣΟΚΟΜΕΙΩΝ (chechNosokomeia())",
						"+++++++++++++ΒΡΕΘΗΚΑΝ ΝΕΑ ΝΟΣΟΚΟΜΕΙΑ++++++++++++++\n");
				entry_nosokomeia.deleteAllall();
				parseNosokomeia();
			}

		} else {
			// Offline this reaches parseNosokomeia, whose offline branch calls getEfimeries, which
			// does no network work either.
			parseNosokomeia();
		}

	}

	// parse all the json infos.
	public void parseNosokomeia() {
		// check for internet
		if (conMgr.getActiveNetworkInfo() != null) {
			String urlDate = "";
			String nosokomeiaDate = NOSOKOMEIA_DATE_readFromFile();
			// No stored token yet, so "0" is sent to request the full list.
			if (nosokomeiaDate.equals("")) {
				urlDate = "0";
			} else {
				urlDate = NOSOKOMEIA_DATE_readFromFile();
			}

			String urlNosokomeiaUpdate = "http://hospitals.example/farmakeia/android/hospitals/get_hospitals.php?area="
					+ NOSOKOMEIA_POLI2_readFromFile() + "&date=" + urlDate;
			Log.i("ΝΕΑ ΕΓΓΡΑΦΗ ΝΟΣΟΚΟΜΕΙΩΝ ( parseNosokomeia() )",
					"+++++++++++ ΝΕΑ ΕΓΓΡΑΦΗ ΝΟΣΟΚΟΜΕΙΩΝ +++++++++++++\nURL:"
							+ urlNosokomeiaUpdate);
			try {
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.getJSONFromUrl(urlNosokomeiaUpdate);
				NOSOKOMEIA = json.getJSONArray(TAG_NOSOKOMEIA);
				// Spaces in the returned date become %20 so the value can later be appended to a
				// query string unchanged.
				NOSOKOMEIA_DATE_writeToFile(json.getString(TAG_DATE).replace(
						" ", "%20"));
				// Rows are inserted one by one; the table was cleared by the caller before this
				// runs.
				for (int i = 0; i < NOSOKOMEIA.length(); i++) {
					JSONObject c = NOSOKOMEIA.getJSONObject(i);
					// Storing each json item in variable
					String id = c.getString(TAG_ID);
					String name = c.getString(TAG_NAME);
					String name2 = c.getString(TAG_NAME2);
					String addr = c.getString(TAG_ADDR);
					String area = c.getString(TAG_AREA);
					String tk = c.getString(TAG_TK);
					String phone = c.getString(TAG_PHONE);
					String lat = c.getString(TAG_LAT);
					String lon = c.getString(TAG_LONG);
					String phone_2 = c.getString(TAG_PHONE_2);
					String email = c.getString(TAG_EMAIL);
					String fax = c.getString(TAG_FAX);
					String site = c.getString(TAG_SITE);

					// Inserting into database
					entry_nosokomeia.createEntry(id, name, name2, addr, area,
							tk, phone, lat, lon, phone_2, email, fax, site);

					Log.i("ΝΕΑ ΕΓΓΡΑΦΗ ΝΟΣΟΚΟΜΕΙΩΝ", "ΟΝΟΜΑ " + id + ":"
							+ name);
				}
				// On-call rows are built from the hospital table, so they are fetched only after
				// the hospitals are stored.
				getEfimeries();

			} catch (JSONException e) {
				Log.e("ParseNosokomeia ERROR", e.toString());
				// ERROR TAG_NOSOKOMEIA can't be found on url
				NOSOKOMEIA_DATE_writeToFile("0");

			}
		} else {
			getEfimeries();
		}
	}

	// GET EFIMERIES

	public void getEfimeries() {
		Log.i("ΕΛΕΓΧΟΣ ΕΦΗΜΕΡΙΩΝ",
				"------------ ΕΛΕΓΧΟΣ ΕΦΗΜΕΡΙΩΝ -------------");
		String searchDate = "";
		// Reassigns the shared yyyy-MM-dd formatter with the same pattern it already has.
		s = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		SimpleDateFormat stime = new SimpleDateFormat("kk:mm",Locale.US);
		Long eightTime = null;
		// A time-of-day value of its own, so the shared nowTime that the queries use is left alone.
		Long nowTime_efimeries = null;
		try {
			eightTime = stime.parse("08:00").getTime();
			nowTime_efimeries = stime.parse(stime.format(new Date())).getTime();
		} catch (Exception e) {
			Log.e("DATES -- GET_EFIMERIES ERROR", e.toString());
		}

		// Same 08:00 rule as in onCreateView: at 07:30 the previous day is requested, at 08:00 or
		// later the current day.
		if (nowTime_efimeries < eightTime) {
			Date d = new Date(System.currentTimeMillis() - 1 * MILLIS_IN_DAY);
			searchDate = s.format(d);
			Log.i("ΕΛΕΓΧΟΣ ΕΦΗΜΕΡΙΩΝ--->ΠΑΙΡΝΩ ΧΘΕΣΙΝΗ ΗΜΕΡΟΜΗΝΙΑ",
					"search date:" + searchDate);
		} else {
			Date d = new Date();
			searchDate = s.format(d);
			Log.i("ΕΛΕΓΧΟΣ ΕΦΗΜΕΡΙΩΝ--->ΠΑΙΡΝΩ ΣΗΜΕΡΙΝΗ ΗΜΕΡΟΜΗΝΙΑ",
					"search date:" + searchDate);
		}
		// check for internet
		if (conMgr.getActiveNetworkInfo() != null) {
			// write searchDate to EFIMERIES DATE FILE
			EFIMERIES_DATE_writeToFile(searchDate);
			// delete previous data----IN ORDER TO COPY TABLE
			entry_efimeries.deleteAllall();
			String urlEfimeries = "http://hospitals.example/farmakeia/android/hospitals/get_efimeries.php?area="
					+ NOSOKOMEIA_POLI2_readFromFile() + "&date=" + searchDate;

			Log.i("NEEΣ ΕΦΗΜΕΡΙΕΣ URL :",
					"++++++++++++++++++++++ ΝΕΕΣ ΕΦΗΜΕΡΙΕΣ ++++++++++++++++\nURL: "
							+ urlEfimeries);

			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(urlEfimeries);
			try {
				EFIMERIES = json.getJSONArray(TAG_EFIMERIES);
				Log.i("EFIMERIES.length()", Integer.toString(EFIMERIES.length()));
				for (int i = 0; i < EFIMERIES.length(); i++) {

					JSONObject c = EFIMERIES.getJSONObject(i);
					// Storing each json item in variable
					String id = c.getString(TAG_NAME);
					String clinics = c.getString(EFIMERIES_TAG_CLINICS);
					String time = c.getString(EFIMERIES_TAG_TIME);
					String end = c.getString(EFIMERIES_TAG_END);

					// SEARCH ID FROM NOSOKOMEIA TABLE AND GET THE REST FIELDS
					Cursor d_ef = entry_nosokomeia.getDataById(id.trim()
							.replace(".", ""));
					// The first matching hospital row supplies every column except clinics, time
					// and end.
					d_ef.moveToPosition(0);
					// GET ALL THE INFOS EXCEPT CLINICS TIME AND END

					String id_1 = d_ef.getString(d_ef
							.getColumnIndex("id"));
					String name_1 = d_ef.getString(d_ef
							.getColumnIndex("name"));
					String name2_1 = d_ef.getString(d_ef
							.getColumnIndex("name2"));
					String addr_1 = d_ef.getString(d_ef
							.getColumnIndex("addr"));
					String area_1 = d_ef.getString(d_ef
							.getColumnIndex("area"));
					String tk_1 = d_ef.getString(d_ef
							.getColumnIndex("tk"));
					String phone_1 = d_ef.getString(d_ef
							.getColumnIndex("phone"));
					String lat_1 = d_ef.getString(d_ef
							.getColumnIndex("lat"));
					String long_1 = d_ef.getString(d_ef
							.getColumnIndex("long"));
					String phone_2_1 = d_ef.getString(d_ef
							.getColumnIndex("phone_2"));
					String email_1 = d_ef.getString(d_ef
							.getColumnIndex("email"));
					String fax_1 = d_ef.getString(d_ef
							.getColumnIndex("fax"));
					String site_1 = d_ef.getString(d_ef
							.getColumnIndex("site"));
					d_ef.close();

					// Inserting into database
					entry_efimeries.createEntry(id_1, name_1, name2_1, addr_1,
							area_1, tk_1, phone_1, lat_1, long_1, phone_2_1,
							email_1, fax_1, site_1, clinics, time, end);

					Log.i("NEA HΜΕΡΟΜΗΝΙΑ --- ΝΕΕΣ ΕΦΗΜΕΡΙΕΣ", "ΟΝΟΜΑ "
							+ id + " " + name_1);
				}

			} catch (Exception e) {
				// ERROR TAG_EFIMEIES can't be found on url
				Log.e("GET_EFIMERIES ERROR", e.toString());
			}
		}

	}

	/**
	 * Binds the on-call list; the first call creates the adapter with the today query, later calls
	 * swap in a query chosen by stored day and clinic.
	 */
	public void displayEfimeries() {

		if (adapter == null) {
			// nowTime is recomputed here so the today queries use the current minute.
			final SimpleDateFormat s3 = new SimpleDateFormat("dd-MM-yyyy kk:mm",Locale.US);
			final String myTime = s3.format(new Date());
			try {
				nowTime = s3.parse(myTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Reopened in case it was closed by onPause; this is the first database use after the
			// adapter is created.
			entry_efimeries.open();

			// The first bind ignores the stored day and the clinic filter and shows all of today's
			// rows.
			Cursor cursor = entry_efimeries.getData(mylat, mylon, nowTime);
			adapter = new CustomListAdapter(getActivity(), cursor);
			setListAdapter(adapter);
		} else {
			final SimpleDateFormat s3 = new SimpleDateFormat("dd-MM-yyyy kk:mm",Locale.US);
			final String myTime = s3.format(new Date());
			try {
				nowTime = s3.parse(myTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Stored day equal to tomorrow selects the tomorrow queries, as in the text watcher.
			if (date_spinner_aurio_date_forEfimeries
					.equals(EFIMERIES_DATE_readFromFile())) {
				// AΥΡΙΟ
				if (clinic_selected_from_Spinner.equals("Όλες οι Κλινικές")) {
					Cursor c2 = entry_efimeries
							.getDataAurio(mylat, mylon);

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
						Cursor old = adapter.swapCursor(c2);
						if (old != null) old.close();
					} else {
						adapter.changeCursor(c2);
					}

					adapter.notifyDataSetChanged();
				} else {

					Cursor c2 = entry_efimeries
							.getDataGroupByClinicAurio(
									mylat, mylon,
									clinic_selected_from_Spinner);
					// An empty clinic result leaves the current list in place and shows a toast.
					if(c2.getCount()<=0) {
						c2.close();
						Toast.makeText(getActivity(),
								"Δεν βρέθηκαν διαθέσιμες κλινικές.",
								Toast.LENGTH_SHORT).show();
		}else{
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
						Cursor old = adapter.swapCursor(c2);
						if (old != null) old.close();
					} else {
						adapter.changeCursor(c2);
					}

					adapter.notifyDataSetChanged();

				}

			}
			} else {

				// Any other stored day, including empty or the fixed value written by
				// settingsDialog, uses the today queries.
				if (clinic_selected_from_Spinner.equals("Όλες οι Κλινικές")) {
					Cursor c2 = entry_efimeries.getData(mylat, mylon, nowTime);

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
						Cursor old = adapter.swapCursor(c2);
						if (old != null) old.close();
					} else {
						adapter.changeCursor(c2);
					}

					adapter.notifyDataSetChanged();
				} else {
					Cursor c2 = entry_efimeries.getDataGroupByClinic(
							mylat, mylon, nowTime,
							clinic_selected_from_Spinner);

					if(c2.getCount()<=0) {
						c2.close();
						Toast.makeText(getActivity(),
								"Δεν βρέθηκαν διαθέσιμες κλινικές.",
								Toast.LENGTH_SHORT).show();
		}else{
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
						Cursor old = adapter.swapCursor(c2);
						if (old != null) old.close();
					} else {
						adapter.changeCursor(c2);
					}

					adapter.notifyDataSetChanged();

				}

			}
		}
		}
	}

	/**
	 * Reads the whole file and joins its lines with no separator; a missing or unreadable file
	 * yields "", which callers treat as never written.
	 */
	private String NOSOKOMEIA_DATE_readFromFile() {
		String ret = "";

		try {
			File myFile = new File(getActivity().getFilesDir(),
					NOSOKOMEIA_DATE_FILENAME);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}
			ret = aBuffer;
			myReader.close();
		} catch (Exception e) {
			Log.e("error", "Read file failed: " + e.toString());
		}
		return ret;
	}

	/**
	 * FileOutputStream truncates, so each call replaces the previous value rather than appending.
	 */
	private void NOSOKOMEIA_DATE_writeToFile(String data) {

		try {
			File myFile = new File(getActivity().getFilesDir(),
					NOSOKOMEIA_DATE_FILENAME);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();

			fOut.close();
			Log.i("NOSOKOMEIA_DATE.TXT", "File writen\n"
					+ getActivity().getFilesDir().getAbsolutePath()
					+ "/Farmakeia");
		} catch (IOException e) {
			Log.e("NOSOKOMEIA_DATE.TXT", "File write failed: " + e.toString());
		}

	}

	/**
	 * An empty result never equals the tomorrow string, so the callers fall back to the today
	 * queries.
	 */
	private String EFIMERIES_DATE_readFromFile() {
		String ret = "";

		try {
			File myFile = new File(getActivity().getFilesDir(),
					EFIMERIES_DATE_FILENAME);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}
			ret = aBuffer;
			myReader.close();
		} catch (Exception e) {
			Log.e("error", "Read file failed: " + e.toString());
		}
		return ret;
	}

	/**
	 * Overwrites the stored on-call day in yyyy-MM-dd form, or the fixed value from
	 * settingsDialog.
	 */
	private void EFIMERIES_DATE_writeToFile(String data) {

		try {
			File myFile = new File(getActivity().getFilesDir(),
					EFIMERIES_DATE_FILENAME);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();

			fOut.close();
			Log.i("EFIMERIES_DATE.TXT", "File writen\n"
					+ getActivity().getFilesDir().getAbsolutePath()
					+ "/Farmakeia");
		} catch (IOException e) {
			Log.e("EFIMERIES_DATE.TXT", "File write failed: " + e.toString());
		}

	}

	/**
	 * Reads the city whose hospitals are loaded; "" or "noEquals" makes chechNosokomeia's
	 * comparison fail and forces a reload.
	 */
	private String NOSOKOMEIA_POLI_readFromFile() {
		String ret = "";

		try {
			File myFile = new File(getActivity().getFilesDir(),
					NOSOKOMEIA_POLI_FILENAME);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}
			ret = aBuffer;
			myReader.close();
		} catch (Exception e) {
			Log.e("error", "Read file failed: " + e.toString());
		}
		return ret;
	}

	/**
	 * Overwrites the loaded-city marker; chechNosokomeia writes the chosen city here after a
	 * reload starts.
	 */
	private void NOSOKOMEIA_POLI_writeToFile(String data) {

		try {
			File myFile = new File(getActivity().getFilesDir(),
					NOSOKOMEIA_POLI_FILENAME);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();

			fOut.close();
			Log.i("NOSOKOMEIA_POLI.TXT","File writen\n"+ getActivity().getFilesDir().getAbsolutePath()+ "/Farmakeia");
			
		} catch (IOException e) {
			Log.e("NOSOKOMEIA_POLI.TXT",
					"File write failed: " + e.toString());
		}

	}

	/**
	 * Reads the readable day text passed to the details fragment.
	 */
	private String ACTIONBAR_DATE_readFromFile() {
		String ret = "";

		try {
			File myFile = new File(getActivity().getFilesDir(),
					ACTIONBAR_DATE_FILENAME);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}
			ret = aBuffer;
			myReader.close();
		} catch (Exception e) {
			Log.e("error", "Read file failed: " + e.toString());
		}
		return ret;
	}

	/**
	 * Overwrites the readable day text; onCreateView writes it only when empty, the date listener
	 * on every day change.
	 */
	private void ACTIONBAR_DATE_writeToFile(String data) {

		try {
			File myFile = new File(getActivity().getFilesDir(),
					ACTIONBAR_DATE_FILENAME);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();

			fOut.close();
			Log.i("NOSOKOMEIA_POLI2.TXT", "File writen\n"
					+ getActivity().getFilesDir().getAbsolutePath()
					+ "/Farmakeia");
		} catch (IOException e) {
			Log.e("NOSOKOMEIA_POLI2.TXT", "File write failed: " + e.toString());
		}

	}

	/**
	 * Reads the city the user chose, used in every server request and in the settings
	 * preselection.
	 */
	private String NOSOKOMEIA_POLI2_readFromFile() {
		String ret = "";

		try {
			File myFile = new File(getActivity().getFilesDir(),
					NOSOKOMEIA_POLI2_FILENAME);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}
			ret = aBuffer;
			myReader.close();
		} catch (Exception e) {
			Log.e("error", "Read file failed: " + e.toString());
		}
		return ret;
	}

	/**
	 * Overwrites the chosen city; onCreate writes the default and settingsDialog the new choice.
	 */
	private void NOSOKOMEIA_POLI2_writeToFile(String data) {

		try {
			File myFile = new File(getActivity().getFilesDir(),
					NOSOKOMEIA_POLI2_FILENAME);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();

			fOut.close();
			Log.i("NOSOKOMEIA_POLI2.TXT", "File writen\n"
					+ getActivity().getFilesDir().getAbsolutePath()
					+ "/Farmakeia");
		} catch (IOException e) {
			Log.e("NOSOKOMEIA_POLI2.TXT", "File write failed: " + e.toString());
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// findItem returns null when the menu has no item with this id, and the catch then absorbs
		// the failed setIcon call.
		MenuItem nosa = menu.findItem(R.id.nos_all);
		try {
			// The icon shows which mode is active.
			if (nosAll.equals("open")) {
				nosa.setIcon(R.drawable.nos_all2);
			} else {
				nosa.setIcon(R.drawable.nos_all);
			}

		} catch (Exception e) {
			Log.i("onCreateOptionsMenu::error", e.toString());

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of the superclass call is ignored; this method returns true for every item.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case R.id.nos_settings:
			// ***SETTINGS****
			settingsDialog();
			break;

		case R.id.nos_all:

			// Leaving search mode: spinners return and the on-call list is rebound before the mode
			// string changes.
			if (nosAll.equals("open")) {

				spinner_layout.setVisibility(LinearLayout.VISIBLE);
				displayEfimeries();
				nosAll = "close";

				item.setIcon(R.drawable.nos_all);
				// Clearing the box runs the text watcher once more, now under the new mode.
				editText1.setText("");
				hideTheKeyboard(getActivity(), editText1);
				actionBar.setTitle("Εφημερεύοντα νοσοκομεία");

			} else {

				// Entering search mode: spinners hide and all hospitals are listed, filtered by
				// any text still in searchText.
				spinner_layout.setVisibility(LinearLayout.GONE);
				displayNosokomeiaALL();
				nosAll = "open";
				item.setIcon(R.drawable.nos_all2);
				editText1.setText("");
				hideTheKeyboard(getActivity(), editText1);
				actionBar.setTitle("Αναζήτηση Νοσοκομείου");
				// show which day the search is for
				if (!anazitisiGia.equals("null")) {
					Toast.makeText(
							getActivity(),
							"Αναζήτηση νοσοκομείων για\n" + anazitisiGia, 1000)
							.show();
				}

			}
			break;
		default:
			break;

		}
		return true;
	}

	/**
	 * Rebinds the all-hospitals list with the current search text, normalised the same way as in
	 * the text watcher; before the adapter exists it does nothing.
	 */
	public void displayNosokomeiaALL() {

		if (adapter == null) {
			// do nothing
		} else {
			searchText = searchText.replace("ά", "α").replace("έ", "ε");
			searchText = searchText.replace("ή", "η").replace("ί", "ι");
			searchText = searchText.replace("ϊ", "ι").replace("ΐ", "ι");
			searchText = searchText.replace("ό", "ο").replace("ύ", "υ");
			searchText = searchText.replace("ώ", "ω");
			Cursor c2 = entry_nosokomeia.getDataNosokomeiaSearch(mylat,
					mylon, searchText);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				Cursor old = adapter.swapCursor(c2);
				if (old != null) old.close();
			} else {
				adapter.changeCursor(c2);
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows a full-screen dialog for choosing the city; a new choice resets both filters, clears
	 * both tables and stored dates, and reruns the server check.
	 */
	public void settingsDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

		// An empty placeholder view; the real layout is set after the dialog is shown.
		adb.setView(new View(getActivity()));
		final AlertDialog dialog = adb.create();
		// Must come before show, since window features cannot be requested once the dialog is
		// displayed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Attributes are applied after show so the window exists and the full-screen width and
		// height take effect.
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(R.layout.settings_nos);
		dialog.setCancelable(true);

		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner2);
		// create array adapter for spinner
		ArrayAdapter<String> LTRadapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, values);
		LTRadapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinner.setAdapter(LTRadapter);
		// preload spinner
		if (NOSOKOMEIA_POLI2_readFromFile().equals("Αθήνα")) {
			spinner.setSelection(0);
		} else if (NOSOKOMEIA_POLI2_readFromFile().equals("Θεσσαλονίκη")) {
			spinner.setSelection(1);
		}
		// set spinner listener
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				item_selection = parentView.getItemAtPosition(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		Button settings_nos_btn_selection = (Button) dialog.findViewById(R.id.settings_nos_btn_selection);
		settings_nos_btn_selection.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/* ΕΛΕΓΧΟΥΜΕ ΠΡΩΤΑ ΑΝ ΤΟ SPINNER ΕΧΕΙ ΑΛΛΑΞΕΙ */
				if (item_selection.toString().equals(NOSOKOMEIA_POLI2_readFromFile())) {
					dialog.dismiss();
				} else {

					Log.i("SETTINGS NOSOKOMEIA", "ΝΕΑ ΠΟΛΗ : "+ item_selection.toString());
					// set spinner to default
					nosokomeia_spinner_kliniki.setSelection(0);
					nosokomeia_spinner_date.setSelection(0);
					// write down date to 0 and connect to get_nosokomeia to
					// get all on selected city
					NOSOKOMEIA_DATE_writeToFile("0");
					// A fixed value that equals neither computed day, so displayEfimeries uses the
					// today query until getEfimeries stores the real day.
					EFIMERIES_DATE_writeToFile("2013-01-01");
					NOSOKOMEIA_POLI2_writeToFile(item_selection.toString());
					// "noEquals" forces chechNosokomeia to fetch the hospitals again
					NOSOKOMEIA_POLI_writeToFile("noEquals");

					// Both tables are emptied so no rows of the old city remain while the new data
					// loads.
					entry_efimeries.deleteAllall();
					entry_nosokomeia.deleteAllall();
					dialog.dismiss();
					new BackgroundAsyncTask_checkNosokomeia().execute();

				}

			}
		});
	}

	/**
	 * Spinner adapter for the two day labels; drop-down rows use a custom layout, the closed
	 * spinner the layout given to the constructor.
	 */
	public class DateCustomAdapter extends ArrayAdapter<String> {
		public DateCustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> date_spinner) {
			super(context, textViewResourceId, date_spinner);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			// The closed view reuses ArrayAdapter's drop-down view, which without a separate
			// drop-down resource is built from the constructor layout.
			return super.getDropDownView(pos, cnvtView, prnt);
		}

		/**
		 * Inflates a new row on every call, ignoring convertView, and takes the text from the
		 * outer date_spinner list.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View mySpinner = inflater.inflate(
					R.layout.nosokomeia_klinikes_spinner_row2, parent, false);
			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.spinner_row_Text2);
			main_text.setText(date_spinner.get(position));

			return mySpinner;
		}
	}

	/**
	 * Same pattern as DateCustomAdapter for the clinic names, with its own row layout and the
	 * outer klinikes_spinner list.
	 */
	public class KlinikesCustomAdapter extends ArrayAdapter<String> {
		public KlinikesCustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> klinikes_spinner) {
			super(context, textViewResourceId, klinikes_spinner);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return super.getDropDownView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View mySpinner = inflater.inflate(
					R.layout.nosokomeia_klinikes_spinner_row, parent, false);
			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.spinner_row_Text);
			main_text.setText(klinikes_spinner.get(position));

			return mySpinner;
		}
	}

	/**
	 * Binds cursor rows with hospital details, distance and on-call clinics; its cursor is
	 * replaced through swapCursor or changeCursor by the display methods.
	 */
	public class CustomListAdapter extends CursorAdapter {

		/**
		 * Set through setSelectedPosition; nothing in this class reads it.
		 */
		private int mSelectedPosition;
		private LayoutInflater mInflater;
		ViewHolder holder;

		public CustomListAdapter(Context context, Cursor c) {
			// Flags 0 means no automatic requery and no content observer, so the list only changes
			// when a new cursor is swapped in.
			super(context, c, 0);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setSelectedPosition(int position) {
			// update selected position
			mSelectedPosition = position;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			mInflater = LayoutInflater.from(parent.getContext());
			final View view = mInflater.inflate(
					R.layout.nosokomeia_main_layout_listrow, parent, false);

			holder = new ViewHolder();

			LayoutInflater inflate = (LayoutInflater) getActivity()
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			// The clinics block is inserted at index 0 of the row's clinics container, filling its
			// width and height.
			View v1 = inflate.inflate(
					R.layout.nosokomeia_layout_klinikes_add, null);
			LinearLayout nosokomia_main_layout_klinikes = (LinearLayout) view
					.findViewById(R.id.nosokomia_main_layout_klinikes);
			nosokomia_main_layout_klinikes.addView(v1, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
			return view;
		}

		/**
		 * Fills one row: static hospital fields from the cursor, on-call clinics from a separate
		 * query, and the distance from the last fix.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			holder.nosokomia_main_layout_textView_name = (TextView) view
					.findViewById(R.id.nosokomia_main_layout_textView_name);
			holder.nosokomia_main_layout_textView_name_2 = (TextView) view
					.findViewById(R.id.nosokomia_main_layout_textView_name_2);
			holder.nosokomia_main_layout_textView_addr = (TextView) view
					.findViewById(R.id.nosokomia_main_layout_textView_addr);
			holder.nosokomia_main_layout_textView_phone = (TextView) view
					.findViewById(R.id.nosokomia_main_layout_textView_phone);
			holder.nosokomia_main_layout_textView_phone_name = (TextView) view
					.findViewById(R.id.nosokomia_main_layout_textView_phone_name);
			holder.nosokomia_main_layout_textView_km = (TextView) view
					.findViewById(R.id.nosokomia_main_layout_textView_km);

			holder.nosokomia_main_layout_textView_clinics = (TextView) view
					.findViewById(R.id.nosokomia_main_layout_textView_clinics);
			// extract properties from cursor
			String id = cursor.getString(cursor
					.getColumnIndex("id"));
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			String name2 = cursor.getString(cursor
					.getColumnIndex("name2"));
			String addr = cursor.getString(cursor
					.getColumnIndex("addr"));
			String phone = cursor.getString(cursor
					.getColumnIndex("phone"));
			final String lat = cursor.getString(cursor
					.getColumnIndex("lat"));
			final String lon = cursor.getString(cursor
					.getColumnIndex("long"));
			final String phone_2 = cursor.getString(cursor
					.getColumnIndex("phone_2"));

			// GET THE CLINICS, TIME FOR CURRENT NOSOKOMEIO
			Cursor cc = entry_efimeries.getDatabyName(mylat, mylon,
					nowTime, name);
			// No rows means the hospital is not on call at that moment, shown in red bold.
			if (cc.getCount() == 0) {
				holder.nosokomia_main_layout_textView_clinics.setText(Html
						.fromHtml("<font color=\"#c34537\"><b>"
								+ "ΔΕΝ ΕΦΗΜΕΡΕΥΕΙ" + "</b></font>"));
				holder.nosokomia_main_layout_textView_clinics
						.setTextColor(getResources()

								.getColor(R.color.red));

				holder.nosokomia_main_layout_textView_clinics
						.setGravity(Gravity.CENTER_VERTICAL);
				holder.nosokomia_main_layout_textView_clinics.setPadding(0, 0,
						0, 0);

			} else {
				// Each row adds a line break, the bold time, a break, the clinics and a break. For
				// rows (T1, C1) and (T2, C2) the text reads T1, C1, a blank line, T2, C2.
				String clinicsHtml = "";
				for (int k = 0; k < cc.getCount(); k++) {
					cc.moveToPosition(k);
					String clin = cc
							.getString(cc
									.getColumnIndex("clinics"));
					String tim = cc.getString(cc
							.getColumnIndex("time"));

					TextView tv = new TextView(getActivity());
					tv.setText(tim);
					TextView tv2 = new TextView(getActivity());
					tv2.setText(clin);
					TextView tv3 = new TextView(getActivity());

					clinicsHtml += "<br/>" + " <font color=\"#c34537\"><b>" + tim
							+ "</b></font><br/>" + clin + "<br/>";
				}
				holder.nosokomia_main_layout_textView_clinics
						.setText(Html.fromHtml(clinicsHtml.replaceFirst("<br/>", "")));
				holder.nosokomia_main_layout_textView_clinics
						.setTextColor(getResources()
								.getColor(R.color.dark));
				holder.nosokomia_main_layout_textView_clinics
						.setGravity(Gravity.TOP);
				holder.nosokomia_main_layout_textView_clinics.setPadding(0, 10,
						0, 0);

			}
			cc.close();
			holder.nosokomia_main_layout_textView_name.setText(name);
			holder.nosokomia_main_layout_textView_name_2.setText(name2);
			holder.nosokomia_main_layout_textView_addr.setText(addr);
			// A second phone of "0" means there is only one number, so the singular label is used.
			if (phone_2.equals("0")) {
				holder.nosokomia_main_layout_textView_phone.setText(phone);
				holder.nosokomia_main_layout_textView_phone_name
						.setText("Τηλέφωνο:");
			} else {
				holder.nosokomia_main_layout_textView_phone.setText(phone + " "
						+ phone_2);
				holder.nosokomia_main_layout_textView_phone_name
						.setText("Τηλέφωνα:");
			}
			// Both coordinates zero means no fix yet.
			if (mylat == 0 && mylon == 0) {
				holder.nosokomia_main_layout_textView_km.setText("0 m");
			} else {

				// great-circle distance (spherical law of cosines)
				int EARTH_RADIUS_KM = 6371;
				double lat1 = mylat;
				double lng1 = mylon;

				double lat2 = Double.parseDouble(lat);
				double lng2 = Double.parseDouble(lon);

				double dLon = Math.toRadians(lng2 - lng1);

				double lat1Rad = Math.toRadians(lat1);
				double lat2Rad = Math.toRadians(lat2);

				// Central angle between the two points by the spherical law of cosines; multiplied
				// by the Earth's radius it gives kilometres.
				double c = Math.acos(Math.sin(lat1Rad) * Math.sin(lat2Rad)
						+ Math.cos(lat1Rad) * Math.cos(lat2Rad)
						* Math.cos(dLon));
				double distance = c * EARTH_RADIUS_KM;


				// Under 1 km shows whole metres (0.42 becomes "420 m"), over 100 km whole
				// kilometres (152.7 becomes "153 km"), otherwise one decimal (3.46 becomes "3.5
				// km").
				if (distance < 1) {
					holder.nosokomia_main_layout_textView_km
							.setText(String.format("%.0f", distance * 1000)
									+ " m");
				} else if (distance > 100) {
					holder.nosokomia_main_layout_textView_km.setText(String
							.format("%.0f", distance) + " km");
				} else {
					holder.nosokomia_main_layout_textView_km.setText(String
							.format("%.1f", distance) + " km");
				}

			}

		}

		/**
		 * Holds the row's text views; bindView looks them up again on every bind.
		 */
		class ViewHolder {

			TextView nosokomia_main_layout_textView_name;

			TextView nosokomia_main_layout_textView_name_2;

			TextView nosokomia_main_layout_textView_addr;

			TextView nosokomia_main_layout_textView_phone;

			TextView nosokomia_main_layout_textView_phone_name;

			TextView nosokomia_main_layout_textView_km;

			TextView nosokomia_main_layout_textView_clinics;
		}

	}

	/**
	 * Shows a progress dialog while chechNosokomeia runs on a worker thread, then rebinds the list
	 * for the mode active at that moment.
	 */
	public class BackgroundAsyncTask_checkNosokomeia extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog dialogfeed;
		int myProgress;

		@Override
		protected void onPostExecute(Void result) {

			// onPostExecute runs on the UI thread, so the list can be rebound here after the
			// background database writes.
			dialogfeed.dismiss();
			if (nosAll.equals("open")) {
				displayNosokomeiaALL();
			} else {
				displayEfimeries();
			}

		}

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog with no title, shown on the UI thread before the background
			// work starts.
			dialogfeed = ProgressDialog
					.show(getActivity(), "", "Έλεγχος νοσοκομείων", true);

			myProgress = 0;
		}

		protected void onProgressUpdate(Integer... progress) {
			dialogfeed.setProgress(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// All network and database work of the check happens here, off the UI thread.
			chechNosokomeia();

			return null;
		}
	}

	/**
	 * Refetches the on-call table for the day that the date spinner listener has just written to
	 * the on-call date file.
	 */
	public class BackgroundAsyncTask_changeDateSpinner extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog dialogfeed;
		int myProgress;

		@Override
		protected void onPostExecute(Void result) {

			dialogfeed.dismiss();
			if (nosAll.equals("open")) {
				displayNosokomeiaALL();
			} else {
				displayEfimeries();
			}

		}

		@Override
		protected void onPreExecute() {

			dialogfeed = ProgressDialog.show(getActivity(), "",
					"Λήψη νέων εφημεριών", true);

			myProgress = 0;
		}

		protected void onProgressUpdate(Integer... progress) {
			dialogfeed.setProgress(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The old rows are removed before the request, so a failed fetch leaves the table
			// empty.
			entry_efimeries.deleteAllall();
			// Day and city both come from the files, so the listener must write the day before
			// calling execute.
			String urlEfimeries = "http://hospitals.example/farmakeia/android/hospitals/get_efimeries.php?area="
					+ NOSOKOMEIA_POLI2_readFromFile()
					+ "&date="
					+ EFIMERIES_DATE_readFromFile();

			Log.i("NEEΣ ΕΦΗΜΕΡΙΕΣ URL :",
					"++++++++++++++++++++++ ΝΕΕΣ ΕΦΗΜΕΡΙΕΣ ++++++++++++++++\nURL: "
							+ urlEfimeries);

			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(urlEfimeries);
			try {
				EFIMERIES = json.getJSONArray(TAG_EFIMERIES);
				for (int i = 0; i < EFIMERIES.length(); i++) {
					JSONObject c = EFIMERIES.getJSONObject(i);
					// Storing each json item in variable
					String id = c.getString(TAG_NAME);
					String clinics = c.getString(EFIMERIES_TAG_CLINICS);
					String time = c.getString(EFIMERIES_TAG_TIME);
					String end = c.getString(EFIMERIES_TAG_END);

					// SEARCH ID FROM NOSOKOMEIA TABLE AND GET THE REST FIELDS
					Cursor d_ef = entry_nosokomeia.getDataById(id);
					d_ef.moveToPosition(0);
					// GET ALL THE INFOS EXCEPT CLINICS TIME AND END

					String id_1 = d_ef.getString(d_ef
							.getColumnIndex("id"));
					String name_1 = d_ef.getString(d_ef
							.getColumnIndex("name"));
					String name2_1 = d_ef.getString(d_ef
							.getColumnIndex("name2"));
					String addr_1 = d_ef.getString(d_ef
							.getColumnIndex("addr"));
					String area_1 = d_ef.getString(d_ef
							.getColumnIndex("area"));
					String tk_1 = d_ef.getString(d_ef
							.getColumnIndex("tk"));
					String phone_1 = d_ef.getString(d_ef
							.getColumnIndex("phone"));
					String lat_1 = d_ef.getString(d_ef
							.getColumnIndex("lat"));
					String long_1 = d_ef.getString(d_ef
							.getColumnIndex("long"));
					String phone_2_1 = d_ef.getString(d_ef
							.getColumnIndex("phone_2"));
					String email_1 = d_ef.getString(d_ef
							.getColumnIndex("email"));
					String fax_1 = d_ef.getString(d_ef
							.getColumnIndex("fax"));
					String site_1 = d_ef.getString(d_ef
							.getColumnIndex("site"));
					d_ef.close();

					// Inserting into database
					entry_efimeries.createEntry(id_1, name_1, name2_1, addr_1,
							area_1, tk_1, phone_1, lat_1, long_1, phone_2_1,
							email_1, fax_1, site_1, clinics, time, end);

					Log.i("NEA HΜΕΡΟΜΗΝΙΑ --- ΝΕΕΣ ΕΦΗΜΕΡΙΕΣ", "ΟΝΟΜΑ "
							+ id);
				}
				// Both paths return null; onPostExecute rebinds the list either way.
				return null;

			} catch (Exception e) {
				// Any failure, such as a missing array or a hospital not found locally, stops the
				// loop with the rows inserted so far kept.
				Log.e("BackgroundAsyncTask_changeDateSpinner ERROR",
						e.toString());
				return null;
			}

		}

	}

}

/*
 * Shows a pull-to-refresh list of pharmacies for the city saved in settings.txt, read from a local
 * database that is refilled from a JSON web service when the stored download date or city no
 * longer matches the current one. checkList compares date.txt and settings11.txt with the search
 * date (the previous day before 08:00) and the selected city. It then either rebinds the adapter
 * from the database or clears the table and starts BackgroundAsyncTask_farmakeia, whose
 * onPostExecute loads the rows. Location fixes and a one-minute handler loop call checkCloseTime
 * with the current time of day, so the cursor is queried again with a fresh time and position. A
 * separate products table is kept in step with a server DATE stamp stored in proionta.txt, and
 * every row shows a basket icon when its phone number appears there. isOpenSettingsDialog must be
 * 0 for the list setup to run; it is set to 1 when the fragment opens straight into the settings
 * dialog, and back to 0 when a new city is confirmed.
 */
package kostas.menu.afarmakeia.farmakeiaTAB;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kostas.menu.afarmakeia.Const;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotFarmakeia;
import kostas.menu.afarmakeia.db.HotOrNotProionta;
import kostas.menu.afarmakeia.db.HotOrNotProiontaImages;
import kostas.menu.afarmakeia.map.FarmakeioAllMap;
import kostas.menu.afarmakeia.proiontaTAB.JSONParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the LocationListener for both GPS and network updates. Each fix stores the
 * position in mylat/mylon and re-runs the list query.
 */
public class FarmakeiaListFragment extends SherlockListFragment implements LocationListener {

	/**
	 * The pull-to-refresh wrapper around the actual ListView. Its refresh gesture clears the
	 * pharmacy table and runs refreshTask.
	 */
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Pharmacy table helper, opened in onCreate. runJSONParser closes it at the end of a download,
	 * so the database loaders reopen it before querying.
	 */
	HotOrNotFarmakeia entry;
	HotOrNotProionta entry_proionta;
	/**
	 * The most recent cursor handed to the adapter. It is replaced on every requery, and the
	 * cursor it replaces is closed through swapCursor or changeCursor.
	 */
	Cursor myCursor;

	private LocationManager locationManager;
	/**
	 * Products endpoint address, rebuilt with the current date and time by both ParseProionta and
	 * chechProionta before each request.
	 */
	private static String url;

	protected MainActivity fragmentTabActivity;
	/**
	 * Last DATE stamp read from proionta.txt. chechProionta compares it with the server stamp.
	 */
	String readFromFile_proionta;
	/**
	 * Created once, by the first databaseLoadFarmakeia or databaseLoadFarmakeia_AZ call; every
	 * later load swaps its cursor. Code that runs before that first load reaches it while it is
	 * still null, and the surrounding try blocks catch the result.
	 */
	CustomListAdapter2 adapter;
	View search_header;
	Button button_x;
	EditText editText1;
	/**
	 * City read from settings.txt during checkList. It names the city to download and is copied
	 * into settings11.txt after a download starts.
	 */
	String readFromFile_settings;
	/**
	 * City recorded in settings11.txt. The file is seeded from settings.txt when it reads back
	 * empty.
	 */
	String readFromFile_settings11;
	Object item_selection;
	/**
	 * Contents of date.txt, the search date of the last pharmacy download; read in the finally
	 * block of checkList.
	 */
	String DATE_readFromFile;
	/**
	 * Contents of settings11.txt at decision time. A download is needed when it differs from
	 * readFromFile_settings.
	 */
	String SETTINGS11_readFromFile;
	/**
	 * Value of the "openSettings" argument. It is set to false once a new city is confirmed in the
	 * settings dialog.
	 */
	Boolean openSettings;

	/**
	 * s formats calendar dates as dd-MM-yyyy for date.txt and the download query. s2 formats and
	 * parses kk:mm times of day.
	 */
	SimpleDateFormat s, s2;
	String myDate;
	String myTime, mySavedDate;
	/**
	 * Both are parsed from kk:mm strings, so they carry only the time of day (on the same
	 * reference day) and can be compared directly. nowTime is passed to every pharmacy query.
	 */
	Long endTime, nowTime;

	/**
	 * Last known position, 0.0 until the first location fix arrives. It is used for the distance
	 * query, the distance labels and the analytics requests.
	 */
	double mylat, mylon;

	ConnectivityManager conMgr;

	// actionBar
	ActionBar actionBar;

	/**
	 * JSON keys of the products response read by ParseProionta: the top-level array, each
	 * pharmacy's fields, and each product's fields inside the nested "products" array.
	 */
	private static final String TAG_PRODUCTS = "PRODUCTS";
	private static final String TAG_products = "products";
	private static final String TAG_products_photo = "photo";
	private static final String TAG_products_start = "start";
	private static final String TAG_products_end = "end";
	private static final String TAG_omoio = "omoio";
	private static final String TAG_products_kathgoria = "kathgoria";
	private static final String TAG_products_perigrafh = "perigrafh";
	private static final String TAG_products_timh = "timh";
	private static final String TAG_products_sxolia = "sxolia";
	private static final String TAG_products_web = "web";
	private static final String TAG_area = "area";
	private static final String TAG_email = "email";
	private static final String TAG_lat = "lat";
	private static final String TAG_long = "long";
	private static final String TAG_name = "name";
	private static final String TAG_site = "site";
	private static final String TAG_phone = "phone";
	private static final String TAG_street = "street";
	/**
	 * Top-level key holding the server's version stamp for the products list. It is stored in
	 * proionta.txt and compared in chechProionta.
	 */
	private static final String TAG_DATE = "DATE";

	JSONArray PRODUCTS = null;
	JSONArray products = null;
	int i = 0;
	/**
	 * Chooses the list query: true uses getDataAZ, which takes only the time; false uses getData,
	 * which also takes the position. It is toggled from the options menu.
	 */
	boolean isAZ;
	Locale greek;
	/**
	 * 1 while the fragment was opened directly into the settings dialog. In that state onCreate
	 * skips checkList and onActivityCreated skips the whole list setup.
	 */
	int isOpenSettingsDialog = 0;

	/**
	 * City choices shown in the settings spinner. The index order here must match the setSelection
	 * numbers in settingsDialog, for example index 11 for the Heraklion entry.
	 */
	String values[] = { "Αθήνας - Πειραιά", "Αγρινίου", "Αλεξανδρούπολης", "Άρτας", "Βέροιας", "Βόλος",
			"Γιαννιτσών", "Γρεβενών", "Δράμας", "Έδεσσας", "Ζακύνθου", "Ηράκλειο Κρήτης", "Θεσσαλονίκης",
			"Ιωαννίνων", "Καβάλας", "Καλαμάτας", "Καρδίτσας", "Καστοριάς", "Κατερίνης", "Κέρκυρας", "Κιλκίς",
			"Κοζάνης", "Κομοτηνής", "Κορίνθου", "Κως", "Λαμίας", "Λάρισας", "Λευκάδας", "Λιβαδειάς", "Μυτιλήνης",
			"Ναυπάκτου", "Πάτρας", "Πύργου Ηλείας", "Ρεθύμνου", "Ρόδου", "Σάμου", "Σερρών", "Σπάρτης", "Τρικάλων",
			"Τρίπολης", "Φλώρινας", "Χαλκίδας", "Χαλκιδικής", "Χανίων", "Χίος" };

	JSONArray KATIGORIES = null;
	/**
	 * Guards the openSettings branch in onCreate, so the dialog is opened at most once per
	 * instance.
	 */
	int settingsCounter = 0;
	/**
	 * Zero until the first onResume sends its analytics request. onCreate and onStop also test it
	 * to decide on the EasyTracker calls.
	 */
	int counter = 0;

	private Handler handler;
	/**
	 * Self-rescheduling task posted by onActivityCreated and removed in onPause.
	 */
	Runnable m_statusChecker;
	/**
	 * Interval in milliseconds for m_statusChecker: 60000 ms re-checks the open/closed state once
	 * a minute.
	 */
	int handlerRefreshTime = 60000;

	/**
	 * Local marker files in the app's files directory. date.txt holds the search date of the last
	 * pharmacy download, settings11.txt the city of that download, proionta.txt the products
	 * stamp, and settings.txt the city currently chosen in the dialog.
	 */
	private static final String FILENAME = "date.txt";
	private static final String FILENAME11 = "settings11.txt";
	private static final String FILENAME_PROIONTA = "proionta.txt";
	private static final String FILENAME_SETINGS = "settings.txt";

	BufferedReader in;
	Boolean isMobile;
	/**
	 * Gson result of the last pharmacy download. runJSONParser iterates its FARMAKEIA list.
	 */
	farmakeiaTrends objs;
	// search
	String searchDate;
	/**
	 * Formats today's date with Greek month names for the action bar title.
	 */
	SimpleDateFormat s_actionBar_title;

	/**
	 * Builds the long-lived helpers (database, connectivity, location, date formats), sets the
	 * title, and either opens the settings dialog or runs checkList to decide whether the pharmacy
	 * list needs a new download.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// to wste to menu na emfanizetai sto actionbar
		setHasOptionsMenu(true);

		// Opened here and kept open across the fragment's life; only runJSONParser closes it, and
		// the loaders reopen it.
		entry = new HotOrNotFarmakeia(getActivity());
		entry.open();
		entry_proionta = new HotOrNotProionta(getActivity());

		// Kept so onListItemClick and openMapAll can push fragments onto the first tab through
		// MainActivity.addFragments.
		fragmentTabActivity = (MainActivity) this.getActivity();

		handler = new Handler();
		Log.i("log", "onCreate");

		greek = new Locale("el", "EL");

		conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		// With Locale "el", the month in the title is spelled in Greek, for example "dd MMM yyyy"
		// gives the day, the Greek month abbreviation and the year.
		s_actionBar_title = new SimpleDateFormat("dd MMM yyyy", greek);
		String myDate_actionBar = s_actionBar_title.format(new Date());

		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(myDate_actionBar);
		actionBar.setHomeButtonEnabled(false);

		// When started with openSettings=true, the dialog opens first and isOpenSettingsDialog=1
		// stops the list loading below. The download then happens only after the user confirms a
		// city.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			openSettings = bundle.getBoolean("openSettings");
			if (openSettings == true && settingsCounter == 0) {
				settingsDialog();
				settingsCounter++;
				isOpenSettingsDialog = 1;
			}
		}

		// Must run before the isMobile test on the next line: isMobile is a Boolean object, and
		// unboxing it while it is still null would throw.
		screenSize();

		if (isMobile) {
			Log.i("Έλεγχος mobile/tablet", "MOBILE");
		} else {
			Log.i("Έλεγχος mobile/tablet", "TABLET");

		}

		// Analytics activityStart is sent only while counter is still 0, that is, before the first
		// onResume of this instance.
		if (counter == 0) {
			EasyTracker.getInstance(getActivity()).activityStart(getActivity());
			Log.i("GOOGLE ANALYTICS", "προβολή λίστας φαρμακείων-----------------");
		}

		// Locale.US keeps the digits and separators in these strings fixed, so the strings written
		// to date.txt match the ones compared later in checkList.
		s = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		s2 = new SimpleDateFormat("kk:mm", Locale.US);

		myDate = s.format(new Date());
		myTime = s2.format(new Date());
		// checkList is skipped while the settings dialog is open, so no download starts for a city
		// the user is about to change.
		if (isOpenSettingsDialog == 0) {
			Log.i("Έλεγχος ρυθμίσεων", "\u0394\u0395\u039d είναι ανοιχτές οι ρυμθίσεις");
			try {
				checkList(myDate, myTime);
				Log.i("onCreate", "checkList-->έλεγχος αν η λίστα χρειάζεται ενημέρωση");

			} catch (Exception e) {
				Log.e("refresh error", e.toString());

			}

		} else {
			Log.i("Έλεγχος ρυθμίσεων", "Οι ρυθμίσεις \u0395\u0399\u039d\u0391\u0399 ανοιχτές");
		}

		// warn when there is no network connection
		if ((conMgr.getActiveNetworkInfo()) == null) {
			Toast.makeText(getActivity(), getString(R.string.noInternet_betterPerformance).toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sets isMobile from the smallest screen side in dp. For example, 1080×1920 px at density 3.0
	 * is 360×640 dp, smallest 360, so mobile; 1600×2560 px at density 2.0 is 800×1280 dp, smallest
	 * 800, so tablet.
	 */
	public void screenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		float scaleFactor = metrics.density;

		float widthDp = widthPixels / scaleFactor;
		float heightDp = heightPixels / scaleFactor;

		// The smaller side is used so the result does not depend on orientation.
		float smallestWidth = Math.min(widthDp, heightDp);

		if (smallestWidth >= 600) {
			// We're likely on a tablet.
			isMobile = false;
		} else {
			// We're likely on a normal mobile device.
			isMobile = true;
		}

	}

	/**
	 * Decides between showing the stored pharmacies and downloading again. The result depends on
	 * two matches: date.txt against the computed search date, and settings11.txt against the city
	 * in settings.txt. Any mismatch, or an empty date.txt, deletes the table (when the date was
	 * present), writes both marker files and starts BackgroundAsyncTask_farmakeia. Without a
	 * network connection only a toast is shown. The myDate and myTime parameters hide the fields
	 * of the same names.
	 */
	public void checkList(String myDate, String myTime) {
		if (isOpenSettingsDialog == 0) {

			try {
				// Both times are parsed with the same kk:mm format, so the comparison is purely on
				// the time of day. For example, 07:30 parses below 08:00 and 09:15 above it.
				endTime = s2.parse("08:00").getTime();
				nowTime = s2.parse(myTime).getTime();

				// search

				if (nowTime < endTime) {
					// Before 08:00 the list searched for is the previous day's, found by
					// subtracting 86,400,000 ms (24 hours) from the current time. At 07:30
					// searchDate is yesterday's dd-MM-yyyy string; from 08:00 on it is today's.
					Date d = new Date(System.currentTimeMillis() - 86400000L);
					searchDate = s.format(d);

				} else {
					Log.i("time checker", "2");
					Log.i("search for", "date:" + myDate);
					searchDate = myDate;
				}

				// The currently chosen city is read from settings.txt. If settings11.txt has no
				// content yet, it is seeded with this value, so the first comparison below matches
				// on the city.
				readFromFile_settings = readFromFile_SSS();

				// file 11
				readFromFile_settings11 = SETTINGS11_readFromFile();
				if (readFromFile_settings11 == "") {

					SETTINGS11_writeToFile(readFromFile_settings);
				}
			} catch (Exception e) {
				// errors fall through to the checks below
			} finally {
				// Placed in finally so that the decision runs even when the time parsing or a file
				// read above throws. In that case searchDate and readFromFile_settings keep
				// whatever values they had before.
				DATE_readFromFile = DATE_readFromFile();
				SETTINGS11_readFromFile = SETTINGS11_readFromFile();
				if (!(DATE_readFromFile == "")) {
					// Same day and same city: nothing is downloaded. A first load binds the
					// adapter from the database; once an adapter exists, the current search text
					// is re-applied through populateListView.
					if (DATE_readFromFile.equals(searchDate) && SETTINGS11_readFromFile.equals(readFromFile_settings)) {
						if (adapter == null) {
							if (isAZ) {
								databaseLoadFarmakeia_AZ();
							} else {
								databaseLoadFarmakeia();
							}
							Log.i("(1)FarmakeiaListFragment-->Checklist", "ίδια ημέρα &  πόλη-->τίποτα");

						} else {
							// editText1 is set in onCreateView, so this branch relies on the view
							// already being created. Any exception propagates to the callers,
							// which catch and log it.
							String text = editText1.getText().toString();
							populateListView(text);
						}

					} else { // RUN JSON PARSER

						if ((conMgr.getActiveNetworkInfo()) != null) {
							Log.i("(1)FarmakeiaListFragment-->Checklist",
									"διαφορετική ημέρα ή πόλη-->(α)σβήνει τη βάση \n(β)ξανακατεβάζει τα φαρμακεία \n(γ)γράφει τα αρχεία");

							// The old city's or day's rows are cleared before the download, so the
							// runJSONParser upsert starts from an empty table.
							deleteAllDb();
							DATE_writeToFile(searchDate);
							SETTINGS11_writeToFile(readFromFile_settings);
							/** Creating a new non-ui thread task to download json **/
							new BackgroundAsyncTask_farmakeia().execute();
						} else {
							Toast.makeText(getActivity(), getString(R.string.noInternet_betterPerformance).toString(),
									Toast.LENGTH_LONG).show();
						}

					}
				} else {
					// RUN JSON PARSER
					if ((conMgr.getActiveNetworkInfo()) != null) {
						Log.i("(2)FarmakeiaListFragment-->Checklist",
								"κενό date (\u03a0\u03a1\u03a9\u03a4\u0397 \u03a7\u03a1\u0397\u03a3\u0397 \u0395\u03a6\u0391\u03a1\u039c\u039f\u0393\u0397\u03a3)-->(α)ξανακατεβάζει τα φαρμακεία (β)γράφει τα αρχεία");

						// The files are written first and the task starts after them. A failed
						// download deletes date.txt again, so the next start downloads anew.
						DATE_writeToFile(searchDate);
						SETTINGS11_writeToFile(readFromFile_settings);
						/** Creating a new non-ui thread task to download json **/
						new BackgroundAsyncTask_farmakeia().execute();
					} else {
						Toast.makeText(getActivity(), getString(R.string.noInternet_betterPerformance).toString(),
								Toast.LENGTH_LONG).show();
					}

				}

			}

		}

	}

	/**
	 * Empties the pharmacy table. A database error is logged, not thrown, so callers continue with
	 * their refresh.
	 */
	public void deleteAllDb() {
		try {
			entry.deleteAllall();
		} catch (Exception e) {
			Log.e("delete db error", e.toString());
		}

	}

	/**
	 * Inflates the list layout and keeps references to the pull-to-refresh list, the search
	 * header, the search field and its clear button for the methods below.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.i("log", "onCreateView");

		// The second setSoftInputMode call sets the full mode value again, so only the
		// adjust-nothing flag from the second call is applied to the window.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		final View view = inflater.inflate(R.layout.farmakeia_listview, container, false);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);

		search_header = view.findViewById(R.id.search_layout);

		editText1 = (EditText) view.findViewById(R.id.editText1);
		button_x = (Button) view.findViewById(R.id.button_x);

		return view;

	}

	/**
	 * Sets up the product check, the pull-to-refresh handler, live search and the once-a-minute
	 * requery. All of it is skipped while isOpenSettingsDialog is 1.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A retained instance keeps its fields (counter, isAZ, adapter, markers) across
		// configuration changes, and onCreate is not called again for it.
		setRetainInstance(true);

		// When the fragment opened into settings, none of the listeners below are attached in this
		// call.
		if (isOpenSettingsDialog == 0) {

			Log.i("log", "onActivityCreated");
			// productos check
			if ((conMgr.getActiveNetworkInfo()) != null) {
				Log.i("\u03a0\u03a1\u039f\u0399\u039f\u039d\u03a4\u0391", "Εκτέλεση ελέγχου προϊόντων");
				// The products check runs off the UI thread because chechProionta makes a network
				// request.
				new BackgroundAsyncTask_checkProionta().execute();
				// set the pull to refresh list
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					// The refresh gesture first clears the pharmacy table. refreshTask then
					// deletes date.txt, so checkList treats the list as missing and downloads
					// again.
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
						deleteAllDb();
						refreshTask();

					}
				});

				ListView actualListView = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(actualListView);

			} else {
				Toast.makeText(getActivity(), getString(R.string.noInternet_betterPerformance).toString(),
						Toast.LENGTH_LONG).show();
			}

			// Each keystroke re-queries the database with the whole text through populateListView.
			// Clearing the field returns to the default list.
			editText1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					populateListView(s.toString());
					Log.i("search", "typed letter " + s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// execute every handlerRefreshTime
			handler.postDelayed(m_statusChecker = new Runnable() {
				// refresh the list so that closed pharmacies are updated
				public void run() {
					// A new kk:mm time is taken each run, so the queries in checkCloseTime see the
					// current time of day and can drop pharmacies that have just closed.
					SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
					myTime = s2.format(new Date());
					try {
						nowTime = s2.parse(myTime).getTime();

						checkCloseTime(nowTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// The task schedules itself again at the end of each run, giving a steady
					// 60-second cycle until onPause removes it.
					handler.postDelayed(m_statusChecker, handlerRefreshTime);
				}
			}, handlerRefreshTime);

		}

	}

	/**
	 * Full refresh, used by pull-to-refresh and by the settings dialog. GetDataTask ends the pull
	 * animation after about a second, date.txt is deleted to force a new pharmacy download, and
	 * the products table is cleared and rebuilt. checkList then runs with the current date and
	 * time.
	 */
	public void refreshTask() {

		// Do work to refresh the list here.

		new GetDataTask().execute();

		Log.i("log", "refresh");
		File f = new File(getActivity().getFilesDir(), FILENAME);
		// Without date.txt, DATE_readFromFile returns an empty string, which sends checkList down
		// the first-use download branch.
		f.delete();
		myDate = s.format(new Date());
		myTime = s2.format(new Date());

		// proionta

		Log.i("refreshTask()-->\u03a0\u03a1\u039f\u0399\u039f\u039d\u03a4\u0391", "Εκτέλεση ελέγχου προϊόντων");
		// delete db
		entry_proionta.open();
		// The products are cleared before BackgroundAsyncTask_createProionta refills them, so no
		// duplicate rows build up from repeated inserts.
		entry_proionta.deleteAllall();
		entry_proionta.close();

		// run
		new BackgroundAsyncTask_createProionta().execute();

		try {
			checkList(myDate, myTime);

		} catch (Exception e) {
			Log.e("refresh error", e.toString());
		}

	}

	/**
	 * Only waits about one second off the UI thread, then tells the pull-to-refresh view to stop
	 * its animation. The real data work runs in the other tasks.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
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
	 * Chooses the cursor for the search text: "c" or "" shows the default list (distance or AZ
	 * query, by isAZ); any other text shows getDataSearch results on the upper-cased text. For
	 * example, typing "ab" queries with "AB". The clear button is shown only for a real search.
	 * Any failure, such as a null adapter, is caught and logged.
	 */
	public void populateListView(String s) {
		try {

			// The search cursor is always queried, even when the default list is shown instead;
			// the one not shown is closed.
			myCursor = entry.getDataSearch(nowTime, s.toUpperCase(Locale.US), mylat, mylon);

			// Default-list cursor, chosen by the same isAZ switch as databaseLoadFarmakeia and
			// databaseLoadFarmakeia_AZ.
			Cursor c_def;
			if (!(isAZ)) {
				c_def = entry.getData(nowTime, mylat, mylon);
			} else {
				c_def = entry.getDataAZ(nowTime);

			}

			// "c" and "" show the default list
			if (!((s.equals("c")) || (s.equals("")))) {

				// The listener is set again on each search keystroke. Clearing the text fires
				// onTextChanged with "", which brings back the default list.
				button_x.setVisibility(View.VISIBLE);
				button_x.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						editText1.setText("");
						hideTheKeyboard(getActivity(), editText1);
					}
				});

				// The SDK_INT > 9 split picks swapCursor on newer releases and changeCursor
				// otherwise. changeCursor closes the old cursor; swapCursor returns it, and it is
				// closed here.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = adapter.swapCursor(myCursor);
					if (old != null) old.close();
				} else {
					adapter.changeCursor(myCursor);
				}
				// The default cursor is not shown in search mode, so it is closed right away.
				c_def.close();

			} else {

				button_x.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = adapter.swapCursor(c_def);
					if (old != null) old.close();
				} else {
					adapter.changeCursor(c_def);
				}
				// The search cursor is not shown in this mode, so it is closed right away.
				myCursor.close();
				Log.i("adapter", "def");
			}

			try {
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e("notify adapter error", e.toString());
			}

			Log.i("adapter", "list set");

		} catch (Exception e) {
			Log.e("Populate list", e.toString());
		}
	}

	public void onAttachedToWindow() {
		getActivity().getWindow().setType(2004);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Starts location updates from both providers each time the fragment resumes (onPause removes
	 * them), and on the first resume sends one analytics request with the current position.
	 */
	@Override
	public void onResume() {

		super.onResume();

		try {
			// A 400 ms minimum interval and 1 m minimum distance make position changes reach
			// onLocationChanged, and so checkCloseTime, very often. A missing provider or
			// permission error is logged and the fragment continues.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 1, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 1, this);
		} catch (Exception e) {
			Log.e("onCreate--requestlocationUpdate error", e.toString());
		}

		// Runs once per instance because counter is then incremented. The dev parameter is 2 on
		// phones and 3 on tablets, from screenSize.
		if (counter == 0) {
			// OPEN STORE ANALYTICS
			if (isMobile) {
				// The request is fire-and-forget: openStore_WebServices ignores the response. The
				// position is 0.0 if no fix has arrived yet.
				new openStore_WebServices().execute("http://app.example/farmakeia/open_store.php?" + "lat=" + mylat
						+ "&" + "long=" + mylon + "&dev=2");
				Log.i("Service πρώτης φόρτωσης λίστας",
						"http://app.example/farmakeia/open_store.php?" + "lat=" + mylat + "&" + "long=" + mylon
								+ "&dev=2");
			} else {
				new openStore_WebServices().execute("http://app.example/farmakeia/open_store.php?" + "lat=" + mylat
						+ "&" + "long=" + mylon + "&dev=3");
				Log.i("Service πρώτης φόρτωσης λίστας",
						"http://app.example/farmakeia/open_store.php?" + "lat=" + mylat + "&" + "long=" + mylon
								+ "&dev=3");
			}
			counter++;
		}
	}

	/**
	 * Re-queries whichever list is on screen so that opening status and distances follow the
	 * current time and position. Non-empty search text uses getDataSearch; otherwise the isAZ
	 * switch picks getDataAZ or the distance query. Each branch swaps in the new cursor and
	 * notifies the adapter only when one exists.
	 */
	public void checkCloseTime(Long checktime) {

		Log.i("checkCloseTime", "έλεγχος για κλειστά φαρμακεία..");

		// The search text decides the mode here. Unlike populateListView, "c" is treated as a
		// search term in this method.
		if (!(editText1.getText().toString().equals(""))) {

			try {
				myCursor = entry.getDataSearch(nowTime, editText1.getText().toString().toUpperCase(Locale.US), mylat,
						mylon);
				button_x.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = adapter.swapCursor(myCursor);
					if (old != null) old.close();
				} else {
					adapter.changeCursor(myCursor);
				}

			} catch (Exception e) {
				Log.e("checkCloseTime", "Σφάλμα ενημέρωσης adapter αναζήτησης:\n" + e.toString());
			}

			// The swap above would already have thrown and been logged if the adapter were null,
			// so this check only decides whether to notify.
			if (!(adapter == null)) {
				Log.i("checkCloseTime", "Επιτυχής ενημέρωση adapter αναζήτησης");
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("notify adapter error", e.toString());
				}
			}

		} else // default list
		{
			if (!(isAZ)) {
				try {

					myCursor = entry.getData(checktime, mylat, mylon);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
						Cursor old = adapter.swapCursor(myCursor);
						if (old != null) old.close();
					} else {
						adapter.changeCursor(myCursor);
					}

				} catch (Exception e) {
					Log.e(" CheckCloseTime", "Σφάλμα ενημέρωσης adapter βάση απόστασης:\n" + e.toString());
				}
				if (!(adapter == null)) {
					Log.i("checkCloseTime", "a" + "Επιτυχής ενημέρωση adapter βάση απόστασης" + "");
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("notify adapter error", e.toString());
					}
				}
			} else { // AZ

				try {

					myCursor = entry.getDataAZ(checktime);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
						Cursor old = adapter.swapCursor(myCursor);
						if (old != null) old.close();
					} else {
						adapter.changeCursor(myCursor);
					}

				} catch (Exception e) {
					Log.e(" CheckCloseTime", "Σφάλμα ενημέρωσης adapter AZ " + "\n" + e.toString());
				}
				if (!(adapter == null)) {
					Log.i("checkCloseTime", "a" + "Επιτυχής ενημέρωση adapter \u0391\u0396" + "");
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("notify adapter error", e.toString());
					}
				}
			}

		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * A disabled provider (GPS or network) shows the no-GPS toast, because this fragment listens
	 * to both.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(getActivity(), getString(R.string.no_gps).toString(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Stops location updates and the minute timer while the fragment is not visible, so neither
	 * calls into the list in the background.
	 */
	@Override
	public void onPause() {

		super.onPause();

		Log.i("log", "onPause()");
		locationManager.removeUpdates(this);

		handler.removeCallbacks(m_statusChecker);

	}

	/**
	 * The EasyTracker activityStop call runs only while counter is 0.
	 */
	@Override
	public void onStop() {

		super.onStop();

		Log.i("log", "onStop()");
		// google analytics

		if (counter == 0) {
			EasyTracker.getInstance(getActivity()).activityStop(getActivity());

		}

	}

	/**
	 * Stores the new position, recomputes the kk:mm time of day and re-queries the list through
	 * checkCloseTime, so the distances shown follow the user.
	 */
	@Override
	public void onLocationChanged(Location location) {

		mylat = location.getLatitude();
		mylon = location.getLongitude();

		SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
		myTime = s2.format(new Date());
		try {
			nowTime = s2.parse(myTime).getTime();
			checkCloseTime(nowTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the detail screen for the tapped row. The pharmacy is looked up by the area and street
	 * texts shown in the row, not by list position. Its name and phone are read from the first
	 * matching record. An analytics request carrying the phone is sent, and FarmakeiaFragment is
	 * pushed onto the first tab with the name.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Log.i("item pressed", "position" + position);

		// Two pharmacies with the same area and street would resolve to whichever record the query
		// returns first.
		myCursor = entry.getDataByOdos_onClickListFarmakeia(
				((TextView) v.findViewById(R.id.list_row_perioxi_value)).getText().toString(),
				((TextView) v.findViewById(R.id.list_row_odos_value)).getText().toString());
		myCursor.moveToFirst();

		// Column lookups by name. The name identifies the pharmacy for FarmakeiaFragment; the
		// phone goes into the analytics query string.
		String myonoma = myCursor.getString(myCursor.getColumnIndex("onoma"));
		String til = myCursor.getString(myCursor.getColumnIndex("thlefono"));
		myCursor.close();

		// OPEN STORE ANALYTICS
		if (isMobile) {
			// Same endpoint as in onResume, plus the tapped pharmacy's phone. dev=2 marks phones
			// and dev=3 tablets.
			new openStore_WebServices().execute("http://app.example/farmakeia/open_store.php?" + "lat=" + mylat + "&"
					+ "long=" + mylon + "&phone=" + til + "&dev=2");
			Log.i("Service κλικ λίστας σε φαρμακείο ", "http://app.example/farmakeia/open_store.php?" + "lat=" + mylat
					+ "&" + "long=" + mylon + "&phone=" + til + "&dev=2");
		} else {
			new openStore_WebServices().execute("http://app.example/farmakeia/open_store.php?" + "lat=" + mylat + "&"
					+ "long=" + mylon + "&phone=" + til + "&dev=3");
			Log.i("Service κλικ λίστας σε φαρμακείο ", "http://app.example/farmakeia/open_store.php?" + "lat=" + mylat
					+ "&" + "long=" + mylon + "&phone=" + til + "&dev=3");
		}

		// Loads a farmakeiaFragment, passing myonoma as a parameter
		FarmakeiaFragment farmakeiaFragment = new FarmakeiaFragment();
		// "goto"="list" is passed with the name so the detail fragment knows it was opened from
		// this list.
		Bundle bundle = new Bundle();
		bundle.putString("myonoma", myonoma);
		bundle.putString("goto", "list");
		farmakeiaFragment.setArguments(bundle);
		// The first two flags are passed to MainActivity.addFragments along with the tab and
		// fragment; their effect is defined there.
		fragmentTabActivity.addFragments(Const.TAB_FIRST, farmakeiaFragment, true, true);

		hideTheKeyboard(getActivity(), editText1);

	}

	/**
	 * Hides the soft keyboard attached to the given field's window. It is used after a row tap and
	 * after the search is cleared.
	 */
	public void hideTheKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Returns the contents of settings11.txt with its lines joined and line breaks dropped, or an
	 * empty string when the file is missing or unreadable.
	 */
	private String SETTINGS11_readFromFile() {

		String ret = "";
		try {

			File myFile = new File(getActivity().getFilesDir(), FILENAME11);

			@SuppressWarnings("resource")
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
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
	 * Replaces settings11.txt with the given city string. createNewFile only makes sure the file
	 * exists, and FileOutputStream truncates it before writing.
	 */
	private void SETTINGS11_writeToFile(String data) {

		try {

			File myFile = new File(getActivity().getFilesDir(), FILENAME11);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();
			fOut.close();
			Log.i("DATE.TXT", "File writen\n" + getActivity().getFilesDir().getAbsolutePath() + "/Farmakeia");
		} catch (IOException e) {
			Log.e("DATE.TXT", "File write failed: " + e.toString());
		}

	}

	/**
	 * Returns the stored search date from date.txt, or an empty string when the file does not
	 * exist. This is how a first run, a deleted marker or a failed download is detected.
	 */
	private String DATE_readFromFile() {

		String ret = "";
		try {

			File myFile = new File(getActivity().getFilesDir(), FILENAME);

			@SuppressWarnings("resource")
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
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
	 * Overwrites date.txt with the search date of the download about to start. checkList compares
	 * this value against the next computed searchDate.
	 */
	private void DATE_writeToFile(String data) {
		try {
			File myFile = new File(getActivity().getFilesDir(), FILENAME);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();
			fOut.close();
			Log.i("DATE.TXT", "File writen\n" + getActivity().getFilesDir().getAbsolutePath() + "/Farmakeia");
		} catch (IOException e) {
			Log.e("DATE.TXT", "File write failed: " + e.toString());
		}

	}

	/**
	 * Run on the UI thread so the city is saved before the reload reads it. item_selection must
	 * already be set by the spinner listener. Three cities have spaces removed before saving.
	 */
	class WriteAttempt extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Saves the city selected in the settings dialog
		 */
		@Override
		protected String doInBackground(String... args) {

			try {
				Log.i("spinner item selected", item_selection.toString());
				try {
					// Three spinner entries containing spaces are saved without them, and every
					// other city is saved exactly as shown. settingsDialog matches these saved
					// forms back to spinner indices 0, 11 and 32.
					if (item_selection.toString().equals("Αθήνας - Πειραιά")) {
						writeToFile_SSS("ΑθήναςΠειραιά");
					} else if (item_selection.toString().equals("Ηράκλειο Κρήτης")) {
						writeToFile_SSS("ΗράκλειοΚρήτης");
					} else if (item_selection.toString().equals("Πύργου Ηλείας")) {
						writeToFile_SSS("ΠύργουΗλείας");
					} else {
						writeToFile_SSS(item_selection.toString());
					}

				} catch (Exception e) {
					Log.i("saveAttemptError", e.toString());
				}

			} catch (Exception e) {
				Log.i("LoginActivity::doInBackground", e.toString());
			}

			return null;

		}

		@Override
		protected void onPostExecute(String file_url) {

		}

	}

	/**
	 * Shows a blocking progress dialog, runs runJSONParser off the UI thread, then dismisses the
	 * dialog and binds the list in the current isAZ mode.
	 */
	public class BackgroundAsyncTask_farmakeia extends AsyncTask<Void, Void, Void> {
		int myProgress;
		private ProgressDialog dialogfeed;

		@Override
		protected void onPostExecute(Void result) {
			// runJSONParser catches every Throwable, so this always runs after doInBackground and
			// shows whatever the table holds, even after a failed download.
			dialogfeed.dismiss();

			if (isAZ) {
				databaseLoadFarmakeia_AZ();
			} else {
				databaseLoadFarmakeia();
			}
		}

		@Override
		protected void onPreExecute() {

			// Indeterminate dialog (last argument true), so no progress numbers are shown.
			dialogfeed = ProgressDialog.show(getActivity(), "", "Φόρτωση φαρμακείων...", true);
			myProgress = 0;

		}

		protected void onProgressUpdate(Integer... progress) {

			dialogfeed.setProgress(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			/**
			 * Reading data from the remote server using a json parser framework
			 * Entry point for the data loading process.
			 */
			runJSONParser(this);
			return null;
		}
	}

	/**
	 * Downloads the duty-pharmacy JSON for searchDate and the saved city and parses it with Gson
	 * into farmakeiaTrends. Each pharmacy is inserted or updated, keyed on its phone number. The
	 * asyncTask argument is not used in the body.
	 */
	public void runJSONParser(AsyncTask<Void, Void, Void> asyncTask)

	{

		try {

			Log.i("DATA", "DATA :: Json Parser started..");

			Gson gson = new Gson();
			Reader r;

			// The city query parameter is the saved settings string. The three spaced names are
			// sent without their spaces.
			if (readFromFile_settings.equals("Αθήνας - Πειραιά")) {

				r = new InputStreamReader(getJSONData(
						"http://app.example/farmakeia/android/get_efimeries.php?d=" + searchDate + "&c=ΑθήναςΠειραιά"));

			} else if (readFromFile_settings.equals("Ηράκλειο Κρήτης")) {
				r = new InputStreamReader(getJSONData(
						"http://app.example/farmakeia/android/get_efimeries.php?d=" + searchDate + "&c=ΗράκλειοΚρήτης"));
			} else if (readFromFile_settings.equals("Πύργου Ηλείας")) {

				r = new InputStreamReader(getJSONData(
						"http://app.example/farmakeia/android/get_efimeries.php?d=" + searchDate + "&c=" + "ΠύργουΗλείας"));

			} else {
				r = new InputStreamReader(getJSONData(
						"http://app.example/farmakeia/android/get_efimeries.php?d=" + searchDate + "&c=" + readFromFile_settings));
			}

			Log.i("MY DATA1", r.toString());

			// If getJSONData returned null after a failed request, the InputStreamReader
			// constructor above throws NullPointerException, and the catch below handles it as a
			// failed download.
			objs = gson.fromJson(r, farmakeiaTrends.class);

			for (farmakeiaTrend tr : objs.getFARMAKEIA()) {
				// Phone number is the identity: an existing phone is updated in place, so
				// duplicates in one response update the same record.
				if (!(entry.Exists(tr.getThlefono()))) {
					entry.createEntry(tr.getOnoma(), tr.getOdos1(), tr.getPerioxi(), tr.getThlefono(), tr.getAnoixta1(),
							tr.getAnoixta2(), tr.getTime(), tr.getLat(), tr.getLon(), tr.getOmio());
					Log.i("item", "added");
				} else {
					entry.updateEntry(tr.getOnoma(), tr.getOdos1(), tr.getPerioxi(), tr.getThlefono(),
							tr.getAnoixta1(), tr.getAnoixta2(), tr.getTime(), tr.getLat(), tr.getLon(), tr.getOmio());
					Log.i("item", "updated");
				}

			}

			Log.i("FINAL LOCAL DATABASE ITEMS", Long.toString(entry.fetchPlacesCount()));

			// Closed after the bulk write. databaseLoadFarmakeia and databaseLoadFarmakeia_AZ call
			// entry.open() again before querying.
			entry.close();

		} catch (Throwable t) {
			// Throwable is caught so that any download or parsing failure only logs. onPostExecute
			// still runs and shows whatever is in the database. date.txt, written before the
			// download, no longer claims the list is current.
			Log.e("FARMAKEIA", t.getMessage(), t);
			new File(getActivity().getFilesDir(), FILENAME).delete();
		}
	}

	/**
	 * Performs a plain HTTP GET and returns the response body stream. On any exception (bad URI,
	 * network failure) it logs the stack trace and returns null, and the caller must deal with
	 * that.
	 */
	public InputStream getJSONData(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		InputStream data = null;
		try {

			URI uri = new URI(url);
			HttpGet method = new HttpGet(uri);
			HttpResponse response = httpClient.execute(method);
			data = response.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Wraps openMapAll in a progress dialog labelled for map loading. The dialog is dismissed as
	 * soon as openMapAll returns.
	 */
	public class BackgroundAsyncTask_openMap extends AsyncTask<Void, Void, Void> {
		int myProgress;
		private ProgressDialog dialogfeed;

		@Override
		protected void onPostExecute(Void result) {
			dialogfeed.dismiss();
		}

		@Override
		protected void onPreExecute() {

			dialogfeed = ProgressDialog.show(getActivity(), "", "Φόρτωση χάρτη...", true);

			myProgress = 0;

		}

		protected void onProgressUpdate(Integer... progress) {

			dialogfeed.setProgress(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			openMapAll();

			return null;
		}

	}

	/**
	 * Pushes the all-pharmacies map fragment onto the first tab and initializes the Maps library.
	 * Without a network connection it shows a toast and opens nothing.
	 */
	public void openMapAll() {
		if ((conMgr.getActiveNetworkInfo()) != null) {

			FarmakeioAllMap fam = new FarmakeioAllMap();
			fragmentTabActivity.addFragments(Const.TAB_FIRST, fam, true, true);

			try {
				MapsInitializer.initialize(getActivity());
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "no internet", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sets the sort icon to match isAZ. If the menu has no az item, findItem returns null and the
	 * exception is caught and logged.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem az = menu.findItem(R.id.az);
		try {
			if (isAZ) {
				az.setIcon(R.drawable.list_gps);
			} else {
				az.setIcon(R.drawable.list_ab);
			}
		} catch (Exception e) {
			Log.i("onCreateOptionsMenu::error", e.toString());
		}

	}

	/**
	 * Handles the settings, map and sort items. Each of the first two needs a network connection.
	 * The method returns true for every item, including ones it does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.settings:
			if ((conMgr.getActiveNetworkInfo()) != null) {
				settingsDialog();
			} else {
				Toast.makeText(getActivity(), getString(R.string.noInternet).toString(), Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.map:
			if ((conMgr.getActiveNetworkInfo()) != null) {

				try {

					new BackgroundAsyncTask_openMap().execute();

				} catch (Exception e) {
					Log.e("error list -->map", e.toString());
				}

			} else {
				Toast.makeText(getActivity(), getString(R.string.noInternet_maps).toString(), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.az:

			// The list is reloaded with the new order before the flag flips. Each load method
			// reads nothing from isAZ, so this order does not change which query runs.
			if (!isAZ) {
				databaseLoadFarmakeia_AZ();
				isAZ = true;
				item.setIcon(R.drawable.list_gps);

			} else {
				databaseLoadFarmakeia();
				isAZ = false;
				item.setIcon(R.drawable.list_ab);
			}
			break;

		default:
			break;
		}
		return true;

	}

	/**
	 * Cursor-backed adapter for the pharmacy rows. Every bind reads area, street, opening hours,
	 * omio flag and coordinates from the current row, looks up the phone in the products table,
	 * and writes the distance from the user as text.
	 */
	public class CustomListAdapter2 extends CursorAdapter {
		private LayoutInflater mInflater;
		/**
		 * One holder shared by the adapter. newView replaces it and bindView fills it again with
		 * findViewById on every bind, so it does not cache views per row.
		 */
		ViewHolder holder;

		public CustomListAdapter2(Context context, Cursor c) {
			// Flag 0 means the adapter registers no content observer; new data arrives only
			// through swapCursor or changeCursor.
			super(context, c, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		class ViewHolder {
			TextView list_row_perioxi_value;
			TextView list_row_odos_value;
			TextView list_row_anoixta1_value;
			TextView list_row_anoixta2_value;
			TextView km;
			ImageView image_omio;
			ImageView image_basket;
			View view1;
		}

		// uses when a new rowview instantiated
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			mInflater = LayoutInflater.from(parent.getContext());
			View retView = mInflater.inflate(R.layout.farmakeia_list_row, parent, false);
			holder = new ViewHolder();

			return retView;
		}

		// this is used for define the data
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			LinearLayout farmakeia_list_row_all_layout = (LinearLayout) view
					.findViewById(R.id.farmakeia_list_row_all_layout);
			// Alternating backgrounds by cursor position: even rows (0, 2, 4…) use the first
			// selector, odd rows the second.
			if (cursor.getPosition() % 2 == 0) {
				farmakeia_list_row_all_layout.setBackgroundResource(R.drawable.list_row_bg1_selector);
			} else {
				farmakeia_list_row_all_layout.setBackgroundResource(R.drawable.list_row_bg2_selector);
			}
			holder.list_row_perioxi_value = (TextView) view.findViewById(R.id.list_row_perioxi_value);
			holder.list_row_odos_value = (TextView) view.findViewById(R.id.list_row_odos_value);
			holder.list_row_anoixta1_value = (TextView) view.findViewById(R.id.list_row_anoixta1_value);
			holder.list_row_anoixta2_value = (TextView) view.findViewById(R.id.list_row_anoixta2_value);
			holder.km = (TextView) view.findViewById(R.id.list_row_km_value);
			holder.image_omio = (ImageView) view.findViewById(R.id.btn1);
			holder.image_basket = (ImageView) view.findViewById(R.id.btn2);
			holder.view1 = view.findViewById(R.id.view1);

			holder.list_row_perioxi_value.setText(cursor.getString(cursor.getColumnIndex("perioxi")));
			holder.list_row_odos_value.setText(cursor.getString(cursor.getColumnIndex("odos1")));
			holder.list_row_anoixta1_value.setText(cursor.getString(cursor.getColumnIndex("anoixta1")));
			holder.list_row_anoixta2_value.setText(cursor.getString(cursor.getColumnIndex("anoixta2")));

			// A products helper is opened and closed for every bound row to test whether this
			// phone has products. That database query runs each time a row scrolls into view.
			HotOrNotProionta entry_proionta = new HotOrNotProionta(getActivity());
			entry_proionta.open();
			if (entry_proionta.Exists(cursor.getString(cursor.getColumnIndex("thlefono")))) {
				holder.image_basket.setImageResource(R.drawable.pinakas_basket);
				holder.image_basket.setVisibility(View.VISIBLE);
				holder.view1.setVisibility(View.VISIBLE);
			} else {
				holder.image_basket.setVisibility(View.GONE);
				holder.image_basket.setImageResource(0);
				holder.view1.setVisibility(View.GONE);
			}
			entry_proionta.close();

			// The omio check runs after the basket check, so its decision about view1's visibility
			// overrides the basket block's for every row.
			if (cursor.getString(cursor.getColumnIndex("omio")).equals("1")) {
				holder.image_omio.setImageResource(R.drawable.pinakas_omoiopothitiko);
				holder.image_omio.setVisibility(View.VISIBLE);
				holder.view1.setVisibility(View.VISIBLE);
			} else {
				holder.image_omio.setVisibility(View.GONE);
				holder.image_omio.setImageResource(0);
				holder.view1.setVisibility(View.GONE);
			}

			String x = cursor.getString(cursor.getColumnIndex("lat"));
			String y = cursor.getString(cursor.getColumnIndex("lon"));

			// The stored coordinates are strings and are parsed here. A non-numeric value throws
			// NumberFormatException out of bindView.
			holder.km.setText(calcDistance(Double.parseDouble(x), Double.parseDouble(y), mylat, mylon));

		}

	}

	/**
	 * Returns the distance from the user to a pharmacy as display text, using the spherical law of
	 * cosines on a 6371 km Earth radius.
	 */
	public String calcDistance(double pointLat, double pointLon, double userLat, double userLon) {

		if (userLon == 0 && userLon == 0) {
			return "0 m";
		} else {

			int EARTH_RADIUS_KM = 6371;
			double lat1 = 0;
			double lon1 = 0;
			double lat2 = 0;
			double lon2 = 0;
			double d = 0;
			String text;
			/**
			 * Returns the distance from p1 to p2 in km.
			 */

			lat1 = Math.toRadians(userLat);

			lat2 = Math.toRadians(pointLat);

			lon1 = Math.toRadians(userLon);

			lon2 = Math.toRadians(pointLon);

			// Spherical law of cosines: the central angle, in radians, is acos of the sum of the
			// sine product and the cosine products, and multiplying by the radius gives
			// kilometres.
			d = Math
					.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2))
					* EARTH_RADIUS_KM;

			// Under 1 km the value is shown in whole metres, for example 0.42 km becomes "420 m".
			// From 1 to under 100 km one decimal is kept, for example 12.345 becomes "12.3 km". At
			// 100 km or more whole kilometres are shown, for example 150.7 becomes "151 km".
			// String.format uses the default locale, so the decimal separator follows the device.
			if (d < 1) {
				d = d * 1000;
				text = String.format("%.0f", d);
				text = text + " m";
			} else {
				if (d >= 100) {
					text = String.format("%.0f", d);
					text = text + " km";

				} else {
					text = String.format("%.1f", d);
					text = text + " km";
				}

			}

			return text;
		}

	}

	/**
	 * Loads the default list with the query that takes the time and the position. The first call
	 * creates the adapter and attaches it to the ListFragment, and later calls swap the cursor and
	 * notify.
	 */
	public void databaseLoadFarmakeia() {
		try {

			// Reopens the helper in case runJSONParser closed it at the end of a download.
			entry.open();
			myCursor = entry.getData(nowTime, mylat, mylon);
			if (!(adapter == null)) {

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = adapter.swapCursor(myCursor);
					if (old != null) old.close();
				} else {
					adapter.changeCursor(myCursor);
				}

				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("notify adapter error", e.toString());
				}

			} else {
				// On the first load the adapter takes ownership of myCursor. From here on, each
				// new query replaces it through swapCursor or changeCursor.
				adapter = new CustomListAdapter2(getActivity(), myCursor);
				setListAdapter(adapter);
			}
		} catch (Exception e) {
			Log.e("databaseLoadFarmakeia() adapter", e.toString());
		}
	}

	/**
	 * Same as databaseLoadFarmakeia, but using getDataAZ, which takes only the time of day.
	 */
	public void databaseLoadFarmakeia_AZ() {
		try {
			entry.open();
			myCursor = entry.getDataAZ(nowTime);
			if (!(adapter == null)) {

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = adapter.swapCursor(myCursor);
					if (old != null) old.close();
				} else {
					adapter.changeCursor(myCursor);
				}

				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("notify adapter error", e.toString());
				}

			} else {
				adapter = new CustomListAdapter2(getActivity(), myCursor);
				setListAdapter(adapter);
			}
		} catch (Exception e) {
			Log.e("databaseLoadFarmakeia_AZ() adapter", e.toString());
		}
	}

	/**
	 * Sends the analytics GET given as the first argument. On 200 it reads the body into a string;
	 * on any other status it closes the body and throws. Protocol and IO errors are swallowed, and
	 * the result is not used by onPostExecute.
	 */
	class openStore_WebServices extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				// Only HTTP 200 counts as success. Other codes close the entity stream to release
				// the connection, and the IOException thrown here is caught just below, so the
				// method returns null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					Log.i("openStore_WebServices", "success!!!!");
				} else {
					// Closes the connection.
					Log.i("openStore_WebServices", "fail");
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs chechProionta off the UI thread, because it makes a network request to compare the
	 * products stamp.
	 */
	public class BackgroundAsyncTask_checkProionta extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			chechProionta();
			return null;
		}
	}

	/**
	 * Rebuilds both product tables in the background: products first, then category images. A
	 * failure in ParseProionta skips ParseImages, since both share one try block.
	 */
	public class BackgroundAsyncTask_createProionta extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ParseProionta();
				ParseImages();
			} catch (Exception e) {
				Log.e("FarmakeiaListFragment BackgroundAsyncTask_createProionta error", e.toString());
			}

			return null;
		}
	}

	/**
	 * Downloads the products list and writes one database row per product, repeating the owning
	 * pharmacy's fields (area, email, coordinates, name, omoio, phone, site, street) on each row.
	 * The server DATE stamp is stored in proionta.txt first.
	 */
	public void ParseProionta() {

		// The d parameter is the current date and time in dd-MM-yy kk:mm:ss, with %20 standing for
		// the space between them.
		SimpleDateFormat url_format_date = new SimpleDateFormat("dd-MM-yy", Locale.US);
		String my_url_date = url_format_date.format(new Date());

		SimpleDateFormat url_format_time = new SimpleDateFormat("kk:mm:ss", Locale.US);
		String my_url_time = url_format_time.format(new Date());

		url = "http://app.example/farmakeia/android/get_products.php?d=" + my_url_date + "%20" + my_url_time;
		Log.i("proionta URL", url);
		// Creating JSON Parser instance
		JSONParser jParser = new JSONParser();

		// getting JSON from URL
		JSONObject json = jParser.getJSONFromUrl(url);

		try {
			// Getting Array of pharmacies with products
			PRODUCTS = json.getJSONArray(TAG_PRODUCTS);

			// The stamp is written before any row is inserted. If parsing fails midway,
			// proionta.txt already matches the server, and chechProionta will not reload the
			// partial table.
			PROIONTA_writeToFile(json.getString(TAG_DATE));

			entry_proionta.open();
			// looping through all pharmacies
			for (int i = 0; i < PRODUCTS.length(); i++) {
				JSONObject c = PRODUCTS.getJSONObject(i);

				// Storing each json item in variable
				String area = c.getString(TAG_area);
				String email = c.getString(TAG_email);
				String lat = c.getString(TAG_lat);
				String lon = c.getString(TAG_long);
				String name = c.getString(TAG_name);
				String omoio = c.getString(TAG_omoio);
				String phone = c.getString(TAG_phone);
				String site = c.getString(TAG_site);
				String street = c.getString(TAG_street);

				// products PRODUCTS items
				products = c.getJSONArray(TAG_products);

				for (int k = 0; k < products.length(); k++) {
					JSONObject c1 = products.getJSONObject(k);

					String end = c1.getString(TAG_products_end);
					String kathgoria = c1.getString(TAG_products_kathgoria);
					String perigrafh = c1.getString(TAG_products_perigrafh);
					String photo = c1.getString(TAG_products_photo);
					String start = c1.getString(TAG_products_start);
					String sxolia = c1.getString(TAG_products_sxolia);
					String timh = c1.getString(TAG_products_timh);
					String web = c1.getString(TAG_products_web);

					// A pharmacy with an empty products array adds no rows. Only pharmacies with
					// at least one product become visible to the basket check in bindView.
					entry_proionta.createEntry(area, email, lat, lon, name, omoio, phone, site, street, end, kathgoria,
							perigrafh, photo, start, sxolia, timh, web);

				}

			}
			entry_proionta.close();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a full-screen dialog with the city spinner and two contact buttons. The spinner starts
	 * on the saved city. OK with a different selection saves it, clears the pharmacy table and,
	 * when online, runs refreshTask. OK with the same selection only dismisses the dialog.
	 */
	public void settingsDialog() {
		final String textFromFileString2 = readFromFile_SSS();

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		// A placeholder view is set so create() succeeds. The real layout replaces it through
		// setContentView after the dialog is shown.
		final Dialog dialog = adb.setView(new View(getActivity())).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// full screen dialog
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The dialog is shown before the full-screen width and height are applied and before the
		// content is set; the layout attributes are copied from its window first.
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(R.layout.settings);
		dialog.setCancelable(true);

		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner1);
		ArrayAdapter<String> LTRadapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, values);
		LTRadapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinner.setAdapter(LTRadapter);

		// select the saved city
		if (textFromFileString2 == "") {
			// The saved strings are mapped to indices in values. The spaceless forms stored by
			// WriteAttempt map to 0, 11 and 32. A saved string that matches no branch leaves the
			// spinner at its first item.
			spinner.setSelection(0);
		} else if (textFromFileString2.equals("ΑθήναςΠειραιά")) {
			spinner.setSelection(0);
		} else if (textFromFileString2.equals("Αγρινίου")) {
			spinner.setSelection(1);
		} else if (textFromFileString2.equals("Αλεξανδρούπολης")) {
			spinner.setSelection(2);
		} else if (textFromFileString2.equals("Άρτας")) {
			spinner.setSelection(3);
		} else if (textFromFileString2.equals("Βέροιας")) {
			spinner.setSelection(4);
		} else if (textFromFileString2.equals("Βόλος")) {
			spinner.setSelection(5);
		} else if (textFromFileString2.equals("Γιαννιτσών")) {
			spinner.setSelection(6);
		} else if (textFromFileString2.equals("Γρεβενών")) {
			spinner.setSelection(7);
		} else if (textFromFileString2.equals("Δράμας")) {
			spinner.setSelection(8);
		} else if (textFromFileString2.equals("Έδεσσας")) {
			spinner.setSelection(9);
		} else if (textFromFileString2.equals("Ζακύνθου")) {
			spinner.setSelection(10);
		} else if (textFromFileString2.equals("ΗράκλειοΚρήτης")) {
			spinner.setSelection(11);
		} else if (textFromFileString2.equals("Θεσσαλονίκης")) {
			spinner.setSelection(12);
		} else if (textFromFileString2.equals("Ιωαννίνων")) {
			spinner.setSelection(13);
		} else if (textFromFileString2.equals("Καβάλας")) {
			spinner.setSelection(14);
		} else if (textFromFileString2.equals("Καλαμάτας")) {
			spinner.setSelection(15);
		} else if (textFromFileString2.equals("Καρδίτσας")) {
			spinner.setSelection(16);
		} else if (textFromFileString2.equals("Καστοριάς")) {
			spinner.setSelection(17);
		} else if (textFromFileString2.equals("Κατερίνης")) {
			spinner.setSelection(18);
		} else if (textFromFileString2.equals("Κέρκυρας")) {
			spinner.setSelection(19);
		} else if (textFromFileString2.equals("Κιλκίς")) {
			spinner.setSelection(20);
		} else if (textFromFileString2.equals("Κοζάνης")) {
			spinner.setSelection(21);
		} else if (textFromFileString2.equals("Κομοτηνής")) {
			spinner.setSelection(22);
		} else if (textFromFileString2.equals("Κορίνθου")) {
			spinner.setSelection(23);
		} else if (textFromFileString2.equals("Κως")) {
			spinner.setSelection(24);
		} else if (textFromFileString2.equals("Λαμίας")) {
			spinner.setSelection(25);
		} else if (textFromFileString2.equals("Λάρισας")) {
			spinner.setSelection(26);
		} else if (textFromFileString2.equals("Λευκάδας")) {
			spinner.setSelection(27);
		} else if (textFromFileString2.equals("Λιβαδειάς")) {
			spinner.setSelection(28);
		} else if (textFromFileString2.equals("Μυτιλήνης")) {
			spinner.setSelection(29);
		} else if (textFromFileString2.equals("Ναυπάκτου")) {
			spinner.setSelection(30);
		} else if (textFromFileString2.equals("Πάτρας")) {
			spinner.setSelection(31);
		} else if (textFromFileString2.equals("ΠύργουΗλείας")) {
			spinner.setSelection(32);
		} else if (textFromFileString2.equals("Ρεθύμνου")) {
			spinner.setSelection(33);
		} else if (textFromFileString2.equals("Ρόδου")) {
			spinner.setSelection(34);
		} else if (textFromFileString2.equals("Σάμου")) {
			spinner.setSelection(35);
		} else if (textFromFileString2.equals("Σερρών")) {
			spinner.setSelection(36);
		} else if (textFromFileString2.equals("Σπάρτης")) {
			spinner.setSelection(37);
		} else if (textFromFileString2.equals("Τρικάλων")) {
			spinner.setSelection(38);
		} else if (textFromFileString2.equals("Τρίπολης")) {
			spinner.setSelection(39);
		} else if (textFromFileString2.equals("Φλώρινας")) {
			spinner.setSelection(40);
		} else if (textFromFileString2.equals("Χαλκίδας")) {
			spinner.setSelection(41);
		} else if (textFromFileString2.equals("Χαλκιδικής")) {
			spinner.setSelection(42);
		} else if (textFromFileString2.equals("Χανίων")) {
			spinner.setSelection(43);
		} else if (textFromFileString2.equals("Χίος")) {
			spinner.setSelection(44);
		}

		// item_selection follows the spinner, including the selection the spinner reports when it
		// is first laid out. The OK handler reads it.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				item_selection = parentView.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		Button btn_selection = (Button) dialog.findViewById(R.id.btn_selection);
		Button settings_button2 = (Button) dialog.findViewById(R.id.settings_button2);
		Button settings_button1 = (Button) dialog.findViewById(R.id.settings_button1);

		// Both contact buttons first confirm in an alert and then send an ACTION_SEND intent
		// through a chooser, each to its own address with a fixed subject.
		settings_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Αποστολή email");
				builder.setMessage("Θέλετε na στείλετε email στο \ninfo@app.example");
				builder.setCancelable(true);
				builder.setPositiveButton("Απόστολή", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@app.example" });
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Farmakeia Application");
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					}
				});
				builder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		settings_button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Αποστολή email");
				builder.setMessage("Θέλετε na στείλετε email στο \ndoctors@app.example");
				builder.setCancelable(true);
				builder.setPositiveButton("Απόστολή", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "doctors@app.example" });
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Farmakeia Application");
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					}
				});
				builder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		// Choosing the city already saved just closes the dialog. Any other choice is written
		// synchronously through WriteAttempt.doInBackground, so settings.txt holds the new city
		// before refreshTask and checkList read it.
		btn_selection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item_selection.toString().equals(textFromFileString2)) {
					dialog.dismiss();
				} else {
					// save the new city and reload the list
					new WriteAttempt().doInBackground();
					dialog.dismiss();
					openSettings = false;
					// Resetting the flag re-enables checkList, which refreshTask calls just below.
					isOpenSettingsDialog = 0;
					deleteAllDb();
					if ((conMgr.getActiveNetworkInfo()) != null) {
						try {
							refreshTask();
							Log.i("ΡΥΘΜΙΣΕΙΣ--ΚΟΥΜΠΙ \u039f\u039a",
									"checkList-->έλεγχος αν η λίστα χρειάζεται ενημέρωση");
						} catch (Exception e) {
							Log.e("ΡΥΘΜΙΣΕΙΣ--ΚΟΥΜΠΙ \u039f\u039a", e.toString());
						}
					}
				}
			}
		});
	}

	/**
	 * Replaces settings.txt with the chosen city string, in the same truncate-and-write way as the
	 * other marker files.
	 */
	private void writeToFile_SSS(String data) {
		try {

			File myFile = new File(getActivity().getFilesDir(), FILENAME_SETINGS);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();
			fOut.close();
			Log.i("SETTINGS_DIALOG", "File writen\n" + getActivity().getFilesDir().getAbsolutePath() + "/Farmakeia");
		} catch (IOException e) {
			Log.e("SETTINGS_DIALOG", "File write failed: " + e.toString());
		}

	}

	/**
	 * Returns the saved city from settings.txt, with lines joined, or an empty string when nothing
	 * has been saved yet.
	 */
	private String readFromFile_SSS() {

		String ret = "";
		try {

			File myFile = new File(getActivity().getFilesDir(), FILENAME_SETINGS);

			@SuppressWarnings("resource")
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}

			ret = aBuffer;
			myReader.close();
		} catch (Exception e) {
			Log.e("SETTINGS_DIALOG", "Read file failed: " + e.toString());
		}
		return ret;

	}

	/**
	 * Returns the last stored products stamp, or an empty string when proionta.txt does not exist.
	 */
	private String PROIONTA_readFromFile() {

		String ret = "";
		try {

			File myFile = new File(getActivity().getFilesDir(), FILENAME_PROIONTA);

			@SuppressWarnings("resource")
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}

			ret = aBuffer;
			myReader.close();
		} catch (Exception e) {
			Log.e("error PROIONTA.TXT", "Read file failed: " + e.toString());
		}
		return ret;

	}

	/**
	 * Replaces proionta.txt with the server DATE stamp from the latest products download.
	 */
	private void PROIONTA_writeToFile(String data) {
		try {

			File myFile = new File(getActivity().getFilesDir(), FILENAME_PROIONTA);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);

			myOutWriter.close();
			fOut.close();
			Log.i("PROIONTA.TXT", "File writen\n" + getActivity().getFilesDir().getAbsolutePath() + "/Farmakeia");
		} catch (IOException e) {
			Log.e("PROIONTA.TXT", "File write failed: " + e.toString());
		}

	}

	/**
	 * proionta.txt holds the server's DATE stamp from the last product download. A missing file
	 * triggers a full download. A different stamp clears the products table and rebuilds it; a
	 * failed request (no stamp) keeps the stored products.
	 */
	public void chechProionta() {

		// Any exception in the read or the check is logged and the stored products are left
		// unchanged.
		try {
			readFromFile_proionta = PROIONTA_readFromFile();

			if (readFromFile_proionta == "") {
				try {
					new BackgroundAsyncTask_createProionta().execute();

				} catch (Exception e) {
					Log.e("BackgroundAsyncTask_createProionta().execute()", e.toString());
				}

			} else {

				// checksum

				SimpleDateFormat url_format_date = new SimpleDateFormat("dd-MM-yy", Locale.US);
				String my_url_date = url_format_date.format(new Date());

				SimpleDateFormat url_format_time = new SimpleDateFormat("kk:mm:ss", Locale.US);
				String my_url_time = url_format_time.format(new Date());

				// Same request as ParseProionta, made here only to read the DATE stamp; the
				// products in this response are not stored.
				url = "http://app.example/farmakeia/android/get_products.php?d=" + my_url_date + "%20" + my_url_time;
				Log.i("proionta URL", url);
				// Creating JSON Parser instance
				JSONParser jParser = new JSONParser();

				// getting JSON from URL
				JSONObject json = jParser.getJSONFromUrl(url);

				String myjsonDate;

				// Stays null when the request or the JSON lookup fails, which makes the check
				// below keep the current products.
				myjsonDate = null;
				try {
					myjsonDate = json.getString(TAG_DATE);
				} catch (Exception e) {
					Log.e("chechProionta::error", e.toString());
				}

				// Only a successfully read, different stamp clears the products table and starts
				// BackgroundAsyncTask_createProionta. A matching stamp or a failed request leaves
				// the table as it is.
				if (myjsonDate != null && !readFromFile_proionta.equals(myjsonDate)) {
					try {
						entry_proionta.open();
						entry_proionta.deleteAllall();
						entry_proionta.close();
						new BackgroundAsyncTask_createProionta().execute();
					} catch (Exception e) {
						Log.e("BackgroundAsyncTask_createProionta().execute()", e.toString());
					}

					Log.i("Έλεγχος προϊόντων", "Βρέθηκαν νέα προϊόντα");

				} else {
					Log.i("Έλεγχος προϊόντων", "ok");

				}

			}
		} catch (Exception e) {
			Log.e("ReadFromFile-proiontaERROR", e.toString());
		}
	}

	/**
	 * Replaces the product category image table with the "kathgories" array from a static JSON
	 * file. Each entry supplies an image and a kat value.
	 */
	public void ParseImages() {
		String TAG_KATIGORIES = "kathgories";
		String url = "http://app.example/farmakeia/android/kathgories.json";

		// Creating JSON Parser instance
		JSONParser jParser = new JSONParser();

		// getting JSON from URL
		JSONObject json = jParser.getJSONFromUrl(url);
		// KATIGORIES
		try {

			// PROIONTA KATIGORIES
			HotOrNotProiontaImages entry = new HotOrNotProiontaImages(getActivity());
			entry.open();
			// The table is emptied before the categories array is read. If the response has no
			// such array, the table stays empty until the next successful run.
			entry.deleteAllall();

			// Getting Array of categories
			KATIGORIES = json.getJSONArray(TAG_KATIGORIES);

			// looping through all categories
			for (int i = 0; i < KATIGORIES.length(); i++) {
				JSONObject c = KATIGORIES.getJSONObject(i);

				// Storing each json item in variable
				String image = c.getString("image");
				String kat = c.getString("kat");

				// One row per category, in the order of the JSON array.
				entry.createEntry(image, kat);
			}

			entry.close();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}

/*
 * Shows a product screen that switches between a grid of categories, each with a picture taken
 * from a second table, and a list of stores queried around the device's position, with a search
 * box that narrows the list. Both database helpers are opened in onCreate, closed in onPause and
 * reopened in onResume. Location updates and a banner Runnable that reposts itself follow the same
 * pause and resume cycle. The last fix is kept in mylat and mylon and is used for the list query,
 * the distance labels and a click report. Tapping a grid cell sends an analytics hit and opens a
 * list fragment for that category. Tapping a store row sends a background GET report and opens a
 * detail fragment, and a seek bar panel picks a distance that is kept in a small private text
 * file.
 */
package kostas.menu.afarmakeia.proiontaTAB;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import kostas.menu.afarmakeia.Const;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotProionta;
import kostas.menu.afarmakeia.db.HotOrNotProiontaImages;
import kostas.menu.afarmakeia.image.ImageLoader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Also acts as its own LocationListener: onResume registers it for fixes and onPause removes it,
 * so onLocationChanged only runs between those two calls.
 */
public class ProiontaGridFragment extends SherlockFragment implements LocationListener {

	TextView proiontatab_bannerTextView;
	protected MainActivity fragmentTabActivity;
	private Handler text_handler;
	Runnable text_statusChecker;
	/**
	 * Selects the banner line the next Runnable pass shows, cycling 1, 2, 3, 1.
	 */
	int bannerText = 1;
	/**
	 * Delay in milliseconds between banner changes, so 4000 gives one change every 4 seconds.
	 */
	int textRefreshTime = 4000;
	ListView listview;
	CustomListAdapter listadapter;
	/**
	 * False shows the category grid and true shows the store list; only the toggle menu item
	 * changes it, and onResume, populateListView, onLocationChanged and onCreateOptionsMenu all
	 * branch on it.
	 */
	boolean isList;
	LinearLayout proionta_list_search_layout;
	EditText proionta_list_editText1;
	Button proionta_list_button_x;
	Button epistrofi;
	/**
	 * Boxed flag set by screenSize in onCreate and read by the list click handler to pick the dev
	 * value of the report.
	 */
	Boolean isMobile;
	/**
	 * Lives in the app's private files directory and holds the distance label as plain text, with
	 * "999999" meaning no limit.
	 */
	private static final String FILENAME_PROIONTA_DISTANCE = "proionta_distance.txt";
	LinearLayout settings_products_layout;
	private TextView selected_value;
	private LocationManager locationManager;
	private EasyTracker tracker;
	/**
	 * Stays 0,0 until the first fix arrives; the list adapter treats 0,0 as no position and shows
	 * "0 m".
	 */
	double mylat = 0, mylon = 0;
	/**
	 * Replaced by each displayGrid call, which closes the cursor of the adapter it replaces.
	 */
	CustomGridAdapter adapter;
	HotOrNotProionta entry;
	HotOrNotProiontaImages entry_img;
	GridView gridView;
	ActionBar actionBar;
	HashMap<String, String> proion;
	ArrayList<HashMap<String, String>> List_proionta;
	String settingsDistance;
	/**
	 * While true, the grid and list toggle is ignored; the epistrofi button clears it when it
	 * hides the settings panel.
	 */
	boolean isSettingsOpen;
	/**
	 * Distance seek bar; its maximum stands for the "Όλα" label, meaning no limit.
	 */
	SeekBar bar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// The helpers are opened before any view exists because both adapters and the click
		// handlers query them.
		entry = new HotOrNotProionta(getActivity());
		entry.open();
		entry_img = new HotOrNotProiontaImages(getActivity());
		entry_img.open();

		// Has to run here so isMobile is set before the list click handler can read it.
		screenSize();

		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		
		fragmentTabActivity = (MainActivity) getActivity();
		
		// changeBannerText posts through text_handler, so the handler must exist before it is
		// called.
		text_handler = new Handler();

		changeBannerText();

	}

	/**
	 * Converts the screen size from pixels to dp by dividing by density. For example, 1080x1920 at
	 * density 3 gives 360x640 dp, whose smaller side of 360 marks a phone, while 1600x2560 at
	 * density 2 gives 800x1280 dp, a tablet.
	 */
	public void screenSize() {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		float scaleFactor = metrics.density;
		float widthDp = widthPixels / scaleFactor;
		float heightDp = heightPixels / scaleFactor;

		// Using the smaller side makes the result the same in portrait and landscape.
		float smallestWidth = Math.min(widthDp, heightDp);

		if (smallestWidth >= 600) {
			// tablets
			isMobile = false;
		} else {
			// mobiles
			isMobile = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Because bannerText starts at 1, the first Runnable pass sets this same text again, so
		// the second line only appears on the second pass.
		proiontatab_bannerTextView.setText("Βρείτε εύκολα και γρήγορα");

		// lista farmakeiou
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Finds the full record by the phone number the row shows. At least one row must
				// match, since moveToFirst on an empty cursor leaves getString with nothing to
				// read.
				Cursor myCursor = entry
						.getDataByThl(((TextView) v.findViewById(R.id.proionta_list_row_til_value)).getText()
								.toString());
				myCursor.moveToFirst();

				ProiontaFragment_FromListView detailFragment = new ProiontaFragment_FromListView();

				Bundle bundle = new Bundle();

				// Copies each column into the detail fragment's arguments; note that the column
				// "timh" goes under the key "TIMI".
				bundle.putString("LAT", myCursor.getString(myCursor.getColumnIndex("lat")));
				bundle.putString("LONG", myCursor.getString(myCursor.getColumnIndex("long")));
				bundle.putString("PERIGRAFH", myCursor.getString(myCursor.getColumnIndex("perigrafh")));
				bundle.putString("NAME", myCursor.getString(myCursor.getColumnIndex("name")));
				bundle.putString("OMOIO", myCursor.getString(myCursor.getColumnIndex("omoio")));
				bundle.putString("AREA", myCursor.getString(myCursor.getColumnIndex("area")));
				bundle.putString("PHONE", myCursor.getString(myCursor.getColumnIndex("phone")));
				bundle.putString("PHOTO", myCursor.getString(myCursor.getColumnIndex("photo")));
				bundle.putString("SITE", myCursor.getString(myCursor.getColumnIndex("site")));
				bundle.putString("SXOLIA", myCursor.getString(myCursor.getColumnIndex("sxolia")));
				bundle.putString("TIMI", myCursor.getString(myCursor.getColumnIndex("timh")));
				bundle.putString("WEB", myCursor.getString(myCursor.getColumnIndex("web")));
				bundle.putString("END", myCursor.getString(myCursor.getColumnIndex("end")));
				bundle.putString("EMAIL", myCursor.getString(myCursor.getColumnIndex("email")));
				// The distance is taken from the row's label, such as "850 m" or "2.3 km", and is
				// not computed again.
				bundle.putString("DISTANCE",
						((TextView) v.findViewById(R.id.proionta_list_row_km_value)).getText().toString());
				bundle.putString("STREET", myCursor.getString(myCursor.getColumnIndex("street")));

				detailFragment.setArguments(bundle);

				// The phone has to be read before the cursor is closed on the next line.
				String phone = myCursor.getString(myCursor.getColumnIndex("phone"));
				myCursor.close();

				// Fires a GET report on a background thread with the current coordinates (0,0
				// before a fix) and the phone; dev=2 marks a phone-sized screen and dev=3 a
				// tablet, and the response is not used.
				if (isMobile) {
					new openStore_WebServices()
							.execute("http://pharmacy-stats.example/farmakeia/open_store.php?lat=" + mylat + "&long=" + mylon
									+ "&phone=" + phone + "&dev=2");
					Log.i("Service κλικ λίστας φαρμακείων από PROIONTA TAB ",
							"http://pharmacy-stats.example/farmakeia/open_store.php?lat=" + mylat + "&long=" + mylon + "&phone="
									+ phone + "&dev=2");
				} else {
					new openStore_WebServices()
							.execute("http://pharmacy-stats.example/farmakeia/open_store.php?lat=" + mylat + "&long=" + mylon
									+ "&phone=" + phone + "&dev=3");
					Log.i("Service κλικ λίστας φαρμακείων από PROIONTA TAB ",
							"http://pharmacy-stats.example/farmakeia/open_store.php?lat=" + mylat + "&long=" + mylon + "&phone="
									+ phone + "&dev=3");
				}

				fragmentTabActivity.addFragments(Const.TAB_FORTH, detailFragment, true, true);

			}

		});

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("item pressed", "position" + position);
				// The cell text is the category name that bindView set from the "kathgoria"
				// column.
				String dataCat = ((TextView) view.findViewById(R.id.proionta_tab_text)).getText().toString();
				// post event to google analytics
				Tracker tracker;
				GoogleAnalytics analytics;
				
				// Sends an analytics hit of type appview whose screen name is the category
				// followed by ":android".
				analytics = GoogleAnalytics.getInstance(getActivity());
				tracker = analytics.getTracker("UA-XXXXXXXX-X");
				HashMap<String, String> hitParameters = new HashMap<String, String>();
				hitParameters.put("&t", "appview");
				hitParameters.put("&cd", dataCat + ":android");
				tracker.send(hitParameters);

				// The list fragment receives the category under the key "dataCat".
				ProiontaFragmentList listFragment = new ProiontaFragmentList();

				Bundle bundle = new Bundle();
				bundle.putString("dataCat", dataCat);

				listFragment.setArguments(bundle);

				fragmentTabActivity.addFragments(Const.TAB_FORTH, listFragment, true, true);
			}
		};
		gridView.setOnItemClickListener(listener);

		// Each change of the search text reruns populateListView, which does nothing while the
		// grid is showing.
		proionta_list_editText1.addTextChangedListener(new TextWatcher() {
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

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.proiontatab_gridview, null);

		// The action bar title and home settings are reset each time this view is created, so
		// coming back here restores them.
		actionBar = this.getSherlockActivity().getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle("Προϊόντα");

		actionBar.setHomeButtonEnabled(false);

		setHasOptionsMenu(true);

		gridView = (GridView) view.findViewById(R.id.gridView1);

		listview = (ListView) view.findViewById(R.id.listview1);

		proionta_list_search_layout = (LinearLayout) view.findViewById(R.id.proionta_list_search_layout);
		proionta_list_button_x = (Button) view.findViewById(R.id.proionta_list_button_x);

		proiontatab_bannerTextView = (TextView) view.findViewById(R.id.proiontatab_bannerTextView);
		proionta_list_editText1 = (EditText) view.findViewById(R.id.proionta_list_editText1);
		settings_products_layout = (LinearLayout) view.findViewById(R.id.settings_products_layout);
		bar = (SeekBar) view.findViewById(R.id.seekBar1);

		epistrofi = (Button) view.findViewById(R.id.epistrofi);
		// Saves the current label, either "Όλα" as "999999" or a number such as "12" as is, then
		// closes the settings panel.
		epistrofi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsDistance = selected_value.getText().toString();

				// 999999 stands for no distance limit
				if (settingsDistance.equals("Όλα"))
					writeToFile("999999");
				else
					writeToFile(settingsDistance);

				isSettingsOpen = false;
				settings_products_layout.setVisibility(View.GONE);

			}
		});

		// Controlls
		selected_value = (TextView) view.findViewById(R.id.selected_value);
		// Unit label next to the value; it is hidden while the value reads "Όλα".
		TextView selected_km = (TextView) view.findViewById(R.id.selected_km);

		Button min_btn = (Button) view.findViewById(R.id.min_btn);
		Button max_btn = (Button) view.findViewById(R.id.max_btn);

		// Steps the bar down one from the shown value: "7" gives progress 6, and "Όλα" is read as
		// 50, so it gives progress 49; the seek listener then rewrites the label.
		min_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String a = selected_value.getText().toString();

				if (!a.equals("") || !a.equals("1")) {

					if (a.equals("Όλα"))
						a = "50";

					int km = Integer.parseInt(a);
					bar.setProgress(--km);

				}
			}
		});

		// Steps the bar up one from a numeric label, so "7" gives progress 8; at "Όλα" it does
		// nothing, and reaching the maximum makes the listener show "Όλα".
		max_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String a = selected_value.getText().toString();

				if (!(a.equals("") || a.equals("Όλα"))) {
					int km = Integer.parseInt(a);
					bar.setProgress(++km);
				}
			}
		});

		// readFromFile returns "" when the file is missing or cannot be read.
		String textFromFileString = readFromFile();

		if (!textFromFileString.equals("")) {

			selected_value.setText(textFromFileString);

			if (textFromFileString.equals("999999")) {
				selected_value.setText("Όλα");
				selected_km.setVisibility(View.GONE);
				bar.setProgress(bar.getMax());
			} else {
				selected_value.setText(textFromFileString);
			}

		} else {

			// Without a saved value the default is no limit, and "999999" is written so the file
			// exists next time.
			selected_value.setText("Όλα");
			selected_km.setVisibility(View.GONE);
			bar.setProgress(bar.getMax());
			writeToFile("999999");
		}

		SeekBar.OnSeekBarChangeListener yourSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
			// The label this listener writes, not the bar position, is what epistrofi later saves.
			public void onStopTrackingTouch(SeekBar seekBar) {
				/*
				 * Seek bar released, lets change value
				 */
				seekBar.setSecondaryProgress(seekBar.getProgress());
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			// Maximum progress shows "Όλα"; progress 0 shows "1", so the smallest choice is 1 km;
			// any other progress, such as 12, shows as "12".
			public void onProgressChanged(SeekBar seekBark, int progress, boolean fromUser) {
				if (progress == seekBark.getMax()) {
					selected_value.setText("Όλα");
					selected_km.setVisibility(View.GONE);
				} else if (progress == 0) {
					selected_value.setText("1");
					selected_km.setVisibility(View.VISIBLE);
				} else {
					selected_value.setText(Integer.toString(progress++));
					selected_km.setVisibility(View.VISIBLE);
				}

			}
		};

		/*
		 * Set the seekbar listener to your SeekBar object :
		 */

		bar.setOnSeekBarChangeListener(yourSeekBarListener);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i("log", "onResume()");

		// Registers for network and GPS fixes with at least 400 ms and 1 m between updates; each
		// fix reaches onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 1, this);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 1, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 1, this);

		// onPause closed both helpers; closing first drops the ones onCreate opened, so only one of
		// each stays open.
		entry.close();
		entry.open();
		entry_img.close();
		entry_img.open();

		// Restarts the banner rotation that onPause stopped; removing first keeps the one onCreate
		// posted from running twice.
		text_handler.removeCallbacks(text_statusChecker);
		text_handler.postDelayed(text_statusChecker, textRefreshTime);

		// Rebuilds whichever view is active; in list mode the search is cleared first, so the list
		// starts unfiltered.
		if (!isList) {
			displayGrid();
		} else {
			proionta_list_editText1.setText("");
			displayList();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		Log.i("log", "onPause()");
		// The databases are opened in onCreate and closed on every pause; onResume opens them
		// again.
		entry.close();
		entry_img.close();

		// Stops fixes while paused, because onLocationChanged queries entry, which is closed just
		// above.
		locationManager.removeUpdates(this);

		// This stops the banner rotation; onResume posts it again.
		text_handler.removeCallbacks(text_statusChecker);
	}

	/**
	 * Stores the Runnable in text_statusChecker within the same expression, so onPause and
	 * onResume can remove and repost it. Each pass reposts itself, so the banner keeps turning
	 * every textRefreshTime ms until it is removed.
	 */
	public void changeBannerText() {
		text_handler.postDelayed(text_statusChecker = new Runnable() {
			public void run() {
				Log.i("Proionta Fragment", "changeBannerText");

				if (bannerText == 1) {
					proiontatab_bannerTextView.setText("Βρείτε εύκολα και γρήγορα");
					bannerText = 2;
				} else if (bannerText == 2) {
					proiontatab_bannerTextView.setText("μη διατιμημένα φαρμακευτικά προϊόντα");
					bannerText = 3;
				} else if (bannerText == 3) {
					proiontatab_bannerTextView.setText("σε τιμές που συμφέρουν!!!");
					bannerText = 1;
				}

				text_handler.postDelayed(text_statusChecker, textRefreshTime);
			}
		}, textRefreshTime);
	}

	/**
	 * Hides the list, search bar and clear button, and shows the grid backed by a fresh category
	 * cursor. Exceptions are only logged, which leaves whatever was showing before.
	 */
	private void displayGrid() {
		try {

			listview.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			proionta_list_search_layout.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			proionta_list_button_x.setVisibility(View.GONE);

			Cursor c = entry.getDataGroupBy();

			// The old adapter's cursor is closed before it is dropped; the first call has no
			// adapter yet.
			if (adapter != null) adapter.getCursor().close();
			adapter = new CustomGridAdapter(getActivity(), c);

			gridView.setAdapter(adapter);
		} catch (Exception e) {
			Log.e("displayRss adapter", e.toString());
		}
	}

	/**
	 * Created with flags 0, so it neither requeries nor watches for content changes; new data only
	 * appears when displayGrid builds a new adapter.
	 */
	public class CustomGridAdapter extends CursorAdapter {

		public CustomGridAdapter(Context context, Cursor cursor) {
			super(context, cursor, 0);
			// One loader per adapter, built on the application context rather than the activity.
			ImageLoader = new ImageLoader(context.getApplicationContext());
		}

		public ImageLoader ImageLoader;

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			View retView = inflater.inflate(R.layout.proiontatab_row_grid, parent, false);

			// The holder is a single adapter field that bindView refills from the view it is
			// given, so it only holds references for the bind in progress.
			holder = new ViewHolder();

			return retView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			holder.Image = (ImageView) view.findViewById(R.id.proionta_tab_image);
			holder.text = (TextView) view.findViewById(R.id.proionta_tab_text);

			final String myCategory = cursor.getString(cursor.getColumnIndex("kathgoria"));

			// Each grid cell queries the image table for its category. A category with no image row
			// gets no link, so the loader shows its stub picture.
			Cursor img_c = entry_img.getDataByCat2(myCategory);

			String my_img = null;
			if (img_c.moveToFirst())
				my_img = img_c.getString(img_c.getColumnIndex("image")).toString();

			img_c.close();

			ImageLoader.DisplayImage(my_img, holder.Image);

			holder.text.setText(myCategory);

		}

		class ViewHolder {
			ImageView Image;
			TextView text;
		}

		ViewHolder holder;

	}

	/**
	 * Shows the list and the search bar, then queries rows with the current position, which is 0,0
	 * before any fix; the previous list cursor is closed as in displayGrid.
	 */
	private void displayList() {
		try {
			listview.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			proionta_list_search_layout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.VISIBLE);

			Cursor cc = entry.getDataGroupByFarmakeio(mylat, mylon);

			if (listadapter != null) listadapter.getCursor().close();
			listadapter = new CustomListAdapter(getActivity(), cc);

			listview.setAdapter(listadapter);

		} catch (Exception e) {
			Log.e("displayRss adapter", e.toString());
		}
	}

	/**
	 * Binds one store row: area, street, name, phone, a badge flag and a distance computed from
	 * the row's coordinates and the last fix.
	 */
	public class CustomListAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		public CustomListAdapter(Context context, Cursor cursor) {
			super(context, cursor, 0);

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Replaces the inflater from the constructor with one from the parent's context on
			// every new row.
			mInflater = LayoutInflater.from(parent.getContext());
			View retView = mInflater.inflate(R.layout.proionta_list_row, parent, false);

			holder = new ViewHolder();

			return retView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			LinearLayout proionta_list_row_all_layout = (LinearLayout) view
					.findViewById(R.id.proionta_list_row_all_layout);

			// Rows alternate colours by cursor position: even positions get the first green, odd
			// positions the second.
			if (cursor.getPosition() % 2 == 0) {
				proionta_list_row_all_layout.setBackgroundResource(R.color.mygreen_proionta_list);
			} else {
				proionta_list_row_all_layout.setBackgroundResource(R.color.mygreen2_proionta_list);
			}

			holder.proionta_list_row_perioxi_value = (TextView) view
					.findViewById(R.id.proionta_list_row_perioxi_value);
			holder.proionta_list_row_km_value = (TextView) view.findViewById(R.id.proionta_list_row_km_value);
			holder.proionta_list_row_odos_value = (TextView) view.findViewById(R.id.proionta_list_row_odos_value);
			holder.proionta_list_row_eponimia_value = (TextView) view
					.findViewById(R.id.proionta_list_row_eponimia_value);
			holder.proionta_list_row_til_value = (TextView) view.findViewById(R.id.proionta_list_row_til_value);
			holder.proionta_list_row_omoio = (ImageView) view.findViewById(R.id.proionta_list_row_omoio);

			holder.proionta_list_row_perioxi_value
					.setText(cursor.getString(cursor.getColumnIndex("area")));
			holder.proionta_list_row_odos_value
					.setText(cursor.getString(cursor.getColumnIndex("street")));
			// The name is parsed as HTML, so entities and simple tags in the stored text render.
			holder.proionta_list_row_eponimia_value
					.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("name"))));
			holder.proionta_list_row_til_value
					.setText(cursor.getString(cursor.getColumnIndex("phone")));

			// When "omoio" is "1" a badge is shown; otherwise the image is set to transparent,
			// because a recycled row may still carry the badge of an earlier row.
			if (cursor.getString(cursor.getColumnIndex("omoio")).equals("1")) {
				holder.proionta_list_row_omoio.setImageResource(R.drawable.pinakas_omoiopothitiko);
			} else {
				holder.proionta_list_row_omoio.setImageResource(android.R.color.transparent);
			}

			// Latitude is read into y and longitude into x; text that is not a number makes
			// parseDouble throw.
			final String y = cursor.getString(cursor.getColumnIndex("lat"));
			final String x = cursor.getString(cursor.getColumnIndex("long"));

			// distance

			Location location2 = new Location(LocationManager.GPS_PROVIDER);
			location2.setLatitude(Double.parseDouble(y));
			location2.setLongitude(Double.parseDouble(x));

			double lat2 = Double.valueOf(location2.getLatitude());
			double lon2 = Double.valueOf(location2.getLongitude());

			// 0,0 is taken to mean no fix yet.
			if (mylat == 0 && mylon == 0) {
				holder.proionta_list_row_km_value.setText("0 m");
			} else {

				final int EARTH_RADIUS_KM = 6371;

				double lat1Rad = Math.toRadians(mylat);
				double lat2Rad = Math.toRadians(lat2);
				double deltaLonRad = Math.toRadians(lon2 - mylon);

				// Spherical law of cosines on a 6371 km sphere. For example, two points on the
				// same meridian one degree of latitude apart give acos(cos 1°) = 0.01745 rad, and
				// 0.01745 * 6371 is about 111.2 km.
				// At the same point rounding can put the sum just above 1, where acos gives NaN, so it
				// is held at 1.
				double distance = Math.acos(Math.min(1, Math.sin(lat1Rad) * Math.sin(lat2Rad)
						+ Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.cos(deltaLonRad)))
						* EARTH_RADIUS_KM;

				// Under 1 km the distance is shown in whole metres, so 0.4237 becomes "424 m";
				// over 100 km in whole km, so 153.6 becomes "154 km"; otherwise with one decimal,
				// so 12.34 becomes "12.3 km". String.format uses the device locale, so a Greek
				// locale prints "12,3".
				if (distance < 1) {
					holder.proionta_list_row_km_value.setText(String.format("%.0f", (distance * 1000)) + " m");
				} else if (distance > 100) {
					holder.proionta_list_row_km_value.setText(String.format("%.0f", (distance)) + " km");
				} else {
					holder.proionta_list_row_km_value.setText(String.format("%.1f", (distance)) + " km");
				}

			}

		}

		class ViewHolder {
			TextView proionta_list_row_perioxi_value;
			TextView proionta_list_row_km_value;
			TextView proionta_list_row_odos_value;
			TextView proionta_list_row_eponimia_value;
			TextView proionta_list_row_til_value;
			ImageView proionta_list_row_omoio;
		}

		ViewHolder holder;

	}

	/**
	 * Refreshes the list for the search text s: an empty text or "c" restores the position-based
	 * list, while any other text shows the search results and the clear button.
	 */
	public void populateListView(String s) {

		if (isList)
		{
			// Both cursors are queried on every keystroke, but only one is handed to the adapter;
			// the other is closed. The search term is upper-cased with Locale.US.
			Cursor myCursor = entry.getDataBySearch(s.toUpperCase(Locale.US));
			Cursor c_def = entry.getDataGroupByFarmakeio(mylat, mylon);

			// Only exactly "" or "c" count as no search.
			if (s.equals("c") || s.equals("")) {
				proionta_list_button_x.setVisibility(View.GONE);
				myCursor.close();
				// swapCursor leaves the previous cursor open, so it is closed here, while
				// changeCursor closes it. Which one runs depends on whether the API level is above 9.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = listadapter.swapCursor(c_def);
					if (old != null) old.close();
				} else {
					listadapter.changeCursor(c_def);
				}
				Log.i("listadapter", "def");
			} else {
				proionta_list_button_x.setVisibility(View.VISIBLE);
				// Clearing the field reruns this method through the text watcher, which brings
				// back the default list and hides the button; the keyboard is then closed.
				proionta_list_button_x.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						proionta_list_editText1.setText("");
						hideTheKeyboard(getActivity(), proionta_list_editText1);
					}
				});
				c_def.close();
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = listadapter.swapCursor(myCursor);
					if (old != null) old.close();
				} else {
					listadapter.changeCursor(myCursor);
				}

			}
			// Asks the list to redraw with the cursor just installed.
			listadapter.notifyDataSetChanged();
			Log.i("listadapter", "list set");
		}
	}

	/**
	 * Hides the soft keyboard for the window that inputText belongs to.
	 */
	public void hideTheKeyboard(Context context, EditText inputText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem products_list_main = menu.findItem(R.id.products_list_main);

		try {
			// The icon shows the mode a tap switches to: the grid icon in list mode, the list icon
			// in grid mode. If the item is missing, findItem returns null and the exception is
			// only logged.
			if (isList) {
				products_list_main.setIcon(R.drawable.products_grid);
			} else {
				products_list_main.setIcon(R.drawable.product_list);
			}
		} catch (Exception e) {
			Log.i("onCreateOptionsMenu::error", e.toString());
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case R.id.products_list_main:
			if (!isSettingsOpen) {

				// The new view is built first and isList flipped afterwards, so a later onResume
				// rebuilds the same mode.
				if (!isList) {
					displayList();
					isList = true;
					item.setIcon(R.drawable.products_grid);
				} else {
					displayGrid();
					isList = false;
					item.setIcon(R.drawable.product_list);
				}

			}

			break;
		}

		// Returns true for every item, including ones this switch does not handle.
		return true;
	}

	/**
	 * Builds a full-width dialog pinned to the bottom of the screen whose content is the settings
	 * layout; it can be dismissed by back or an outside tap.
	 */
	public void products_settings() {

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		Dialog dialog = adb.setView(new View(getActivity())).create();
		// (That new View is just there to have something inside the dialog
		// that can grow big enough to cover the whole screen.)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());

		// Only the width and height are changed; the other attributes come from the copy taken
		// above.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show(); // Show dialog
		dialog.getWindow().setAttributes(lp);
		// After the show() method call, the width and height of the dialog
		// have been determined, so now we can set them.

		dialog.setContentView(R.layout.proionta_settings);

		dialog.setCancelable(true);

	}

	/**
	 * Replaces the whole file with data, since the stream is opened without append. Errors are
	 * only logged, so the stored value may stay as it was.
	 */
	private void writeToFile(String data) {
		try {
			File myFile = new File(getActivity().getFilesDir(), FILENAME_PROIONTA_DISTANCE);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);
			myOutWriter.close();
			fOut.close();
			Log.i("SETTINGS_DIALOG",
					"File writen\n" + getActivity().getFilesDir().getAbsolutePath() + "/" + "Farmakeia");
		} catch (IOException e) {
			Log.e("SETTINGS_DIALOG", "File write failed: " + e.toString());
		}

	}

	private String readFromFile() {

		String ret = "";

		try {
			File myFile = new File(getActivity().getFilesDir(), FILENAME_PROIONTA_DISTANCE);

			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			// Lines are joined without their line breaks, so a single stored "12" reads back as
			// "12".
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}
			myReader.close();
			ret = aBuffer;
		} catch (Exception e) {
			Log.e("SETTINGS_DIALOG", "Read file failed: " + e.toString());
		}
		return ret;

	}

	/**
	 * Sends one GET to the URL in uri[0] on a background thread and returns the body as text, or
	 * null on any failure.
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

				// Only status 200 reads the body, decoded with the default charset. Any other
				// status releases the connection and throws, and that exception is caught just
				// below.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					Log.i("openStore_WebServices", "success!!!!");
				} else {
					Log.i("openStore_WebServices", "fail");
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				// TODO Handle problems..
			} catch (IOException e) {
				// TODO Handle problems..
			}
			// Null unless the status was 200; the caller never reads the result.
			return responseString;
		}

		/**
		 * Does nothing beyond the base call.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Saves the fix and, in list mode, rebuilds the list with the same rules as populateListView,
	 * using the current search text, so the query and distance labels use the new position.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mylat = location.getLatitude();
		mylon = location.getLongitude();

		if (isList)
		{
			Cursor myCursor = entry.getDataBySearch(proionta_list_editText1.getText().toString().toUpperCase(Locale.US));
			Cursor c_def = entry.getDataGroupByFarmakeio(mylat, mylon);

			// The same checks as populateListView: "" or "c" means the default list, and anything
			// else means search results.
			if (proionta_list_editText1.getText().toString().equals("c")
					|| proionta_list_editText1.getText().toString().equals("")) {
				proionta_list_button_x.setVisibility(View.GONE);
				myCursor.close();
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = listadapter.swapCursor(c_def);
					if (old != null) old.close();
				} else {
					listadapter.changeCursor(c_def);
				}
				Log.i("listadapter", "def");
			} else {
				proionta_list_button_x.setVisibility(View.VISIBLE);
				proionta_list_button_x.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						proionta_list_editText1.setText("");
						hideTheKeyboard(getActivity(), proionta_list_editText1);
					}
				});
				c_def.close();
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					Cursor old = listadapter.swapCursor(myCursor);
					if (old != null) old.close();
				} else {
					listadapter.changeCursor(myCursor);
				}

			}
			// The redraw is wrapped so an error during a location callback is only logged.
			try {
				listadapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e("location change error", e.toString());
			}
		}
	}

	/**
	 * Shows the no-GPS message whenever any provider is turned off; both network and GPS are
	 * registered, so each one disabled shows it once.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(getActivity(), getString(R.string.no_gps).toString(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}

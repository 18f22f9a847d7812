/*
 * Shows the details of one hospital, looked up by phone number, with call, website, directions,
 * map and share actions. onCreate opens both database helpers, measures the screen and copies the
 * hospital's columns into string fields from one of two tables, chosen by the "from" argument.
 * onCreateView fills the layout from those fields, asks the on-duty table whether the hospital is
 * on duty now, lists its clinics, and places a map marker. The on-duty label text that
 * onCreateView sets is read back later by openMap and shareDialog to decide what they send.
 * Lifecycle callbacks are forwarded to the MapView, and onPause closes both helpers.
 */
package kostas.menu.afarmakeia.nosokomeiaTAB;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kostas.menu.afarmakeia.Const;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotNosokomeia;
import kostas.menu.afarmakeia.db.HotOrNotNosokomeia_Efimeries;
import kostas.menu.afarmakeia.map.NosokomeioPointMap;

public class NosokomeiaFragment extends SherlockFragment {

	/**
	 * Views from R.layout.nosokomeia_clicklayout, bound in onCreateView; they are null until then,
	 * so openMap and shareDialog must only run after a view exists.
	 */
	TextView nosokomeia_clicklayout_text_name, nosokomeia_clicklayout_text_name2, nosokomeia_clicklayout_text_addr,
			nosokomeia_clicklayout_text_pavla, nosokomeia_clicklayout_text_phone, nosokomeia_clicklayout_text_phone2,
			nosokomeia_clicklayout_text_km, nosokomeia_clicklayout_text_efimereuei;
	/**
	 * Container rows: the clinic-hours list that rows are added to, and the distance, website and
	 * call rows that carry click listeners.
	 */
	LinearLayout nosokomeia_clicklayout_wres_linearLayout, nosokomeia_clicklayout_linearlayout_km, nosokomeia_clicklayout_linearLayout_site, 
				nosokomeia_clicklayout_linearLayout_call;
	/**
	 * Shared cursor slot, reused by both lookups in onCreate and closed right after its first row
	 * is copied.
	 */
	Cursor c;
	/**
	 * Hospital columns copied once in onCreate and read by every later step; a phone2 or site of
	 * "0" means that item is absent and its UI is hidden.
	 */
	String tilephone_bundle, km_bundle, myname, myname2, myadr, mylat, mylon, myphone, myphone2, mysite, myfax, myarea, openFrom,
			actionBarDate;
	protected MainActivity fragmentTabActivity;
	/**
	 * Current time in epoch milliseconds, cut to the minute; used as the time key for the on-duty
	 * table.
	 */
	Long nowtime;
	/**
	 * poteEfimereuei comes from the arguments and picks the label variant; efimereuei is a
	 * snapshot of the label text taken when the share dialog opens.
	 */
	String poteEfimereuei, efimereuei;
	/**
	 * Database helpers opened in onCreate; onCreateView reopens the on-duty one before querying
	 * it.
	 */
	HotOrNotNosokomeia entry_nosokomeia;
	HotOrNotNosokomeia_Efimeries entry_efimeries;

	private MapView mMapView;
	GoogleMap googleMap;
	/**
	 * Set by screenSize in onCreate before onCreateView unboxes it; true means a smallest width
	 * under 600dp.
	 */
	Boolean isMobile;
	ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so that onOptionsItemSelected receives the home, share and map items.
		setHasOptionsMenu(true);

		entry_efimeries = new HotOrNotNosokomeia_Efimeries(getActivity());
		entry_efimeries.open();
		entry_nosokomeia = new HotOrNotNosokomeia(getActivity());
		entry_nosokomeia.open();

		fragmentTabActivity = (MainActivity) getActivity();
		// Must run before onCreateView, which reads isMobile for the zoom level and for the touch
		// handling.
		screenSize();

		Bundle bundle = getArguments();

		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// When a bundle is present, "from" must be non-null because it is compared directly. The
		// lookup must find at least one row, since the first row is read without a check.
		if (bundle != null) {
			tilephone_bundle = bundle.getString("tilephono");
			km_bundle = bundle.getString("km");
			openFrom = bundle.getString("from");
			actionBarDate = bundle.getString("actionBarDate");
			poteEfimereuei = bundle.getString("poteEfimereuei");

			// The on-duty list passes a date for the title and needs the current time key; every
			// other caller uses the plain hospital table with a fixed title.
			if (openFrom.equals("efimeries_list")) {
				// Now to the minute (hour kk, 1-24): the time key passed to the on-duty queries.
				SimpleDateFormat s3 = new SimpleDateFormat("dd-MM-yyyy kk:mm", Locale.US);
				String myTime = s3.format(new Date());
				try {
					// Formatting and parsing back drops the seconds and milliseconds, so
					// 14:37:52.123 becomes 14:37:00.000 of the same day.
					nowtime = s3.parse(myTime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The time key and the phone from the arguments select the on-duty rows; only the
				// first row's hospital columns are copied here.
				c = entry_efimeries.getDatabyTil(nowtime, tilephone_bundle);
				c.moveToFirst();
				myname = c.getString(c.getColumnIndex("name"));
				myname2 = c.getString(c.getColumnIndex("name2"));
				myadr = c.getString(c.getColumnIndex("addr"));
				mylat = c.getString(c.getColumnIndex("lat"));
				mylon = c.getString(c.getColumnIndex("long"));
				myphone = c.getString(c.getColumnIndex("phone"));
				myphone2 = c.getString(c.getColumnIndex("phone_2"));
				myfax = c.getString(c.getColumnIndex("fax"));
				mysite = c.getString(c.getColumnIndex("site"));
				myarea = c.getString(c.getColumnIndex("area"));
				c.close();

				actionBar.setTitle(actionBarDate);

			} else {
				actionBar.setTitle("Στοιχεία Νοσοκομείου");
				// Plain lookup by phone; reads the same ten columns as the on-duty branch, so both
				// tables must expose these column names.
				c = entry_nosokomeia.getDataByTil(tilephone_bundle);
				c.moveToFirst();
				myname = c.getString(c.getColumnIndex("name"));
				myname2 = c.getString(c.getColumnIndex("name2"));
				myadr = c.getString(c.getColumnIndex("addr"));
				mylat = c.getString(c.getColumnIndex("lat"));
				mylon = c.getString(c.getColumnIndex("long"));
				myphone = c.getString(c.getColumnIndex("phone"));
				myphone2 = c.getString(c.getColumnIndex("phone_2"));
				myfax = c.getString(c.getColumnIndex("fax"));
				mysite = c.getString(c.getColumnIndex("site"));
				myarea = c.getString(c.getColumnIndex("area"));
				c.close();
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so layout params of the root come from the view's own XML
		// rather than from the container.
		final View view = inflater.inflate(R.layout.nosokomeia_clicklayout, null);

		nosokomeia_clicklayout_text_name = (TextView) view.findViewById(R.id.nosokomeia_clicklayout_text_name);
		nosokomeia_clicklayout_text_name2 = (TextView) view.findViewById(R.id.nosokomeia_clicklayout_text_name2);
		nosokomeia_clicklayout_text_addr = (TextView) view.findViewById(R.id.nosokomeia_clicklayout_text_addr);
		nosokomeia_clicklayout_wres_linearLayout = (LinearLayout) view.findViewById(R.id.nosokomeia_clicklayout_wres_linearLayout);
		nosokomeia_clicklayout_linearLayout_site = (LinearLayout) view.findViewById(R.id.nosokomeia_clicklayout_linearLayout_site);
		nosokomeia_clicklayout_linearLayout_call = (LinearLayout) view.findViewById(R.id.nosokomeia_clicklayout_linearLayout_call);
		nosokomeia_clicklayout_linearlayout_km = (LinearLayout) view.findViewById(R.id.nosokomeia_clicklayout_linearlayout_km);
		nosokomeia_clicklayout_text_pavla = (TextView) view.findViewById(R.id.nosokomeia_clicklayout_text_pavla);
		nosokomeia_clicklayout_text_phone = (TextView) view.findViewById(R.id.nosokomeia_clicklayout_text_phone);
		nosokomeia_clicklayout_text_phone2 = (TextView) view.findViewById(R.id.nosokomeia_clicklayout_text_phone2);
		nosokomeia_clicklayout_text_km = (TextView) view.findViewById(R.id.nosokomeia_clicklayout_text_km);
		nosokomeia_clicklayout_text_efimereuei = (TextView) view.findViewById(R.id.nosokomeia_clicklayout_text_efimereuei);

		nosokomeia_clicklayout_text_name.setText(myname);
		nosokomeia_clicklayout_text_name2.setText(myname2);
		nosokomeia_clicklayout_text_addr.setText(myadr);
		nosokomeia_clicklayout_text_phone.setText(myphone);

		// A second phone of "0" means there is none. With two numbers the dialog offers each one
		// as a button; with one, it asks for confirmation.
		if (!myphone2.equals("0")) {
			nosokomeia_clicklayout_text_phone2.setText(myphone2);

			nosokomeia_clicklayout_linearLayout_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Κλήση αριθμού");
					builder.setMessage("Επιλέξτε αριθμό για να καλέσετε:");
					builder.setCancelable(true);
					// The positive button is labelled with the first number and the negative with
					// the second, so each button dials the number it shows.
					builder.setPositiveButton(myphone, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent dial = new Intent();
							// DIAL only opens the dialer with the number filled in; the user still
							// has to start the call.
							dial.setAction("android.intent.action.DIAL");
							dial.setData(Uri.parse("tel:" + myphone));
							startActivity(dial);
						}
					});

					builder.setNegativeButton(myphone2, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent dial = new Intent();
							dial.setAction("android.intent.action.DIAL");
							dial.setData(Uri.parse("tel:" + myphone2));
							startActivity(dial);
						}
					});

					AlertDialog dialog = builder.create();

					dialog.show();
				}
			});
		} else {
			// The separator between the two numbers is hidden together with the second number.
			nosokomeia_clicklayout_text_phone2.setVisibility(View.GONE);
			nosokomeia_clicklayout_text_pavla.setVisibility(View.GONE);

			nosokomeia_clicklayout_linearLayout_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Κλήση αριθμού");

					builder.setMessage("Επιβεβαιώστε την κλήση στον αριθμό\n" + myphone);
					builder.setCancelable(true);
					builder.setPositiveButton("Κλήση", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent dial = new Intent();
							dial.setAction("android.intent.action.DIAL");
							dial.setData(Uri.parse("tel:" + myphone));
							startActivity(dial);
						}
					});

					builder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					AlertDialog dialog = builder.create();

					dialog.show();
				}
			});
		}

		if (!mysite.equals("0")) {
			nosokomeia_clicklayout_linearLayout_site.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webView_dialog("http://" + mysite);
				}
			});

		} else {
			nosokomeia_clicklayout_linearLayout_site.setVisibility(View.GONE);
		}

		// The distance text is shown exactly as the caller passed it, with no formatting.
		nosokomeia_clicklayout_text_km.setText(km_bundle);

		nosokomeia_clicklayout_linearlayout_km.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Hands the coordinates to the maps URL as a destination (daddr), which a maps
					// app or the browser can open as directions.
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + mylat + "," + mylon)));

				} catch (ActivityNotFoundException e) {

					// Reached only when no app on the device can handle the maps URL.
					Toast.makeText(getActivity(), "The map isn't installed on the device!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Είναι ανοιχτα?

		SimpleDateFormat s3 = new SimpleDateFormat("dd-MM-yyyy kk:mm", Locale.US);
		// Recomputed here because onCreate sets nowtime only for the on-duty list path; the plain
		// path needs it too.
		String myTime = s3.format(new Date());
		try {
			nowtime = s3.parse(myTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// On-duty status is checked by the hospital's main phone at the current time key. The
		// label text set here is reused later as the on-duty flag by the map marker colour,
		// openMap and the share texts. Changing these strings means changing every comparison too.
		// onPause closed the helper, and a view rebuilt from the back stack comes here with no new
		// onCreate; closing first drops the one onCreate opened, so only one stays open.
		entry_efimeries.close();
		entry_efimeries.open();
		// Exists is checked with the phone read from the database row, while the clinic query
		// below uses the phone from the arguments.
		if (entry_efimeries.Exists(myphone, nowtime)) {

			// A caller value of "aurio" switches the label to the "on duty tomorrow" variant;
			// every other value, including a second check of the same time key, gives the plain
			// on-duty text.
			if (poteEfimereuei.equals("aurio")) {

				nosokomeia_clicklayout_text_efimereuei.setText("ΕΦΗΜΕΡΕΥΕΙ ΑΥΡΙΟ");
			} else {

				nosokomeia_clicklayout_text_efimereuei.setText("ΕΦΗΜΕΡΕΥΕΙ");
			}

			Cursor ef_c = entry_efimeries.getDatabyTil(nowtime, tilephone_bundle);
			ef_c.moveToFirst();
			// Reset before the loop so that rebuilding the view, for example when returning from
			// the back stack, does not append the clinics a second time.
			klinikes_forEmail = "\n";

			// One row per clinic time slot; each row becomes one inflated item view and one block
			// of the share text.
			for (int i = 0; i < ef_c.getCount(); i++) {
				ef_c.moveToPosition(i);

				String cl = ef_c.getString(ef_c.getColumnIndex("clinics"));
				String time = ef_c.getString(ef_c.getColumnIndex("time"));

				LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(R.layout.nosokomeia_clickview_wrario, null);

				TextView nosokomeia_clickview_wrario_clinikes = (TextView) v.findViewById(R.id.nosokomeia_clickview_wrario_clinikes);
				TextView nosokomeia_clickview_wrario_time = (TextView) v.findViewById(R.id.nosokomeia_clickview_wrario_time);

				nosokomeia_clickview_wrario_time.setText(time);
				nosokomeia_clickview_wrario_clinikes.setText(cl);

				// The share text keeps cursor order, so rows A, B, C give "\nA-time\nA-clinics\n"
				// and then the same for B and C.
				klinikes_forEmail += "\n" + time + "\n" + cl + "\n";

				// Inserting at index 0 reverses the order on screen: cursor rows A, B, C are shown
				// as C, B, A.
				nosokomeia_clicklayout_wres_linearLayout.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			}
			ef_c.close();
		}

		else
			nosokomeia_clicklayout_text_efimereuei.setText("ΔΕΝ ΕΦΗΜΕΡΕΥΕΙ");

		// Gia to map edw ksekinaei

		try {
			// The whole map setup sits in one try block, so an unparsable lat or long, or a map
			// that cannot load, only logs the error and leaves the rest of the screen working.
			mMapView = (MapView) view.findViewById(R.id.mapview);
			// A MapView needs its lifecycle calls forwarded; this onCreate pairs with the
			// onResume, onPause, onLowMemory and onDestroy forwards below.
			mMapView.onCreate(savedInstanceState);

			googleMap = mMapView.getMap();
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			MapsInitializer.initialize(getActivity());

			LatLng latLng = new LatLng(Double.parseDouble(mylat), Double.parseDouble(mylon));

			// Phones zoom to 16 and larger screens to 14. In both cases the marker is blue when
			// not on duty and red when on duty now or tomorrow, judged from the label text.
			if (isMobile) {
				if (!nosokomeia_clicklayout_text_efimereuei.getText().toString().equals("ΕΦΗΜΕΡΕΥΕΙ") && !nosokomeia_clicklayout_text_efimereuei.getText().toString().equals("ΕΦΗΜΕΡΕΥΕΙ ΑΥΡΙΟ")) {

					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16);
					googleMap.animateCamera(cameraUpdate);
					googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(mylat), Double.parseDouble(mylon))).title(myname).snippet(myadr)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.nos_map_blue)));
				}

				else {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16);
					googleMap.animateCamera(cameraUpdate);
					googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(mylat), Double.parseDouble(mylon))).title(myname).snippet(myadr)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.nos_map_red)));
				}
			}

			else {
				if (!nosokomeia_clicklayout_text_efimereuei.getText().toString().equals("ΕΦΗΜΕΡΕΥΕΙ") && !nosokomeia_clicklayout_text_efimereuei.getText().toString().equals("ΕΦΗΜΕΡΕΥΕΙ ΑΥΡΙΟ")) {

					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14);
					googleMap.animateCamera(cameraUpdate);
					googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(mylat), Double.parseDouble(mylon))).title(myname).snippet(myadr)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.nos_map_blue)));
				}

				else {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14);
					googleMap.animateCamera(cameraUpdate);
					googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(mylat), Double.parseDouble(mylon))).title(myname).snippet(myadr)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.nos_map_red)));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// On phones the map sits inside the main ScrollView, and a transparent image over the map
		// is used to steer the touch stream.
		if (isMobile == true) {

			ScrollView mainScrollView = (ScrollView) view.findViewById(R.id.main_scrollview);
			ImageView transparentImageView = (ImageView) view.findViewById(R.id.imageView123);

			transparentImageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false on down and move leaves the event unconsumed, so it still
					// reaches the map beneath; up and other actions are consumed.
					boolean handled = false;
					int action = event.getAction();

					switch (action) {
					// While a finger is down or moving, the ScrollView is told not to take the
					// gesture, so a drag pans the map instead of scrolling the page.
					case MotionEvent.ACTION_DOWN:
						// Disallow ScrollView to intercept touch events.
						mainScrollView.requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						mainScrollView.requestDisallowInterceptTouchEvent(false);
						handled = true;
						break;

					case MotionEvent.ACTION_MOVE:
						mainScrollView.requestDisallowInterceptTouchEvent(true);
						break;

					default:
						handled = true;
						break;
					}

					return handled;
				}
			});
		}

		return view;
	}

	/**
	 * Finds the smallest screen side in dp. For example, 1080x1920 px at density 3.0 gives 360x640
	 * dp, so the minimum is 360 and isMobile is true; 1600x2560 px at 2.0 gives 800, so isMobile
	 * is false.
	 */
	public void screenSize() {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenWidthPix = metrics.widthPixels;
		int screenHeightPix = metrics.heightPixels;

		float scaleFactor = metrics.density;

		float screenWidthDp = screenWidthPix / scaleFactor;
		float screenHeightDp = screenHeightPix / scaleFactor;
		float smallestScreenSizeDp;

		smallestScreenSizeDp = Math.min(screenWidthDp, screenHeightDp);

		// 600dp is the threshold for a large screen; exactly 600 counts as not mobile.
		if (smallestScreenSizeDp >= 600)
			isMobile = false;
		else
			isMobile = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Forwards to the MapView; mMapView is assigned in onCreateView.
		mMapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("log", "onResume()");
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("log", "onPause()");

		// Both helpers are closed each time the fragment pauses; onCreateView reopens the on-duty
		// helper when the view is rebuilt.
		entry_efimeries.close();
		entry_nosokomeia.close();
		mMapView.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	/**
	 * Opens the url in a borderless dialog that fills the screen and holds a WebView.
	 */
	public void webView_dialog(String url) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		View layout = new View(getActivity());
		// A blank placeholder view is set only so that the builder creates the dialog;
		// setContentView below replaces it.
		Dialog dialog = adb.setView(layout).create();
		// The title feature has to be removed before the dialog is shown and its content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // to remove
															  // title

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The size attributes are applied after show, and the real layout after that, so the
		// dialog opens at full width and height with the WebView layout.
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(R.layout.webview);
		dialog.setCancelable(true);

		// The WebView is found on the dialog because R.layout.webview was set as the dialog's
		// content just above.
		WebView desc = (WebView) dialog.findViewById(R.id.desc);
		desc.setWebViewClient(new MyWebViewClient());
		desc.getSettings().setLoadWithOverviewMode(true);
		desc.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		desc.getSettings().setJavaScriptEnabled(true);
		desc.getSettings().setBuiltInZoomControls(true);
		desc.getSettings().setSupportZoom(true);
		desc.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		desc.getSettings().setAllowFileAccess(true);
		desc.getSettings().setDomStorageEnabled(true);

		desc.loadUrl(url);
	}

	/**
	 * Keeps link navigation inside the dialog's WebView by loading each URL itself and reporting
	 * the load as handled.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selection always returns true, so no other handler sees these items.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

		case android.R.id.home:
			// The home/up arrow simply acts as the activity's back press.
			fragmentTabActivity.onBackPressed();
			break;

		case R.id.nos_share:

			shareDialog();

			break;

		case R.id.nos_map:

			openMap();

			break;

		}

		return true;
	}

	/**
	 * Opens a map fragment for this hospital on the third tab, passing coordinates, name and
	 * address under the keys that fragment reads.
	 */
	public void openMap() {

		Bundle bundle = new Bundle();

		bundle.putString("X", mylat);
		bundle.putString("Y", mylon);
		bundle.putString("ONOMA", myname);
		bundle.putString("ODOS1", myadr);

		// The on-duty flag is read back from the label text: either on-duty variant sends "nai"
		// and anything else sends "oxi".
		if (!nosokomeia_clicklayout_text_efimereuei.getText().toString().equals("ΕΦΗΜΕΡΕΥΕΙ") && !nosokomeia_clicklayout_text_efimereuei.getText().toString().equals("ΕΦΗΜΕΡΕΥΕΙ ΑΥΡΙΟ"))
			bundle.putString("efimereuei", "oxi");

		else
			bundle.putString("efimereuei", "nai");

		NosokomeioPointMap NosokomeioPointMap1 = new NosokomeioPointMap();
		NosokomeioPointMap1.setArguments(bundle);
		fragmentTabActivity.addFragments(Const.TAB_THIRD, NosokomeioPointMap1, true, true);
	}

	/**
	 * Share channel picked in the dialog: "sms", "email", or the string "null" while nothing has
	 * been picked. It is a field so the anonymous listeners can set and read it.
	 */
	String send_action = "null";
	/**
	 * Clinic hours gathered in onCreateView as plain text with newlines; the email path turns the
	 * newlines into <br/>.
	 */
	String klinikes_forEmail = "\n";
	Dialog dialog;

	/**
	 * Shows a dialog in which the user picks SMS or email and then confirms; the message is built
	 * only when OK is pressed.
	 */
	public void shareDialog() {

		// Captures the on-duty label once, when the dialog opens; the send branches compare
		// against this snapshot.
		efimereuei = nosokomeia_clicklayout_text_efimereuei.getText().toString();

		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.show();

		LinearLayout layout_sms = (LinearLayout) dialog.findViewById(R.id.layout_sms);
		LinearLayout layout_email = (LinearLayout) dialog.findViewById(R.id.layout_email);
		Button dialog_cancel_btn = (Button) dialog.findViewById(R.id.dialog_cancel_btn);
		Button dialog_ok_btn = (Button) dialog.findViewById(R.id.dialog_ok_btn);

		layout_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public void onClick(View v) {

				// Highlights the chosen row, clears the other one, and restyles both buttons to
				// show a choice has been made.
				layout_sms.setBackground(getResources().getDrawable(R.drawable.dialog_selector));
				layout_email.setBackground(getResources().getDrawable(android.R.color.transparent));
				dialog_ok_btn.setBackground(getResources().getDrawable(R.color.dialog_pressed_btn));
				dialog_cancel_btn.setBackground(getResources().getDrawable(R.color.dialog_pressed_btn));

				dialog_ok_btn.setTextColor(getResources().getColor(android.R.color.black));
				dialog_cancel_btn.setTextColor(getResources().getColor(android.R.color.black));

				send_action = "sms";
			}
		});

		layout_email.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public void onClick(View v) {

				layout_email.setBackground(getResources().getDrawable(R.drawable.dialog_selector));
				layout_sms.setBackground(getResources().getDrawable(android.R.color.transparent));
				dialog_ok_btn.setBackground(getResources().getDrawable(R.color.dialog_pressed_btn));
				dialog_cancel_btn.setBackground(getResources().getDrawable(R.color.dialog_pressed_btn));

				dialog_ok_btn.setTextColor(getResources().getColor(android.R.color.black));
				dialog_cancel_btn.setTextColor(getResources().getColor(android.R.color.black));

				// Same as the SMS row, with the roles of the two rows swapped.
				send_action = "email";
			}
		});

		dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(View v) {

				Log.i("sendAction", send_action);
				if (send_action.equals("sms")) {

					String sms_body;

					// The second number is included only when it is longer than two characters,
					// which excludes the "0" placeholder.
					if (myphone2.length() > 2) {

						// Clinic hours and the action bar date are added only when the label shows
						// either on-duty variant.
						if (efimereuei.equals("ΕΦΗΜΕΡΕΥΕΙ") || efimereuei.equals("ΕΦΗΜΕΡΕΥΕΙ ΑΥΡΙΟ")) {

							sms_body = "Farmakeia Application" + "\n" + "Στοιχεία Νοσοκομείου:" + "\n" + myname + "\n" + myname2 + "\n" + myadr + "\n" + myarea + "\n" + "Τηλέφωνο:" + myphone + "\n"
									+ "Τηλέφωνο:" + myphone2 + "\n" + "\n" + "Κλινικές για " + actionBarDate + ":" + "\n" + klinikes_forEmail + "\n" + "\n" + "http://maps.google.com/?q=" + mylat + ","
									+ mylon;

						} else
							sms_body = "Farmakeia Application" + "\n" + "Στοιχεία Νοσοκομείου:" + "\n" + myname + "\n" + myname2 + "\n" + myadr + "\n" + myarea + "\n" + "Τηλέφωνο:" + myphone + "\n"
									+ "Τηλέφωνο:" + myphone2 + "\n" + "\n" + "http://maps.google.com/?q=" + mylat + "," + mylon;
					} else {

						if (efimereuei.equals("ΕΦΗΜΕΡΕΥΕΙ") || efimereuei.equals("ΕΦΗΜΕΡΕΥΕΙ ΑΥΡΙΟ")) {

							sms_body = "Farmakeia Application" + "\n" + "Στοιχεία Νοσοκομείου:" + "\n" + myname + "\n" + myname2 + "\n" + myadr + "\n" + myarea + "\n" + "Τηλέφωνο:" + myphone + "\n" + "\n"
									+ "Κλινικές για " + actionBarDate + ":" + "\n" + klinikes_forEmail + "\n" + "\n" + "http://maps.google.com/?q=" + mylat + "," + mylon;
						} else
							sms_body = "Farmakeia Application" + "\n" + "Στοιχεία Νοσοκομείου:" + "\n" + myname + "\n" + myname2 + "\n" + myadr + "\n" + myarea + "\n" + "Τηλέφωνο:" + myphone + "\n" + "\n"
									+ "http://maps.google.com/?q=" + mylat + "," + mylon;
					}

					// From KitKat on, the text is sent with ACTION_SEND to the default SMS app
					// when there is one. Earlier versions open an sms: URI with the text in the
					// sms_body extra.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
						String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, sms_body);

						// When there is no default SMS package, the intent goes out with no
						// package, and the system lets the user choose an app.
						if (defaultSmsPackageName != null) {// Can be null in case that there is no default, then the
															// user would be able to choose
							// any app that support this intent.
							sendIntent.setPackage(defaultSmsPackageName);
						}
						getActivity().startActivity(sendIntent);

					}

					else { // For earlier versions
						if (send_action.equals("sms")) {
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							sendIntent.setData(Uri.parse("sms:"));
							sendIntent.putExtra("sms_body", sms_body);
							getActivity().startActivity(sendIntent);
						}
					}
					// Closes the share dialog once the SMS intent has been started.
					dialog.dismiss();
				}

				else if (send_action.equals("email")) {

					Log.i("sendAction", send_action);

					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Νοσοκομείο");
					// A Google Maps query link for the coordinates, placed in the email body as an
					// HTML anchor.
					String maps = "http://maps.google.com/?q=" + mylat + "," + mylon;

					if (myphone2.length() > 2) {

						if (efimereuei.equals("ΕΦΗΜΕΡΕΥΕΙ") || efimereuei.equals("ΕΦΗΜΕΡΕΥΕΙ ΑΥΡΙΟ")) {

							String klinikes = "Κλινικές για " + actionBarDate + ":";
							// Converts the newline-separated clinic text into HTML line breaks so
							// that Html.fromHtml keeps the layout.
							String klinikes_html = klinikes_forEmail.replace("\n", "<br/>");

							// Html.fromHtml turns the markup into styled text, so the links reach
							// the mail app as clickable spans.
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=kostas.menu.afarmakeia\">Από Farmakeia Application</a><br/>"
													+ "Στοιχεία Νοσοκομείου:" + "<br/>"
													+ myname + "<br/>" + myname2 + "<br/>" + myadr + "<br/>" + myarea + "<br/>" + "Τηλέφωνο:"
													+ myphone + "<br/>" + "Τηλέφωνο:" + myphone2 + "<br/>" + "<br/>"
													+ klinikes + klinikes_html + "<br/>" + "<br/>"
													+ "<a href=\"" + maps + "\">Show on Google Maps</a>" + "<br/><br/>" + "<br/><br/>"));
						}

						else {
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=kostas.menu.afarmakeia\">Από Farmakeia Application</a><br/>"
													+ "Στοιχεία Νοσοκομείου:" + "<br/>"
													+ myname + "<br/>" + myname2 + "<br/>" + myadr + "<br/>" + myarea + "<br/>" + "Τηλέφωνο:"
													+ myphone + "<br/>" + "Τηλέφωνο:" + myphone2 + "<br/>" + "<br/>"
													+ "<a href=\"" + maps + "\">Show on Google Maps</a>" + "<br/><br/>" + "<br/><br/>"));
						}
					}

					else {

						// In the single-phone branch, only the exact plain on-duty label adds the
						// clinic list.
						if (efimereuei.equals("ΕΦΗΜΕΡΕΥΕΙ")) {
							String klinikes = "Κλινικές για " + actionBarDate + ":";
							String klinikes_html = klinikes_forEmail.replace("\n", "<br/>");

							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=kostas.menu.afarmakeia\">Από Farmakeia Application</a><br/>"
													+ "Στοιχεία Νοσοκομείου:" + "<br/>"
													+ myname + "<br/>" + myname2 + "<br/>" + myadr + "<br/>" + myarea + "<br/>" + "Τηλέφωνο:"
													+ myphone + "<br/>" + "<br/>" + "<br/>"
													+ klinikes + klinikes_html + "<br/>" + "<br/>" +
													"<a href=\"" + maps + "\">Show on Google Maps</a>" + "<br/><br/>" + "<br/><br/>"));
						} else {
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=kostas.menu.afarmakeia\">Από Farmakeia Application</a><br/>"
													+ "Στοιχεία Νοσοκομείου:" + "<br/>"
													+ myname + "<br/>" + myname2 + "<br/>" + myadr + "<br/>" + myarea + "<br/>" + "Τηλέφωνο:"
													+ myphone + "<br/>" + "<br/>" + "<br/>"
													+ "<a href=\"" + maps + "\">Show on Google Maps</a>" + "<br/><br/>" + "<br/><br/>"));
						}
					}
					emailIntent.setType("plain/text");
					// The chooser lets the user pick any app that accepts the send intent.
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
				dialog.dismiss();
			}
		});

		dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog closes here only once SMS or email has been picked; before that this
				// button does nothing, though the dialog stays cancelable with back.
				if (send_action.equals("sms") || send_action.equals("email"))
					dialog.dismiss();
			}
		});

	}
}

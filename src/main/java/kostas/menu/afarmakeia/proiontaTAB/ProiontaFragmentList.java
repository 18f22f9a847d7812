/*
 * Lists the products of one category from a local database helper, queried with the device's
 * current coordinates, and narrows the list as the user types in a search box. onCreate opens the
 * helper, classifies the screen size and starts a rotating banner text; onActivityCreated reads
 * the category from the arguments, builds the adapter and wires the search box. Network and GPS
 * fixes arrive between onResume and onPause, are stored in mylat and mylon, and re-query the list;
 * the adapter reads the same fields to print each row's distance. Tapping a row copies its columns
 * into a detail fragment, fires a background HTTP GET carrying the location and phone, and passes
 * the fragment to the host activity.
 */
package kostas.menu.afarmakeia.proiontaTAB;

import android.content.Context;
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
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kostas.menu.afarmakeia.Const;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotProionta;
import kostas.menu.afarmakeia.image.ImageLoader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements LocationListener itself, so the fragment is passed directly to requestLocationUpdates
 * and removeUpdates.
 */
public class ProiontaFragmentList extends SherlockListFragment implements LocationListener {

	EditText	 editText1;
	TextView	 proiontalist_bannerTextView;
	Button		 button_x;

	String	 dataCat;
	/**
	 * Both stay 0 until the first fix arrives, so earlier queries use 0,0; bindView treats exactly
	 * 0,0 as having no fix.
	 */
	double mylat, mylon;

	private LocationManager locationManager;

	/**
	 * Opened in onCreate and used by populateListView and onLocationChanged; databaseLoadProionta
	 * builds its own separate instance for the first cursor.
	 */
	HotOrNotProionta	 entry;
	CustomListAdapter2	 adapter;

	ConnectivityManager	 conMgr;
	/**
	 * Set by screenSize: true when the smaller screen side is under 600 dp. It selects the dev
	 * value sent with the store request.
	 */
	Boolean isMobile;

	ActionBar actionBar;
	protected MainActivity	fragmentTabActivity;
	
	 private Handler text_handler;
	 Runnable text_statusChecker;
	 
	 /**
	  * bannerText cycles 1, 2, 3, 1 and names the text the next run shows; textRefreshTime is the
	  * delay between runs in milliseconds.
	  */
	 int i = 0;
	 int bannerText = 1;
	 int textRefreshTime = 4000;
	 
			
	public ProiontaFragmentList() {}

	static boolean isSinglePane;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		fragmentTabActivity = (MainActivity) getActivity();
		entry = new HotOrNotProionta(getActivity());
		// The helper must be open before any of the queries below run.
		entry.open();

		screenSize();

		locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
		
		text_handler = new Handler();
		  // Posts the first banner run and stores the runnable in text_statusChecker, so onResume
		  // and onPause can remove and re-post that same object.
		  changeBannerText();

	}

	/**
	 * Converts pixels to dp by dividing by density. For example, 720x1280 at density 2.0 gives
	 * 360x640 dp, and since 360 < 600 isMobile is true; 1200x1920 at 1.5 gives 800x1280 dp, so
	 * isMobile is false.
	 */
	public void screenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float density = metrics.density;

		float scaleWidth = screenWidth / density;
		float scaleHeight = screenHeight / density;

		if (Math.min(scaleWidth, scaleHeight) >= 600f) {
			isMobile = false;
		} else {
			isMobile = true;
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.i("log", "onCreateView");
		View view = inflater.inflate(R.layout.proionta_listview, container, false);
		editText1 = (EditText) view.findViewById(R.id.editText1);
		button_x = (Button) view.findViewById(R.id.button_x);
		proiontalist_bannerTextView = (TextView) view.findViewById(R.id.proiontalist_bannerTextView);
		return view;
	}

	 /**
	  * The runnable re-posts itself after every run, so the loop runs until its callbacks are
	  * removed. At 4000 ms the three texts complete a cycle every 12 seconds.
	  */
	 public void changeBannerText(){
		 text_handler.postDelayed(text_statusChecker = new Runnable() {
			     @Override 
			     public void run() {
			    	 Log.i("Proionta Fragment","changeBannerText");
			    	 if(bannerText == 1){
			    		 proiontalist_bannerTextView.setText("Βρείτε εύκολα και γρήγορα");
			    		 bannerText = 2;
			    	 }else if(bannerText == 2){
			    		 proiontalist_bannerTextView.setText("μη διατιμημένα φαρμακευτικά προϊόντα");
			    		 bannerText = 3;
			    	 }else if(bannerText == 3){
			    		 proiontalist_bannerTextView.setText("σε τιμές που συμφέρουν!!!");
			    		 bannerText = 1;
			    	 }
			         // The field already holds this runnable, because the assignment happens
			         // inside the first postDelayed argument before the first run.
			         text_handler.postDelayed(text_statusChecker, textRefreshTime);
			     }
			}, textRefreshTime );
	 }
	 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			dataCat = bundle.getString("dataCat");
		}
		 // Shows the first text at once; the loop's first run sets the same text again after the
		 // delay and then moves on to the second.
		 proiontalist_bannerTextView.setText("Βρείτε εύκολα και γρήγορα");
		
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title is the category name, which stays null when no arguments were supplied.
		actionBar.setTitle(dataCat);
		actionBar.setHomeButtonEnabled(true);

		// Populate list with the products of the category from the database.
		databaseLoadProionta();

		editText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke re-queries the database, including the change to an empty
				// string.
				populateListView(s.toString());
				Log.i("search", "typed letter " + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Shows the whole category when the search text is empty and the filtered query otherwise.
	 * Both cursors are queried on every call, but only one is attached to the adapter; the other
	 * is closed.
	 */
	public void populateListView(String text) {
		Cursor c = entry.getDataByCat(dataCat, mylat, mylon, 280.0);
		Cursor myCursor = entry.getDataByCatAndEdittext(dataCat, text, mylat, mylon);

		// An empty search restores the whole category and hides the clear button.
		if (text.equals("")) {
			button_x.setVisibility(View.GONE);
			myCursor.close();
			// swapCursor hands back the old cursor without closing it, so it is closed here.
			// changeCursor closes the old one. Both leave the new cursor as the adapter's current one.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				Cursor old = adapter.swapCursor(c);
				if (old != null) old.close();
			} else {
				adapter.changeCursor(c);
			}
			Log.i("adapter", "def");
		} else {
			button_x.setVisibility(View.VISIBLE);
			// The listener is set again on each non-empty call. Clearing the text fires
			// onTextChanged with an empty string, which comes back here and hides the button.
			button_x.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editText1.setText("");
					hideTheKeyboard(getActivity(), editText1);
				}
			});
			c.close();

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				Cursor old = adapter.swapCursor(myCursor);
				if (old != null) old.close();
			} else {
				adapter.changeCursor(myCursor);
			}

		}

		adapter.notifyDataSetChanged();
		Log.i("adapter", "list set");
	}

	/**
	 * Uses the edit text's window token, so the keyboard closes for the window that holds the
	 * search box.
	 */
	public void hideTheKeyboard(Context c, EditText editText) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(c.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("log", "onResume()");
		// Registers both providers at 400 ms and 1 m minimums; a fix from either one calls
		// onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 1, this);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 1, this);
		// Restarts the banner loop that onPause stopped; removing first keeps the one onCreate
		// posted from running twice.
		text_handler.removeCallbacks(text_statusChecker);
		text_handler.postDelayed(text_statusChecker, textRefreshTime);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("log", "onPause()");
		// A single call removes both registrations, because the same listener was used for each.
		locationManager.removeUpdates(this);
		text_handler.removeCallbacks(text_statusChecker); 
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The cursor currently shown, so that a filtered list maps positions correctly
		Cursor myCursor = adapter.getCursor();
		// Positions map directly to cursor rows, because the adapter renders this same cursor in
		// order.
		myCursor.moveToPosition(position);

		ProiontaFragment proionta_fragment = new ProiontaFragment();

		Bundle args = new Bundle();
		args.putString("KATIGORIA", dataCat);
		args.putString("LAT", myCursor.getString(myCursor.getColumnIndex("lat")));
		args.putString("LONG", myCursor.getString(myCursor.getColumnIndex("long")));
		args.putString("PERIGRAFH", myCursor.getString(myCursor.getColumnIndex("perigrafh")));
		args.putString("NAME", myCursor.getString(myCursor.getColumnIndex("name")));
		args.putString("OMOIO", myCursor.getString(myCursor.getColumnIndex("omoio")));
		args.putString("AREA", myCursor.getString(myCursor.getColumnIndex("area")));
		args.putString("PHONE", myCursor.getString(myCursor.getColumnIndex("phone")));
		args.putString("PHOTO", myCursor.getString(myCursor.getColumnIndex("photo")));
		args.putString("SITE", myCursor.getString(myCursor.getColumnIndex("site")));
		args.putString("SXOLIA", myCursor.getString(myCursor.getColumnIndex("sxolia")));
		args.putString("TIMI", myCursor.getString(myCursor.getColumnIndex("timh")));
		args.putString("WEB", myCursor.getString(myCursor.getColumnIndex("web")));
		args.putString("END", myCursor.getString(myCursor.getColumnIndex("end")));
		args.putString("EMAIL", myCursor.getString(myCursor.getColumnIndex("email")));
		// The distance is taken from the row's text as it is displayed, such as "457 m", rather
		// than being computed again.
		TextView textview_km =  (TextView) v.findViewById(R.id.proionta_row_tab_km);
		args.putString("DISTANCE", textview_km.getText().toString());
		args.putString("STREET", myCursor.getString(myCursor.getColumnIndex("street")));
		proionta_fragment.setArguments(args);
        
		/*
		 * Open Store Web Service....
		 */
		String til = myCursor.getString(myCursor.getColumnIndex("phone"));
		// The two requests differ only in dev: 2 on small screens and 3 otherwise. The task's
		// result is not read anywhere here.
		if(isMobile){
			new openStore_WebServices().execute("http://app-server.example/farmakeia/open_store.php?" +
												"lat="+mylat+"" +
												"&long="+mylon+"" +
												"&phone="+til+"" +
												"&dev=2");
			Log.i("Service κλικ λίστας προιόντων από grid ","http://app-server.example/farmakeia/open_store.php?" +
												"lat="+mylat+"" +
												"&long="+mylon+"" +
												"&phone="+til+"" +
												"&dev=2");
		}else{
			new openStore_WebServices().execute("http://app-server.example/farmakeia/open_store.php?" +
												"lat="+mylat+"" +
												"&long="+mylon+"" +
												"&phone="+til+"" +
												"&dev=3");
			Log.i("Service κλικ λίστας προιόντων από grid","http://app-server.example/farmakeia/open_store.php?" +
												"lat="+mylat+"" +
												"&long="+mylon+"" +
												"&phone="+til+"" +
												"&dev=3");
		}
		
        // Hands the filled detail fragment to the host activity under the TAB_FORTH tab.
        fragmentTabActivity.addFragments(Const.TAB_FORTH, proionta_fragment, true, true);
	}
	
	
	
	/**
	 * Builds the first adapter from a category query using whatever mylat and mylon hold at the
	 * time; any exception is logged and the adapter is not assigned.
	 */
	public void databaseLoadProionta(){

		try{
			HotOrNotProionta entry = new HotOrNotProionta(getActivity());
			entry.open();
			Cursor c = entry.getDataByCat(dataCat, mylat, mylon, 280.0);           
			adapter = new CustomListAdapter2(getActivity(), c); 
			setListAdapter(adapter);
		}catch(Exception e){
			Log.e("databaseLoadNea adapter",e.toString());
		}
	}

	/**
	 * The up button goes back through the host activity; every item returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			fragmentTabActivity.onBackPressed();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Flags 0 in the super call register no automatic requery, so the fragment replaces cursors
	 * itself. A single holder field is shared: newView replaces it and bindView refills it with
	 * findViewById on every bind.
	 */
	public class CustomListAdapter2 extends CursorAdapter {

		private LayoutInflater mInflater;
		  public ImageLoader ImageLoader;
		  ViewHolder holder;

		public CustomListAdapter2(Context context, Cursor c) {
			super(context, c, 0);
			ImageLoader = new ImageLoader(context.getApplicationContext());
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			mInflater = LayoutInflater.from(parent.getContext());
			View retView = mInflater.inflate(R.layout.proionta_row_proionta_tab, parent, false);
			holder = new ViewHolder();

			return retView;
		}

		class ViewHolder {
			public TextView proionta_row_tab_perigrafi;
			public TextView proionta_row_tab_sxolia;
			public TextView proionta_row_tab_km;
			public TextView proionta_row_tab_timh;
			public TextView proionta_row_tab_end;
			public TextView proionta_row_tab_onoma;
			public TextView proionta_row_tab_perioxi;

			public ImageView proionta_row_tab_imageView;
			public View view1;
			
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			LinearLayout proionta_list_row_all_layout =  (LinearLayout) view.findViewById(R.id.proionta_row_proionta_tab_layout);
			// Rows alternate between two background selectors by even or odd cursor position.
			if( cursor.getPosition() % 2 == 0 ){
				proionta_list_row_all_layout.setBackgroundResource(R.drawable.proionta_tab_row_selector);
			}else{
				proionta_list_row_all_layout.setBackgroundResource(R.drawable.proionta_tab_row_selector2);
			}

			holder.proionta_row_tab_perigrafi = (TextView) view.findViewById(R.id.proionta_row_tab_perigrafi);
			holder.proionta_row_tab_sxolia = (TextView) view.findViewById(R.id.proionta_row_tab_sxolia);
			holder.proionta_row_tab_timh = (TextView) view.findViewById(R.id.proionta_row_tab_timh);
			holder.proionta_row_tab_end = (TextView) view.findViewById(R.id.proionta_row_tab_end);
			holder.proionta_row_tab_km = (TextView) view.findViewById(R.id.proionta_row_tab_km);
			holder.proionta_row_tab_onoma = (TextView) view.findViewById(R.id.proionta_row_tab_onoma);
			holder.proionta_row_tab_perioxi = (TextView) view.findViewById(R.id.proionta_row_tab_perioxi);
			holder.proionta_row_tab_imageView = (ImageView) view.findViewById(R.id.proionta_row_tab_imageView);
			holder.view1 = view.findViewById(R.id.view1);


			// Description, comments and name pass through Html.fromHtml, so markup in those
			// columns is shown as styled text.
			holder.proionta_row_tab_perigrafi.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("perigrafh"))));
			holder.proionta_row_tab_sxolia.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("sxolia"))));
			holder.proionta_row_tab_timh.setText(cursor.getString(cursor.getColumnIndex("timh")));
			holder.proionta_row_tab_end.setText("έως "+cursor.getString(cursor.getColumnIndex("end")));
			holder.proionta_row_tab_perioxi.setText(cursor.getString(cursor.getColumnIndex("area")));
			holder.proionta_row_tab_onoma.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("name"))));

			String imgLink = cursor.getString(cursor.getColumnIndex("photo"));
			// One loader created in the constructor serves every row.
			ImageLoader.DisplayImage(imgLink, holder.proionta_row_tab_imageView);

			String y = cursor.getString(cursor.getColumnIndex("lat"));
			String x = cursor.getString(cursor.getColumnIndex("long"));

			Location location2 = new Location("gps");
			// Coordinates are stored as strings; parseDouble throws on null or non-numeric values.
			location2.setLatitude(Double.parseDouble(y));
			location2
					.setLongitude(Double.parseDouble(x));

			double nLat2 = Double.valueOf(location2.getLatitude());
			double nLon2 = Double.valueOf(location2.getLongitude());

			// An exact 0,0 position is shown as "0 m" instead of a distance from the origin.
			if(mylat == 0 && mylon == 0){
				holder.proionta_row_tab_km.setText("0 m");
			}else{
				final int EARTH_RADIUS_KM = 6371;

	            // convert location coordinates to radians
	            double nLatRad = Math.toRadians(nLat2);
	            double myLatRad = Math.toRadians(mylat);
	            double deltaLonRad = Math.toRadians(nLon2 - mylon);

	            // calculates distance between two locations in kilometers; at the same point rounding
	            // can put the sum just above 1, where acos gives NaN, so it is held at 1
	            double dist = Math.acos( Math.min( 1,
	                    Math.sin( myLatRad ) * Math.sin( nLatRad )
	                    + Math.cos( myLatRad ) * Math.cos( nLatRad ) * Math.cos( deltaLonRad ) ) ) * EARTH_RADIUS_KM;


	            // Under 1 km the value is shown in metres, over 100 km with no decimals, and
	            // otherwise with one decimal. For example, 0.4567 becomes "457 m", 12.34 becomes
	            // "12.3 km", and 150.6 becomes "151 km". String.format uses the default locale, so
	            // the decimal separator may be a comma.
	            if(dist < 1){
	            	dist = dist * 1000;
	            	holder.proionta_row_tab_km.setText(String.format("%.0f", dist)+" m");
	            }else
	            	if( dist > 100 ){
	            		holder.proionta_row_tab_km.setText(String.format("%.0f", dist)+" km");
	            	}else{
	            		holder.proionta_row_tab_km.setText(String.format("%.1f", dist)+" km");
	            	}
			}

			

		}

	}

	/**
	 * Stores the new fix and then repeats populateListView's steps with the current search text,
	 * so the visible list and distances follow the device.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mylat = location.getLatitude();
		mylon = location.getLongitude();

		Cursor c = entry.getDataByCat(dataCat, mylat, mylon, 280.0);
		Cursor myCursor = entry.getDataByCatAndEdittext(dataCat, editText1.getText().toString(), mylat, mylon);

		if (editText1.getText().toString().equals("")) {
			button_x.setVisibility(View.GONE);
			myCursor.close();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				Cursor old = adapter.swapCursor(c);
				if (old != null) old.close();
			} else {
				adapter.changeCursor(c);
			}
			Log.i("adapter", "def");
		} else {
			button_x.setVisibility(View.VISIBLE);
			button_x.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editText1.setText("");
					hideTheKeyboard(getActivity(), editText1);
				}
			});
			c.close();

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				Cursor old = adapter.swapCursor(myCursor);
				if (old != null) old.close();
			} else {
				adapter.changeCursor(myCursor);
			}
		}

		// Any exception from the refresh is logged rather than thrown back into the location
		// callback.
		try{
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			Log.e("location change error",e.toString());
		}
		
	}

	/**
	 * The provider callbacks are left empty; disabling a provider only stops its fixes.
	 */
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
	 * Sends a GET to uri[0] off the main thread. On status 200 it reads the whole body into a
	 * string. Any other status closes the body stream and throws, and that exception, like any
	 * other, is caught and logged, so the result is then null. No onPostExecute is defined.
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
		      if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		        ByteArrayOutputStream out = new ByteArrayOutputStream();
		        response.getEntity().writeTo(out);
		        out.close();
		        // toString decodes the bytes with the platform default charset.
		        responseString = out.toString();
		        Log.i("openStore_WebServices", "success!!!!");
		      } else{
		        Log.i("openStore_WebServices", "fail");
		        //Closes the connection.
		        response.getEntity().getContent().close();
		        throw new IOException(statusLine.getReasonPhrase());
		      }
		    } catch (Exception e) {
		    	Log.e("openStore_WebServices error", e.toString());
		    }
		    return responseString;
		  }
		 
		}

}

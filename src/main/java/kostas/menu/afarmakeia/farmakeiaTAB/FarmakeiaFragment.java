/*
 * Shows one pharmacy's details, found by the name passed in the fragment arguments, and lets the
 * user call it, get directions, browse its products and share it. onCreate reads the pharmacy row
 * into the my* string fields. onCreateView inflates the layout and, on tablets only, sets up an
 * embedded map. onActivityCreated fills the views, loads product rows keyed by the phone number
 * and wires the click listeners. A Handler reposts a closing-time check every minute;
 * onActivityCreated starts it, onPause removes it and onResume reposts it. Sharing goes by SMS, or
 * by email with a map snapshot taken here on tablets or through FarmakeioPointMap on phones.
 */
package kostas.menu.afarmakeia.farmakeiaTAB;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Telephony;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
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
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kostas.menu.afarmakeia.Const;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotFarmakeia;
import kostas.menu.afarmakeia.db.HotOrNotProionta;
import kostas.menu.afarmakeia.image.ImageLoader;
import kostas.menu.afarmakeia.map.FarmakeioPointMap;

public  class FarmakeiaFragment extends SherlockFragment {


	/**
	 * Host activity, cast once in onCreate; used for back navigation and for pushing the map
	 * fragment onto the first tab.
	 */
	protected MainActivity fragmentTabActivity;

	/**
	 * Pharmacy database helper. It is opened in onCreate, read only there, and closed in onPause.
	 */
	HotOrNotFarmakeia entry;

	String myonoma ,goTo ;
	/**
	 * Row values copied from the cursor in onCreate and kept as plain strings. Every later step
	 * reads these fields instead of the database: the views, the map marker, the share texts and
	 * the map fragment arguments.
	 */
	String mylat, mylon ,mythlefono , myanoixta1 , mytime , myanoixta2 , myomio , myodos1 ;
	String myperioxi;

	TextView omoiopathitiko , farmakeio_view_anoixta2_value , farmakeio_view_tilefono_value,
	farmakeio_view_farmakopoios_value,farmakeio_view_perioxi_value , farmakeio_view_odos_value,farmakeio_view_anoixta_value;

	ImageView kleisto, imageView_omoiopathitiko;

	Button googlemaps_btn;
	
	/**
	 * proionta_layout is the whole products section; proionta_items is the container that gets one
	 * inflated row per product.
	 */
	LinearLayout products_btn , dialer, proionta_layout, proionta_items;
	
	GoogleMap googleMap;

	/**
	 * "kk:mm" formatter shared by the closing-time check to turn the current moment into a time of
	 * day.
	 */
	SimpleDateFormat s2;
	/**
	 * Set by screenSize. false means a tablet, which is the only case where the embedded MapView
	 * is created and gets lifecycle calls.
	 */
	Boolean isMobile ;
	// Handler
	private Handler handler;
	/**
	 * Kept as a field so onPause and onResume can remove and repost the same Runnable that
	 * checkCloseTime created. It stays null when the pharmacy has no closing time.
	 */
	Runnable m_statusChecker;
	/**
	 * Used both as the first delay and as the repeat delay of the closing-time check.
	 */
	int handlerRefreshTime = 60000;	//refresh time every 60 seconds
	ConnectivityManager conMgr;//Network connection info
	
	ActionBar actionBar;
	ScrollView  scrollView1;
	/**
	 * Proionta becomes "nai" once products are found for this phone number. send_action holds the
	 * share choice, "sms" or "email"; it starts as "empty" and is not reset when the share dialog
	 * is opened again.
	 */
	String Proionta, send_action = "empty";
	/**
	 * Share dialog, kept as a field because its button listeners and mapCapture dismiss it.
	 */
	Dialog  dialog;

	/**
	 * Only initialised and driven on tablets; on phones the view is inflated but never gets
	 * onCreate.
	 */
	private MapView mMapView;

	/**
	 * setHasOptionsMenu is needed for onOptionsItemSelected to receive the home, map and share
	 * items. screenSize must run here, before onCreateView reads isMobile.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		fragmentTabActivity = (MainActivity)getActivity();
	
		entry = new HotOrNotFarmakeia(getActivity()); //open the database
		entry.open();

		//Handler for refresh list, when it is on the screen 	
		handler = new Handler();

		//default to no
		Proionta = "no";

		screenSize();
		s2 = new SimpleDateFormat("kk:mm" , Locale.US);
		
		
		//network connection info
		conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without arguments every my* field stays null, and onActivityCreated would then fail on
		// mytime.equals. A caller must always pass "myonoma".
		Bundle bundle = this.getArguments();//arguments passed to the fragment
		if (bundle != null) { 
			myonoma = bundle.getString("myonoma");
			goTo = bundle.getString("goto");
			Cursor c = entry.getDataByOnoma(myonoma);
			// Only the first matching row is used. If two pharmacies share a name, the rest are
			// ignored.
			c.moveToPosition(0);
			int onomaCol = c.getColumnIndex("onoma");
			c.getString(onomaCol);
			int latCol = c.getColumnIndex("lat");
			String lat = c.getString(latCol);
			int lonCol = c.getColumnIndex("lon");
			String lon = c.getString(lonCol);
			int adrCol = c.getColumnIndex("odos1");
			String odos1 = c.getString(adrCol);
			adrCol = c.getColumnIndex("perioxi");
			String perioxi = c.getString(adrCol);
			int thlCol = c.getColumnIndex("thlefono");
			String thlefono = c.getString(thlCol);
			int anoixta1Col = c.getColumnIndex("anoixta1");
			String anoixta1 = c.getString(anoixta1Col);
			int anoixta2Col = c.getColumnIndex("anoixta2");
			String anoixta2 = c.getString(anoixta2Col);
			int omioCol = c.getColumnIndex("omio");
			String omio = c.getString(omioCol);
			int timeCol = c.getColumnIndex("time");
			String time = c.getString(timeCol);
			c.close();



			//feed global vars for easy access
			myperioxi = perioxi;
			mythlefono = thlefono;
			myanoixta1 = anoixta1;
			myanoixta2 = anoixta2;
			mytime = time;
			mylat = lat;
			mylon = lon;
			myomio = omio;
			myodos1 = odos1;
		
			
		}
	}// end of on Create

	
	//screen size
	public void screenSize() {
		// Converts the display size to density-independent units and treats a smallest side of at
		// least 600dp as a tablet. Example: 1080x1920 px at density 3.0 gives 360x640 dp, so min
		// 360 < 600 means mobile; 1200x1920 px at density 2.0 gives 600x960 dp, so min 600 means
		// tablet.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		float scale = metrics.density;

		float widthDp = width/scale;
		float heightDp = height/scale;

		//if tablet or mobile
		if(Math.min(widthDp, heightDp) >=600){
			isMobile = false;
		}
		else{
			isMobile = true;
		}
	}
	/**
	 * MapView needs its host's lifecycle calls forwarded to it. This is done only on tablets,
	 * matching the onCreate call in onCreateView.
	 */
	@Override
	public void onResume() {

		super.onResume();
		if(!isMobile){
			mMapView.onResume();// needed to get the map to display immediately
		}
		// onPause removed the closing-time check; it is posted once again here.
		if (m_statusChecker != null) {
			// Removing first keeps a second copy of the Runnable from being queued if onResume
			// runs while one is still pending.
			handler.removeCallbacks(m_statusChecker);
			handler.postDelayed(m_statusChecker, handlerRefreshTime);
		}


	}

	/**
	 * Stops the minute-by-minute check while the fragment is off screen, so it does not touch the
	 * views in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(!isMobile){
			mMapView.onPause();
		}


		//handler on pause
		handler.removeCallbacks(m_statusChecker);

		Log.i("log", "onPause()");
		// close database
		entry.close();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(!isMobile){
			mMapView.onDestroy();

		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(!isMobile){
			mMapView.onLowMemory();
		}
	}
	
	
	/**
	 * The map block runs only on tablets. Any failure, such as a lat or lon that does not parse as
	 * a double, is caught and printed, which leaves the map without a marker.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.farmakeio_view, null);
		omoiopathitiko = (TextView) v.findViewById(R.id.omoiopathitiko);
		imageView_omoiopathitiko = (ImageView) v.findViewById(R.id.imageView_omoiopathitiko);

		farmakeio_view_perioxi_value = (TextView)v.findViewById(R.id.farmakeio_view_perioxi_value);
		farmakeio_view_anoixta_value = (TextView)v.findViewById(R.id.farmakeio_view_anoixta_value);
		farmakeio_view_anoixta2_value = (TextView)v.findViewById(R.id.farmakeio_view_anoixta2_value);
		farmakeio_view_farmakopoios_value  = (TextView)v.findViewById(R.id.farmakeio_view_farmakopoios_value);
		farmakeio_view_odos_value  = (TextView)v.findViewById(R.id.farmakeio_view_odos_value);
		farmakeio_view_tilefono_value  = (TextView)v.findViewById(R.id.farmakeio_view_tilefono_value);	

		proionta_layout = (LinearLayout) v.findViewById(R.id.proionta_layout);
		googlemaps_btn= (Button) v.findViewById(R.id.googlemaps_btn);
		kleisto= (ImageView) v.findViewById(R.id.imageView_kleisto);
		kleisto.setVisibility(View.GONE);
		dialer= (LinearLayout) v.findViewById(R.id.dialer);

	
		scrollView1 = (ScrollView) v.findViewById(R.id.scrollView1);
		
		
		mMapView = (MapView) v.findViewById(R.id.mapview);
		// getMap, the camera move and the marker all require mMapView.onCreate and
		// MapsInitializer.initialize to have run first.
		if(!isMobile){
			try {
				mMapView.onCreate(savedInstanceState);// needed to get the map to display immediately
				MapsInitializer.initialize(getActivity());
				googleMap = mMapView.getMap();

				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				// latitude and longitude

				LatLng mylocation = new LatLng(Double.parseDouble(mylat) ,Double.parseDouble(mylon));

				// Updates the location and zoom of the MapView
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mylocation, 16);
				// Zoom level 16 is a street-level view centred on the pharmacy.
				googleMap.animateCamera(cameraUpdate);

				// Proionta is set to "nai" only in onActivityCreated, which runs after this
				// method. Here it holds whatever value it had when the view was built; on the
				// first creation that is the "no" set in onCreate.
				if(Proionta.equals("nai")){
					googleMap.addMarker(new MarkerOptions().position(mylocation)
							.title(myonoma).snippet(myodos1)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin5prod)));
				}
				else{
					googleMap.addMarker(new MarkerOptions().position(mylocation)
							.title(myonoma).snippet(myodos1)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin5normal)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		products_btn= (LinearLayout) v.findViewById(R.id.products_btn);
		proionta_items= (LinearLayout) v.findViewById(R.id.proionta_items);
		
		//return after db and fields set
		return v;
	}// end of onCReate view

	/**
	 * Runs after onCreateView, so all view fields are set. Its order matters: the closing-time
	 * check starts first, then the products query sets Proionta and builds the rows, then the
	 * details and listeners are filled in.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		//Keep the instance across configuration changes
		setRetainInstance(true);
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Φαρμακείο");
		actionBar.setHomeButtonEnabled(true);

		// A two-second fade-in, replayed on the products section each time a row is added.
		final Animation fade = new AlphaAnimation(0, 1);
		fade.setInterpolator(new DecelerateInterpolator());
		fade.setDuration(2000);

		final AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fade);


		final Animation zoom = new ScaleAnimation(0, 0, 1, 1);
		zoom.setInterpolator(new DecelerateInterpolator());
		zoom.setDuration(2000);
		final AnimationSet image_animation = new AnimationSet(false);
		image_animation.addAnimation(zoom);

		// A time of "0" means no closing time is stored, so no check is scheduled and
		// m_statusChecker stays null.
		if (!mytime.equals("0")) {
			checkCloseTime(mytime); 	
		}

		// open db to check if it has any products 
		HotOrNotProionta entry_proionta = new HotOrNotProionta(getActivity());
		entry_proionta.open();
		// Products are matched to the pharmacy by phone number, not by name.
		boolean check = entry_proionta.Exists(mythlefono);
		if (check) {
			Proionta = "nai";
			proionta_layout.setVisibility(View.VISIBLE);
			final Cursor c1 = entry_proionta .getDataByThl(mythlefono);

			// The count is fetched again on every pass. Each row is added at index 0, so the list
			// shows in reverse cursor order: cursor rows A, B, C appear as C, B, A.
			for(int i=0; i < entry_proionta .fetchPlacesCountByThl(mythlefono); i++){
				c1.moveToPosition(i);

				int kathgoriaCol = c1.getColumnIndex("kathgoria"); 
				String kathgoria = c1.getString(kathgoriaCol);
                
				int perigrafhCol = c1.getColumnIndex("perigrafh"); 
				String perigrafh = c1.getString(perigrafhCol);
				
				
				int sxoliaCol = c1.getColumnIndex("sxolia"); 
				String sxolia = c1.getString(sxoliaCol);
				
				
				int timiCol = c1.getColumnIndex("timh"); 
				String timi = c1.getString(timiCol);
			
				
				int endCol = c1.getColumnIndex("end"); 
				String end = c1.getString(endCol);
				
				
				int photoCol = c1.getColumnIndex("photo"); 
				String photo = c1.getString(photoCol);
				
				
				int webCol = c1.getColumnIndex("web"); 
				String web = c1.getString(webCol);
				
				

				// The padding is applied to the container only; setting it once per row does not
				// change the result.
				proionta_items.setPadding(20, 20, 20, 20);
				LayoutInflater vi = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(R.layout.proionta_row_farmakeio_view, null);
				
				//ids
				TextView proionta_row_kathgoria = (TextView)v.findViewById(R.id.proionta_row_kathgoria);
				TextView proionta_row_end = (TextView)v.findViewById(R.id.proionta_row_end);
				proionta_row_end.setText("έως "+ end);
				TextView proionta_row_perigrafi = (TextView)v.findViewById(R.id.proionta_row_perigrafi);
				proionta_row_perigrafi.setText(perigrafh);
				TextView proionta_row_sxolia = (TextView)v.findViewById(R.id.proionta_row_sxolia);
				// The comment column may hold HTML markup, which is rendered as styled text.
				proionta_row_sxolia.setText(Html.fromHtml(sxolia));
				
				
				TextView proionta_row_timh= (TextView)v.findViewById(R.id.proionta_row_timh);
				proionta_row_timh.setText(timi);
				
				proionta_row_kathgoria.setText(kathgoria); 
				Button web_btn_proionta = (Button)v.findViewById(R.id.web_btn_proionta);
				if(!web.equals("0")){
					web_btn_proionta.setVisibility(View.VISIBLE);
					String s;

					if(web.startsWith("http://") || web.startsWith("https://")){
						s = web;
					}else{
						s = "http://"+web;
					}
					// Copied to a final local so the anonymous listener can capture it.
					final String website = s;
					web_btn_proionta.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							webView_dialog(website);
						}
					});

				}
				//images
				LinearLayout proionta_row_imageView_layout = (LinearLayout)v.findViewById(R.id.proionta_row_imageView_layout);
				ImageView proionta_row_imageView = (ImageView)v.findViewById(R.id.proionta_row_imageView);
				
				// A new loader is created per row; it fetches the photo URL into the row's
				// ImageView.
				ImageLoader ImageLoader = new ImageLoader(getActivity().getApplicationContext());
				//image url, image view
				ImageLoader.DisplayImage(photo, proionta_row_imageView);
				Animation zoom1 = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom);
				proionta_row_imageView_layout.startAnimation(zoom1);	

				
				proionta_items.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				proionta_layout.startAnimation(animation);

			}
			c1.close();


		} else {
			proionta_layout.setVisibility(View.GONE);


		}
		entry_proionta.close();
		
		
		//click listener on products btn
		products_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Scrolls the page so the top of the products section reaches the top of the
				// scroll view.
				scrollView1.smoothScrollTo(0, proionta_layout.getTop());

				
			}
		});
		
		
		//sets from class global variables
		farmakeio_view_perioxi_value.setText(myperioxi);
		farmakeio_view_anoixta_value.setText(myanoixta1);
		// The second opening-hours line is hidden when it is empty or a single space.
		if(!myanoixta2.equals(" ") && !myanoixta2.equals("") ){
			farmakeio_view_anoixta2_value.setText(myanoixta2);
		}
		else{
			farmakeio_view_anoixta2_value.setVisibility(View.GONE);

		}
		farmakeio_view_farmakopoios_value.setText(myonoma);
		farmakeio_view_odos_value.setText(myodos1);
		farmakeio_view_tilefono_value.setText(mythlefono);

		// "0" shows the normal icon and hides the homeopathic label; "1" shows the homeopathic
		// sign and label. Any other value leaves both as inflated.
		if(myomio.equals("0")){
			omoiopathitiko.setVisibility(View.GONE);
			imageView_omoiopathitiko.setImageResource(R.drawable.icon_normal_big);
		}
		else if(myomio.equals("1")){
			imageView_omoiopathitiko.setImageResource(R.drawable.pinakas_omoiopothitiko);
			omoiopathitiko.setVisibility(View.VISIBLE);
		}

		
		// dialer onClick
		dialer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Asks for confirmation, then sends ACTION_DIAL. This opens the dialer with the
				// number filled in and leaves placing the call to the user.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				
				// set title
				alertDialogBuilder.setTitle("Κλήση αριθμού");
				
				// set dialog message
				alertDialogBuilder
				.setMessage("Επιβεβαιώστε την κλήση στον αριθμό\n"+ mythlefono )
				.setCancelable(true)
				.setPositiveButton("Κλήση",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {

						Intent k = new Intent();
						k.setAction("android.intent.action.DIAL");
						k.setData(Uri.parse("tel:"+ mythlefono));
						startActivity(k);

					}
				})
				.setNegativeButton("Άκυρο",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();


			}
		});
		
		

		// Hands the coordinates to an external maps app as a driving destination. When no app can
		// handle the VIEW intent, a toast is shown instead.
		googlemaps_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					
					startActivity(new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?daddr="+ mylat +"," + mylon)));

				}

				catch (ActivityNotFoundException e) {

					Toast.makeText(getActivity(),
							"The map isn't installed on the device!",
							Toast.LENGTH_SHORT).show();

				}
			}
		});

	}//end of onActivity Created

	
	
	
	//Periodically checks whether the closing time has passed
	public void checkCloseTime(String closeTime) {
		// The Runnable reschedules itself after each run, so it keeps running until onPause
		// removes it. closeTime must be on the same scale as nowMillis: milliseconds of a time of
		// day counted on the epoch day in the default time zone. Once the current time reaches it,
		// the closed badge is shown. Nothing in the Runnable hides the badge again.
		final String closeTime_check =closeTime;

		//call handler to check data every 1 min
		handler.postDelayed(m_statusChecker = new Runnable()//run runnable all the time
		{

			@Override 
			public void run() {
				Log.i("FARMAKEIO VIEW REFRESH", "data refreshed");


				// Formats now as time of day and parses it back, so nowMillis is the milliseconds of that
				// time on the epoch day in the default time zone. Example: 14:30 in a UTC zone
				// gives 52,200,000. closeTime must be on the same scale for the comparison to mean
				// anything.
				String device_time =s2.format(new Date()) ;
				Long nowMillis = null;
				// device time
				try {
					nowMillis = s2.parse(device_time).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Example: with closeTime "75600000" (21:00 in a UTC zone), a check at 21:01 gives
				// 75,660,000 ≥ 75,600,000, so the closed badge is shown.
				if(nowMillis >= Long.parseLong(closeTime_check) )
				{

					kleisto.setVisibility(View.VISIBLE);
					
				}


				handler.postDelayed(m_statusChecker,
				handlerRefreshTime);      //  every 1 min (handlerRefreshTime)
			}
		}, handlerRefreshTime);

	}
	
	
	// menu items on click
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item returns true, including unmatched ones, so the host gets no further chance to
		// handle them.
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home: {

			// The action-bar home arrow acts like the Back key.
			fragmentTabActivity.onBackPressed();

		} break;

		case R.id.map:   {

			//open farmakeio map
			try {
				openMap("none");
			} catch (Exception e) {
				Log.e("error farmakeio--->map", e.toString());
			}
		} break;

		case R.id.share: {

			// A custom share dialog. Tapping the SMS or email row records the choice in
			// send_action and restyles the buttons; OK then acts on that choice.
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.share_dialog);

			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			dialog.setCancelable(true);
			//invoke the dialog
			dialog.show();

			//views
			final LinearLayout layout_sms = (LinearLayout)dialog.findViewById(R.id.layout_sms);
			final LinearLayout layout_email = (LinearLayout)dialog.findViewById(R.id.layout_email);

			final Button dialog_cancel_btn = (Button)dialog.findViewById(R.id.dialog_cancel_btn);
			final Button dialog_ok_btn = (Button)dialog.findViewById(R.id.dialog_ok_btn);

			layout_sms.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.KITKAT)
				@Override
				public void onClick(View v) {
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
				@TargetApi(Build.VERSION_CODES.KITKAT)
				@Override
				public void onClick(View v) {
					layout_email.setBackground(getResources().getDrawable(R.drawable.dialog_selector));
					layout_sms.setBackground(getResources().getDrawable(android.R.color.transparent));

					dialog_ok_btn.setBackground(getResources().getDrawable(R.color.dialog_pressed_btn));
					dialog_cancel_btn.setBackground(getResources().getDrawable(R.color.dialog_pressed_btn));
					dialog_ok_btn.setTextColor(getResources().getColor(android.R.color.black));
					dialog_cancel_btn.setTextColor(getResources().getColor(android.R.color.black));

					send_action = "email";

				}
			});

			dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.KITKAT)
				@Override
				public void onClick(View v) {

					Log.i("sendAction", send_action);

				// OK does nothing until SMS or email has been chosen, because send_action starts
				// as "empty".
				if(send_action.equals("sms")){
					
					String omiopathitik = "Επίσης το φαρμακείο διαθέτει και Ομοιοπαθητικά Φάρμακα";
					
					String sms_body;
					// Both bodies are the same except that a myomio other than "0" adds the
					// homeopathic-medicines sentence.
					if(!myomio.equals("0")){
					 sms_body ="Farmakeia Application:"+
							"\nΣήμερα λειτουργεί το φαρμακείο:" + "\n"+ myonoma+ "\n"+ myodos1+ "\n"+ myperioxi+ "\n"+ mythlefono+ 
							"\nκαι είναι ανοιχτά από "+  myanoixta1+ "\n"+   myanoixta2 + 
							"\n" + omiopathitik+ 
							"\n\nhttp://maps.google.com/?q="+ mylat +","+ mylon ;
					}
					else{
						 sms_body = "Farmakeia Application:"+
									"\nΣήμερα λειτουργεί το φαρμακείο:" + "\n"+ myonoma+ "\n"+ myodos1+ "\n"+ myperioxi+ "\n"+ mythlefono+ 
									"\nκαι είναι ανοιχτά από "+  myanoixta1+ "\n"+   myanoixta2 + 
									"\n\nhttp://maps.google.com/?q="+ mylat +","+ mylon ;
					
					}
					
					
					// From KitKat on, the text goes out as ACTION_SEND, aimed at the default SMS
					// app when the system reports one. Older versions open an "sms:" URI and pass
					// the text in the "sms_body" extra.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
						String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());  // Need to change the build to API 19

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, sms_body);

						if (defaultSmsPackageName != null)  // Can be null in case that there is no default, then the user would be able to choose
							// any app that support this intent.
						{
							sendIntent.setPackage(defaultSmsPackageName);
						}
						getActivity().startActivity(sendIntent);

					}
					else // For older versions, open the sms app directly
					{
						if(send_action.equals("sms")){
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							sendIntent.setData(Uri.parse("sms:"));
							sendIntent.putExtra("sms_body", sms_body);
							getActivity().startActivity(sendIntent);
						}
					

					}
					dialog.dismiss();
					}
					else if(send_action.equals("email")){
						Log.i("sendAction", send_action);

						// Tablets mail a snapshot of the embedded map through the AsyncTask.
						// Phones have no embedded map, so the "email" action is handed to the map
						// fragment instead.
						if(!isMobile){
							dialog.dismiss();
							new BackgroundAsyncTask_captureMap().execute();
							dialog.dismiss();
						}
						else{
							dialog.dismiss();
							try {
								openMap("email");
							} catch (Exception e) {
								Log.e("error farmakeio--->map", e.toString());
							}
						}
					}
				}
			});

			dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel closes the dialog only after SMS or email has been picked; before
					// that, only Back or a touch outside closes it, since the dialog is
					// cancelable.
					if(send_action.equals("sms") || send_action.equals("email")){
						dialog.dismiss();
					}
				}
			});
		} break;

		default:
			break;
		}
		return true;
	}
	
	
	/**
	 * Only runs with an active network; otherwise it shows a toast. The action string tells the
	 * map fragment what to do after it opens: "none" just shows the pharmacy, while "email" is
	 * used for the phone-side share.
	 */
	public void openMap(String action){
		//check if he has internet
		if (conMgr.getActiveNetworkInfo() != null) {

			// Keys "X" and "Y" carry latitude and longitude as the original strings; the other
			// keys carry the details the map fragment shows or mails.
			Bundle args1 = new Bundle();
			args1.putString("X", mylat); //latitude
			args1.putString("Y", mylon); //longitude
			args1.putString("ONOMA", myonoma);//name
			args1.putString("ODOS1", myodos1);
			args1.putString("action",action );
			

			args1.putString("thlefono", mythlefono); //tel
			args1.putString("myperioxi", myperioxi);
			args1.putString("myanoixta1", myanoixta1);
			args1.putString("myanoixta2", myanoixta2);
			args1.putString("myomio", myomio);

			//Open map
			FarmakeioPointMap FarmakeioPointMap = new FarmakeioPointMap();
			FarmakeioPointMap.setArguments(args1);

			fragmentTabActivity.addFragments(Const.TAB_FIRST, FarmakeioPointMap, true, true);



			try {
				MapsInitializer.initialize(getActivity());
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}

		}
		else{
			Toast.makeText(
					getActivity(),
					getString(R.string.noInternet_maps)
					.toString(), Toast.LENGTH_LONG)
					.show();

		}
	}
	
	/**
	 * Shows a progress dialog around the map capture. doInBackground only posts mapCapture to the
	 * UI thread and returns, so onPostExecute, with its dismissal and toast, can run before the
	 * snapshot callback has fired.
	 */
	public class BackgroundAsyncTask_captureMap extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialogfeed;

		int myProgress;

		@Override
		protected void onPostExecute(Void result) {

			dialogfeed.dismiss();

			// 1000 is passed as the Toast duration argument.
			Toast.makeText(getActivity(), "screen caprured", 1000).show(); 	
		}

		@Override
		protected void onPreExecute() {
			dialogfeed = ProgressDialog.show(
					getActivity(), "",
					"Λήψη τοποθεσίας.Παρακαλώ περιμένετε..", true);


			myProgress = 0;

		}

		protected void onProgressUpdate(Integer... progress) {
			dialogfeed.setProgress(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// The map takes calls on the UI thread only.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mapCapture();
				}
			});

			return null;
		}


	}
	
	
	
	/**
	 * Requests an asynchronous snapshot of the embedded map. When it is ready, the callback writes
	 * it as PNG to "Farmakeia/PrtScn.png" under external storage, overwriting any earlier file,
	 * and then opens the email share with that file attached. Errors in the callback are only
	 * logged, so no mail is opened when the write fails.
	 */
	public void mapCapture() {
		
		 GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
	            Bitmap bitmap;

	            @Override
	            public void onSnapshotReady(Bitmap snapshot) {
	                bitmap = snapshot;
	                try {
	                 	File dir = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/Farmakeia");
						dir.mkdirs();
						// The leading separator does not change the result, because File joins the
						// parent and child with a single separator.
						File myFile = new File(dir, File.separator + "PrtScn.png");
						String filePath = Environment.getExternalStorageDirectory()
								+ File.separator
								+ "Farmakeia/PrtScn.png";

						FileOutputStream out = new FileOutputStream (myFile);

	                    // write the compressed bitmap at the designated filename.
	                   bitmap.compress(Bitmap.CompressFormat.PNG, 
	                                90, out);
	                   out.close();
	                   sendMail(FarmakeiaFragment.this, filePath, myonoma, myodos1, myperioxi, mythlefono, myanoixta1, myanoixta2, myomio, mylat, mylon);
	                    }
	             
	                catch (Exception e) {
	                    Log.i("error", e.toString());

	                }
	            }
	        };


		
	       googleMap.snapshot(callback);
	       dialog.dismiss();
	}
	// static so that FarmakeioPointMap mails the same text
	public static void sendMail(android.support.v4.app.Fragment f, String path, String myonoma, String myodos1, String myperioxi,
			String mythlefono, String myanoixta1, String myanoixta2, String myomio, String mylat, String mylon){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		
		emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, "Ανοιχτό Φαρμακείο");
		
		String maps =  "http://maps.google.com/?q="+ mylat +","+ mylon;
		String omiopathitik = "Επίσης το φαρμακείο διαθέτει και Ομοιοπαθητικά Φάρμακα";
		// The two branches differ only by the homeopathic sentence, which is added when myomio is
		// not "0".
		if(!myomio.equals("0")){
			
			 String mapsLink= "<a href=\"" + maps+ "\">Show on Google Maps</a><br/><br/><br/><br/>";
			 
			 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<a href=\"https://itunes.apple.com/gr/app/farmakeia/id364925463?mt=8\">Από Farmakeia Application</a>" + "<br/>" +"Σήμερα λειτουργεί το φαρμακείο :" + "<br/>"+ myonoma+ "<br/>"+ myodos1+ "<br/>"+ myperioxi+ "<br/>"+ mythlefono+ "<br/>και είναι ανοιχτά από<br/>"+  myanoixta1+ "<br/>"+   myanoixta2 + "<br/>" + omiopathitik + 
				 "<br/><br/>" + mapsLink));
		}else{
			
	
			 String mapsLink= "<a href=\"" + maps+ "\">Show on Google Maps</a><br/><br/><br/><br/>";
			 
			 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<a href=\"https://itunes.apple.com/gr/app/farmakeia/id364925463?mt=8\">Από Farmakeia Application</a>" + "<br/>" +"Σήμερα λειτουργεί το φαρμακείο :" + "<br/>"+ myonoma+ "<br/>"+ myodos1+ "<br/>"+ myperioxi+ "<br/>"+ mythlefono+ "<br/>και είναι ανοιχτά από<br/>"+  myanoixta1+ "<br/>"+   myanoixta2 +
				 "<br/><br/>" + mapsLink));
	
		}
		
		
		// The type is set for the PNG attachment, even though the intent also carries subject and
		// text extras.
		emailIntent .setType("image/png");
		Uri myUri = Uri.parse("file://" + path);

		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, myUri);


		f.startActivity(Intent.createChooser(emailIntent,"Send mail..."));
	}
	/**
	 * Keeps every link clicked in the product web dialog inside that same WebView instead of
	 * opening an external browser.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * Full-screen dialog that loads url in a WebView. The title feature must be requested before
	 * the content is set. The full-size layout params are applied after show, once the window
	 * exists, and setContentView then replaces the empty placeholder view.
	 */
	public void webView_dialog(String url){

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		Dialog dialog = adb.setView(new View(getActivity())).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		//invoke the dialog
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		dialog.setContentView(R.layout.webview);
		dialog.setCancelable(true);

		//web 
		WebView desc = (WebView) dialog.findViewById(R.id.desc);
		desc.setWebViewClient(new MyWebViewClient());
		desc.getSettings().setLoadWithOverviewMode(true);
		desc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript and DOM storage are turned on so script-driven pages load; file access is
		// turned off.
		desc.getSettings().setJavaScriptEnabled(true);
		desc.getSettings().setBuiltInZoomControls(true);
		desc.getSettings().setSupportZoom(true);
		desc.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		desc.getSettings().setAllowFileAccess(false);  
		desc.getSettings().setDomStorageEnabled(true);

		desc.loadUrl(url);
	} 	
} //end of fragment

/*
 * Shows one pharmacy's detail screen, built from the string arguments the fragment receives: a map
 * centred on the pharmacy with a marker, its opening hours, one row per product it offers, and
 * buttons for directions, dialing, email and product web links. onCreate reads the arguments,
 * opens both database helpers and starts the banner runnable. onCreateView inflates the layout and
 * positions the map. onActivityCreated fills in the data, builds the product rows and wires every
 * listener. onResume and onPause forward to the MapView, restart or stop the two handler
 * runnables, and onPause closes the helpers.
 */
package kostas.menu.afarmakeia.proiontaTAB;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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

import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotFarmakeia;
import kostas.menu.afarmakeia.db.HotOrNotProionta;
import kostas.menu.afarmakeia.image.ImageLoader;

public class ProiontaFragment_FromListView extends SherlockFragment{

	/**
	 * Product helper; the PHONE argument is the key used to look up this pharmacy's products.
	 */
	HotOrNotProionta entry_proionta;
	/**
	 * Pharmacy helper, queried by the same PHONE value to find opening hours.
	 */
	HotOrNotFarmakeia entryfarmakeia;
	
	ImageLoader ImageLoader;

	int i=0;
	
	/**
	 * Main-thread handlers; runnables posted on them touch views directly, so they must be removed
	 * in onPause.
	 */
	private Handler text_handler;
	Runnable text_statusChecker;
	private Handler camvas_handler;
	Runnable camvas_statusChecker;
	
	TextView proionta_view_bannerTextView,proionta_view_anoixta_title,proionta_view_anoixta_value;
	private MapView mMapView;
	GoogleMap googleMap;
	
	/**
	 * Banner state, cycling 1, 2, 3, 1; each run of text_statusChecker shows the line for the
	 * current value and moves on.
	 */
	int bannerText=1;
	/**
	 * Delay in milliseconds between banner changes; with three lines, one full cycle takes 12000
	 * ms.
	 */
	int textRefreshTime=4000;
	/**
	 * Delay in milliseconds before camvas_closed_btn becomes visible.
	 */
	int camvasShowTime=2000;
	
	ImageView proionta_view_imageView,greenled;
	Button proionta_view_car,proionta_view_omoio,proionta_view_tel_btn,proionta_view_email_btn,proionta_view_site_btn,camvas_closed_btn,camvas_open_btn;

	
	// Data from the fragment arguments
	String KATIGORIA;
	/**
	 * LAT and LONG are kept as strings and only parsed when the map and the directions link are
	 * built.
	 */
	String LAT;
	String LONG;
	String PERIGRAFH;
	String NAME;
	/**
	 * OMOIO and SITE use "0" to mean there is nothing to show, and the matching button is then
	 * hidden.
	 */
	String OMOIO;
	String AREA;
	/**
	 * PHONE serves as the dial target, the button text and the lookup key for both helpers.
	 */
	String PHONE;
	String PHOTO;
	String SITE;
	String SXOLIA;
	String TIMI;
	String WEB;
	String END;
	String EMAIL;
	String DISTANCE;
	String STREET;
	ConnectivityManager conMgr;

	
	protected MainActivity fragmentTabActivity;
	
	
	ActionBar actionBar;
	
	String dataCat;
	
	LinearLayout proionta_items,total_camvas;
	
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onOptionsItemSelected would not receive the action bar home tap.
		setHasOptionsMenu(true);
		
	
		 
		 conMgr =  (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

			 // A missing network only triggers a warning toast; setup goes on, so the map may stay
			 // blank.
			 if (conMgr.getActiveNetworkInfo() == null)
			 Toast.makeText(getActivity(), getString(R.string.noInternet_maps).toString(), Toast.LENGTH_LONG).show(); 
		 
			                                     
		 fragmentTabActivity = (MainActivity) getActivity();

		 // Both helpers are opened here but closed in onPause; onActivityCreated, where they are
		 // queried, opens them again.
		 entry_proionta = new HotOrNotProionta(getActivity());
		 entry_proionta.open();
		 
		 entryfarmakeia = new HotOrNotFarmakeia(getActivity());
		 entryfarmakeia.open();
		 
		Bundle urlBundle = getArguments();

		// With no arguments every field stays null, and onActivityCreated and the map setup depend
		// on them.
		if (urlBundle != null) {
			KATIGORIA = urlBundle.getString("KATIGORIA");
			LAT = urlBundle.getString("LAT");
			LONG = urlBundle.getString("LONG");
			PERIGRAFH = urlBundle.getString("PERIGRAFH");
			NAME = urlBundle.getString("NAME");
			OMOIO = urlBundle.getString("OMOIO");
			AREA = urlBundle.getString("AREA");
			PHONE = urlBundle.getString("PHONE");
			PHOTO = urlBundle.getString("PHOTO");
			SITE = urlBundle.getString("SITE");
			SXOLIA = urlBundle.getString("SXOLIA");
			TIMI = urlBundle.getString("TIMI");
			WEB = urlBundle.getString("WEB");
			END = urlBundle.getString("END");
			EMAIL = urlBundle.getString("EMAIL");
			DISTANCE = urlBundle.getString("DISTANCE");
			STREET = urlBundle.getString("STREET");
		}
		 
	
		
    	// Both handlers are created here, before changeBannerText posts to text_handler.
    	text_handler = new Handler();
    	camvas_handler = new Handler();
        changeBannerText();   
       
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		Log.i("log","onCreateView");
		
		// Inflated with attachToRoot false, so the fragment manager attaches the view itself.
		View rootView = inflater.inflate(R.layout.proionta_click_view2, container, false);
		
	
		
	      ImageLoader = new ImageLoader(getActivity().getApplicationContext());
	      proionta_view_bannerTextView = (TextView) rootView.findViewById(R.id.proionta_view_bannerTextView);
	      
	      proionta_view_anoixta_value = (TextView) rootView.findViewById(R.id.proionta_view_anoixta_value);
	      proionta_view_anoixta_title = (TextView) rootView.findViewById(R.id.proionta_view_anoixta_title);
	      
	      greenled = (ImageView)rootView.findViewById(R.id.greenled);
	      
	      camvas_closed_btn = (Button) rootView.findViewById(R.id.camvas_closed_btn);
	      
	      camvas_open_btn = (Button) rootView.findViewById(R.id.camvas_open_btn);
	      
	      
	      
	      
	      // Buttons
	      proionta_view_car = (Button) rootView.findViewById(R.id.proionta_view_car);
	      proionta_view_omoio = (Button) rootView.findViewById(R.id.proionta_view_omoio);
	      proionta_view_tel_btn = (Button) rootView.findViewById(R.id.proionta_view_tel_btn);
	      proionta_view_email_btn = (Button) rootView.findViewById(R.id.proionta_view_email_btn);
	      proionta_view_site_btn = (Button) rootView.findViewById(R.id.proionta_view_site_btn);
	      
	      proionta_items = (LinearLayout) rootView.findViewById(R.id.proionta_items);
	      
	      total_camvas = (LinearLayout) rootView.findViewById(R.id.total_camvas);
	    
	      
	      mMapView = (MapView) rootView.findViewById(R.id.proionta_mapview);
			// Any failure in map setup, including a missing or non-numeric LAT or LONG, is caught
			// and printed, leaving the map without camera move or marker.
			try {
				// MapView requires the host to forward each lifecycle call; onResume, onPause,
				// onDestroy and onLowMemory below do the rest.
				mMapView.onCreate(savedInstanceState);

				// Gets to GoogleMap from the MapView and does initialization stuff
				googleMap = mMapView.getMap();
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);

				// Needs to call MapsInitializer before doing any CameraUpdateFactory calls
				MapsInitializer.initialize(this.getActivity());

				// Updates the location and zoom of the MapView
				LatLng lalo = new LatLng(Double.parseDouble(LAT), Double.parseDouble(LONG));
				// Zoom 16 is close enough to show the street around the pharmacy.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lalo, 16);
				googleMap.animateCamera(cameraUpdate);
				// Marker title is the pharmacy name and its snippet is the street, both taken from
				// the arguments.
				googleMap.addMarker(new MarkerOptions().position(lalo).title(NAME).snippet(STREET)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin5prod)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	    	final ScrollView mainScrollView = (ScrollView) rootView.findViewById(R.id.main_scrollview);
			
			
			// Topothetoume ena transparent Image Panw apo toMapView gia na nai
			// enafh me tous xejoristous grafikous tou xarth,kathos allios o xristis
			//den tha mporouse na haggisei sxetika me ton xarth
			ImageView transparent = (ImageView) rootView.findViewById(R.id.imageView123);
			// The returned boolean decides whether the event reaches the map under the transparent
			// image: false lets it pass through, true consumes it.
			transparent.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
				       
					int action = event.getAction();
				       switch (action) {
				          case MotionEvent.ACTION_DOWN:
				            // Disallow ScrollView to intercept touch events.
				            mainScrollView.requestDisallowInterceptTouchEvent(true);
				            // Disable touch on transparent view
				            return false;

				          case MotionEvent.ACTION_UP:
				            // Allow ScrollView to intercept touch events.
				            mainScrollView.requestDisallowInterceptTouchEvent(false);
				            return true;

				          case MotionEvent.ACTION_MOVE:
				            mainScrollView.requestDisallowInterceptTouchEvent(true);
				            return false;

				          // Other actions, such as cancel, are consumed without touching the
				          // ScrollView's interception flag.
				          default: 
				            return true;
				       }
				    }
				       
				       
				
			});
			
		return rootView;
		

		
	}
	
	/**
	 * Posts a self-rescheduling runnable that rotates the banner text every textRefreshTime ms. It
	 * stops only when onPause removes text_statusChecker, and onResume posts it again. Calling this
	 * again replaces the field, so an earlier runnable could no longer be removed.
	 */
	public void changeBannerText() {
		  // The runnable reschedules itself at the end of each run, so a single post keeps the
		  // banner turning.
		  text_statusChecker = new Runnable() {
		      
		      @Override 
		      public void run() {
		    	  
		    	  Log.i("Proionta Fragment", "changeBannerText");
		         
		         // For example, with bannerText 2 the second line is shown and the state becomes
		         // 3; after textRefreshTime the third line follows and the state returns to 1.
		         if(bannerText==1){
		        	 
		        	 proionta_view_bannerTextView.setText("Βρείτε εύκολα και γρήγορα");
		        	 bannerText=2;
		        	 
		         }
		         else if(bannerText==2){
		        	 
		        	 proionta_view_bannerTextView.setText("μη διατιμημένα φαρμακευτικά προϊόντα");
		        	 bannerText=3;
		        	 
		         }
		         
		         else if(bannerText==3){
		        	 
		        	 proionta_view_bannerTextView.setText("σε τιμές που συμφέρουν!!!");
		        	 bannerText=1;
		        	 
		         }
		         
		         // Posting the field rather than this runnable works only while the field still
		         // refers to this instance.
		         text_handler.postDelayed(text_statusChecker, textRefreshTime);
		      }
		    };
		    text_handler.postDelayed(text_statusChecker, textRefreshTime);
	}
	
	
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Sets the first line at once so the banner is not empty during the first textRefreshTime
		// wait.
		proionta_view_bannerTextView.setText("Βρείτε εύκολα και γρήγορα");
		 

		
	      proionta_view_tel_btn.setText(PHONE);
	      proionta_view_email_btn.setText(EMAIL);
	      
	      // onPause closed both helpers, and a view rebuilt from the back stack comes here with no
	      // new onCreate; closing first drops the ones onCreate opened, so only one of each stays open.
	      entry_proionta.close();
	      entry_proionta.open();
	      entryfarmakeia.close();
	      entryfarmakeia.open();
	      // The opening-hours cursor is read only when this check passes, because the code reads
	      // row 0 without testing moveToPosition.
	      boolean anoixta_bol = entryfarmakeia.Exists(PHONE);
	      
	      if (anoixta_bol){
	    	  
	    	  Cursor cursor = entryfarmakeia.getDataByTil(PHONE); 
	  		  
				 //Move to first
				 cursor.moveToPosition(0);
				 // Columns are found by name, so the result does not depend on their order in the
				 // query.
				 int anoixta1col = cursor.getColumnIndex("anoixta1");
		    	 String anoixta1col1 = cursor.getString(anoixta1col);
		    	   
				 int anoixta2col = cursor.getColumnIndex("anoixta2");
	        	 String anoixta2col1 = cursor.getString(anoixta2col);
	        	 cursor.close();
			
				// A second hours value that is null or empty is left out; otherwise both values
				// are shown on separate lines.
				if(  anoixta2col1 != null && !anoixta2col1.equals("")){
					proionta_view_anoixta_value.setText(anoixta1col1+"\n"+anoixta2col1);
				}
				
				else{
					proionta_view_anoixta_value.setText(anoixta1col1);
				}
	    	  
	      }
	      else{
	    	  
	    	  // With no matching pharmacy row, the hours title, value and indicator are hidden
	    	  // rather than left blank.
	    	  greenled.setVisibility(View.INVISIBLE);
	    	  
	    	  proionta_view_anoixta_title.setVisibility(View.INVISIBLE);
	    	  proionta_view_anoixta_value.setVisibility(View.INVISIBLE);
	    	  
	      }
	      
	      // SITE is compared to "0" only; any other value becomes the button text.
	      if (SITE.equals("0")) { 
	    	  proionta_view_site_btn.setVisibility(View.GONE);
	    	  } else {
	    	  proionta_view_site_btn.setText(SITE);
	      }
	      
	      if (OMOIO.equals("0")) { 
	    	  proionta_view_omoio.setVisibility(View.GONE);
	    	  } 

	      
	    	  // Products are looked up by the same PHONE key; with none, only a toast is shown and
	    	  // proionta_items stays empty.
	    	  if(entry_proionta.Exists(PHONE)){   	  
	    		 
	    		 Cursor cursor = entry_proionta.getDataByThl(PHONE); 
	                
	                // One row view per product of this pharmacy
	                for(int i=0; i < entry_proionta.fetchPlacesCountByThl(PHONE); i++){
	                	
	   				 	 // The count is fetched again on every pass, and the cursor moves to index
	   				 	 // i for each product row.
	   				 	 cursor.moveToPosition(i);
						 int katigoriacol = cursor.getColumnIndex("kathgoria");
				    	 String katigoriacol1 = cursor.getString(katigoriacol);
				    	         	

				    	 int pergifrafhcol = cursor.getColumnIndex("perigrafh");
						 String pergifrafhcol1 = cursor.getString(pergifrafhcol);
						 
						 int sxoliacol = cursor.getColumnIndex("sxolia");
						 String sxoliacol1 = cursor.getString(sxoliacol);
				   		 
						 int timicol = cursor.getColumnIndex("timh");
						 String timicol1 = cursor.getString(timicol);
				   		 
				   		 int endcol = cursor.getColumnIndex("end");
						 String endcol1 = cursor.getString(endcol);
				   		 
						 int photoCol = cursor.getColumnIndex("photo");
						 String photoCol1 = cursor.getString(photoCol);
	                	 
				   		 int webcol = cursor.getColumnIndex("web");
						 String webcol1 = cursor.getString(webcol);
						 if (webcol1.equals("0")){
								
							} else {
							}
						 
						 // Padding is only applied when at least one product row is added.
						 proionta_items.setPadding(20, 20, 20, 20);
					      
						// Each row is inflated with a null parent and gets its layout params when
						// it is added below.
						LayoutInflater vi = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    View v = vi.inflate(R.layout.proionta_row_farmakeio_view, null);
					    
					    TextView proionta_row_kathgoria = (TextView)v.findViewById(R.id.proionta_row_kathgoria);
					    Button web_btn_proionta = (Button)v.findViewById(R.id.web_btn_proionta);
					    
					    TextView proionta_row_end = (TextView)v.findViewById(R.id.proionta_row_end);
					    // The "end" value is shown after a fixed prefix, with no date parsing.
					    proionta_row_end.setText("έως "+endcol1);
					    
					    TextView proionta_row_perigrafi = (TextView)v.findViewById(R.id.proionta_row_perigrafi);
					    // Description and comments are stored as HTML and rendered as styled text;
					    // price and category are shown as plain text.
					    proionta_row_perigrafi.setText(Html.fromHtml(pergifrafhcol1));
					    
					    TextView proionta_row_sxolia = (TextView)v.findViewById(R.id.proionta_row_sxolia);
					    proionta_row_sxolia.setText(Html.fromHtml(sxoliacol1));
					   
					    TextView proionta_row_timh = (TextView)v.findViewById(R.id.proionta_row_timh);
					    proionta_row_timh.setText(timicol1);
					    
					    
					    
					    proionta_row_kathgoria.setText(katigoriacol1);
					    
					    ImageView proionta_row_imageView = (ImageView)v.findViewById(R.id.proionta_row_imageView);
					    // Each row creates its own ImageLoader to fetch that product's photo into
					    // the row's image view.
					    ImageLoader rowImageLoader = new ImageLoader(getActivity().getApplicationContext());
					    rowImageLoader.DisplayImage(photoCol1, proionta_row_imageView);
					    
					   
					    
					    // A web value of "0" leaves the row's link button as the layout defines it
					    // and adds no listener.
					    if(!webcol1.equals("0")){
					    	 
					    	 web_btn_proionta.setVisibility(View.VISIBLE);
					    	
						     //BUTTON LISTENER
					    	 String product_url;
					    	 if (webcol1.startsWith("http://")) {
					    		 product_url=webcol1;
					    	 } else {
					    	     product_url = "http://" + webcol1;
					    	 } 
					    	 
					    	 // The anonymous listener can only capture a final local, so the
					    	 // chosen URL is copied into one.
					    	 final String finalUrl = product_url;
					    	 
					    	 web_btn_proionta.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
								
									 webView_dialog(finalUrl);

									
								}
							  });
					    	 
					    }
					    
					    // Inserting at index 0 puts each new row first, so cursor rows 0, 1, 2 are
					    // shown in the order 2, 1, 0.
					    proionta_items.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	                	 
	                	 

	                }
	                // Closed only after the loop, since every row reads from the same cursor.
	                cursor.close();
	    		 
	    	  }
	    	  else{
	    		  
	    		  Toast.makeText(getActivity(), "no products exists!", 1000).show();
	    		  
	    	  }

	      
	      // Button Listeners
	      proionta_view_car.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens a maps URL with the pharmacy's coordinates as the destination (daddr);
					// the system picks the app that handles it.
					Intent Intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+LAT+","+LONG));
					startActivity(Intent);
				}
			});

	      proionta_view_tel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			        // A confirmation dialog comes before dialing; cancel and a tap outside both
			        // just dismiss it.
			        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			        builder.setTitle("Κλήση αριθμού");
			        builder.setMessage("Επιβεβαιώστε την κλήση στον αριθμό\n"+PHONE);
			        builder.setCancelable(true);
			        builder.setPositiveButton("Κλήση", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	Intent dial = new Intent();
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call, so no call permission is needed.
						dial.setAction("android.intent.action.DIAL");
					    dial.setData(Uri.parse("tel:" + PHONE));
					    startActivity(dial);
			        }});
			        builder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			            dialog.cancel(); 
			          }
			          });
			     AlertDialog dialog = builder.create();
			     dialog.show();	
			
		}});
	      
	      proionta_view_email_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			        builder.setTitle("Αποστολή email");
			        builder.setMessage("Θέλετε na στείλετε email στο \n"+EMAIL);
			        
			        builder.setCancelable(true);
			        builder.setPositiveButton("Απόστολή", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// EXTRA_EMAIL takes an array of addresses, so the single address is
			        	// wrapped in one.
			        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
			        	emailIntent.setType("text/plain");
			        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {EMAIL});
			        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Farmakeia Application");
			        	startActivity(Intent.createChooser(emailIntent, "Send mail..."));   
			        	
			        	
			        }});
			        builder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			            dialog.cancel(); 
			          }
			          });
			     AlertDialog dialog = builder.create();
			     dialog.show();	
			
		}});
	      
	      
	      
	      
	      // The runnable is stored in camvas_statusChecker so that onPause can cancel it if it has
	      // not yet run.
	      camvas_handler.postDelayed(camvas_statusChecker = new Runnable(){
			  @Override
			  public void run() {
			   
				  camvas_closed_btn.setVisibility(View.VISIBLE);
			   
				  
			 
			
			  }},camvasShowTime);
	      
	      

	      
	      
	      // The home button is wired to going back in onOptionsItemSelected.
	      actionBar = getSherlockActivity().getSupportActionBar();
	      actionBar.setDisplayHomeAsUpEnabled(true);
	      actionBar.setTitle("Φαρμακεία ");
	    
	      actionBar.setHomeButtonEnabled(true);
	      
	      
	      
		  /******* ACTIONS *******/
	      
	      //START OF ANOIKSH CAMVAS
	      camvas_closed_btn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {				  		
					
				// camvas_closed_btn shows the total_camvas panel and camvas_open_btn hides it
				// again with GONE, so the hidden panel takes no space.
				total_camvas.setVisibility(View.VISIBLE);
				
			}
	       });
	      //END OF ANOIKSH CAMVAS
	      
	      //START OF KLEISIMO CAMVAS
	      camvas_open_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				  		
					
				total_camvas.setVisibility(View.GONE);
				
			}
	      });
	      //END OF KLEISIMO CAMVAS
	      
		


		
		
	}
	
	
	/**** Google Maps methods ****/
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Forwarded after super.onResume so the map resumes together with the fragment.
		mMapView.onResume();
		// Restarts the banner that onPause stopped; removing first keeps the one onCreate posted
		// from running twice.
		text_handler.removeCallbacks(text_statusChecker);
		text_handler.postDelayed(text_statusChecker, textRefreshTime);
		
	}

	@Override
	public void onPause() {

		super.onPause();
		
		Log.i("log", "onPause()");
	
		
		// The map is paused before the helpers are closed and the pending runnables removed.
		mMapView.onPause();
		
		// Closed on every pause; onActivityCreated reopens them when the view is built again.
		entry_proionta.close();
		entryfarmakeia.close();
		
		 // Removing both runnables stops view updates while the fragment is not in the foreground.
		 text_handler.removeCallbacks(text_statusChecker);
		 camvas_handler.removeCallbacks(camvas_statusChecker);
	
		

		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the map's resources together with the fragment.
		mMapView.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	} 
	
	//webView dialog
	public void webView_dialog(String url){
    	
  	  // Builds a dialog filling the whole screen that loads the given URL in a WebView.
  	  AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
  	  Dialog d = adb.setView(new View(getActivity())).create();
  	  // (That new View is just there to have something inside the dialog that can grow big enough to cover the whole screen.)

  	  d.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	  // Copies the window's current attributes so that only width and height are changed.
  	  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  	  lp.copyFrom(d.getWindow().getAttributes());
  	  lp.width = WindowManager.LayoutParams.MATCH_PARENT;
  	  lp.height = WindowManager.LayoutParams.MATCH_PARENT;
  	  // The dialog is shown before the attributes are applied and the content replaced, so the
  	  // full-screen size takes effect on the live window.
  	  d.show();
  	  d.getWindow().setAttributes(lp);
  	  d.setContentView(R.layout.webview);
  	  d.setCancelable(true);


  	  // The WebView is found in the dialog's own content, set just above, not in the fragment's
  	  // view.
  	  WebView desc = (WebView) d.findViewById(R.id.desc);
  	 desc.setWebViewClient(new MyWebViewClient());
	  desc.getSettings().setLoadWithOverviewMode(true);
	  desc.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	  desc.getSettings().setJavaScriptEnabled(true);
	  desc.getSettings().setBuiltInZoomControls(true);
	  desc.getSettings().setSupportZoom(true);
	  desc.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	  desc.getSettings().setAllowFileAccess(true);
	  desc.getSettings().setDomStorageEnabled(true);
	  // Loading starts after every setting is in place so the first page uses them.
	  desc.loadUrl(url);

  	
    	
    }
 
   @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Only the home item is handled; it goes back through the activity.
		switch (item.getItemId()) {
		case android.R.id.home:
			fragmentTabActivity.onBackPressed();
		
			break;
		}
		

		// Returns true for every item, so all selections are reported as handled.
		return true;

	}
	 
	 
	 /* Keeps links that are followed inside the webView */
	 private class MyWebViewClient extends WebViewClient {

		/**
		 * Loading the URL in the same view and returning true stops the system from passing the
		 * link to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
		}
     }
    
	
	
	
}

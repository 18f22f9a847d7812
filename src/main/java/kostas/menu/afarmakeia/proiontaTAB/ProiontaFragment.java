/*
 * Shows the detail screen for one product listing passed in through the fragment arguments: its
 * text fields, opening hours looked up by phone in a local database helper, an optional embedded
 * web page, a map centred on the shop with a marker, and buttons for directions, calling and
 * email. onCreate reads the argument strings and opens the helper, onCreateView inflates the
 * layout and sets up the WebView, map and touch handling, and onActivityCreated fills the views
 * and wires the buttons. Two main-thread handlers drive a banner that cycles three texts and a
 * delayed reveal of a button; onPause stops both and closes the helper, and onResume restarts only
 * the banner. The MapView gets the fragment's onCreateView, onResume, onPause, onDestroy and
 * onLowMemory calls forwarded to it.
 */
package kostas.menu.afarmakeia.proiontaTAB;

import android.app.AlertDialog;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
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
import kostas.menu.afarmakeia.image.ImageLoader;

public class ProiontaFragment extends SherlockFragment{
    /**
     * Argument strings copied in onCreate; any key missing from the arguments, or no arguments at
     * all, leaves its field null. For SITE, OMOIO and WEB the value "0" makes onActivityCreated
     * hide the matching view instead of showing it.
     */
    String NAME, LAT, LONG, EMAIL, AREA, STREET, END, SXOLIA, WEB, OMOIO;
    String PERIGRAFH, PHONE, SITE, TIMI, DISTANCE, PHOTO, KATIGORIA, dataCat; 
    TextView proionta_view_perigrafi, proionta_view_sxolia, proionta_view_timh, proionta_view_end,
    proionta_view_km, proionta_view_bannerTextView, proionta_view_anoixta_value, proionta_view_anoixta_title;
    ImageView proionta_view_imageView, greenled;
    Button proionta_view_car, proionta_view_omoio, proionta_view_tel_btn, proionta_view_email_btn, proionta_view_site_btn, camvas_open_btn, camvas_closed_btn;
    LinearLayout total_camvas;
    ImageLoader ImageLoader;
    /**
     * Both handlers are created in onCreate on the main thread, so the runnables they post also
     * run there and may touch views directly.
     */
    private Handler camvas_handler, text_handler;
    Runnable camvas_statusChecker, text_statusChecker;
    /**
     * bannerText holds which of the three banner texts the next tick writes, always 1, 2 or 3.
     * textRefreshTime and camvasShowTime are delays in milliseconds for the banner tick and the
     * closed-button reveal.
     */
    int i = 0, bannerText =1, textRefreshTime = 4000, camvasShowTime = 2000;
    protected MainActivity fragmentTabActivity;
    /**
     * The database helper is opened in onCreate, closed in onPause and reopened in
     * onActivityCreated before it is queried.
     */
    ActionBar actionBar;HotOrNotFarmakeia entryfarmakeia;
    WebView proionta_view_webView;
    // Google Map Declaration
    private MapView mMapView;
    GoogleMap googleMap;
    ConnectivityManager conMgr;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        int checkGooglePlayServices = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        // A missing or outdated Play services install only shows the error dialog; setup goes on,
        // and any map failure later is caught in onCreateView.
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            // google play services is missing!!!!
            /*
             * Returns status code indicating whether there was an error. Can be one
             * of following in ConnectionResult: SUCCESS, SERVICE_MISSING,
             * SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_INVALID.
             */
            GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices,
                    getActivity(), 1122).show();
            
        }conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection right now; the user is told the map may not
        // load, but nothing else changes.
        if (conMgr.getActiveNetworkInfo() == null){
            Toast t = Toast.makeText(getActivity(), getString(R.string.noInternet_maps).toString(), Toast.LENGTH_LONG);
            t.show();
        }

        fragmentTabActivity = (MainActivity) getActivity();
        entryfarmakeia = new HotOrNotFarmakeia(getActivity());
        entryfarmakeia.open();
        
        Bundle bundle = this.getArguments();
        // Without arguments every string field stays null, and later steps such as the map
        // coordinates and the "0" checks in onActivityCreated depend on these values.
        if (bundle != null) {
            KATIGORIA = bundle.getString("KATIGORIA");
            LAT = bundle.getString("LAT");
            LONG = bundle.getString("LONG");
            PERIGRAFH = bundle.getString("PERIGRAFH");
            NAME = bundle.getString("NAME");
            OMOIO = bundle.getString("OMOIO");
            AREA = bundle.getString("AREA");
            PHONE = bundle.getString("PHONE");
            PHOTO = bundle.getString("PHOTO");
            SITE = bundle.getString("SITE");
            SXOLIA = bundle.getString("SXOLIA");
            TIMI = bundle.getString("TIMI");
            WEB = bundle.getString("WEB");
            END = bundle.getString("END");
            EMAIL = bundle.getString("EMAIL");
            DISTANCE = bundle.getString("DISTANCE");
            STREET = bundle.getString("STREET");
        }
        
        text_handler = new Handler();
        camvas_handler = new Handler();
        
        // Posted here rather than in onCreateView, so the first tick comes textRefreshTime ms
        // later, by which point onCreateView has assigned the banner TextView the runnable writes
        // to.
        changeBannerText();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i("log", "onCreateView");
        
        View view = inflater.inflate(R.layout.proionta_click_view,
                container, false);
        
        // Built with the application context; used at the end of onActivityCreated to load PHOTO
        // into the image view.
        ImageLoader = new ImageLoader(getActivity().getApplicationContext());
    
        proionta_view_bannerTextView = (TextView) view.findViewById(R.id.proionta_view_bannerTextView);
        proionta_view_perigrafi = (TextView) view.findViewById(R.id.proionta_view_perigrafi);
        proionta_view_sxolia = (TextView) view.findViewById(R.id.proionta_view_sxolia);
        proionta_view_timh = (TextView) view.findViewById(R.id.proionta_view_timh);
        proionta_view_end = (TextView) view.findViewById(R.id.proionta_view_end);
        proionta_view_km = (TextView) view.findViewById(R.id.proionta_view_km);
        proionta_view_anoixta_value = (TextView) view.findViewById(R.id.proionta_view_anoixta_value);
        proionta_view_anoixta_title = (TextView) view.findViewById(R.id.proionta_view_anoixta_title);
        proionta_view_imageView = (ImageView) view.findViewById(R.id.proionta_view_imageView);greenled = (ImageView) view.findViewById(R.id.greenled);
        camvas_closed_btn = (Button) view.findViewById(R.id.camvas_closed_btn);camvas_open_btn = (Button) view.findViewById(R.id.camvas_open_btn);
        proionta_view_car = (Button) view.findViewById(R.id.proionta_view_car);proionta_view_omoio = (Button) view.findViewById(R.id.proionta_view_omoio);
        proionta_view_tel_btn = (Button) view.findViewById(R.id.proionta_view_tel_btn);proionta_view_email_btn = (Button) view.findViewById(R.id.proionta_view_email_btn);
        proionta_view_site_btn = (Button) view.findViewById(R.id.proionta_view_site_btn);
        
        proionta_view_webView = (WebView) view.findViewById(R.id.proionta_view_webView);
        // Force links and redirects to open in the WebView instead of in a browser
        proionta_view_webView.setWebViewClient(new MyWebViewClient());
        // Pages fit the screen width on load, run JavaScript, keep DOM storage, can be zoomed, and
        // cannot read local files.
        proionta_view_webView.getSettings().setLoadWithOverviewMode(true);
        proionta_view_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        proionta_view_webView.getSettings().setJavaScriptEnabled(true);
        proionta_view_webView.getSettings().setBuiltInZoomControls(true);
        proionta_view_webView.getSettings().setSupportZoom(true);    
        proionta_view_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        proionta_view_webView.getSettings().setAllowFileAccess(false);
        proionta_view_webView.getSettings().setDomStorageEnabled(true);
        total_camvas = (LinearLayout) view.findViewById(R.id.total_camvas);

        // Gets the MapView from the XML layout and creates it
        try {
            mMapView = (MapView) view.findViewById(R.id.proionta_mapview);
            // MapView needs its own onCreate with the saved state before getMap or any other use.
            mMapView.onCreate(savedInstanceState);

            // Gets to GoogleMap from the MapView and does initialization stuff
            googleMap = mMapView.getMap();
            // Any failure in this block, such as getMap giving nothing or a LAT or LONG that does
            // not parse as a double, is caught and only logged, leaving the map without a camera
            // move or marker.
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            
            
            // Needs to call MapsInitializer before doing any CameraUpdateFactory
            // calls
            MapsInitializer.initialize(getActivity());

            // Updates the location and zoom of the MapView
            LatLng coordinates = new LatLng(Double.parseDouble(LAT), Double.parseDouble(LONG));
            // Zoom level 16 is a street-level view centred on the shop's coordinates.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(coordinates, 16);
            googleMap.animateCamera(cameraUpdate);
            // create marker mappin5prod
            googleMap.addMarker(new MarkerOptions().position(coordinates).title(NAME).snippet(STREET)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin5prod)));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
 
// ON TOUCH FOR MAPS: lets the map take touch events away from the ScrollView
final ScrollView mainScrollView = (ScrollView) view.findViewById(R.id.main_scrollview);
final ImageView transparentImageView = (ImageView) view.findViewById(R.id.imageView123);

// The transparent image sits over the map; by toggling the ScrollView's interception it lets map
// drags pan the map instead of scrolling the page.
transparentImageView.setOnTouchListener(new View.OnTouchListener() {

    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction())
        {
            // Returning false passes the touch through to the map underneath while the ScrollView
            // is told not to steal it.
            case MotionEvent.ACTION_DOWN:
                // Disallow ScrollView to intercept touch events.
                mainScrollView.requestDisallowInterceptTouchEvent(true);
                // Disable touch on transparent view
                return false;

            // On release the ScrollView may intercept again, so later vertical drags outside the
            // map scroll the page.
            case MotionEvent.ACTION_UP:
                // Allow ScrollView to intercept touch events.
                mainScrollView.requestDisallowInterceptTouchEvent(false);
                return true;

            // Moves keep the disallow flag set, since a parent can reset it between events.
            case MotionEvent.ACTION_MOVE:
                mainScrollView.requestDisallowInterceptTouchEvent(true);
                return false;

            // Any other action, such as a cancel, is consumed here and leaves the flag as it was.
            default: 
                return true;
        }   
    }
});


        return view;
    }

    // Cycles the banner through its three texts
    public void changeBannerText(){
        // The runnable re-posts itself every textRefreshTime ms. It keeps running until onPause
        // removes it (onResume posts it again), and the text cycles 1→2→3→1.
        text_statusChecker = new Runnable() { 
            public void run() { 
                Log.i("Proionta Fragment", "changeBannerText");
                // Example trace: onActivityCreated already shows the first text while bannerText
                // is 1, so the tick at 4 s writes that same text and sets 2, the tick at 8 s shows
                // the second, the one at 12 s the third, and it wraps back to 1.
                if(bannerText ==1){
                    proionta_view_bannerTextView.setText("Βρείτε εύκολα και γρήγορα");
                    bannerText = 2;
                }
                else if(bannerText ==2){ 
                    proionta_view_bannerTextView.setText("μη διατιμημένα φαρμακευτικά προϊόντα");
                    bannerText = 3;
                }
                else if(bannerText ==3){
                    proionta_view_bannerTextView.setText("σε τιμές που συμφέρουν!!!");
                    bannerText = 1;
                } 
                // Re-posting from inside run is what makes this repeat; removeCallbacks on
                // text_statusChecker is the only way it stops.
                text_handler.postDelayed(text_statusChecker, textRefreshTime); 
            } 
        };
        text_handler.postDelayed(text_statusChecker, textRefreshTime);
    }

    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets the banner to the first text; bannerText is not reset, so the next tick continues
        // from wherever the cycle stood.
        proionta_view_bannerTextView.setText("Βρείτε εύκολα και γρήγορα");
        // PERIGRAFH and SXOLIA are treated as HTML, so tags in them are rendered as formatting
        // rather than shown as text.
        proionta_view_perigrafi.setText(Html.fromHtml(PERIGRAFH));
        proionta_view_sxolia.setText(Html.fromHtml(SXOLIA));
        proionta_view_timh.setText(TIMI);
        // END is shown after the Greek word for "until".
        proionta_view_end.setText("έως "+END);
        proionta_view_km.setText(DISTANCE);
        proionta_view_tel_btn.setText(PHONE);
        proionta_view_email_btn.setText(EMAIL);
//EXEI ANOIXTA        
        // onPause closed the helper, and a view rebuilt from the back stack comes here with no new
        // onCreate; closing first drops the one onCreate opened, so only one stays open.
        entryfarmakeia.close();
        entryfarmakeia.open();
        // The phone number is the key used to find the opening-hours row for this shop.
        boolean existTil = entryfarmakeia.Exists(PHONE);
        if(existTil){
            Cursor c = entryfarmakeia.getDataByTil(PHONE);
            // Only the first matching row is read.
            c.moveToPosition(0);
            // Columns are looked up by name, so their position in the query does not matter.
            String anoixta1 = c.getString(c.getColumnIndex("anoixta1"));
            String anoixta2 = c.getString(c.getColumnIndex("anoixta2"));
            c.close();
            // A second hours value that is null or empty is left out; otherwise the two values go
            // on separate lines.
            if ((anoixta2 != null) && (!anoixta2.equals("")))
                proionta_view_anoixta_value.setText(anoixta1+"\n"+anoixta2);
            else
                proionta_view_anoixta_value.setText(anoixta1);
        }
        else{
            // The views keep their layout space, unlike GONE.
            greenled.setVisibility(View.INVISIBLE);
            proionta_view_anoixta_title.setVisibility(View.INVISIBLE);
            proionta_view_anoixta_value.setVisibility(View.INVISIBLE);
        }        
//ΕΑΝ ΔΕΝ ΕΧΕΙ ΙΣΤΟΣΕΛΙΔΑ ΤΟ ΚΟΥΜΠΙ ΕΞΑΦΑΝΙΖΕΤΑΙ
        if (SITE.equals("0"))
        { proionta_view_site_btn.setVisibility(Button.GONE); }
        else { proionta_view_site_btn.setText(SITE); }
       //ΕΑΝ ΔΕΝ ΕΧΕΙ ΟΜΟΙΟΠΑΘΕΙΚΑ ΤΟ ΚΟΥΜΠΙ ΕΞΑΦΑΝΙΖΕΤΑΙ
        if (OMOIO.equals("0"))
        { proionta_view_omoio.setVisibility(Button.GONE); } 
//ΕΑΝ ΔΕΝ ΕΧΕΙ ΔΙΑΔΙΚΤΥΑΚΟ ΤΟΠΟ Η ΣΕΛΙΔΑ ΕΞΑΦΑΝΙΖΕΤΑΙ
        if (WEB.equals("0"))
        { proionta_view_webView.setVisibility(WebView.GONE); }
        else { 
            if (!WEB.startsWith("http://")){
                proionta_view_webView.loadUrl("http://"+WEB);
            }else proionta_view_webView.loadUrl(WEB); 
        }
        
////ΚΟΥΜΠΙ ΠΑΕΙ ΕΩΣ ΤΟ ΜΑΓΑΖΙ ΜΕ ΤΟ ΟΧΗΜΑ!  
        proionta_view_car.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the platform's maps handler with the shop's coordinates as destination;
                // LAT "37.9" and LONG "23.7" give a daddr of 37.9,23.7.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+LAT+","+LONG)));
                }
        });                
        
////ΚΛΗΣΗ 
        proionta_view_tel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //On Click alert   
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                     // Calling goes through a confirmation dialog; cancelling or tapping outside
                     // it does nothing.
                     builder.setTitle("Κλήση αριθμού"); 
                     builder.setMessage("Επιβεβαιώστε την κλήση στον αριθμό\n" +PHONE);
                     builder.setCancelable(true);
                     builder.setPositiveButton("Κλήση", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            Intent dial = new Intent();
                            // DIAL opens the dialer with the number filled in and does not place
                            // the call, so no call permission is needed.
                            dial.setAction("android.intent.action.DIAL");
                            dial.setData(Uri.parse("tel:"+PHONE));
                            startActivity(dial);
                          }
                 });
                 
                    builder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                               dialog.cancel();
                               }
                          });
                 AlertDialog alert11 = builder.create();
                 alert11.show();
                }
        });            
////ΑΠΟΣΤΟΛΗ EMAIL
          proionta_view_email_btn.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  //On Click alert   
                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                       builder.setTitle("Αποστολή email");
                       builder.setMessage("Θέλετε na στείλετε email στο \n" +EMAIL);
                       builder.setCancelable(true);
                       builder.setPositiveButton("Απόστολή", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The address is passed as a one-element array because EXTRA_EMAIL
                                // takes a String array, and the chooser lets the user pick the
                                // mail app each time.
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
                                emailIntent.setType("text/plain");  
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {EMAIL});  
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Farmakeia Application");  
                                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            }
                       });
                       
                      builder.setNegativeButton("Άκυρο", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                 dialog.cancel();
                                 }
                            });
                   AlertDialog alert11 = builder.create();
                   alert11.show();
                  }
              });  
        
  
////CAMVAS: show the closed button after a delay////
        camvas_statusChecker = new Runnable() { 
            public void run() { 
                camvas_closed_btn.setVisibility(Button.VISIBLE);
            } 
        };
        // Posted only here, not in onResume, so a pause within camvasShowTime ms leaves the closed
        // button hidden until onActivityCreated runs again.
        camvas_handler.postDelayed(camvas_statusChecker, camvasShowTime);

        // PHOTO is handed to the image loader with the target view, which puts the image into it.
        ImageLoader.DisplayImage(PHOTO, proionta_view_imageView);
// FRAGMENT ACTION BAR HOME AS UP
        actionBar = getSherlockActivity().getSupportActionBar();actionBar.setDisplayHomeAsUpEnabled(true);
        // The title comes from the category argument; the home-as-up press is handled in
        // onOptionsItemSelected.
        actionBar.setTitle(KATIGORIA);actionBar.setHomeButtonEnabled(true);
        
// CAMVAS OPEN/CLOSED
camvas_closed_btn.setOnClickListener(new View.OnClickListener() {
    
    public void onClick(View v) {
        // The closed button shows the total_camvas panel and the open button hides it, using GONE
        // so the hidden panel takes no layout space.
        total_camvas.setVisibility(LinearLayout.VISIBLE);
    }
});
camvas_open_btn.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
            total_camvas.setVisibility(LinearLayout.GONE);
    }
});
        
        }
    
 @Override
    public void onResume() {
        super.onResume();
        // MapView does not follow the fragment's lifecycle on its own, so each of these callbacks
        // must be forwarded for the map to draw and release resources.
        mMapView.onResume();
        // Restarts the banner that onPause stopped; removing first keeps the one onCreate posted
        // from running twice.
        text_handler.removeCallbacks(text_statusChecker);
        // After the removal exactly one banner runnable is queued, restarting the cycle with a
        // fresh textRefreshTime delay.
        text_handler.postDelayed(text_statusChecker, textRefreshTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Clears any view animation set on the MapView as the fragment leaves the screen.
        mMapView.clearAnimation();
        // Both runnables re-post or wait on their handlers. Removing them here stops the banner
        // from cycling and the closed button from appearing while the fragment is paused. onResume
        // starts the banner again.
        text_handler.removeCallbacks(text_statusChecker);
        camvas_handler.removeCallbacks(camvas_statusChecker);
        // The database helper is opened in onCreate but closed here; onActivityCreated, the only
        // place that queries it, opens it again.
        entryfarmakeia.close(); 
        Log.i("log", "onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the map releases its resources when the fragment is destroyed.
        mMapView.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the map drop cached data when the system is low on memory.
        mMapView.onLowMemory();
    }
    /**
     * Keeps navigation inside the embedded page: every URL load is intercepted by returning true.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            // Only http and https links are loaded into this same WebView; links with any other
            // scheme, such as tel or mailto, are silently ignored.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                view.loadUrl(url);
            }
            return true;
    }
}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored, and true is returned for any item, so no menu
        // selection reaches other handlers.
        super.onOptionsItemSelected(item);
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow acts like the back key, returning to whatever the activity's back
            // handling shows.
            fragmentTabActivity.onBackPressed();
            break;
        }
        return true;
    }
    
}

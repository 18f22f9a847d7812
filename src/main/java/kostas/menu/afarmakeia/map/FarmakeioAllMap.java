/*
 * Shows a MapView fragment whose markers come from addMarkers, forwarding the fragment's lifecycle
 * calls to the MapView. This base version queries the pharmacies database for the current time of
 * day and pins each row at its coordinates. The icon depends on whether the products database has
 * an entry for the row's phone, and the camera centres on the first row. Subclasses reuse marker
 * and pin but supply their own addMarkers. Any exception from addMarkers is printed and the map is
 * still returned. The home button acts as back through MainActivity's own tab stacks.
 */
package kostas.menu.afarmakeia.map;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNotFarmakeia;
import kostas.menu.afarmakeia.db.HotOrNotProionta;

// Map of all pharmacies open now; the point maps extend it and override addMarkers.
public class FarmakeioAllMap extends SherlockFragment {

	MapView mMapView;
	GoogleMap googleMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment receive onOptionsItemSelected for the home button.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map, null);
		mMapView = (MapView) v.findViewById(R.id.mapview);
		mMapView.onCreate(savedInstanceState);
		// googleMap must be set before addMarkers runs, because marker and the subclasses use it
		// directly.
		googleMap = mMapView.getMap();
		try {
			MapsInitializer.initialize(getActivity());
			addMarkers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	void addMarkers() throws Exception {
		// time of day as in FarmakeiaListFragment
		SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
		HotOrNotFarmakeia entry = new HotOrNotFarmakeia(getActivity()).open();
		// Formatting the current time as kk:mm and parsing it back keeps the time of day alone, so
		// 13:05 becomes 13:05 on the epoch day in the default time zone. kk writes the midnight
		// hour as 24.
		Cursor c = entry.getDataForMap(s2.parse(s2.format(new Date())).getTime());
		// moveToPosition returns false past the last row, which ends the loop. An empty cursor
		// adds no markers and leaves the camera unmoved.
		for (int i = 0; c.moveToPosition(i); i++) {
			LatLng latLng = marker(c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("lon")),
					c.getString(c.getColumnIndex("onoma")), c.getString(c.getColumnIndex("odos1")),
					pin(c.getString(c.getColumnIndex("thlefono"))));
			// Only the first row moves the camera, at zoom 14.
			if (i == 0)
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
		}
		c.close();
		entry.close();
	}

	int pin(String thlefono) {
		// Opens and closes the products database on every call, so once per marker.
		HotOrNotProionta proionta = new HotOrNotProionta(getActivity()).open();
		boolean exists = proionta.Exists(thlefono);
		proionta.close();
		// A pharmacy whose phone is found in the products database gets the product pin.
		return exists ? R.drawable.mappin5prod : R.drawable.mappin5normal;
	}

	LatLng marker(String x, String y, String onoma, String odos1, int icon) {
		// Coordinates arrive as strings, and a null or non-numeric one throws. onCreateView
		// catches that, keeping the markers added so far.
		LatLng latLng = new LatLng(Double.parseDouble(x), Double.parseDouble(y));
		googleMap.addMarker(new MarkerOptions().position(latLng).title(onoma).snippet(odos1)
				.icon(BitmapDescriptorFactory.fromResource(icon)));
		return latLng;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the up arrow that onOptionsItemSelected handles.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home pops MainActivity's tab stack, the same as the back key.
		if (item.getItemId() == android.R.id.home) {
			((MainActivity) getActivity()).onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

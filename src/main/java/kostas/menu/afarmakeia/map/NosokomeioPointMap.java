package kostas.menu.afarmakeia.map;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;

import kostas.menu.afarmakeia.R;

// Map of one hospital: red pin when on duty ("nai"), blue otherwise.
public class NosokomeioPointMap extends FarmakeioAllMap {

	@Override
	void addMarkers() {
		Bundle b = getArguments();
		// Any efimereuei value other than "nai", null included, gives the blue pin.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker(b.getString("X"), b.getString("Y"),
				b.getString("ONOMA"), b.getString("ODOS1"),
				"nai".equals(b.getString("efimereuei")) ? R.drawable.nos_map_red : R.drawable.nos_map_blue), 16));
	}
}

// Stand-in for Google Play services maps, not the real library: no map is drawn, markers become views of the MapView.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		view.addMarkerView(marker, options);
		return marker;
	}

	public void snapshot(final SnapshotReadyCallback callback) {
		// the real map, too, takes calls on the main thread only
		if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Not on the main thread");
		view.post(() -> {
			Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(b));
			callback.onSnapshotReady(b);
		});
	}
}

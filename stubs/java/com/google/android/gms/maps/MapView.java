// Stand-in for Google Play services maps, not the real library: a plain list of marker rows (tag: the Marker).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends LinearLayout {
	private GoogleMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public GoogleMap getMap() {
		if (map == null) map = new GoogleMap(this);
		return map;
	}

	void addMarkerView(Marker marker, MarkerOptions options) {
		LinearLayout row = new LinearLayout(getContext());
		row.setTag(marker);
		ImageView icon = new ImageView(getContext());
		int res = options.getIcon() == null ? 0 : options.getIcon().resourceId;
		icon.setImageResource(res);
		icon.setTag(res);
		TextView text = new TextView(getContext());
		text.setText(marker.getTitle() + "\n" + marker.getSnippet());
		row.addView(icon);
		row.addView(text);
		addView(row);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}

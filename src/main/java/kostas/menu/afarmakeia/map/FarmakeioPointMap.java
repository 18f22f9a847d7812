package kostas.menu.afarmakeia.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;

// Map of one pharmacy; with action "email" the map picture is mailed as in FarmakeiaFragment.sendMail.
public class FarmakeioPointMap extends FarmakeioAllMap {

	@Override
	void addMarkers() {
		final Bundle b = getArguments();
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker(b.getString("X"), b.getString("Y"),
				b.getString("ONOMA"), b.getString("ODOS1"), pin(b.getString("thlefono"))), 16));
		if ("email".equals(b.getString("action"))) {
			googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap snapshot) {
					try {
						File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Farmakeia");
						dir.mkdirs();
						File myFile = new File(dir, "PrtScn.png");
						FileOutputStream out = new FileOutputStream(myFile);
						snapshot.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						sendMail(b, myFile.getAbsolutePath());
					} catch (Exception e) {
						Log.i("error", e.toString());
					}
				}
			});
		}
	}

	// the text of FarmakeiaFragment.sendMail, from the arguments
	void sendMail(Bundle b, String path) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ανοιχτό Φαρμακείο");
		String maps = "http://maps.google.com/?q=" + b.getString("X") + "," + b.getString("Y");
		String omio = b.getString("myomio").equals("0") ? "" : "Επίσης το φαρμακείο διαθέτει και Ομοιοπαθητικά Φάρμακα<br/>";
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<a href=\"https://itunes.apple.com/gr/app/farmakeia/id364925463?mt=8\">Από Farmakeia Application</a>"
				+ "<br/>Σήμερα λειτουργεί το φαρμακείο :<br/>" + b.getString("ONOMA") + "<br/>" + b.getString("ODOS1")
				+ "<br/>" + b.getString("myperioxi") + "<br/>" + b.getString("thlefono") + "<br/>και είναι ανοιχτά από<br/>"
				+ b.getString("myanoixta1") + "<br/>" + b.getString("myanoixta2") + "<br/>" + omio
				+ "<br/><a href=\"" + maps + "\">Show on Google Maps</a><br/><br/><br/><br/>"));
		emailIntent.setType("image/png");
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
}

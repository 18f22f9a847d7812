/*
 * Replaces the database query with a single marker built from the fragment arguments, zoomed to 16
 * and pinned the same way as the full map. When the action argument is email, it waits for a
 * snapshot of the rendered map and writes it as Farmakeia/PrtScn.png on external storage,
 * replacing any earlier file. It then hands that path, with the pharmacy's fields, to the mail
 * step.
 */
package kostas.menu.afarmakeia.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;

import kostas.menu.afarmakeia.farmakeiaTAB.FarmakeiaFragment;

// Map of one pharmacy; with action "email" the map picture is mailed by FarmakeiaFragment.sendMail.
public class FarmakeioPointMap extends FarmakeioAllMap {

	@Override
	void addMarkers() {
		final Bundle b = getArguments();
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker(b.getString("X"), b.getString("Y"),
				b.getString("ONOMA"), b.getString("ODOS1"), pin(b.getString("thlefono"))), 16));
		if ("email".equals(b.getString("action"))) {
			// The callback runs after the map has rendered, so the arguments are reached through
			// the final Bundle b.
			googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap snapshot) {
					try {
						File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Farmakeia");
						dir.mkdirs();
						File myFile = new File(dir, "PrtScn.png");
						FileOutputStream out = new FileOutputStream(myFile);
						// PNG is lossless, so the quality value 90 has no effect.
						snapshot.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						FarmakeiaFragment.sendMail(FarmakeioPointMap.this, myFile.getAbsolutePath(), b.getString("ONOMA"), b.getString("ODOS1"),
								b.getString("myperioxi"), b.getString("thlefono"), b.getString("myanoixta1"), b.getString("myanoixta2"),
								b.getString("myomio"), b.getString("X"), b.getString("Y"));
					} catch (Exception e) {
						// A failure here, such as unwritable storage, is only logged and no mail
						// is sent.
						Log.i("error", e.toString());
					}
				}
			});
		}
	}
}

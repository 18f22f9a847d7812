/*
 * Performs a blocking HTTP GET, decodes the whole body as UTF-8 and parses it as one JSON object.
 * Because it blocks, callers run it off the main thread and must handle null.
 */
package kostas.menu.afarmakeia.proiontaTAB;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSONParser {

	/** GETs url and parses the UTF-8 body; null on any failure. */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// A body whose top level is not an object, for example an array, throws and yields
			// null.
			return new JSONObject(new String(EntityUtils.toByteArray(response.getEntity()), "UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", url + " " + e);
			return null;
		}
	}
}

/*
 * Loads pictures into ImageViews off the main thread, using two caches: a process-wide map in
 * memory and one file per url in the app's cache directory. DisplayImage answers from memory at
 * once. Otherwise it sets the placeholder and queues getBitmap on a shared pool of five threads. A
 * decoded result is stored in memory and posted back to the main thread. imageViews remembers the
 * latest url asked for each view, so a late result for a view reused by another url is dropped.
 */
package kostas.menu.afarmakeia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kostas.menu.afarmakeia.R;

/**
 * Shows a placeholder, then the picture of the url, fetched once: kept in memory and as a file
 * (named by the url's hashCode) in the cache dir. Loaders share the memory cache and threads.
 */
public class ImageLoader {

	/**
	 * Static, so shared by all loaders. It holds every decoded bitmap, and entries are never
	 * removed here.
	 */
	static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	static ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Weak keys let views that are no longer referenced elsewhere drop out of the map.
	 */
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	Handler handler = new Handler(Looper.getMainLooper());
	File cacheDir;
	final int stub_id = R.drawable.icon_normal_big;

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		// A null url skips the cache lookup and ends right after the placeholder is set.
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		if (url == null || url.length() == 0)
			return;
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = getBitmap(url);
				if (bmp == null)
					return;
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					public void run() {
						// the view may have been reused for another url meanwhile
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	Bitmap getBitmap(String url) {
		// The file name is the url's hashCode as text; for example, a url hashing to -12345 is
		// stored as "-12345". A file already present is decoded without any download.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!f.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) != -1)
					os.write(buffer, 0, count);
				os.close();
				is.close();
			} catch (Exception e) {
				// Removes a partly written file, so the next call downloads it again instead of
				// decoding a fragment.
				f.delete();
				Log.e("ImageLoader", url + " " + e);
				return null;
			}
		}
		// Returns null when the file can't be decoded, and the worker then leaves the placeholder
		// in place.
		return BitmapFactory.decodeFile(f.getPath());
	}
}

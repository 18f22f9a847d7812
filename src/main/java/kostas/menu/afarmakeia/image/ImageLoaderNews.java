package kostas.menu.afarmakeia.image;

import android.content.Context;

/** The loader of the news list's thumbnails. */
public class ImageLoaderNews extends ImageLoader {

	/**
	 * Behaves as ImageLoader and shares its static memory cache and threads.
	 */
	public ImageLoaderNews(Context context) {
		super(context);
	}
}

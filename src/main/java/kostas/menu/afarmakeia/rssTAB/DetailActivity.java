/*
 * Shows one stored article inside the tab host. The arguments carry the title and date of the
 * tapped row, and those two values are used to look the article up in the news database. The
 * database helper is opened in onCreate, queried and updated in onCreateView, and closed in
 * onPause, so the lookup relies on onCreate having run first. Viewing the article marks it as
 * read, and its HTML description is rendered in a WebView that keeps followed links inside itself.
 */
package kostas.menu.afarmakeia.rssTAB;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNot_News;
import kostas.menu.afarmakeia.image.ImageLoader;
import kostas.menu.afarmakeia.rssTAB.parser.RSSFeed;

public class DetailActivity extends SherlockFragment {

	WebView desc;// description
	TextView title;// title
	TextView date;// date
	LinearLayout list;

	RSSFeed feed;

	private ShareActionProvider mShareActionProvider;

	HotOrNot_News entry;

	String DESC;// description
	String TITLE;// title
	String DATE;// date
	String IMAGE;
	String LINK;
	String ROWID;

	ProgressBar progressBar2;

	ActionBar actionBar;
	ImageLoader ImageLoader;

	protected MainActivity fragmentTabActivity;

	String bundle_title;
	String bundle_date;
	int pos;
	boolean flag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The host is cast to MainActivity so the home button can later call its onBackPressed;
		// attaching this fragment to any other activity type throws ClassCastException here.
		fragmentTabActivity = (MainActivity) getActivity();
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Needed so that onOptionsItemSelected receives the action bar home (up) press.
		setHasOptionsMenu(true);

		actionBar.setTitle("Άρθρο");
		actionBar.setHomeButtonEnabled(true);

		// open database
		entry = new HotOrNot_News(getActivity());
		entry.open();

		// Without arguments, bundle_title and bundle_date stay null and are passed as null to the
		// lookup in onCreateView.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			pos = bundle.getInt("pos");// position in the list
			bundle_title = bundle.getString("title");// title
			bundle_date = bundle.getString("date");// date
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.news_layout, container,
				false);

		ImageLoader = new ImageLoader(getActivity().getApplicationContext());

		list = (LinearLayout) view.findViewById(R.id.list);
		list.setVisibility(View.GONE);
		title = (TextView) view.findViewById(R.id.news_layout_title);// title
		date = (TextView) view.findViewById(R.id.news_layout_date);// date

		desc = (WebView) view.findViewById(R.id.desc);// description

		// Only the first matching row is read. If none matches, the String fields keep their
		// previous values, which are null on a fresh instance.
		Cursor c = entry.getDataByTitleAndDate(bundle_title, bundle_date);
		if (c.moveToFirst()) {
			TITLE = c.getString(c.getColumnIndexOrThrow("title"));
			DESC = c.getString(c.getColumnIndexOrThrow("description"));
			ROWID = c.getString(c.getColumnIndexOrThrow("_id"));
			IMAGE = c.getString(c.getColumnIndexOrThrow("image"));
			DATE = c.getString(c.getColumnIndexOrThrow("date"));
			LINK = c.getString(c.getColumnIndexOrThrow("link"));

		}
		c.close();

		// update readen info--> HotOrNot_News
		entry.updateEntryReaden(TITLE, "YES");
		Log.i("updateEntryReaden", "updated!!!!!");

		// set title
		title.setText(TITLE);
		// set date
		date.setText(DATE);

		// web view
		WebSettings ws = desc.getSettings();

		ws.setSupportZoom(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		ws.setLightTouchEnabled(false);

		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setJavaScriptEnabled(true);

		String ua = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 Safari/534.36";
		ws.setUserAgentString(ua);

		// The stored description is wrapped in a minimal page with grey body text, and DESC is
		// inserted as raw markup without escaping.
		String html = "<html>" + "<head>"
				+ "<style type=\"text/css\">body{color: #615f5f;}"
				+ "</style>" + "</head>" + "<body>" + DESC + "</body>"
				+ "</html>";

		desc.setWebViewClient(new myWebClient());
		// Loading with a base URL lets relative links and images in the description resolve
		// against that host, and the page is decoded as UTF-8.
		desc.loadDataWithBaseURL("http://www.newsapp.example", html, "text/html",
				"UTF-8", null);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("log", "onPause()");

		// close database--> HotOrNot_News
		entry.close();

	}

	/**
	 * Keeps navigation inside this WebView; the page-start and page-finish hooks only defer to the
	 * defaults.
	 */
	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		// Override page so it's load on my view only
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true after loadUrl tells the WebView the load was handled here, so a
			// tapped link replaces the article in place instead of opening another app.
			view.loadUrl(url);

			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case android.R.id.home:
			fragmentTabActivity.onBackPressed();
			break;

		default:
			break;
		}
		return true;
	}

}

/*
 * Lists stored RSS articles from the news database and keeps that store in step with the remote
 * feed. When a network is available, onCreate starts a background task that parses the feed,
 * updates or inserts each item and trims the store to fifty rows. That task's completion, or
 * onResume when no adapter exists yet, binds a cursor over all rows to the list. The database
 * helper is closed in onPause and reopened in onResume, and each cursor swap closes the cursor it
 * replaces. Tapping a row opens the title-and-date detail view in the fifth tab.
 */
package kostas.menu.afarmakeia.rssTAB;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;

import kostas.menu.afarmakeia.Const;
import kostas.menu.afarmakeia.MainActivity;
import kostas.menu.afarmakeia.R;
import kostas.menu.afarmakeia.db.HotOrNot_News;
import kostas.menu.afarmakeia.image.ImageLoaderNews;
import kostas.menu.afarmakeia.rssTAB.parser.DOMParser;
import kostas.menu.afarmakeia.rssTAB.parser.RSSFeed;

public class NewsListFragment extends SherlockListFragment {

	String RSSFEEDURL = "http://rss-source.example/feeds/posts/default?alt=rss";

	RSSFeed feed;

	protected MainActivity fragmentTabActivity;

	CustomListAdapter2 adapter;

	ConnectivityManager conMgr;

	ActionBar actionBar;

	static boolean isSinglePane;

	String myCategory;

	HotOrNot_News entry_nea;

	/**
	 * Starts at 1 for each instance, and onCreate increments it after launching the download, so
	 * the check lets the task start once per fragment instance.
	 */
	int counter = 1;

	public NewsListFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle("RSS");
		actionBar.setHomeButtonEnabled(false);

		entry_nea = new HotOrNot_News(getActivity());
		entry_nea.open();

		conMgr = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		fragmentTabActivity = (MainActivity) getActivity();
		
		// getActiveNetworkInfo returns null when no network is connected. In that case only a
		// toast is shown, and the list is filled from the rows already stored via onResume.
		if (conMgr.getActiveNetworkInfo() != null) {
			if (counter == 1) {
				new BackgroundAsyncTask_nea().execute();// non-blocking call
				counter++;
			}
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.noInternet_betterPerformance).toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setHasOptionsMenu(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		// reopened here, as onPause closes it
		entry_nea.open();

		if (adapter != null) {

			// Above Gingerbread, swapCursor hands back the old cursor unclosed, so it is closed
			// here; changeCursor closes the old cursor itself.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

				Cursor old = adapter.swapCursor(entry_nea.getAllData());
				if (old != null) old.close();

			} else {
				adapter.changeCursor(entry_nea.getAllData());
			}
			adapter.notifyDataSetChanged();
			Log.i("onResume()", "notifyDataSetChanged");
		} else {
			// On the first resume there is no adapter yet, so the stored rows are bound now,
			// whether or not the download has finished.
			displayRss();
		}

		Log.i("log", "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		entry_nea.close();
		Log.i("log", "onPause()");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The detail view looks the article up by the title and date text shown in the tapped row,
		// so those views must hold the stored values unchanged; the position is passed along as
		// well.
		DetailActivity df = new DetailActivity();
		Bundle bundle = new Bundle();
		bundle.putString("title",
				((TextView) v.findViewById(R.id.news_title)).getText()
						.toString());
		bundle.putString("date", ((TextView) v.findViewById(R.id.news_date))
				.getText().toString());
		bundle.putInt("pos", position);
		df.setArguments(bundle);
		fragmentTabActivity.addFragments(Const.TAB_FIFTH, df, true, true);

	}

	public void createDbAll() {

		// Does nothing when parsing produced no feed or an empty one.
		if (feed != null) {
			if (feed.getItemCount() > 0) {

				// Reopened here since onPause may have closed the helper while the download ran.
				entry_nea.open();

				Cursor c = entry_nea.getAllData();
				Log.i("TOTAL ARTICLES 1", "TOTAL ARTICLES in database : "
						+ c.getCount());
				Log.i("TOTAL ARTICLES 1", "TOTAL ARTICLES in feed : "
						+ feed.getItemCount());
				int total = 0;
				for (int i = 0; i < feed.getItemCount(); i++) {

					// Title and date together identify an article. A match has its description,
					// link and image refreshed, leaving its readen flag untouched; otherwise a new
					// row is inserted with readen NO so it shows as unread.
					boolean exists = entry_nea.Exists(feed.getItem(i).getTitle(),
							feed.getItem(i).getDate());
					if (exists) {
						entry_nea.updateEntry(feed.getItem(i).getTitle(), feed
								.getItem(i).getDescription(),
								feed.getItem(i).getLink(), feed.getItem(i)
										.getDate(), feed.getItem(i).getImage());
						Log.i("exists", "article exists-->UPDATED" + (i + 1));
					} else {
						entry_nea.createEntryall(feed.getItem(i).getTitle(),
								feed.getItem(i).getDescription(),
								feed.getItem(i).getLink(),
								feed.getItem(i).getDate(), feed.getItem(i)
										.getImage(), "NO");
						total++;
						Log.i("added", "article added" + (i + 1));
					}

				}
				Log.i("TOTAL ADD", Integer.toString(total));
				// trim the stored articles down to the limit
				c.close();
				c = entry_nea.getAllData();
				// Example: 42 stored rows plus 18 new ones gives 60, so deleteItems(10) is asked
				// to remove 10 rows and bring the count back to 50. At 50 rows or fewer nothing is
				// deleted.
				int limit = 50;
				if (c.getCount() > limit) {
					int giadiagrafi = c.getCount() - limit;
					Log.i("total number" + c.getCount(),
							"starting to delete " + Integer.toString(giadiagrafi)
									+ " items");

					entry_nea.deleteItems(giadiagrafi);

				}
				c.close();

			}
		}
	}

	private void displayRss() {
		// The old adapter is kept until the new one is set, so the list never points at a closed
		// cursor; its cursor is closed afterwards.
		CustomListAdapter2 old = adapter;
		adapter = new CustomListAdapter2(getActivity(), entry_nea.getAllData());
		setListAdapter(adapter);
		if (old != null) old.getCursor().close();
	}

	public class BackgroundAsyncTask_nea extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialogfeed;
		int myProgress;

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread after doInBackground. The dialog is dismissed first, so an
			// exception from displayRss, which is only logged, cannot leave it on screen.
			dialogfeed.dismiss();

			try {
				displayRss();
			} catch (Exception e) {
				Log.e("display RSS", e.toString() + "");
			}

		}

		@Override
		protected void onPreExecute() {

			// Indeterminate dialog with an empty title, shown for the whole download.
			dialogfeed = ProgressDialog.show(getActivity(), // context
					"", // title
					"Φόρτωση RSS...", // message
					true);
			myProgress = 0;

		}

		protected void onProgressUpdate(Integer... progress) {
			dialogfeed.setProgress(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Parsing the feed and writing the database both happen off the UI thread. Any failure
			// is logged and null is returned, so onPostExecute still rebinds the list from the
			// rows already stored.
			try {
				DOMParser myParser = new DOMParser();
				feed = myParser.parseXml(RSSFEEDURL);
				createDbAll();
			} catch (Exception e) {
				Log.e("news Destroy clearCache::no images so-->", e.toString()
						+ "");
			}

			return null;
		}
	}

	/**
	 * Binds each stored article row to a list item: date, title, thumbnail, and a dimmed look for
	 * articles already read.
	 */
	public class CustomListAdapter2 extends CursorAdapter {
		private LayoutInflater mInflater; // objct layoutinflater
		ViewHolder holder;
		public ImageLoaderNews imageLoaderNews;

		public CustomListAdapter2(Context context, Cursor cursor) {
			super(context, cursor, 0);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoaderNews = new ImageLoaderNews(context.getApplicationContext());
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// called once per new row requested
			mInflater = LayoutInflater.from(parent.getContext());
			// attachToRoot is false because the ListView adds the row itself.
			View retView = mInflater.inflate(R.layout.news_row, parent, false);
			holder = new ViewHolder();
			return retView; // this view will be passed as parameter to bindView()
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			holder.news_date = (TextView) view.findViewById(R.id.news_date);
			holder.news_date.setText(cursor.getString(cursor
					.getColumnIndex("date")));

			holder.news_title = (TextView) view.findViewById(R.id.news_title);
			// set value to holder

			holder.news_title.setText(cursor.getString(cursor
					.getColumnIndex("title")));

			holder.iv = (ImageView) view.findViewById(R.id.thumb);
			
			String imagelink = cursor.getString(cursor
					.getColumnIndex("image")).toString();

			// Thumbnail loading is handed to ImageLoaderNews with the stored image URL.
			imageLoaderNews.DisplayImage(imagelink, holder.iv);

			// Only the RGB part of the current title colour is reused, and its alpha is replaced
			// below, so rebinding a recycled row does not compound the dimming. For example,
			// 0xFF333333 becomes 0x80333333 for a read article and returns to 0xFF333333 for an
			// unread one.
			int textViewColor = holder.news_title.getTextColors()
					.getDefaultColor();
			// already read articles are shown half transparent
			if (cursor
					.getString(
							cursor.getColumnIndex("readen"))
					.equals("YES")) {
				holder.news_title.setTextColor(Color.argb(128,
						Color.red(textViewColor), Color.green(textViewColor),
						Color.blue(textViewColor)));

				holder.news_date.setTextColor(Color.argb(128,
						Color.red(textViewColor), Color.green(textViewColor),
						Color.blue(textViewColor)));

				// A zero-length animation with fillAfter holds the thumbnail at half opacity. The
				// unread branch applies full opacity the same way, so a recycled row does not keep
				// the dimmed state.
				AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				holder.iv.startAnimation(alpha);

			} else {
				holder.news_title.setTextColor(Color.argb(255,
						Color.red(textViewColor), Color.green(textViewColor),
						Color.blue(textViewColor)));

				holder.news_date.setTextColor(Color.argb(255,
						Color.red(textViewColor), Color.green(textViewColor),
						Color.blue(textViewColor)));
				AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				holder.iv.startAnimation(alpha);
			}

		}

		/**
		 * Holds the views looked up for a row.
		 */
		class ViewHolder { // to save every item of a row
			TextView news_title;
			TextView news_date;
			ImageView iv;
		}
	}
}

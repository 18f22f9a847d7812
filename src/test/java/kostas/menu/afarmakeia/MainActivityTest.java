/*
 * Drives the real activity through its tabs to check that the news tab keeps its opened article
 * while another tab is shown. It also checks that back then walks that tab's stack and finally
 * finishes the activity.
 */
package kostas.menu.afarmakeia;

import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tabs, each with its own back stack. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachTabKeepsItsOwnBackStack() {
		MainActivity activity = AppTestSupport.start();
		// Closes the dialog opened at start so the tabs can be used.
		ShadowDialog.getLatestDialog().dismiss();
		// Index 3 is the fourth tab added, the news list.
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(3));
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Opens the first article, pushing a second screen onto the news stack.
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.news_layout_title) != null);

		// Leaving for the first tab and returning must re-show the article, not the list.
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(0));
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.pull_refresh_list) != null);
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(3));
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.news_layout_title) != null);

		activity.onBackPressed();
		AppTestSupport.waitFor(() -> activity.findViewById(android.R.id.list) != null);
		assertTrue(activity.findViewById(R.id.news_layout_title) == null);
		// Only the list root is left now, so back leaves the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}

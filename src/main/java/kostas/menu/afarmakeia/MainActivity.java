/*
 * Keeps one stack of fragments per action-bar tab, keyed by tab text, and shows the top of the
 * selected tab's stack in android.R.id.content. Selecting a tab builds and pushes its root screen
 * the first time, and re-shows the screen left on top after that. Fragments push further screens
 * through addFragments with shouldAdd true. onBackPressed pops the stack until only the root
 * remains and then falls back to the activity's default back handling. After each switch the
 * options menu is rebuilt, so onCreateOptionsMenu inflates the menu that matches the new top
 * fragment.
 */
package kostas.menu.afarmakeia;

import java.util.HashMap;
import java.util.Stack;

import kostas.menu.afarmakeia.farmakeiaTAB.FarmakeiaFragment;
import kostas.menu.afarmakeia.farmakeiaTAB.FarmakeiaListFragment;
import kostas.menu.afarmakeia.nosokomeiaTAB.NosokomeiaFragment;
import kostas.menu.afarmakeia.nosokomeiaTAB.NosokomeiaListFragment;
import kostas.menu.afarmakeia.proiontaTAB.ProiontaGridFragment;
import kostas.menu.afarmakeia.rssTAB.NewsListFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

/**
 * Holds the action bar tabs, each with its own stack of fragments; the fragments push their
 * screens with addFragments and go back with onBackPressed.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Maps tab text to its screens, with the root at the bottom. It is filled in onCreate for the
	 * four tab texts, so get() with any other key returns null.
	 */
	private HashMap<String, Stack<Fragment>> mStacks = new HashMap<String, Stack<Fragment>>();
	/**
	 * Text of the selected tab. It stays null until the first onTabSelected, which is why
	 * onCreateOptionsMenu checks it.
	 */
	private String mCurrentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Each stack is put in the map before its tab is added, so it exists whenever that tab's
		// listener runs.
		for (String tab : new String[] { Const.TAB_FIRST, Const.TAB_THIRD, Const.TAB_FORTH, Const.TAB_FIFTH }) {
			mStacks.put(tab, new Stack<Fragment>());
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(this));
		}
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ignored) {
		mCurrentTab = tab.getText().toString();
		Stack<Fragment> stack = mStacks.get(mCurrentTab);
		// On the first visit the root is built and pushed. On later visits the kept top replaces
		// the content without being pushed again, so switching tabs never grows a stack.
		if (stack.isEmpty()) {
			addFragments(mCurrentTab, rootFragment(mCurrentTab), false, true);
		} else {
			addFragments(mCurrentTab, stack.lastElement(), false, false);
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ignored) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ignored) {
	}

	private Fragment rootFragment(String tab) {
		if (tab.equals(Const.TAB_FIRST)) {
			Fragment fragment = new FarmakeiaListFragment();
			Bundle args = new Bundle();
			// Hands the launching intent's openSettings extra, false when absent, on to the
			// pharmacies list.
			args.putBoolean("openSettings", getIntent().getBooleanExtra("openSettings", false));
			fragment.setArguments(args);
			return fragment;
		} else if (tab.equals(Const.TAB_THIRD)) {
			return new NosokomeiaListFragment();
		} else if (tab.equals(Const.TAB_FORTH)) {
			return new ProiontaGridFragment();
		}
		// TAB_FIFTH, and any text not matched above, gets the news list.
		return new NewsListFragment();
	}

	/**
	 * Makes fragment the shown content; shouldAdd pushes it onto tab's stack first, and
	 * shouldAnimate fades between screens. The transaction is never added to the fragment
	 * manager's back stack, so back navigation comes only from mStacks.
	 */
	public void addFragments(String tab, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
		if (shouldAdd) {
			mStacks.get(tab).push(fragment);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (shouldAnimate) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.replace(android.R.id.content, fragment);
		ft.commit();
		// Rebuilds the action-bar menu for the new top fragment.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		Stack<Fragment> stack = mStacks.get(mCurrentTab);
		// With only the root left, back goes to the activity's default handling instead of
		// emptying the stack.
		if (stack.size() <= 1) {
			super.onBackPressed();
			return;
		}
		// Drops the shown screen and re-shows the one below with a fade, without pushing it a
		// second time.
		stack.pop();
		addFragments(mCurrentTab, stack.lastElement(), true, false);
	}

	/** Inflates for the screen on top of the current tab the items that screen handles. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Before any tab is selected there is no stack, so the default menu is used.
		Stack<Fragment> stack = mCurrentTab == null ? null : mStacks.get(mCurrentTab);
		if (stack == null || stack.isEmpty()) {
			return super.onCreateOptionsMenu(menu);
		}
		Fragment top = stack.lastElement();
		if (top instanceof FarmakeiaListFragment) {
			getSupportMenuInflater().inflate(R.menu.farmakeia_list, menu);
		} else if (top instanceof FarmakeiaFragment) {
			getSupportMenuInflater().inflate(R.menu.farmakeio, menu);
		} else if (top instanceof NosokomeiaListFragment) {
			getSupportMenuInflater().inflate(R.menu.nosokomeia_list, menu);
		} else if (top instanceof NosokomeiaFragment) {
			getSupportMenuInflater().inflate(R.menu.nosokomeio, menu);
		} else if (top instanceof ProiontaGridFragment) {
			getSupportMenuInflater().inflate(R.menu.proionta_grid, menu);
		}
		// Top fragments of any other type, such as the news list, get an empty menu.
		return true;
	}
}

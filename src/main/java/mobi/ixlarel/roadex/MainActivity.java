/*
 * Extends the drawer navigation of ModMainActivity with settings and auto launch pages.
 */
package mobi.ixlarel.roadex;

import android.os.Bundle;
import android.view.MenuItem;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.roadex.fragment.AutoLaunch;
import mobi.ixlarel.roadex.fragment.Preference;
import mobi.ixlarel.roadex.module.ModMainActivity;

public class MainActivity extends ModMainActivity {

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		// The base handler opens its own pages first, and its result is ignored, so these ids are
		// still checked; any other id returns false here.
		super.onNavigationItemSelected(item);

		if (item.getItemId() == R.id.drawer_settings) {
			// Each page clears the back stack before opening, like the base pages.
			clearBackStack();

			Preference preference = new Preference();
			Bundle args = new Bundle();
			args.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.core_settings);
			preference.setArguments(args);

			openFragment(preference);

			return true;
		} else if (item.getItemId() == R.id.drawer_auto_launch) {
			clearBackStack();

			AutoLaunch autoLaunch = new AutoLaunch();
			Bundle args = new Bundle();
			args.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.menu_auto_launch);
			autoLaunch.setArguments(args);

			openFragment(autoLaunch);

			return true;
		}

		return false;
	}

}

/*
 * Base for preference screens: it loads R.xml.preferences, tracks the screen and sets the action
 * bar title through BaseFragment's static helpers, and can open other fragments in the activity's
 * content container. Unlike the other two bases, it has no back-key hook.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import mobi.ixlarel.library.core.R;

public class BasePreferenceFragment extends PreferenceFragmentCompat
{

  protected ActionBar _titleBar;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    _titleBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

    BaseFragment.analyticsTracking(this);
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
  {
    // Subclasses override this to show another preference file; rootKey is not used here.
    addPreferencesFromResource(R.xml.preferences);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    BaseFragment.setTitle(getArguments(), _titleBar);
  }

  protected void openFragment(Fragment fragment, boolean addToBackstack, boolean add)
  {
    // The tag is the simple class name, and it is also used as the back-stack name.
    final String tag = fragment.getClass().getSimpleName();

    FragmentManager manager = getFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();

    if ( add )
    {
      transaction.add(R.id.content, fragment, tag);
    }
    else
    {
      transaction.replace(R.id.content, fragment, tag);
    }

    if (addToBackstack)
    {
      transaction.addToBackStack(tag);
    }

    transaction.commit();
  }
}

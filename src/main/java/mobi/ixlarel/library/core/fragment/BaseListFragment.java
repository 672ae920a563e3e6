/*
 * Gives list screens the same behavior as BaseFragment apart from the message box. That covers
 * analytics tracking on create through BaseFragment's static helper, the argument-driven action
 * bar title on each start, a back-key hook while resumed, and openFragment for swapping fragments
 * in the activity's content container.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import mobi.ixlarel.library.core.R;

public class BaseListFragment extends ListFragment
{

  protected ActionBar _titleBar;

  protected View _rootView;

  protected View _snackbarContainerView;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Requires an AppCompatActivity host; the action bar may be null, which setTitle tolerates.
    _titleBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

    BaseFragment.analyticsTracking(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    _rootView = view;

    _snackbarContainerView = getActivity().findViewById(R.id.content);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    BaseFragment.setTitle(getArguments(), _titleBar);

  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Focus is needed for the key listener to receive the back key. Only the down event reaches
    // onBackKeyPressed.
    _rootView.setFocusableInTouchMode(true);
    _rootView.requestFocus();
    _rootView.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
        {
          return onBackKeyPressed();
        }

        return false;
      }
    } );

  }

  /**
   * Subclasses return true to consume the back press.
   */
  public boolean onBackKeyPressed()
  {
    return false;
  }

  protected void openFragment(Fragment fragment, boolean addToBackstack, boolean add)
  {
    // The tag and back-stack name are the fragment's simple class name. With add true, the new
    // fragment sits over the current one instead of replacing it.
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

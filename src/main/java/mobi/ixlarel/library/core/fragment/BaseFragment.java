/*
 * Base for screen fragments that share an activity container with id content. It tracks the screen
 * in Firebase Analytics on create, sets the action bar title from arguments on each start, routes
 * the back key to an overridable hook while resumed, and adds a tap-to-dismiss message box inside
 * the fragment's view. The ARG_* keys drive both the title and the tracking, and the static
 * helpers are reused by the list and preference bases. Subclasses must call super in
 * onViewCreated, because showMessageBox and onResume use the views saved there.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

public class BaseFragment extends Fragment
{

  public static final String ARG_TITLE_RES_ID = "ARG_TITLE_RES_ID";
  public static final String ARG_TITLE_TEXT = "ARG_TITLE_TEXT";
  public static final String ARG_ANALYTICS_TRACKING = "ARG_ANALYTICS_TRACKING";
  public static final String ARG_ANALYTICS_SCREEN_NAME = "ARG_ANALYTICS_SCREEN_NAME";

  protected ActionBar _titleBar;

  protected View _rootView;
  protected View _msgbox;

  protected View _snackbarContainerView;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The host must be an AppCompatActivity or this cast throws. The bar may be null when the
    // theme has none, and setTitle and onDetach handle that.
    _titleBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

    analyticsTracking(this);

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    _rootView = view;

    _snackbarContainerView = getActivity().findViewById(R.id.content);

    LayoutInflater layoutInflater = getLayoutInflater();
    // With attachToRoot true, the message box is added into the fragment's root, which must be a
    // ViewGroup. The returned root is that same view, so the box is found by id.
    View root = layoutInflater.inflate(R.layout.msgbox, (ViewGroup) view, true);

    _msgbox = root.findViewById(R.id.msgbox);
    _msgbox.setVisibility(View.GONE);
    _msgbox.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        _msgbox.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public void onStart()
  {
    super.onStart();

    setTitle(getArguments(), _titleBar);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // The root must hold focus to receive key events. Only the back key's down event reaches
    // onBackKeyPressed, so one press acts once.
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

  @Override
  public void onDetach()
  {
    super.onDetach();

    if (_titleBar != null)
    {
      _titleBar.show();
    }
  }

  /**
   * Subclasses return true to consume the back press; false lets it pass on.
   */
  public boolean onBackKeyPressed()
  {
    return false;
  }

  protected void openFragment(Fragment fragment, boolean addToBackstack, boolean add)
  {
    // The simple class name serves as both the fragment tag and the back-stack entry name, so two
    // instances of one class share a tag.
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

  public static void analyticsTracking(Fragment fragment)
  {
    Bundle args = fragment.getArguments();

    // Tracking needs arguments; with none, nothing is logged.
    if ( args == null )
    {
      return;
    }

    int titleResId = args.getInt(ARG_TITLE_RES_ID, 0);
    String screenName = args.getString(ARG_ANALYTICS_SCREEN_NAME, null);

    // Tracking defaults to on. It is skipped when disabled, or when there is neither a screen name
    // nor a title resource.
    if ( ! args.getBoolean(ARG_ANALYTICS_TRACKING, true) ||
        ( screenName == null && titleResId == 0 ) )
    {
      return;
    }

    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(fragment.getContext());

    // An explicit screen name wins; otherwise the title resource is resolved for Locale.ENGLISH.
    analytics.setCurrentScreen(fragment.getActivity(), screenName == null ? Utils.getResStringByLocale(fragment.getActivity(), titleResId, Locale.ENGLISH) : screenName, null);

  }

  public static void setTitle(Bundle args, ActionBar title)
  {
    if ( args == null || title == null )
    {
      return;
    }

    // Literal text wins over a resource id; with neither, the title is app_name.
    String titleText = args.getString(ARG_TITLE_TEXT);

    if ( titleText == null )
    {
      int titleResId = args.getInt(ARG_TITLE_RES_ID, R.string.app_name);

      title.setTitle(titleResId);
    }
    else
    {
      title.setTitle(titleText);

    }

  }



  protected void showMessageBox(int resId)
  {
    showMessageBox(getString(resId));
  }

  protected void showMessageBox(String message)
  {

    // The box is shown at once and then faded in over one second; with a repeat count of 0 the
    // animation plays once. Tapping the box hides it again.
    _msgbox.setVisibility(View.VISIBLE);

    TextView lblMessage = _msgbox.findViewById(R.id.lblMessage);

    lblMessage.setText(message);

    Animation animation = new AlphaAnimation(0.0f, 1.0f);
    animation.setDuration(1000);
    animation.setRepeatCount(0);
    animation.setRepeatMode(Animation.REVERSE);

    _msgbox.startAnimation(animation);

  }

}

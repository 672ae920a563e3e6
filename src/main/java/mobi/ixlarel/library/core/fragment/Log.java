/*
 * Shows the text log stored in the default preferences under Utils.PREF_KEY_UTILS_LOG, polling it
 * once a second for as long as the fragment exists, and clears it when the button is pressed.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.Utils;

public class Log extends BaseFragment
{

  TextView _lblLog;

  Handler _handler;
  Runnable _runnable;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    _handler = new Handler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.log, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    _lblLog = view.findViewById(R.id.lblLog);

    view.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Clearing writes an empty string; the next poll shows the change, up to a second later.
        BaseApp.Prefs.edit().putString(Utils.PREF_KEY_UTILS_LOG, "").apply();
      }
    });

    // refresh the log text every second
    _runnable = new Runnable()
    {
      @Override
      public void run()
      {
        _lblLog.setText(BaseApp.Prefs.getString(Utils.PREF_KEY_UTILS_LOG, ""));

        // The runnable reposts itself, so it loops until onDestroy removes it.
        _handler.postDelayed(_runnable, 1000);
      }
    };

    _handler.postDelayed(_runnable, 1000);

  }

  @Override
  public void onDestroy()
  {
    // Stops the polling loop before teardown; without this the runnable would keep updating
    // _lblLog after the fragment is gone.
    _handler.removeCallbacks(_runnable);

    super.onDestroy();
  }
}

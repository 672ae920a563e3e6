/*
 * Shows and switches the foreground service state through BaseService's static calls, with no
 * state of its own beyond the two views. showServiceStatus asks isRunning on every call and sets
 * both texts from that one answer. It runs after each click and on each resume, so the page
 * follows changes made here or elsewhere.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseService;

/**
 * Debug page that shows whether the app's foreground service runs, with a button that starts or
 * stops it.
 */
public class DebugSystem extends BaseFragment
{

  TextView _lblServiceStatus;
  Button _btnService;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.debug_system, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    _lblServiceStatus = view.findViewById(R.id.lblServiceStatus);
    _btnService = view.findViewById(R.id.btnService);
    _btnService.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (BaseService.isRunning(getContext()))
        {
          BaseService.stop(getContext());
        }
        else
        {
          BaseService.start(getContext(), true);
        }

        // Asks the service state again instead of assuming the start or stop call has already
        // taken effect.
        showServiceStatus();
      }
    });
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // The service may have started or stopped while this page was not shown.
    showServiceStatus();
  }

  /**
   * Both texts come from the same reading, so the button always offers the opposite of the shown
   * status.
   */
  private void showServiceStatus()
  {
    boolean running = BaseService.isRunning(getContext());

    _lblServiceStatus.setText(running ? R.string.core_debug_service_running : R.string.core_debug_service_stopped);
    _btnService.setText(running ? R.string.core_debug_service_stop : R.string.core_debug_service_start);
  }
}

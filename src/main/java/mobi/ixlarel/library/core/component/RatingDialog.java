/*
 * Shows a two-step rating prompt after a configured number of days, keeping the time of the last
 * prompt in the shared preferences under PREF_KEY_RATING_DIALOG_DATE. startWhenNeeded decides
 * whether to show it. The dialog first asks a question; after a positive answer it changes its
 * text in place and offers to open the store page. Answering no on the first step writes
 * Long.MAX_VALUE as the date.
 */
package mobi.ixlarel.library.core.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Date;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.DateTime;
import mobi.ixlarel.library.core.utils.Utils;

public class RatingDialog extends AppCompatDialogFragment
{

  public static final String PREF_KEY_RATING_DIALOG_DATE = "PREF_KEY_RATING_DIALOG_DATE";

  String tag = "Rating Dialog";

  /**
   * False until the first positive click; both button handlers read it to tell the question step
   * from the store step.
   */
  private boolean _secondStep;

  /**
   * Returns true only when the dialog was shown. A stored 0 means no prompt yet, so the current
   * time is saved and false is returned. Otherwise, when the elapsed day count exceeds
   * param_rating_dialog_days (for example 8 against 7), the time is reset and the dialog is shown.
   */
  public static boolean startWhenNeeded(AppCompatActivity activity)
  {

    Date date = new Date(BaseApp.Prefs.getLong(PREF_KEY_RATING_DIALOG_DATE, 0));

    if (date.getTime() == 0 || DateTime.getElapsedTime(date).day > Integer.valueOf(activity.getString(R.string.param_rating_dialog_days)))
    {
      BaseApp.Prefs.edit().putLong(PREF_KEY_RATING_DIALOG_DATE, new Date().getTime()).apply();

      // on first run only the date is stored
      if (date.getTime() != 0)
      {
        RatingDialog dialog = new RatingDialog();
        dialog.show(activity.getSupportFragmentManager(), null);

        return true;
      }
    }

    return false;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    builder.setTitle(R.string.app_name)
        .setIcon(R.mipmap.ic_launcher)
        .setMessage(R.string.core_rating_dialog_q1)
        .setPositiveButton(R.string.core_rating_dialog_yes, null)
        .setNegativeButton(R.string.core_rating_dialog_no, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // On the second step this button reads later and only the default dismissal happens,
            // so the date saved by startWhenNeeded stays.
            if (!_secondStep)
            {
              neverRatingAgain();
            }
          }
        });

    final AlertDialog dialog = builder.create();

    dialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface dialogInterface)
      {
        final AlertDialog alertDialog = (AlertDialog) dialogInterface;

        final Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // Replacing the button's own listener stops AlertDialog from closing on the first click,
        // which lets the text change in place. The second step therefore dismisses the dialog
        // explicitly.
        btnPositive.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            if (!_secondStep)
            {
              // second step
              alertDialog.setMessage(getString(R.string.core_rating_dialog_q2));

              btnPositive.setText(R.string.core_rating_dialog_ok);
              btnNegative.setText(R.string.core_rating_dialog_later);

              _secondStep = true;
            }
            else
            {
              dialog.dismiss();

              neverRatingAgain();

              Utils.openPlayStorePage(getContext());
            }
          }
        });

      }
    });

    return dialog;

  }

  private void neverRatingAgain()
  {
    BaseApp.Prefs.edit().putLong(PREF_KEY_RATING_DIALOG_DATE, Long.MAX_VALUE).apply();
  }
}

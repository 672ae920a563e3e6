/*
 * Checks RatingDialog.startWhenNeeded against the date saved under PREF_KEY_RATING_DIALOG_DATE. It
 * asks only once more than the configured number of days has passed. A refusal of the first
 * question stops the asking for good. A no to the second question postpones it, and two yes
 * answers open the store page and end it.
 */
package mobi.ixlarel.library.core.component;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.R;

import static androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE;
import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static mobi.ixlarel.library.core.component.RatingDialog.PREF_KEY_RATING_DIALOG_DATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    private final AppCompatActivity _activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * The waiting period comes from a string resource, so the test follows whatever value it
     * holds.
     */
    private final int _days = Integer.parseInt(_activity.getString(R.string.param_rating_dialog_days));

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Moves the stored date back by the given days, relative to whatever is saved now, and returns
     * the dialog if startWhenNeeded showed one, or null.
     */
    private AlertDialog askAfter(int days) {
        long date = BaseApp.Prefs.getLong(PREF_KEY_RATING_DIALOG_DATE, 0);
        BaseApp.Prefs.edit().putLong(PREF_KEY_RATING_DIALOG_DATE, date - days * 86400000L).apply();
        if (!RatingDialog.startWhenNeeded(_activity))
            return null;
        TestSupport.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.settle();
    }

    @Test
    public void asksAfterEachPeriodUntilAnswered() {
        assertNull(askAfter(0));
        press(askAfter(_days + 1), BUTTON_NEGATIVE);
        assertNull(askAfter(10000));

        // commit rather than apply, so the preferences are empty before the next ask.
        BaseApp.Prefs.edit().clear().commit();
        assertNull(askAfter(0));
        assertNull(askAfter(_days));
        AlertDialog dialog = askAfter(_days + 1);
        press(dialog, BUTTON_POSITIVE);
        // A first yes keeps the same dialog open with the second question.
        assertEquals(_activity.getString(R.string.core_rating_dialog_q2), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, BUTTON_NEGATIVE);
        // A no to the second question only postpones: _days alone is not enough, but one more day,
        // _days + 1 in all, asks again.
        assertNull(askAfter(_days));
        dialog = askAfter(1);
        press(dialog, BUTTON_POSITIVE);
        press(dialog, BUTTON_POSITIVE);
        // Two yes answers open this package's store listing.
        assertEquals("market://details?id=" + _activity.getPackageName(), shadowOf(_activity).getNextStartedActivity().getDataString());
        assertNull(askAfter(10000));
    }
}

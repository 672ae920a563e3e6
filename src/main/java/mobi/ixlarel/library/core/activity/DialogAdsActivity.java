/*
 * Activity that shows a native ad box, plus a static show helper that throttles launches by the
 * hours since the last showing, stored in shared preferences. The ad box is built on each start
 * and destroyed on each stop.
 */
package mobi.ixlarel.library.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.ads.AdBox;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.DateTime;

public class DialogAdsActivity extends AppCompatActivity {
    AdBox _adBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_ad);

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Dialog Ads", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _adBox = new AdBox(this, findViewById(R.id.nativeAdContainer));
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != _adBox) {
            _adBox.destroy();
        }
    }

    public static void show(Context context) {
        show(context, -1);
    }

    /**
     * A missing preference reads as 0, so the first call always shows. Otherwise the stored time
     * must be more than showRateHours old: with 24, a last showing 30 hours ago passes and is
     * replaced by the current time. The default of -1 lets any non-negative elapsed hour count
     * through.
     */
    public static void show(Context context, int showRateHours) {
        long longDate = BaseApp.Prefs.getLong("PREF_KEY_DIALOG_AD_DATE", 0);
        Date date = new Date(longDate);
        if ((date.getTime() == 0 ) || (DateTime.getElapsedTime(date).hour > showRateHours)) {
            BaseApp.Prefs.edit().putLong("PREF_KEY_DIALOG_AD_DATE",
                    new Date().getTime()).apply();

            Intent intent = new Intent(context, DialogAdsActivity.class);
            // NEW_TASK lets callers pass a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }
}

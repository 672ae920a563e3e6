/*
 * Launch activity that picks between the welcome screen and the main screen, starts the chosen
 * one, and finishes itself.
 */
package mobi.ixlarel.library.core.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.DateTime;
import mobi.ixlarel.library.core.utils.Utils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean showWelcomeScreen = false;
        // The welcome screen shows only if it is enabled, not yet recorded as launched, and the
        // app was installed no more than a day ago; for example, an install 172800 seconds old
        // exceeds 86400 and retires the welcome screen for good.
        if (BaseApp.WelcomePageEnabled) {
            showWelcomeScreen = !BaseApp.Prefs.getBoolean("PREF_KEY_WELCOME_LAUNCHED", false);

            if (showWelcomeScreen) {
                PackageInfo packageInfo;
                try {
                    packageInfo = this.getPackageManager().getPackageInfo(getPackageName(),
                            PackageManager.GET_PERMISSIONS);

                    Date installDate = new Date(packageInfo.firstInstallTime);
                    long elapsedInSeconds = DateTime.getElapsedTotalInSecond(installDate);
                    Utils.log(this, "elapsed seconds: " + elapsedInSeconds);
                    // Installed more than a day ago: skip the welcome screen for good
                    if (elapsedInSeconds > 86400) {

                        WelcomeActivity.setWelcomeScreenRetired();
                        showWelcomeScreen = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    showWelcomeScreen = false;
                }
            }
        }

        Intent intent;
        if (showWelcomeScreen) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            // The main screen is looked up through Utils by the name MainActivity instead of being
            // referenced as a class here.
            Class activityClass = Utils.getClassByName(this, "MainActivity");
            intent = new Intent(this, activityClass);
        }
        startActivity(intent);

        // Finishing removes the splash from the task, so back from the next screen does not land
        // here.
        finish();
    }
}

package mobi.ixlarel.library.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.Utils;

/**
 * Welcome screen that SplashActivity shows while PREF_KEY_WELCOME_LAUNCHED is unset. Leaving it by
 * its button retires it and goes on to the class named MainActivity.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
    }

    private void leave() {
        setWelcomeScreenRetired();

        startActivity(new Intent(this, Utils.getClassByName(this, "MainActivity")));
        finish();
    }

    /**
     * After this, SplashActivity no longer shows the welcome screen.
     */
    public static void setWelcomeScreenRetired() {
        BaseApp.Prefs.edit().putBoolean("PREF_KEY_WELCOME_LAUNCHED", true).apply();
    }
}

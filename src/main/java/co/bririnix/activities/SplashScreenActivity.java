/*
 * Chooses the first screen. With a cached, non-empty session it opens MainActivity with action 11
 * in its extras; otherwise it opens LoginActivity. It then finishes, so Back does not return here.
 */
package co.bririnix.activities;

import android.content.Intent;
import android.os.Bundle;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseActivity;
import co.bririnix.crash.CrashHandler;
import co.bririnix.utils.intent.LaunchIntent;

/**
 * Launcher. Installs the crash handler, then opens MainActivity for a saved session (action 11
 * refetches the data) or LoginActivity without one.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Installed first, before either screen is opened.
        CrashHandler.getInstance().setCrashHandler(this);

        UserSession session = UserSession.getSession();
        // Both checks must hold; a cached flag with an empty session still goes to login.
        if (session.getCache() && !session.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 11);
            LaunchIntent.start(this, MainActivity.class,
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
        } else {
            LaunchIntent.start(this, LoginActivity.class,
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        finish();
    }
}

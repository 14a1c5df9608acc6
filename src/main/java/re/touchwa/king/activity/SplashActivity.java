/*
 * Shows the splash screen. It connects the application's Google API client and installs a
 * SplashFragment on first creation, and the Back key is disabled while it is shown.
 */
package re.touchwa.king.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.SplashFragment;

public class SplashActivity extends TWRMainActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the inherited setup
        // runs.
        mInitJson = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ((TWRApplication) getApplicationContext()).getmGoogleApiClient().connect();

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            SplashFragment fragment = new SplashFragment();
            fragmentTransaction.replace(R.id.detail_container, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable problem shows the
     * platform's repair dialog under request code 9000, and any other problem is logged and
     * finishes the activity; both of these return false.
     */
    private boolean checkPlayServices() {
        final int REQUEST_RECOVER_FROM_PLAY_SERVICES_ERROR = 9000;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_RECOVER_FROM_PLAY_SERVICES_ERROR).show();
            } else {
                Log.i("TWRLog",  "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

}

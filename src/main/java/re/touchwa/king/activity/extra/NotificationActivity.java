/*
 * Hosts a NotificationFragment in the splash layout's detail container and, on every creation,
 * asks the application's Google API client to connect. The extras of the starting intent become
 * the fragment's arguments, so the fragment reads the launcher's data from there.
 */
package re.touchwa.king.activity.extra;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.extra.NotificationFragment;

/**
 * An activity representing a list of Notifications
 * <p/>
 */
public class NotificationActivity extends TWRMainActivity {

    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash layout is reused here and must contain detail_container, the id the fragment
        // is placed into below.
        setContentView(R.layout.activity_splash);

        ((TWRApplication)getApplicationContext()).getmGoogleApiClient().connect();

        // Runs only on a fresh start. After a configuration change the fragment manager restores
        // the fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            NotificationFragment mNotificationFragment = new NotificationFragment();
            mNotificationFragment.setArguments(getIntent().getExtras());
            mFragmentTransaction.replace(R.id.detail_container, mNotificationFragment);
            mFragmentTransaction.commit();

        }
    }


    private boolean checkPlayServices() {

        // Check device for Play Services. If the error is recoverable,
        // display an error dialog that allows users to fix it;
        // otherwise close the activity.
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (code != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(code)) {
                GooglePlayServicesUtil.getErrorDialog(code, this,
                        9000).show();
            } else {
                Log.i("TWRLog", "This device is not supported.");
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
}

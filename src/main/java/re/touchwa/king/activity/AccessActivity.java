/*
 * Hosts the login screen. onCreate installs an AccessFragment and starts a Facebook token tracker,
 * and the fragment then calls back into registerNewAccount or performLogin. A Facebook logout
 * clears the stored facebook profile value. Registration opens NewAccountActivity on top of this
 * screen, while a login replaces this screen with DashboardActivity.
 */
package re.touchwa.king.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

import re.touchwa.king.R;
import re.touchwa.king.activity.registration.NewAccountActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.AccessFragment;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.Utils;

public class AccessActivity extends TWRMainActivity implements AccessFragment.Callbacks {

    AccessTokenTracker accessTokenTracker;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_access);

        mContext = this;
        setBackgroundImage();
        checkAppPermission();

        // The tracker listens for token changes from the moment it is built until onDestroy stops
        // it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A null current token means the Facebook session ended, so the cached "facebook"
                // entry under SHARED_PROFILE is dropped.
                if (currentAccessToken == null)
                    Utils.clearSharedValue(mContext, "SHARED_PROFILE", "facebook");
            }
        };

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing fragment, and adding one again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            AccessFragment fragment = new AccessFragment();
            fragmentTransaction.replace(R.id.detail_container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        accessTokenTracker.stopTracking();
        super.onDestroy();
    }

    // Callback functions implementation
    @Override
    public void registerNewAccount() {
        // Any exception from dismissing the dialog, including one thrown when no dialog was
        // created, is swallowed so the navigation below still happens.
        try {
            mMaterialDialog.dismiss();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, NewAccountActivity.class);
        intent.putExtra("action", "register");
        startActivity(intent);
    }

    @Override
    public void performLogin() {
        try {
            mMaterialDialog.dismiss();
        } catch (Exception e) {

        }
        // The inherited flag is reset before leaving for the dashboard.
        observationSent = false;
        TWRLog.d("login", "logged!");
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing removes the login screen, so Back from the dashboard does not return to it.
        finish();
    }
}

/*
 * Shows the fidelity card points by placing a FidelityCardPointsFragment in the detail container,
 * under a toolbar with the app name, the background image and a back button.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.fidelitycard.FidelityCardPointsFragment;

/**
 * An activity showing the points of the fidelity card
 * <p/>
  */
public class FidelityCardPointActivity extends TWRMainActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);

        mContext = this;

        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.app_name));
        setBackgroundImage();
        setToolbarBackButton();

        // Added only on a fresh start. A recreated activity gets the fragment back from the
        // fragment manager.
        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            FidelityCardPointsFragment mFidelityCardPointsFragment = new FidelityCardPointsFragment();
            mFragmentTransaction.replace(R.id.detail_container, mFidelityCardPointsFragment);
            mFragmentTransaction.commit();

        }
    }

}

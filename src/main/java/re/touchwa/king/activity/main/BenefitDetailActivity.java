/*
 * Shows a benefit's details by placing a BenefitDetailFragment in the detail container, under a
 * toolbar with the app name, a back button and the background image.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.BenefitDetailFragment;

/**
 * An activity showing the details of a benefit
 * <p/>
  */
public class BenefitDetailActivity extends TWRMainActivity {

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

        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            // No arguments are set on this fragment, so it does not receive the intent extras. It
            // is added only on a fresh start.
            BenefitDetailFragment mBenefitDetailFragment = new BenefitDetailFragment();
            mFragmentTransaction.replace(R.id.detail_container, mBenefitDetailFragment);
            mFragmentTransaction.commit();

        }
    }

}

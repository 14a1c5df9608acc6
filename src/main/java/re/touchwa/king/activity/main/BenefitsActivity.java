/*
 * Shows the benefits grid by placing a BenefitsGridFragment in the detail container, under a
 * toolbar with the prizes title, the background image and a back button.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.BenefitsGridFragment;

/**
 * An activity representing a grid of Benefits
 * <p/>
  */
public class BenefitsActivity extends TWRMainActivity {

    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);

        mContext = this;

        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.CARD_premi));
        setBackgroundImage();
        setToolbarBackButton();

        // Added only on a fresh start. After recreation the fragment manager has already restored
        // the grid.
        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            BenefitsGridFragment mBenefitsGridFragment = new BenefitsGridFragment();
            mFragmentTransaction.replace(R.id.detail_container, mBenefitsGridFragment);
            mFragmentTransaction.commit();

        }
    }


}

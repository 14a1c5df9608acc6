/*
 * Hosts the fidelity card scan screen: it sets up the toolbar with a title taken from resources, a
 * back button and the background, then places a FidelityCardScanFragment in the detail container.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.FidelityCardScanFragment;

public class FidelityCardScanActivity extends TWRMainActivity {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.recovery_scan_title));
        setToolbarBackButton();
        setBackgroundImage();

        // Runs only on a first creation, because after recreation the fragment manager restores
        // the fragment itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_container, new FidelityCardScanFragment());
            transaction.commit();
        }
    }

}

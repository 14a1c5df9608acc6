/*
 * Hosts a BarcodeScanFragment in the detail container of the coupons layout, under a toolbar with
 * the scan title, a back button and the background image.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.BarcodeScanFragment;
import re.touchwa.king.request.TWRAsyncTask;

/**
 * An activity for scanning a barcode
 * <p/>
  */
public class BarcodeScanActivity extends TWRMainActivity {

	Context mContext;
	TWRAsyncTask asyncTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        mContext = this;

        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.barcodescan_title));
        setToolbarBackButton();
		setBackgroundImage();

        // Added only on a fresh start. A restored activity already holds the fragment, and a
        // second replace would rebuild it.
        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            BarcodeScanFragment mBarcodeScanFragment = new BarcodeScanFragment();
            mFragmentTransaction.replace(R.id.detail_container, mBarcodeScanFragment);
            mFragmentTransaction.commit();

        }
    }

}

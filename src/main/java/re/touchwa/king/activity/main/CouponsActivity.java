/*
 * Lists the user's coupons through a CouponsFragment and answers its two callbacks: adding a
 * coupon opens AddCouponActivity, and picking a coupon opens a CouponCodeDialog over the list.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.dialog.CouponCodeDialog;
import re.touchwa.king.fragment.main.CouponsFragment;
import re.touchwa.king.model.Coupon;

/**
 * An activity representing a list of Coupons
 * <p/>
  */
public class CouponsActivity extends TWRMainActivity implements CouponsFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        mContext = this;

        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.OTHERS_coupons));
        setToolbarBackButton();
		setBackgroundImage();

        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            CouponsFragment mCouponsFragment = new CouponsFragment();
            mFragmentTransaction.replace(R.id.detail_container,mCouponsFragment);
            mFragmentTransaction.commit();

        }
    }

    @Override
    public void addCoupon() {
        Intent mIntent = new Intent(this,AddCouponActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void showCouponDetails(final Coupon coupon) {
        // The dialog gets its context, utilities, parent activity and coupon before show. Being
        // cancelable, it is dismissed by Back or by a tap outside it.
        CouponCodeDialog mCouponCodeDialog = new CouponCodeDialog();
        mCouponCodeDialog.setmContext(mContext);
        mCouponCodeDialog.setUtils(utils);
        mCouponCodeDialog.setParentActivity(this);
        mCouponCodeDialog.setCoupon(coupon);
        mCouponCodeDialog.setCancelable(true);
        // Shown through the platform fragment manager rather than the support one used for the
        // list, under the tag "COUPON".
        mCouponCodeDialog.show(getFragmentManager(), "COUPON");
    }
}

/*
 * Lets the user add a coupon. An AddCouponFragment collects the code and calls bindCoupon, which
 * sends one LoyaltyApp_BindCoupon request through a TWRAsyncTask. The task reports back to exec,
 * which on success sets RESULT_OK and closes the activity.
 */
package re.touchwa.king.activity.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.AddCouponFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;

/**
 * An activity for adding a coupon to the user's account
 * <p/>
  */
public class AddCouponActivity extends TWRMainActivity implements AddCouponFragment.Callbacks, Closure {

	Context mContext;
	/**
	 * Kept as a field because exec reads its error flag and description after the request
	 * completes.
	 */
	TWRAsyncTask asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        mContext = this;

        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.OTHERS_coupons_add_coupon));
        setToolbarBackButton();
		setBackgroundImage();

        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            AddCouponFragment mAddCouponFragment = new AddCouponFragment();
            mFragmentTransaction.replace(R.id.detail_container,mAddCouponFragment);
            mFragmentTransaction.commit();

        }
    }

	@Override
	public void bindCoupon(String code) {
		ArrayList<Request> mRequestList = new ArrayList<>();
		ArrayList<String> mQueryStringExecuteParams = new ArrayList<>();
		// Parameter order is the session token first, then the code. The request list holds this
		// single request.
		mQueryStringExecuteParams.add(SessionManager.getUser().getmToken());
		mQueryStringExecuteParams.add(code);
		mRequestList.add(new Request("LoyaltyApp_BindCoupon",mQueryStringExecuteParams));
		// This activity is passed as the closure, so the outcome arrives in exec.
		asyncTask = new TWRAsyncTask(this, mRequestList,this);
	}

	@Override
	public void exec(Object object) {
		if(asyncTask.mError){
			// On error the description is only logged and the activity stays open.
			TWRLog.d("CouponFragment", asyncTask.errorDescription);

		} else {
			setResult(Activity.RESULT_OK);
			finish();


		}
	}
}

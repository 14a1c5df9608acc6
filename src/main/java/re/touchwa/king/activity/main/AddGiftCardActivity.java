/*
 * Hosts an AddGiftCardFragment in the detail container of the coupons layout, under a toolbar with
 * the add-gift-card title, a back button and the background image.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.AddGiftCardFragment;

/**
 * An activity for adding a gift card
 * <p/>
  */
public class AddGiftCardActivity extends TWRMainActivity {

	Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        mContext = this;

        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.GIFT_add_title));
        setToolbarBackButton();
		setBackgroundImage();

        // Added only on a fresh start. On recreation the fragment manager restores the fragment,
        // so adding it again would duplicate it.
        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            AddGiftCardFragment mAddGiftCardFragment = new AddGiftCardFragment();
            mFragmentTransaction.replace(R.id.detail_container,mAddGiftCardFragment);
            mFragmentTransaction.commit();

        }
    }

}

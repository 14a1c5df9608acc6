/*
 * Shows one gift card by placing a SliderGiftCardFragment in the detail container, under a toolbar
 * with the gift-card title, a back button and the background image.
 */
package re.touchwa.king.activity.extra;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.sliderfragment.SliderGiftCardFragment;

/**
 * An activity that shows a single gift card
 *
 */
public class SingleGiftCardActivity extends TWRMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fidelity_pager);

		setAppToolbar();
		setToolbarTitle(getResources().getString(R.string.GIFT_title));
		setBackgroundImage();
		setToolbarBackButton();

		if (savedInstanceState == null) {
			// Add the detail fragment to the activity
			FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			SliderGiftCardFragment mSliderGiftCardFragment = new SliderGiftCardFragment();
			// The intent extras become the fragment's arguments. The fragment is added only on a
			// fresh start, because a restored activity already has it.
			mSliderGiftCardFragment.setArguments(getIntent().getExtras());
			mFragmentTransaction.replace(R.id.detail_container, mSliderGiftCardFragment);
			mFragmentTransaction.commit();
		}
	}

}

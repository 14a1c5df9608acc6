package re.touchwa.king.activity.registration;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.registration.NewAccountFragment;

/**
 * A series of screens and some form fields that allow the user to do a first access to the application.
 * 
 */
public class NewAccountActivity extends TWRMainActivity implements
		NewAccountFragment.Callbacks {

	//Attributes
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(re.touchwa.king.R.layout.activity_new_account);
		setAppToolbar();
		setToolbarBackButton();
		setBackgroundImage();
		// Only on a fresh start: after recreation the fragment manager restores the fragment it
		// already holds, so adding one here would stack a second copy.
		if (savedInstanceState == null) {
			// During initial setup, plug in the details fragment.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			NewAccountFragment firstFragment = new NewAccountFragment();
			// The activity's launch extras become the fragment's arguments.
			firstFragment.setArguments(this.getIntent().getExtras());
			ft.replace(re.touchwa.king.R.id.detail_container, firstFragment);
			ft.commit();
		}
	}

	@Override
	public void onSubmit() {
	}
	
	@Override 
	public void onFinish() {
		finish();
	}

}

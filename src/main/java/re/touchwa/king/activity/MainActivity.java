/*
 * Shows the welcome screen through a MainFragment and hands it the launching intent's extras, such
 * as DEEP_MESSAGE and MainPageList set by DeepLinkingActivity. When the fragment calls onContinue,
 * the app moves on to AccessActivity.
 */
package re.touchwa.king.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.MainFragment;

public class MainActivity extends TWRMainActivity implements MainFragment.Callbacks {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setBackgroundImage();

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            MainFragment fragment = new MainFragment();
            // The fragment gets the intent extras unchanged, and its arguments are null when the
            // intent carried no extras.
            fragment.setArguments(getIntent().getExtras());
            fragmentTransaction.replace(R.id.detail_container, fragment);
            fragmentTransaction.commit();
        }
    }


    // Callback functions implementation
    @Override
    public void onContinue()
    {
        startActivity(new Intent(this, AccessActivity.class));
        // Finished so that Back from the login screen does not return here.
        finish();
    }

}

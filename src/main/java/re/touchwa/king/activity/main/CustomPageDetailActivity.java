/*
 * Shows one custom page through a CustomPageDetailFragment, which gets the intent extras as its
 * arguments. Unlike the other screens, it sets up no toolbar, only the background image.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.CustomPageDetailFragment;

/**
 * An activity showing the detail of a custom page
 * <p/>
  */
public class CustomPageDetailActivity extends TWRMainActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        mContext = this;

        setBackgroundImage();

        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            CustomPageDetailFragment mCustomPageDetailFragment = new CustomPageDetailFragment();
            // The extras carry the News that CustomPagesActivity stores under "NEWS". The fragment
            // is added only on a fresh start.
            mCustomPageDetailFragment.setArguments(getIntent().getExtras());
            mFragmentTransaction.replace(R.id.detail_container, mCustomPageDetailFragment);
            mFragmentTransaction.commit();
        }
    }
}

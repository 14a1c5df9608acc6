/*
 * Lists custom pages through a CustomPagesFragment, which gets the intent extras as its arguments.
 * When a page is picked, showCustomPageDetail opens CustomPageDetailActivity with that page. No
 * toolbar title is set here.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.CustomPagesFragment;
import re.touchwa.king.model.News;

/**
 * An activity representing a list of custom pages
 * <p/>
  */
public class CustomPagesActivity extends TWRMainActivity implements CustomPagesFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);

        mContext = this;

        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();

        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            CustomPagesFragment mCustomPagesFragment = new CustomPagesFragment();
            mCustomPagesFragment.setArguments(getIntent().getExtras());
            mFragmentTransaction.replace(R.id.detail_container, mCustomPagesFragment);
            mFragmentTransaction.commit();

        }
    }

    //**** CUSTOM PAGE METHODS ****/
    @Override
    public void showCustomPageDetail(News news, View clickedView) {
        // A page with empty text has no detail, so picking it does nothing.
        if (!news.getText().equalsIgnoreCase("")){
            Bundle bundle = new Bundle();
            // The News is stored under "NEWS", which the detail screen passes on to its fragment.
            bundle.putSerializable("NEWS",news);

            // Shared element transition options; they are not passed to the started activity
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, clickedView, "newsImage");

            Intent detailIntent = new Intent(this, CustomPageDetailActivity.class);
            detailIntent.putExtras(bundle);
            // Passing null options starts the detail screen with the default transition.
            ActivityCompat.startActivity(this, detailIntent, null);
            
        }
    }
}

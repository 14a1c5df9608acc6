/*
 * Lists news by hosting a NewsFragment and, as that fragment's Callbacks, opens NewsDetailActivity
 * when an item is chosen. The activity's intent extras are handed on unchanged as the fragment's
 * arguments, so whatever the caller put in the launching intent reaches the list.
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
import re.touchwa.king.fragment.main.NewsFragment;
import re.touchwa.king.model.News;

public class NewsActivity extends TWRMainActivity implements NewsFragment.Callbacks {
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
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            NewsFragment fragment = new NewsFragment();
            // getExtras gives null when the intent has no extras, which leaves the fragment with
            // no arguments.
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void showNewsDetail(News news, View view) {
        // Items with empty text open no detail screen. Otherwise the News object travels as a
        // Serializable under the key NEWS, which the detail screen's fragment receives as its
        // arguments.
        if (!news.getText().equalsIgnoreCase("")) {
            // Pass data object in the bundle and populate details activity.
            Bundle args = new Bundle();
            args.putSerializable("NEWS", news);
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, view, "newsImage");
            Intent intent = new Intent(this, NewsDetailActivity.class);
            intent.putExtras(args);
            ActivityCompat.startActivity(this, intent, null);
        }
    }
}

/*
 * Lists promotions in a PromotionsFragment and, acting as PromotionPagerItemFragment.Callbacks,
 * opens PromotionDetailActivity for a chosen promotion. The intent extras that started this
 * activity become the list fragment's arguments. Promotions are carried as News objects.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.PromotionPagerItemFragment;
import re.touchwa.king.fragment.main.PromotionsFragment;
import re.touchwa.king.model.News;

public class PromotionsActivity extends TWRMainActivity implements PromotionPagerItemFragment.Callbacks {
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

            PromotionsFragment fragment = new PromotionsFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    /**
     * Called back from the pager item fragments, and a promotion whose text is empty opens
     * nothing. Otherwise the News is put in the extras as a Serializable under PROMOTION, the key
     * the detail screen's fragment reads from its arguments, and the detail activity is started.
     */
    @Override
    public void showPromotionDetail(News news, View view) {
        if (!news.getText().equalsIgnoreCase("")) {
            // Pass data object in the bundle and populate details activity.
            Bundle args = new Bundle();
            args.putSerializable("PROMOTION", news);
            Intent intent = new Intent(this, PromotionDetailActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

}

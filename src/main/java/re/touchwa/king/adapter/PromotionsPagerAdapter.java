/*
 * Feeds a view pager with one PromotionPagerItemFragment per promotion, each given its News item
 * as a serializable argument under "PROMOTION". Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild every page from the current list.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.king.fragment.main.PromotionPagerItemFragment;
import re.touchwa.king.interfaces.IconPagerAdapter;
import re.touchwa.king.model.News;

/**
 * Adapter to insert in the viewpager the promotion slides
 *
 */
public class PromotionsPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    // Attributes
    Context mContext;
    List<News> promotionList = new ArrayList<>();

    /**
     * Constructor
     *
     * @param fm
     * @param context
     * @param promotionList
     */
    public PromotionsPagerAdapter(FragmentManager fm, Context context, List<News> promotionList) {
        super(fm);
        this.mContext = context;
        // The caller's list itself is stored, so later changes to it show up once
        // notifyDataSetChanged is called.
        this.promotionList = promotionList;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("PROMOTION", promotionList.get(position));
        Fragment slideFragment = new PromotionPagerItemFragment();
        slideFragment.setArguments(arguments);
        return slideFragment;
    }

    @Override
    public int getCount() {
        // No null check is made, so the list passed in must not be null.
        return promotionList.size();
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}

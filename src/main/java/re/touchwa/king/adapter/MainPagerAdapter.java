/*
 * Feeds a view pager with one MainPageFragment per MainPage, each receiving its page as a
 * serializable argument under "MainPage". A null list gives zero pages through mCount.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds all pages from the
 * current list.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import re.touchwa.king.fragment.main.MainPageFragment;
import re.touchwa.king.interfaces.IconPagerAdapter;
import re.touchwa.king.model.MainPage;

/**
 * Adapter to insert in the viewpager the slide images
 *
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    // Attributes
    Context mContext;
    ArrayList<MainPage> results = new ArrayList<>();
    /**
     * Never assigned after this, so a null list always yields a count of zero.
     */
    private int mCount = 0;

    /**
     * Constructor
     *
     * @param fm
     * @param results
     * @param context
     */
    public MainPagerAdapter(FragmentManager fm, ArrayList<MainPage> results, Context context) {
        super(fm);
        this.results = results;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        // The pager only asks for positions below getCount, so results has an entry at this
        // position.
        arguments.putSerializable("MainPage", results.get(position));
        Fragment slideFragment = new MainPageFragment();
        slideFragment.setArguments(arguments);
        return slideFragment;
    }

    @Override
    public int getCount() {
        if (results != null) {
            return results.size();
        } else {
            return mCount;
        }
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

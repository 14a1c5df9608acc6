/*
 * Feeds a ViewPager with one SliderTileFragment per tile, passing each tile to its fragment as a
 * serializable "tile" argument. The page count is captured from the list size when the adapter is
 * built.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import re.touchwa.king.fragment.sliderfragment.SliderTileFragment;
import re.touchwa.king.interfaces.IconPagerAdapter;
import re.touchwa.king.model.Tile;

public class SliderTilesAdapter extends FragmentStatePagerAdapter
        implements IconPagerAdapter {

    Context mContext;
    /**
     * getCount returns this value, not the list size. Anything that changes the list must also
     * update pages, or positions past the list end will fail in getItem.
     */
    public int pages = 1;
    private ArrayList<Tile> list = new ArrayList<>();

    public SliderTilesAdapter(FragmentManager fm, Context context, ArrayList tiles) {
        super(fm);
        this.mContext = context;
        this.list = tiles;
        this.pages = list.size();

    }

    @Override
    public Fragment getItem(int position) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("tile", list.get(position));
        Fragment f = new SliderTileFragment();
        f.setArguments(mBundle);
        return f;
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    /**
     * Returning POSITION_NONE makes the pager discard and recreate every page on
     * notifyDataSetChanged, so changed tiles are rebuilt with new arguments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

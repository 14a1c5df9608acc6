/*
 * Creates one SliderGiftCardFragment per gift card for a view pager, passing each card as a
 * serializable argument under "giftcard". Because it extends FragmentPagerAdapter, the
 * FragmentManager keeps a page's fragment once it is built, so getItem runs only the first time a
 * position is shown.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import re.touchwa.king.fragment.sliderfragment.SliderGiftCardFragment;
import re.touchwa.king.interfaces.IconPagerAdapter;
import re.touchwa.king.model.GiftCard;

/**
 * Adapter to insert in the viewpager the gift card slides.
 *
 */
public class GiftCardAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    //Attributes
    Context mContext;
    public int pages = 1;
    private ArrayList<GiftCard> list = new ArrayList<>();

    /**
     * Constructor
     *
     * @param fm
     * @param context
     * @param list
     */
    public GiftCardAdapter(FragmentManager fm, Context context, ArrayList<GiftCard> list) {
        super(fm);
        this.mContext = context;
        this.list = list;
        // Calls size() on the list, so a null list throws here.
        this.pages = list.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        // The key "giftcard" is what the slide fragment has to read its card from.
        arguments.putSerializable("giftcard", list.get(position));
        Fragment slideFragment = new SliderGiftCardFragment();
        slideFragment.setArguments(arguments);
        return slideFragment;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }
}

/*
 * Supplies a fixed two-page pager for the fidelity card screen. Page 0 shows user information,
 * page 1 shows the card and points, and any other position gets an EmptyFragment.
 */
package re.touchwa.king.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import re.touchwa.king.fragment.fidelitycard.FidelityCardPointsFragment;
import re.touchwa.king.fragment.fidelitycard.FidelityCardUserFragment;
import re.touchwa.king.fragment.main.EmptyFragment;
import re.touchwa.king.interfaces.IconPagerAdapter;

public class FidelityCardPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	// Attributes
	Context mContext;
	public final static int pages = 2;

	/**
	 * Constructor
	 * 
	 * @param fm
	 * @param context
	 */
	public FidelityCardPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0: // User info
			{
				return new FidelityCardUserFragment();
			}
			case 1: // Fidelity card and points
			{
				return new FidelityCardPointsFragment();
			}
			default: {
				return new EmptyFragment();
			}
		}

	}

	@Override
	public int getCount() {
		return pages;
	}

	@Override
	public int getIconResId(int index) {
		// No page has an icon; 0 is returned for every index.
		return 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged
		// instead of keeping its existing fragments.
		return POSITION_NONE;
	}
}

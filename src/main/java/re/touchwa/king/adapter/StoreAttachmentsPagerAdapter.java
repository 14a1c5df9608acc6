/*
 * Feeds a ViewPager with one StoreAttachmentFragment per store attachment. Each attachment goes to
 * its fragment as the serializable "ATTACHMENT" argument, and the page count follows the
 * attachment list size.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.king.fragment.main.StoreAttachmentFragment;
import re.touchwa.king.interfaces.IconPagerAdapter;
import re.touchwa.king.model.StoreDetail;

public class StoreAttachmentsPagerAdapter extends FragmentStatePagerAdapter
        implements IconPagerAdapter {

    List<StoreDetail.Attachment> attachmentList = new ArrayList<>();
    Context mContext;

    public StoreAttachmentsPagerAdapter(FragmentManager fm, Context context, List<StoreDetail.Attachment> attachmentList) {
        super(fm);
        this.mContext = context;
        // The caller's list is kept as is. It must not be null, because getCount calls size() on
        // it directly.
        this.attachmentList = attachmentList;

    }

    @Override
    public Fragment getItem(int position) {
        Bundle mBundle = new Bundle();
        // A fresh fragment with its own argument bundle is built per position. The state pager
        // adapter calls this only for pages it has not already restored.
        mBundle.putSerializable("ATTACHMENT", attachmentList.get(position));
        Fragment f = new StoreAttachmentFragment();
        f.setArguments(mBundle);
        return f;
    }

    @Override
    public int getCount() {
        return attachmentList.size();
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }
}

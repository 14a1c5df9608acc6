package re.touchwa.king.customclass;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Tabs drawn as a segmented control: the selected tab and the others get their own background
 * colour. The colours are given first; setup() then titles the tabs already added and applies
 * them, so the title colour wins over any tab text colours set before.
 */
public class TWRSegmentedTab extends TabLayout {

    private ColorStateList titleColor;
    private int tabSelectedColor;
    private int tabUnselectedColor;

    public TWRSegmentedTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleColor(ColorStateList titleColor) {
        this.titleColor = titleColor;
    }

    public void setTabSelectedColor(int tabSelectedColor) {
        this.tabSelectedColor = tabSelectedColor;
    }

    public void setTabUnselectedColor(int tabUnselectedColor) {
        this.tabUnselectedColor = tabUnselectedColor;
    }

    /**
     * Gives the tab at each position the title at the same position; titles beyond the tab count
     * are ignored.
     */
    public void setup(List<String> titles) {
        for (int i = 0; i < getTabCount() && i < titles.size(); i++) {
            getTabAt(i).setText(titles.get(i));
        }
        if (titleColor != null) {
            setTabTextColors(titleColor);
        }
        paintTabs();
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                paintTabs();
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    private void paintTabs() {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            tab.view.setBackgroundColor(tab.isSelected() ? tabSelectedColor : tabUnselectedColor);
        }
    }
}

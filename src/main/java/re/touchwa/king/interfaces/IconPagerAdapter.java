package re.touchwa.king.interfaces;

/**
 * A pager adapter that can tell an icon for each of its pages.
 */
public interface IconPagerAdapter {

    /**
     * The drawable resource of the page at the given index, or 0 for none.
     */
    int getIconResId(int index);

    int getCount();
}

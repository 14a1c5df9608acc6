/*
 * ViewPager that, when registered as its own touch listener, decides for each drag whether the
 * pager or the dashboard scroll view keeps it. ACTION_DOWN records the raw start point and looks
 * up the scroll view. Each ACTION_MOVE compares horizontal and vertical travel against a 30 pixel
 * threshold and sets the disallow-intercept flag on the parents of both views. ACTION_UP clears
 * both flags. Returning false leaves every event to the view's normal touch handling.
 */
package re.touchwa.king.customclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import re.touchwa.king.R;

public class TWRWorkaroundViewPager extends ViewPager implements View.OnTouchListener {

    // distance to scroll before "reading" the touch to see if should be taken
    private final static int LIMIT_TO_SCROLL = 30;

    /**
     * Always set to this pager, so the listener code can refer to both views the same way.
     */
    TWRWorkaroundViewPager mViewPager;
    ScrollView mScrollView;

    /**
     * Raw screen coordinates of the last ACTION_DOWN. Each later ACTION_MOVE is measured against
     * them.
     */
    float downX = 0;
    float downY = 0;


    public TWRWorkaroundViewPager(Context context) {
        super(context);

        mViewPager = this;
        mScrollView = this.getRootView().findViewById(R.id.dashboard_scrollview);
    }


    public TWRWorkaroundViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewPager = this;
        mScrollView = this.getRootView().findViewById(R.id.dashboard_scrollview);
    }


    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                downX = ev.getRawX();
                downY = ev.getRawY();
                // Looked up here, as the constructor runs before the pager is attached and finds nothing
                mScrollView = this.getRootView().findViewById(R.id.dashboard_scrollview);

                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Raw coordinates are cut to int before the float start point is subtracted.
                // Example: down at (100, 100) and a move to (110, 150) give distanceX 10 and
                // distanceY 50, which takes the vertical branch.
                float distanceX = Math.abs((int) ev.getRawX() - downX);
                float distanceY = Math.abs((int) ev.getRawY() - downY);

                // Moved more vertically than horizontally
                if (distanceY > distanceX && distanceY > LIMIT_TO_SCROLL) {

                    // ViewPager interaction
                    mViewPager.getParent().requestDisallowInterceptTouchEvent(false);

                    // ScrollView interaction
                    mScrollView.getParent().requestDisallowInterceptTouchEvent(true);

                } else if (distanceX > distanceY && distanceX > LIMIT_TO_SCROLL) {

                    // ViewPager interaction
                    mViewPager.getParent().requestDisallowInterceptTouchEvent(true);

                    // ScrollView interaction
                    mScrollView.getParent().requestDisallowInterceptTouchEvent(false);
                }

                // Travel of 30 pixels or less, or equal travel on both axes, leaves the flags as
                // they were.
                break;
            }

            case MotionEvent.ACTION_UP: {

                // Clears both requests so the next gesture starts with normal interception on both
                // parents.
                mScrollView.getParent().requestDisallowInterceptTouchEvent(false);
                mViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        return false;
    }
}

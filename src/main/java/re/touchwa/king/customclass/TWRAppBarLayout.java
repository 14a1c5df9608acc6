/*
 * Caps the measured height of an AppBarLayout. onMeasure rewrites the height spec before handing
 * it to the base class, and leaves it alone when maxHeight is 0 or the parent already allows less.
 */
package re.touchwa.king.customclass;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * An app bar whose height can be capped, e.g. to the height of its header image.
 */
public class TWRAppBarLayout extends AppBarLayout {

    /**
     * 0 means no cap.
     */
    private int maxHeight = 0;

    public TWRAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // An UNSPECIFIED spec becomes AT_MOST maxHeight. A larger EXACTLY or AT_MOST spec keeps
        // its mode but gets the cap as its size, so EXACTLY 600 with a cap of 400 becomes EXACTLY
        // 400.
        if (maxHeight > 0 && (mode == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightMeasureSpec) > maxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

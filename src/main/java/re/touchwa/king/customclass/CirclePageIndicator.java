/*
 * Draws page dots for a ViewPager. setViewPager subscribes to page changes and records the current
 * page, onMeasure sizes the row from the page count, and onDraw centres the circles in the padded
 * area, filling the one at mCurrentPage. With no pager or no adapter the count is 0, so nothing is
 * drawn and the width is only the padding.
 */
package re.touchwa.king.customclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per page of a ViewPager in a centred row, the current page filled white and the
 * others half transparent. Follows the pager once setViewPager has been called.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels; at density 2 it is 8 px, so each dot's slot is 32 px wide.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(0x80FFFFFF);
        mFillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unsubscribes from the previous pager, so its page changes no longer move this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        // The new pager may have a different page count, so the width is measured again before the
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each circle takes four radii: its diameter and a gap of one diameter.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getCount() * 4 * mRadius);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float step = 4 * mRadius;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // This is the centre of the first slot: the row of count slots is centred in the inner
        // width, then moved half a step in. With an inner width of 200, 3 pages and a step of 32,
        // (200 - 96) / 2 = 52, and 52 + 16 = 68 px past the left padding.
        float firstX = getPaddingLeft() + (innerWidth - count * step) / 2 + step / 2;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * step, centreY, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled selection moves the filled dot; scroll progress is ignored, so the dot
        // jumps instead of sliding.
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

// Stand-in for com.flipboard.bottomsheet.BottomSheetLayout (Flipboard bottomsheet): a layout that shows
// a sheet view at its bottom, over its content and a dimmed backdrop.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View backdrop;
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the sheet in the place of any other; a tap on the backdrop dismisses it. */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        float elevation = 16 * getResources().getDisplayMetrics().density;
        backdrop = new View(getContext());
        backdrop.setBackgroundColor(Color.argb(128, 0, 0, 0));
        backdrop.setElevation(elevation);
        backdrop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.sheetView = sheetView;
        sheetView.setElevation(elevation);
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            removeView(backdrop);
            sheetView = null;
            backdrop = null;
        }
    }
}

// Stand-in for net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout: material's own
// CollapsingToolbarLayout, whose members the app calls (setTitle, setContentScrimColor, setStatusBarScrimColor).
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.util.AttributeSet;

public class CollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {
    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

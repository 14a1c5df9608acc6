// Stand-in for carbon.widget.CardView (Carbon): androidx's CardView with Carbon's corner radius call.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CardView extends androidx.cardview.widget.CardView {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The radius of the corners, in pixels. */
    public void setCornerRadius(float radius) {
        setRadius(radius);
    }
}

package re.touchwa.king.customclass;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Spinner;

/**
 * A material spinner. Unlike android.widget.Spinner, it builds the selected view as soon as the
 * adapter is set, so getSelectedView() can be styled before the first layout.
 */
public class TWRSpinner extends Spinner {

    public TWRSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

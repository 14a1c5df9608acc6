/*
 * Wraps the caller's listener in a listener of the base Switch type, which passes this TWRSwitch
 * and the new checked state on.
 */
package re.touchwa.king.customclass;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Switch;

/**
 * A material switch whose listener is handed this class rather than its base.
 */
public class TWRSwitch extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TWRSwitch view, boolean checked);
    }

    public TWRSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // TWRSwitch.this is passed instead of the base-typed view argument, so listeners
                // get a TWRSwitch without casting.
                listener.onCheckedChanged(TWRSwitch.this, checked);
            }
        });
    }
}

/*
 * The constructor builds the label: a centred TextView that fills the card, with its text read
 * from the layout's android:text. setText replaces that text later.
 */
package re.touchwa.king.customclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * A card used as a button: its label is a centred TextView, first set from android:text.
 */
public class TWRButtonAsCardView extends CardView {

    private TextView textView;

    public TWRButtonAsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Only android:text is requested, so index 0 of the typed array is that attribute; getText
        // gives null when the layout does not set it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        try {
            textView.setText(typedArray.getText(0));
        } finally {
            // The typed array is recycled even if setting the text throws.
            typedArray.recycle();
        }
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

/*
 * Text view that takes its text color from a color code set in XML and replaces a loyalty
 * placeholder in its starting text with a configured label. Each constructor passes its style
 * arguments to init. init reads the attribute, makes sure the shared Utils setup is loaded, then
 * sets the color and the text.
 */
package re.touchwa.king.customclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import re.touchwa.king.R;
import re.touchwa.king.util.Utils;

public class TWRTextView extends TextView {


    public TWRTextView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TWRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TWRTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public TWRTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }


    private void init(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {

        String colorString;

        // Get styled Attributes
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TWRTextView,
                defStyleAttr, defStyleRes);

        try {

            // Index 0 is the first attribute of the TWRTextView styleable. It holds a color code
            // string, or null when the layout sets none.
            colorString = typedArray.getString(0);

        } finally {
            typedArray.recycle();
        }

        Utils utils = Utils.getInstance(context);

        // Loads the setup only while its JSON is still empty, so the color and key lookups below
        // read configured values.
        if (utils.setupJSON.length() == 0) {
            utils.initJSONSetup();
        }


        // An empty or missing code falls back to colorText, and colorText is also passed as the
        // default for the parsed code.
        if (!TextUtils.isEmpty(colorString))
            setTextColor(utils.getParsedColorByCode(colorString, getResources().getColor(R.color.colorText)));
        else
            setTextColor(getResources().getColor(R.color.colorText));


        String loyaltyString = utils.getStringFromKeyInSetup("MessageLoyaltyCard");
        if (TextUtils.isEmpty(loyaltyString))
            loyaltyString = "Loyalty Card";

        // Only the text the superclass constructor applied from XML is scanned, so text set later
        // with setText keeps the placeholder. Example: "Your :LoyaltyProgram:" becomes "Your
        // Loyalty Card" when the setup key is empty.
        String myString = getText().toString();

        if (myString.contains(":LoyaltyProgram:")) {
            setText(myString.replace(":LoyaltyProgram:", loyaltyString));
        }
    }
}

/*
 * WebView that wraps the HTML given to loadDataWithBaseURL in a page with meta tags and inline
 * CSS, and colors the body text with a color fixed at construction. init takes that color from the
 * first styleable attribute. When the attribute is unset, it uses the textColor code from the
 * shared Utils setup, defaulting to black. Other load methods inherited from WebView are not
 * wrapped.
 */
package re.touchwa.king.customclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import re.touchwa.king.R;
import re.touchwa.king.util.Utils;

public class TWRWebView extends WebView {

    /**
     * ARGB color written into the body CSS. init always overwrites it.
     */
    protected int setupTextColor = Color.BLACK;

    Utils utils;


    public TWRWebView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TWRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TWRWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public TWRWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }


    private void init(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {

        // Get styled Attributes
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TWRWebView,
                defStyleAttr, defStyleRes);

        try {

            // With 0 as the default, a missing attribute and an explicit fully transparent color
            // both count as unset, so both trigger the setup lookup below.
            setupTextColor = typedArray.getColor(0, 0);

        } finally {
            typedArray.recycle();
        }

        if (setupTextColor == 0) {

            utils = Utils.getInstance(context);

            if (utils.setupJSON.length() == 0) {
                utils.initJSONSetup();
            }

            // Black is used when the setup gives no textColor value.
            setupTextColor = utils.getParsedColorByCode("textColor", Color.BLACK);
        }

    }


    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {

        // The page is built by concatenating strings around the caller's markup. mimeType,
        // encoding and the URLs are passed through unchanged.
        String myData = "<html lang=\"en\">\n";

        myData += "<head>\n";
        myData += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n";
        myData += "<meta content=\"width=device-width, initial-scale=1.0\" name=\"viewport\">\n";
        myData += "<meta content=\"IE=edge,chrome=1\" http-equiv=\"X-UA-Compatible\">";

        // Inline styles applied to the wrapped content
        myData += "<style type=\"text/css\">";
        // toHexString of an opaque color gives eight digits, and substring(2) drops the alpha
        // pair: 0xFF336699 gives "ff336699", then "336699".
        myData += "body { color: #" + Integer.toHexString(setupTextColor).substring(2) + "; font-size: 14px; background: transparent; }";
        myData += "table { width: 100%; }";
        myData += "td { font-size: calc(12px + 1vw); }";
        myData += "</style>";
        myData += "</head>\n";

        myData += "<body>\n";

        // Only the exact lowercase html tags are stripped so the content sits inside this body.
        // Any head or body tags in data are left as they are.
        myData += data.replace("<html>", "").replace("</html>", "") + "\n";

        myData += "</body>\n";
        myData += "</html>\n";

        super.loadDataWithBaseURL(baseUrl, myData, mimeType, encoding, historyUrl);
    }
}

/*
 * Interprets the server reply to an add-token call. It returns Boolean true on success, or a
 * String error message otherwise, so callers must check the type of the result.
 */
package re.touchwa.king.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.king.R;

public class TWRAddTokenRequest {
    private Context mContext;

    public TWRAddTokenRequest(Context ctx) {
        mContext = ctx;
    }

    /**
     * Success requires root.message.Result to equal "success" in any letter case, and a missing
     * Result counts as "fail". On failure the server's error text is returned if present,
     * otherwise the localized default. The default is also returned when message is absent, or
     * when root is absent (which throws and is caught).
     */
    public Object getData(JSONObject jsonObject) {

        try {
            JSONObject root = jsonObject.optJSONObject("root");
            JSONObject message = root.optJSONObject("message");

            if (message != null) {
                if (message.optString("Result", "fail").equalsIgnoreCase("success"))
                    return true;
                else
                    return message.optString("error", mContext.getString(R.string.FRIENDS_error_add_token));
            } else
                return mContext.getString(R.string.FRIENDS_error_add_token);
        } catch (Exception e) {
            e.printStackTrace();
            return mContext.getString(R.string.FRIENDS_error_add_token);
        }
    }
}

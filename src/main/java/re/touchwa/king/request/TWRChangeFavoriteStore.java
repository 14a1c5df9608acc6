/*
 * Interprets the reply to a favourite-store change, returning true on success and otherwise
 * returning the localized change-favorite error string for the caller to show. A missing root, a
 * missing message and a thrown exception all lead to that same string.
 */
package re.touchwa.king.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.king.R;

public class TWRChangeFavoriteStore {

    public TWRChangeFavoriteStore(Context context) {
        this.mContext = context;
    }

    Context mContext;

    public Object getData(JSONObject js) {
        try {
            JSONObject msg = js.optJSONObject("root").optJSONObject("message");

            if (msg != null) {
                // A missing Result defaults to fail, and the comparison is case-sensitive, so
                // Success counts as an error.
                if (msg.optString("Result", "fail").equals("success")) {
                    return true;
                } else {
                    return mContext.getString(R.string.STORES_change_favorite_error);
                }
            } else {
                return mContext.getString(R.string.STORES_change_favorite_error);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mContext.getString(R.string.STORES_change_favorite_error);
    }
}

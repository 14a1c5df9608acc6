/*
 * Reads a password-reset reply and returns either Boolean true on success or a String to show the
 * user. Callers must check the returned type before using it.
 */
package re.touchwa.king.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.king.R;

public class TWRResetPasswordRequest {

    private Context mContext;

    public TWRResetPasswordRequest(Context context) {

        this.mContext = context;
    }


    public Object getData(JSONObject data) {

        try {

            JSONObject dataTemp;

            JSONObject rst = data.optJSONObject("root");

            if (rst != null) {
                dataTemp =  rst.optJSONObject("message");
            } else {
                // Both a missing root and a missing message fall back to the same localized
                // password error.
                return  mContext.getString(R.string.DIALOG_ALERT_new_password_error);
            }

            if (dataTemp != null) {
                if (dataTemp.optString("Result","fail").equalsIgnoreCase("success")) {
                    return  true;
                } else {
                    // Uses the server's error text when present, otherwise the localized fallback.
                    return dataTemp.optString("error",mContext.getString(R.string.DIALOG_ALERT_new_password_error));
                }
            } else {
                return  mContext.getString(R.string.DIALOG_ALERT_new_password_error);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Reached only when parsing throws, for example when data itself is null.
        return mContext.getString(R.string.DIALOG_ALERT_new_password_error);

    }


}

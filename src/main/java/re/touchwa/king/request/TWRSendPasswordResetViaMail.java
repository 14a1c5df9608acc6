/*
 * Turns a reply to a password-reset-by-mail request into a success String or something else. On
 * success it returns a localized confirmation. Any other Result returns the message JSONObject
 * itself, and a parse failure returns a generic error String.
 */
package re.touchwa.king.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.king.R;

public class TWRSendPasswordResetViaMail {

    private Context mContext;

    public TWRSendPasswordResetViaMail(Context context) {

        this.mContext = context;
    }


    public Object getData(JSONObject data) {

        try {

            JSONObject dataTemp;

            JSONObject rst = data.optJSONObject("root");

            // There are no null checks: a missing root or message throws a NullPointerException,
            // which ends in the generic error below.
            dataTemp = rst.optJSONObject("message");

            if (dataTemp.optString("Result","fail").equalsIgnoreCase("success")) {
                return  mContext.getString(R.string.recovery_email_request);
            }

            // The caller gets a JSONObject here rather than a String, so it must check the type.
            return dataTemp;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return mContext.getString(R.string.errorMainContent);

    }

}

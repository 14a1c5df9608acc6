/*
 * Reads the reply to an SMS reset request and always returns a String. The result is a localized
 * confirmation on success, or one generic error for every other case.
 */
package re.touchwa.king.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.king.R;

public class TWRSMSReset {

    private Context mContext;

    public TWRSMSReset(Context context) {

        this.mContext = context;
    }


    public Object getData(JSONObject data) {

        try {

            JSONObject dataTemp;

            JSONObject rst = data.optJSONObject("root");

            if (rst != null) {
                dataTemp =  rst.optJSONObject("message");
            } else {
                return mContext.getString(R.string.errorMainContent);
            }

            if (dataTemp != null) {

                // Unlike the other reply handlers here, a failed Result does not pass the server's
                // error text on.
                if (dataTemp.optString("Result","fail").equalsIgnoreCase("success")) {
                    return mContext.getString(R.string.recovery_sms_request);
                } else {
                    return mContext.getString(R.string.errorMainContent);
                }

            } else {

                return mContext.getString(R.string.errorMainContent);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Reached only when parsing throws, for example when data is null.
        return mContext.getString(R.string.errorMainContent);

    }


}

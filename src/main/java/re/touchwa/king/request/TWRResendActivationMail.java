/*
 * Turns a reply to an activation-mail resend into one MessageEvent on the default EventBus.
 * Success posts a localized confirmation, any other Result posts the server's error text, and a
 * reply without root.message posts a generic error.
 */
package re.touchwa.king.request;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.common.events.MessageEvent;

public class TWRResendActivationMail {

    private Context mContext;

    public TWRResendActivationMail(Context context) {

        this.mContext = context;
    }


    public void getData(JSONObject data) {

        try {

            // A missing root makes optJSONObject return null, so the chained call throws a
            // NullPointerException; the catch below logs it and nothing is posted.
            JSONObject dataTemp = data.optJSONObject("root").optJSONObject("message");

            if (dataTemp == null) {
                EventBus.getDefault().post(new MessageEvent(0, mContext.getString(R.string.errorMainContent), ""));
                return;
            }

            // Result is matched ignoring case and defaults to "fail" when absent, so a missing
            // field takes the error branch.
            if (dataTemp.optString("Result","fail").equalsIgnoreCase("success")) {
                EventBus.getDefault().post(new MessageEvent(0, mContext.getString(R.string.ACCESS_ERROR_show_all_ok), ""));
            } else {
                EventBus.getDefault().post(new MessageEvent(0, dataTemp.optString("error"), ""));
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

}

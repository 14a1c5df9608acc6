/*
 * Stores the message object of the reply in private preferences under enrollmentData, with every
 * Address_ rewritten to Address., and returns that message. Failures return the localized
 * error-getting-data string.
 */
package re.touchwa.king.request;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.model.User;
import re.touchwa.king.util.TWRLog;

public class TWRGetEnrollmentData {

    public TWRGetEnrollmentData(Context context) {
        this.mContext = context;
    }

    Context mContext;

    public Object getData(JSONObject js, User user) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");

        try {

            // optJSONObject returns null for a missing root, so the chained call throws and the
            // catch returns the error string.
            JSONObject msg=js.optJSONObject("root").optJSONObject("message");

            String record=msg.toString();
            String editedRecord = record.replaceAll("Address_", "Address.");

            if (msg != null) {

                SharedPreferences pref = mContext.getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("enrollmentData", editedRecord);
                // commit writes synchronously, so the stored data can be read as soon as getData
                // returns.
                editor.commit();

                return msg;
            } else {
                return mContext.getString(R.string.USER_error_getting_data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mContext.getString(R.string.USER_error_getting_data);
    }

}

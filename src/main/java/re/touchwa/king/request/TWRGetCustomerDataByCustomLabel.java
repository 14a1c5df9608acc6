/*
 * Handles a customer lookup by label. When the message has a non-empty Result, the record is saved
 * to private preferences, turned into the session User, and the localized user-exists string is
 * returned. Without Result, the server error text is returned and fail is set. Parse errors return
 * false.
 */
package re.touchwa.king.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.model.User;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;

public class TWRGetCustomerDataByCustomLabel {

    public TWRGetCustomerDataByCustomLabel(Context context) {
        this.mContext = context;
    }

    private Context mContext;
    /**
     * Set to true only by the error branch, which lets callers tell an error string from the
     * user-exists string; this class never resets it.
     */
    public Boolean fail = false;

    public Object getContent(JsonObject js) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");

        JsonObject root=js.get("root").getAsJsonObject();

        try {


            JsonObject msg=root.get("message").getAsJsonObject();

            if (msg != null) {

                // record is read before Result is checked, so a reply without a record object
                // returns false even in the error case.
                String record=msg.get("record").getAsJsonObject().toString();

                JSONObject j = new JSONObject(record);

                String result=msg.get("Result")==null ? "" : msg.get("Result").getAsString();

                if (!result.equalsIgnoreCase("")){

                    try {

                        // Every occurrence of Address_ in the serialized text, in keys or in
                        // values, becomes Address. before saving.
                        String editedRecord = j.toString().replaceAll("Address_", "Address.");

                        SharedPreferences pref = mContext.getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("record", editedRecord);
                        editor.commit();

                        User u = User.fromDigits(j);
                        SessionManager.setUser(u);
                    } catch (Exception cg){
                        cg.printStackTrace();
                    }

                    String alreadyRegistered = mContext.getString(R.string.REGISTRATION_user_exist);
                    return alreadyRegistered;
                } else {
                    String error=msg.get("error").getAsString();
                    this.fail = true;
                    return error;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }
}

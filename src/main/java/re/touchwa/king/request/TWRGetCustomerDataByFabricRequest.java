/*
 * Handles a customer lookup reply. A non-empty lower-case result field makes the record the
 * session User and shows a short user-exists toast. The method returns true whenever the message
 * and record can be read, and false on parse errors.
 */
package re.touchwa.king.request;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.model.User;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;

public class TWRGetCustomerDataByFabricRequest {

    public TWRGetCustomerDataByFabricRequest(Context context) {
        this.mContext = context;
    }

    private Context mContext;

    public Object getContent(JsonObject js) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");

        JsonObject root=js.get("root").getAsJsonObject();

        try {


            JsonObject msg=root.get("message").getAsJsonObject();

            if (msg != null) {

                // A missing record object throws and returns false before result is looked at.
                String record=msg.get("record").getAsJsonObject().toString();

                JSONObject j = new JSONObject(record);

                // The key here is the lowercase result; a missing key counts as empty, which skips
                // the session update and the toast.
                String result=msg.get("result")==null ? "" : msg.get("result").getAsString();

                if (!result.equalsIgnoreCase("")){

                    try {
                        User u = User.fromDigits(j);
                        SessionManager.setUser(u);
                    } catch (Exception cg){
                        cg.printStackTrace();
                    }

                    String alreadyRegistered = mContext.getString(R.string.REGISTRATION_user_exist);
                    // Toast.show needs a thread with a Looper, so this path expects the calling
                    // thread to have one, such as the main thread.
                    Toast.makeText(mContext.getApplicationContext(),alreadyRegistered,Toast.LENGTH_SHORT).show();
                }
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }
}

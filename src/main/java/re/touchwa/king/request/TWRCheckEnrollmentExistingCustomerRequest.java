/*
 * Decides from a server reply whether an enrollment check succeeded, returning true only for a
 * success result and false in every other case, including parse errors.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonObject;

import re.touchwa.king.util.TWRLog;

public class TWRCheckEnrollmentExistingCustomerRequest {

    public TWRCheckEnrollmentExistingCustomerRequest(Context context) {
        this.mContext = context;
    }


    private Context mContext;

    public Object getContent(JsonObject js) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");

        JsonObject root=js.get("root").getAsJsonObject();

        try {


            JsonObject msg=root.get("message").getAsJsonObject();

            if (msg != null) {

                String result=msg.get("Result").getAsString();

                // An empty Result falls back to the status field, so either field may carry
                // success; a missing Result throws and yields false.
                if (result.equalsIgnoreCase("")){
                    result=msg.get("status").getAsString();
                }

                // The match ignores case, so SUCCESS also returns true.
                if (result.equalsIgnoreCase("success")){
                    return true;
                }
            }

            return false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }

}

/*
 * Checks an enrollment validation reply given as a Gson JsonObject. It returns true unless
 * message.status is "fail" or parsing throws. On a fail status, each detail entry adds a "ref:
 * info" line to the public errorDescription, which callers read after a false result.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import re.touchwa.king.util.TWRLog;

public class TWRValidateEnrollmentRequest  {


    private Context mContext;
    /**
     * It is only ever appended to and never cleared, so lines from earlier calls on the same
     * instance remain.
     */
    public String errorDescription = "";

    public TWRValidateEnrollmentRequest(Context context) {
        this.mContext = context;

    }


    public Object getContent(JsonObject mData) {


        TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");

        // This runs outside the try, so a missing root or a root that is not an object throws to
        // the caller.
        JsonObject root = mData.get("root").getAsJsonObject();

        try {

            // Copies the Gson object into an org.json JSONObject through its string form, so the
            // org.json accessors below can be used.
            JSONObject message = new JSONObject(root.get("message").getAsJsonObject().toString());
            if (message.optString("status").equalsIgnoreCase("fail")) {
                JSONArray error = message.getJSONArray("detail");
                for (int i = 0; i < error.length(); i++) {
                    JSONObject partialError = error.getJSONObject(i);
                    // An entry {ref:"email", info:"taken"} adds "email: taken\n"; missing fields
                    // become empty text around the colon.
                    String temp = String.format("%1$s: %2$s", partialError.optString("ref", ""), partialError.optString("info", ""));
                    errorDescription = errorDescription + temp + "\n";
                }

                return false;
            }

            return true;

        } catch (Exception e) {
            // A malformed reply, such as detail that is not an array, returns false and may leave
            // errorDescription partly filled.
            e.printStackTrace();
            return false;
        }

    }
}

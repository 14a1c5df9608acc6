/*
 * Turns a scan response into a small JSONObject with page, error and status copied from
 * root.message. When that object is absent or reading fails, it returns the localized
 * barcodescan_error string instead.
 */
package re.touchwa.king.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.king.R;

public class TWRBarcodeScanRequest {
    private Context mContext;

    public TWRBarcodeScanRequest(Context context) {
        mContext = context;
    }

    public Object getData(JSONObject json) {
        try{
            // A missing "root" makes the second call throw. The catch below then returns the same
            // error string as a missing message.
            JSONObject message = json.optJSONObject("root").optJSONObject("message");

            if(message != null){
                String page = message.optString("Page");

                JSONObject response = new JSONObject();
                response.put("page", page);
                response.put("error", message.optString("error"));
                response.put("status", message.optString("status"));

                return response;
            }

            return mContext.getString(R.string.barcodescan_error);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return mContext.getString(R.string.barcodescan_error);
    }
}

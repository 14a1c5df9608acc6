/*
 * Reads the message's records array into StateProvince objects and returns them as a list. The
 * list is returned without looking at the envelope status code. Failures in either nested try are
 * logged and end in the final false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.king.model.StateProvince;
import re.touchwa.king.util.TWRLog;

public class TWRGetStateProvinceRequest {
    private Context mContext;
    public TWRGetStateProvinceRequest(Context context) {
        mContext = context;
    }

    public Object getContent(JsonObject response) {
        TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
        // This sits outside both tries, so a missing "root" throws to the caller.
        JsonObject root = response.get("root").getAsJsonObject();
        ArrayList<StateProvince> stateProvinceList = new ArrayList<>();
        try {
            // The outer try covers only reading the message. Any later failure is caught by the
            // inner try, and both fall through to the final false.
            JsonObject message = root.get("message").getAsJsonObject();

            try {
                JsonObject envelope = root.get("envelope").getAsJsonObject();
                JsonObject status = envelope.get("status").getAsJsonObject();

                if (message != null) {
                    JsonArray arrRecord = message.get("records").getAsJsonArray();

                    if (arrRecord != null) {
                        // Each record gets a fresh StateProvince filled through its instance
                        // fromJSON. An empty records array returns an empty list.
                        for (int i = 0; i < arrRecord.size(); i++) {
                            StateProvince stateProvince = new StateProvince();
                            JSONObject jsonRecord = new JSONObject(arrRecord.get(i).getAsJsonObject().toString());
                            stateProvince.fromJSON(jsonRecord);
                            stateProvinceList.add(stateProvince);
                        }
                        return stateProvinceList;
                    } else {
                        String statusCode = status.get("statusCode").getAsString();
                        if (statusCode.equalsIgnoreCase("200")) {
                            return true;
                        }else {
                            return false;
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

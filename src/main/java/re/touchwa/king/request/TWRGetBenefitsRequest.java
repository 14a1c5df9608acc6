/*
 * Builds a list of Benefit objects from the reply's message.benefits array and returns it when the
 * envelope status code is 200. Any other status, or any entry that fails to parse, makes the call
 * return false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.king.model.Benefit;
import re.touchwa.king.util.TWRLog;

public class TWRGetBenefitsRequest {

    public TWRGetBenefitsRequest(Context context) {
        this.mContext = context;
    }

    Context mContext;

    public Object getContent(JsonObject js) {
        ArrayList<Benefit> benefits = new ArrayList<>();
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");


        JsonObject root=js.get("root").getAsJsonObject();

        try {


            JsonObject msg=root.get("message").getAsJsonObject();
            JsonObject envelope=root.get("envelope").getAsJsonObject();

            JsonObject status=envelope.get("status").getAsJsonObject();

            if (msg != null) {

                // A missing benefits array or a single bad entry throws, so the call returns false
                // rather than a partial list.
                JsonArray bns=msg.get("benefits").getAsJsonArray();

                for (int i=0;i<bns.size(); i++){

                    JsonObject bs=bns.get(i).getAsJsonObject();
                    benefits.add(Benefit.fromJSON(new JSONObject(bs.toString())));
                }
            }

            // The list is parsed before the status is checked, so an error status discards it.
            if (status.get("statusCode").getAsString().equals("200")){
                return benefits;
            } else {
                return false;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }
}

/*
 * Builds a store and its details from one store-details response and returns them together in an
 * org.json object under "STORE" and "STORE_DETAIL". That object is returned only for a "200"
 * envelope status with a message present. A non-200 code, a missing message or a JSONException
 * gives false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.model.Store;
import re.touchwa.king.model.StoreDetail;
import re.touchwa.king.util.Utils;

public class TWRGetStoreDetailsRequest {

    Context mContext;
    Utils utils;

    public TWRGetStoreDetailsRequest(Context context) {
        mContext = context;
        utils = Utils.getInstance(mContext);
    }

    public Object getContent(JsonObject response) {
        StoreDetail storeDetail = new StoreDetail();
        Store store = new Store();
        JsonObject root = response.get("root").getAsJsonObject();

        // Only JSONException is caught here. A missing envelope, status or statusCode throws a
        // runtime exception to the caller instead of returning false.
        try {
            JsonObject envelope = root.get("envelope").getAsJsonObject();
            JsonObject status = envelope.get("status").getAsJsonObject();

            JsonObject message = null;
            if (root.get("message") != null) {

                message = root.get("message").getAsJsonObject();

                String statusCode = status.get("statusCode").getAsString();
                if (statusCode.equalsIgnoreCase("200")) {
                    JSONObject jsonStore = new JSONObject();
                    if (message != null) {
                        JSONObject jsonRet = new JSONObject(message.toString());
                        storeDetail = StoreDetail.fromJSON(jsonRet);
                        // Both models are parsed from the same message object.
                        store = Store.fromJSON(jsonRet);
                    }

                    // The model objects themselves are stored as values, not converted to JSON, so
                    // readers must cast them back.
                    jsonStore.put("STORE", store);
                    jsonStore.put("STORE_DETAIL", storeDetail);

                    return jsonStore;
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}

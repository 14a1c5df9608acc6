/*
 * Parses a nearby-stores response into Store objects sorted nearest first. Every store is parsed
 * before the envelope status code is read, so one bad store entry yields false even when the code
 * is "200". A code other than "200" also gives false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

import re.touchwa.king.model.Store;
import re.touchwa.king.util.Utils;

public class TWRGetProximityStoresRequest {
    Context mContext;
    Utils utils;

    public TWRGetProximityStoresRequest(Context context) {
        mContext = context;
        utils = Utils.getInstance(mContext);
    }

    public Object getContent(JsonObject response) {
        ArrayList<Store> nearbyStoresList = new ArrayList<>();
        // This sits outside the try, so a missing "root" throws to the caller.
        JsonObject root = response.get("root").getAsJsonObject();

        try {
            JsonObject envalope = root.get("envelope").getAsJsonObject();
            JsonObject status = envalope.get("status").getAsJsonObject();

            JsonObject message = root.get("message").getAsJsonObject();
            JsonArray stores = message.get("stores").getAsJsonArray();

            for (int i = 0; i < stores.size(); i++) {
                JSONObject jsonStore = new JSONObject(stores.get(i).getAsJsonObject().toString());
                Store store = Store.fromJSON(jsonStore);
                nearbyStoresList.add(store);
            }
            String statusCode = status.get("statusCode").getAsString();

            if (statusCode.equalsIgnoreCase("200")) {
                // Nearest stores first
                if (nearbyStoresList.size() > 0) {
                    // Sorts ascending by the difference of the two distances. For distances 5 and
                    // 2 the comparator returns 3, so the store at 2 comes first. Collections.sort
                    // is stable, so stores at equal distance keep the server's order.
                    Collections.sort(nearbyStoresList, new Comparator<Store>() {
                        @Override
                        public int compare(Store lhs, Store rhs) {
                            return lhs.getDistance() - rhs.getDistance();
                        }
                    });
                }
                return nearbyStoresList;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

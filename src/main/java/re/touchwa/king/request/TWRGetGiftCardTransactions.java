/*
 * Converts a transactions response into Transaction objects, each built from an org.json copy of
 * one entry of message.transactions. The list is returned only when the envelope status code is
 * "200", ignoring case. A different code, a missing message, envelope or transactions key, or a
 * failing Transaction constructor all give false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.king.model.Transaction;
import re.touchwa.king.util.TWRLog;

public class TWRGetGiftCardTransactions {
    private Context mContext;
    public TWRGetGiftCardTransactions(Context context) {
        mContext = context;
    }

    public Object getContent(JsonObject response) {
        TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
        ArrayList<Transaction> arrayList = new ArrayList<>();
        // This sits outside the try, so a missing "root" throws to the caller instead of returning
        // false.
        JsonObject root = response.get("root").getAsJsonObject();
        JsonObject message = null;

        try {
            message = root.get("message").getAsJsonObject();

            JsonObject envelope = root.get("envelope").getAsJsonObject();
            JsonObject status = envelope.get("status").getAsJsonObject();
            String statusCode = status.get("statusCode").getAsString();
            // An empty transactions array under "200" returns an empty list, not false.
            if (statusCode.equalsIgnoreCase("200")) {
                JsonArray transactionArray = message.get("transactions").getAsJsonArray();

                for (int i = 0; i < transactionArray.size(); i++) {
                    JSONObject jsonTransaction = new JSONObject(transactionArray.get(i).getAsJsonObject().toString());
                    Transaction transaction = new Transaction(jsonTransaction);
                    arrayList.add(transaction);
                }
                return arrayList;
            }else {
                return false;
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

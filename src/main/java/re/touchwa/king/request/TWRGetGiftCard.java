/*
 * Parses a gift-card response into GiftCard objects; the result can be the list, an error string
 * or false. The envelope status code is checked first, and the gift cards are read only under
 * "200". A parse failure at any step ends in false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.king.model.GiftCard;
import re.touchwa.king.util.TWRLog;

public class TWRGetGiftCard {
    private Context mContext;
    public TWRGetGiftCard(Context context) {
        mContext = context;
    }

    public Object getContent(JsonObject response) {
        TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
        ArrayList<GiftCard> giftCardList = new ArrayList<>();
        // This sits outside the try, so a missing "root" throws to the caller.
        JsonObject root = response.get("root").getAsJsonObject();
        JsonObject message = null;

        try {
            message = root.get("message").getAsJsonObject();

            JsonObject envelope = root.get("envelope").getAsJsonObject();
            JsonObject status = envelope.get("status").getAsJsonObject();
            String statusCode = status.get("statusCode").getAsString();
            if (statusCode.equalsIgnoreCase("200")) {
                // A "200" reply without a "giftcards" key returns the message's "error" text as a
                // String, so callers must test the type of the result. If "error" is also missing,
                // getAsString throws and the catch returns false.
                if (message.get("giftcards") == null) {
                    return message.get("error").getAsString();
                }else {
                    JsonArray arrGiftCard = message.get("giftcards").getAsJsonArray();

                    for (int i = 0; i < arrGiftCard.size(); i++) {
                        JSONObject jsonGiftCard = new JSONObject(arrGiftCard.get(i).getAsJsonObject().toString());
                        GiftCard giftCard = new GiftCard(jsonGiftCard);
                        giftCardList.add(giftCard);
                    }
                    return giftCardList;
                }
            }else {
                return false;
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

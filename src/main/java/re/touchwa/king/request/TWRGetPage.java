/*
 * Builds a News object from a page response, with the kind of page picked by the tag argument.
 * Both the "News" and "Promotion" tags run News.fromJSON on the whole message. Any other tag or a
 * parse error returns false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import re.touchwa.king.model.News;
import re.touchwa.king.util.Utils;

public class TWRGetPage {
    Context mContext;
    Utils utils;

    public TWRGetPage(Context context) {
        mContext = context;
        utils = Utils.getInstance(mContext);
    }

    public Object getContent(JsonObject response, String tag) {
        JsonObject root = response.get("root").getAsJsonObject();
        try {
            // Fails early when the envelope is missing
            root.get("envelope").getAsJsonObject();
            JsonObject message = root.get("message").getAsJsonObject();

            if (message != null) {
                // Tags match case-sensitively, so "news" falls through to false. A null tag throws
                // inside the try and also ends in false.
                switch (tag) {
                    case "News":
                        JSONObject newsJson = new JSONObject(message.toString());
                        return News.fromJSON(newsJson);
                    case "Promotion":
                        JSONObject promoJson = new JSONObject(message.toString());
                        return News.fromJSON(promoJson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

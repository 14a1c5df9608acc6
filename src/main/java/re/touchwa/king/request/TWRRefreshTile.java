/*
 * Reshapes a home-tile response into an org.json object with "sliderTiles", "tiles" and
 * "showSlider". Slider tiles are copied only when showSlider equals "true", ignoring case. A JSON
 * null for either array becomes an empty array, and a missing key or other parse error returns
 * false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWRRefreshTile {
    Context mContext;

    public TWRRefreshTile(Context context) {
        mContext = context;
    }

    public Object getContent(JsonObject response) {
        // This sits outside the try, so a missing "root" throws to the caller.
        JsonObject root = response.get("root").getAsJsonObject();
        JSONObject jsonResult = null;
        try {
            JsonObject message = root.get("message").getAsJsonObject();
            if (message != null) {
                String showSlider = message.get("showSlider").getAsString();
                JSONArray jsonSliderTiles = new JSONArray();
                JSONArray jsonTiles = new JSONArray();

                if (showSlider.equalsIgnoreCase("true")) {
                    // For example, a showSlider of "FALSE" leaves sliderTiles empty even if the
                    // server sent some.
                    if (!message.get("sliderTiles").isJsonNull()) {
                        jsonSliderTiles = new JSONArray(message.get("sliderTiles").getAsJsonArray().toString());
                    }
                }

                // A JSON null for tiles gives an empty array, but a missing "tiles" key throws and
                // returns false.
                if (!message.get("tiles").isJsonNull()) {
                    jsonTiles = new JSONArray(message.get("tiles").getAsJsonArray().toString());
                }

                jsonResult = new JSONObject();
                jsonResult.put("sliderTiles", jsonSliderTiles);
                jsonResult.put("tiles", jsonTiles);
                // showSlider is kept as the server's string, not converted to a boolean.
                jsonResult.put("showSlider", showSlider);

                return jsonResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}

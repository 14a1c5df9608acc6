/*
 * Reads purchase statements from an org.json response into Purchase objects. Unlike the Gson-based
 * parsers, it reports failure as the localized errorMainContent string instead of false, so
 * callers get either an ArrayList or a String.
 */
package re.touchwa.king.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.model.Purchase;
import re.touchwa.king.util.TWRLog;

public class TWRGetProductStatement {
    private Context mContext;
    public TWRGetProductStatement(Context context) {
        mContext = context;
    }

    public Object getData(JSONObject response){
        ArrayList<Purchase> mArts = new ArrayList<>();
        TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
        try {
            JSONObject jsonRoot = response.optJSONObject("root");
            JSONObject jsonMessage = jsonRoot.optJSONObject("message");
            JSONArray jsonStatements = null;

            // An absent message skips straight to the error string. An absent root or statements
            // array throws, and the catch also leads to that string.
            if ( jsonMessage != null ) {
                jsonStatements = jsonMessage.optJSONArray("statements");

                for (int i = 0; i < jsonStatements.length(); i++) {
                    JSONObject jsonArt = jsonStatements.optJSONObject(i);
                    Purchase art = new Purchase(jsonArt);
                    mArts.add(art);
                }

                return mArts;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContext.getString(R.string.errorMainContent);
    }
}

/*
 * Parses the statement list from a reply. When the envelope status code is 200, it replaces the
 * statements of the first stored User in Realm with that list and returns true. A non-200 status
 * or any parse or storage error returns false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;

import re.touchwa.king.model.Statement;
import re.touchwa.king.model.User;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.Utils;

public class TWRGetAccountStatementRequest {

    public TWRGetAccountStatementRequest(Context context) {
        this.mContext = context;
        utils = Utils.getInstance(context);
        realm = Realm.getDefaultInstance( );
    }

    Context mContext;
    Utils utils;
    Realm realm;

    public Object getContent(JsonObject js) {
        // Filled before any transaction opens, so a malformed entry aborts the call before the
        // stored list is touched.
        RealmList<Statement> statements = new RealmList<>();
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");


        JsonObject root=js.get("root").getAsJsonObject();

        try {

            JsonObject msg=root.get("message").getAsJsonObject();
            JsonObject envelope=root.get("envelope").getAsJsonObject();

            JsonObject status=envelope.get("status").getAsJsonObject();

            if (msg != null) {

                JsonArray sts=msg.get("statements").getAsJsonArray();

                for (int i=0;i<sts.size(); i++){

                    JsonObject st=sts.get(i).getAsJsonObject();
                    statements.add(Statement.fromJSON(new JSONObject(st.toString())));
                }
            }

            // statusCode is compared as a string, so only exactly 200 succeeds; a missing envelope
            // status has already thrown and returned false.
            if (status.get("statusCode").getAsString().equals("200")){
                realm.beginTransaction( );
                // Clear then addAll in one transaction swaps the whole list. At least one User
                // must be stored, or findFirst returns null and the catch commits the open
                // transaction.
                realm.where(User.class).findFirst().getStatements().clear();
                realm.where(User.class).findFirst().getStatements().addAll(statements);
                realm.commitTransaction();
                return true;
            }
            if (realm.isInTransaction()) {
                realm.commitTransaction( );
            }
            return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            if (realm.isInTransaction()) {
                realm.commitTransaction( );
            }
        }
        return false;

    }
}

/*
 * Refreshes the stored user's loyalty programs from a points response. When message.Result is
 * exactly "success", each entry of message.programs becomes a Program. The first User's program
 * list is then replaced inside one Realm transaction, and the method returns true. Any other
 * result or an exception returns false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;

import re.touchwa.king.model.Program;
import re.touchwa.king.model.User;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.Utils;

public class TWRRefreshPointsRequest {
    Context mContext;
    Utils utils;
    Realm realm;

    public TWRRefreshPointsRequest(Context context) {
        mContext = context;
        utils = Utils.getInstance(mContext);
        // Each instance opens its own default Realm instance and keeps it.
        realm = Realm.getDefaultInstance();
    }

    public Object getContent(JsonObject response) {
        RealmList<Program> programs = new RealmList<>();
        TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
        JsonObject root = response.get("root").getAsJsonObject();

        try {
            JsonObject message = root.get("message").getAsJsonObject();
            String result = message.get("Result").getAsString();
            // The comparison is case-sensitive, so a Result of "Success" returns false.
            if (result.equals("success")) {
                JsonArray arrProgram = message.get("programs").getAsJsonArray();
                // All programs are parsed into an unmanaged list before the transaction begins, so
                // a bad entry throws before the stored list is touched.
                for (int i = 0; i < arrProgram.size(); i++) {
                    JSONObject jsonProgram = new JSONObject(arrProgram.get(i).getAsJsonObject().toString());
                    Program program = Program.fromJSON(jsonProgram);
                    programs.add(program);
                }
                realm.beginTransaction();
                // Clearing and then adding replaces the whole list. With no User stored, findFirst
                // returns null and this throws inside the open transaction.
                realm.where(User.class).findFirst().getPrograms().clear();
                realm.where(User.class).findFirst().getPrograms().addAll(programs);
                realm.commitTransaction();

                return true;
            }
            // Commits any transaction still open on this Realm instance before returning false.
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // This commits rather than cancels, so a failure after the clear keeps an emptied
            // program list.
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }

            return false;
        }
    }
}

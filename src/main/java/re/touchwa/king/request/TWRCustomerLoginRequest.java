/*
 * Processes a login reply inside one transaction on the default Realm. A success result builds a
 * User from the message, stores it and makes it the session user. A reply without Result posts a
 * MessageEvent carrying the error code, the error text and the requested userId. The return value
 * tells the cases apart: true, false, or an empty string after an error event.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonObject;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import re.touchwa.king.common.events.MessageEvent;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.User;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.Utils;

public class TWRCustomerLoginRequest {



    Context mContext;
    Utils utils;
    /**
     * Default Realm instance opened in the constructor; performLogin writes to it.
     */
    Realm realm;

    public TWRCustomerLoginRequest(Context context) {
        this.mContext = context;
        utils = Utils.getInstance(context);

        if (realm == null){
            realm = Realm.getDefaultInstance();
        }
    }


    public Object performLogin(JsonObject js, Request req){

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        JsonObject root=js.get("root").getAsJsonObject();
        // Opened before parsing; every branch below, including the exception handler, commits it
        // before returning.
        realm.beginTransaction( );

        try {


            JsonObject envelope = root.get("envelope").getAsJsonObject();
            JsonObject msg=root.get("message").getAsJsonObject();

            if (msg != null) {

                // No Result field marks an error reply: errorcode and error are sent as an event,
                // and an empty string is returned instead of a Boolean.
                if (msg.get("Result")==null) {



                    realm.commitTransaction( );

                    int error_code = msg.get("errorcode").getAsInt();
                    String error_message = "";
                    error_message = msg.get("error").getAsString();

                    EventBus.getDefault().post(new MessageEvent(error_code, error_message,req.getBody().optString("userId","")));
                    return "";
                }
                else {
                    if (msg.get("Result").getAsString().equals("success")) {


                        User user = User.fromJSON(new JSONObject(msg.toString()));

                        // The userId sent in the request body, when non-empty, overrides the email
                        // address parsed from the reply.
                        if (!req.getBody().optString("userId", "").equalsIgnoreCase("")) {
                            user.setEmailAddress(req.getBody().getString("userId"));
                        }

                        try {
                            // copyToRealmOrUpdate replaces a stored User with the same primary key
                            // instead of adding a second one.
                            realm.copyToRealmOrUpdate(user);


                            realm.commitTransaction();

                            SessionManager.setUser(user);
                            return true;

                        } catch (Exception cx) {
                            cx.printStackTrace();
                            realm.commitTransaction();
                            return false;
                        }
                    } else{
                        realm.commitTransaction();
                        return false;
                    }
                }
            } else {
                realm.commitTransaction( );
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The commit is wrapped because the failure may come after a commit has already run; a
            // second commit then throws and is ignored.
            try {
                realm.commitTransaction();
            } catch (Exception cc){

            }

            return false;
        }

    }
}

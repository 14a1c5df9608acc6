/*
 * Turns a friends-list response into Friend objects. When the message status is "fail", it removes
 * the Facebook tokens from the stored user in Realm instead. getContent reads root.message and
 * root.envelope.status and builds each Friend from an org.json copy of one friend entry. The
 * envelope status code alone decides the result: the list when it is "200", otherwise false. An
 * exception also returns false, after committing any transaction the token cleanup left open.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import re.touchwa.king.model.AuthenticationToken;
import re.touchwa.king.model.Friend;
import re.touchwa.king.model.User;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.Utils;

public class TWRGetFriends {
    Context mContext;
    /**
     * Set only on a "fail" message and never reset, so a later successful call on the same
     * instance keeps the old text.
     */
    public String errorDescription = "";
    Utils utils;
    Realm realm;

    public TWRGetFriends(Context context) {
        mContext = context;
        // A new instance always has a null realm, so the default Realm instance is always opened
        // here and kept for the life of this object.
        utils = Utils.getInstance(mContext);
        if (realm == null)
            realm = Realm.getDefaultInstance();
    }

    public Object getContent(JsonObject response) {
        TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
        ArrayList<Friend> friends = new ArrayList<>();
        // This sits outside the try, so a response without a "root" object throws to the caller
        // instead of returning false.
        JsonObject root = response.get("root").getAsJsonObject();
        JsonObject message = null;

        try {
            message = root.get("message").getAsJsonObject();

            JsonObject envelope = root.get("envelope").getAsJsonObject();
            JsonObject status = envelope.get("status").getAsJsonObject();

            if (message != null) {
                JSONObject jsonRet = new JSONObject(message.toString());
                // A message without a "status" field is treated as "OK" and parsed as a friend
                // list.
                String statusMessage = jsonRet.optString("status", "OK");

                if (statusMessage.equalsIgnoreCase("fail")) {
                    errorDescription = jsonRet.optString("error", "");
                    // On failure, drop the user's Facebook tokens and keep the rest
                    User mUser = realm.where(User.class).findFirst();
                    // Tokens whose type is not Facebook (ignoring case) are copied into a new list
                    // that replaces the old one; for example, tokens [Facebook, Email] become
                    // [Email].
                    realm.beginTransaction();
                    List<AuthenticationToken> authTokens = mUser.getAuthenticationTokens();
                    RealmList<AuthenticationToken> otherTokens = new RealmList<>();
                    for (int i = 0; i < authTokens.size(); i++) {
                        if (!authTokens.get(i).getTokenType().equalsIgnoreCase("Facebook")) {
                            otherTokens.add(authTokens.get(i));
                        }
                    }
                    mUser.setAuthenticationTokens(otherTokens);
                    realm.commitTransaction();
                } else {
                    JsonArray friendArray = message.get("friends").getAsJsonArray();

                    for (int i = 0; i < friendArray.size(); i++) {
                        jsonRet = new JSONObject(friendArray.get(i).getAsJsonObject().toString());
                        Friend friend = new Friend(jsonRet);
                        friends.add(friend);
                    }
                }
            }
            // The status code is checked after the message is handled, so the token cleanup runs
            // whatever the code is. A "fail" message under status code "200" still returns the
            // empty friend list.
            String statusCode = status.get("statusCode").getAsString();
            if (statusCode.equals("200")) {
                return friends;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This commits rather than cancels, so token changes made before the exception are
            // kept.
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }

            return false;
        }
    }
}

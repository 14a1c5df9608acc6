package re.touchwa.king.model;

import io.realm.RealmObject;

/**
 * A token that ties the customer to another account, e.g. tokenType "Facebook" with the Facebook
 * user id as token.
 */
public class AuthenticationToken extends RealmObject {
    private String mToken;
    private String tokenType;

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}

package re.touchwa.king.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in customer, kept in Realm. mToken is the customer token the server gave at login and
 * that every request of the customer sends.
 */
public class User extends RealmObject {
    @PrimaryKey
    private String mToken = "";
    private String name = "";
    private String surname = "";
    private String cardCode = "";
    private String emailAddress = "";
    private RealmList<Program> programs = new RealmList<>();
    private RealmList<Statement> statements = new RealmList<>();
    private RealmList<AuthenticationToken> authenticationTokens = new RealmList<>();

    /**
     * Builds an unmanaged user from a login answer: token, name, surname, cardCode, emailAddress
     * and the lists programs, statements and authenticationTokens ({token, tokenType}). Absent
     * keys give "" and empty lists.
     */
    public static User fromJSON(JSONObject object) throws JSONException {
        User user = new User();
        user.mToken = object.optString("token");
        user.name = object.optString("name");
        user.surname = object.optString("surname");
        user.cardCode = object.optString("cardCode");
        user.emailAddress = object.optString("emailAddress");

        JSONArray programs = object.optJSONArray("programs");
        for (int i = 0; programs != null && i < programs.length(); i++) {
            user.programs.add(Program.fromJSON(programs.getJSONObject(i)));
        }
        JSONArray statements = object.optJSONArray("statements");
        for (int i = 0; statements != null && i < statements.length(); i++) {
            user.statements.add(Statement.fromJSON(statements.getJSONObject(i)));
        }
        JSONArray tokens = object.optJSONArray("authenticationTokens");
        for (int i = 0; tokens != null && i < tokens.length(); i++) {
            AuthenticationToken token = new AuthenticationToken();
            token.setmToken(tokens.getJSONObject(i).optString("token"));
            token.setTokenType(tokens.getJSONObject(i).optString("tokenType"));
            user.authenticationTokens.add(token);
        }
        return user;
    }

    /**
     * Builds an unmanaged user from a customer record found by card code, e-mail or phone (keys
     * Name, Surname, eMailAddress, CardCode). Such a customer has no token yet: mToken is "".
     */
    public static User fromDigits(JSONObject record) {
        User user = new User();
        user.name = record.optString("Name");
        user.surname = record.optString("Surname");
        user.cardCode = record.optString("CardCode");
        user.emailAddress = record.optString("eMailAddress");
        return user;
    }

    /**
     * Returns an unmanaged copy of user with the name, surname, e-mail and card code of the
     * enrollment data (keys of the customer record); a key that is absent keeps the user's value.
     */
    public static User fromGetEnrollmentRequest(User user, JSONObject enrollmentData) {
        User updated = new User();
        updated.mToken = user.getmToken();
        updated.name = enrollmentData.optString("Name", user.getName());
        updated.surname = enrollmentData.optString("Surname", user.getSurname());
        updated.cardCode = enrollmentData.optString("CardCode", user.getCardCode());
        updated.emailAddress = enrollmentData.optString("eMailAddress", user.getEmailAddress());
        updated.programs.addAll(user.getPrograms());
        updated.statements.addAll(user.getStatements());
        updated.authenticationTokens.addAll(user.getAuthenticationTokens());
        return updated;
    }

    public String getmToken() {
        return mToken;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public RealmList<Program> getPrograms() {
        return programs;
    }

    public RealmList<Statement> getStatements() {
        return statements;
    }

    public RealmList<AuthenticationToken> getAuthenticationTokens() {
        return authenticationTokens;
    }

    public void setAuthenticationTokens(RealmList<AuthenticationToken> authenticationTokens) {
        this.authenticationTokens = authenticationTokens;
    }
}

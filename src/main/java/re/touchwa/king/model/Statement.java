/*
 * Realm-persistable record of one statement entry, built from server JSON by the static fromJSON
 * factory. The entry holds the time, the operation token, type and description, the store and its
 * address, and points. Every field is text, including points, so callers that need a number must
 * parse it themselves.
 */
package re.touchwa.king.model;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Statement extends RealmObject{
    private String when;
    private String operationToken;
    private String store;
    private String storeAddress;
    private String operationType;
    private String operationDescription;
    /**
     * Kept as a string, so a numeric JSON value arrives through optString as its text form; for
     * example, 25 becomes "25".
     */
    private String points;

    /**
     * Every key falls back to an empty string, so no field is left null. Only opt getters are
     * used, so nothing here raises the declared JSONException, but callers must still catch it or
     * declare it.
     */
    public static Statement fromJSON (JSONObject object) throws JSONException {
        Statement statement = new Statement();
        statement.setWhen(object.optString("when",""));
        statement.setOperationToken(object.optString("operationToken",""));
        statement.setStore(object.optString("store",""));
        statement.setStoreAddress(object.optString("storeAddress",""));
        statement.setOperationType(object.optString("operationType",""));
        statement.setOperationDescription(object.optString("operationDescription", ""));
        statement.setPoints(object.optString("points",""));
        return statement;
    }
    public String getOperationToken() {
        return operationToken;
    }

    public void setOperationToken(String operationToken) {
        this.operationToken = operationToken;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationDescription() {
        return operationDescription;
    }

    public void setOperationDescription(String operationDescription) {
        this.operationDescription = operationDescription;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }
}

/*
 * Public id, code and description fields, filled in place by fromJSON. Each missing key becomes an
 * empty string.
 */
package re.touchwa.king.model;

import java.io.Serializable;

import org.json.JSONObject;

public class StateProvince implements Serializable {
    public String id;
    public String code;
    public String description;

    public void fromJSON(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        code = jsonObject.optString("code");
        description = jsonObject.optString("description");
    }
}

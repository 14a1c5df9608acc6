/*
 * Holds one loyalty reward read from a JSON object by fromJSON. There are no setters, so the
 * values set there are the ones every getter returns. Serializable, so a Benefit can be carried
 * through Java serialization.
 */
package re.touchwa.king.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A reward that the points of the loyalty program buy.
 */
public class Benefit implements Serializable {

    /**
     * Each field starts as "" or 0, and fromJSON overwrites every one.
     */
    private String code = "";
    private String title = "";
    private String description = "";
    private String image = "";
    /**
     * "Coupon" or "Discount".
     */
    private String type = "";
    /**
     * The points the benefit costs.
     */
    private int points = 0;
    private String target = "";
    private String webUrl = "";

    /**
     * Absent keys give "", and 0 for points.
     */
    public static Benefit fromJSON(JSONObject object) {
        // Built through the implicit constructor; only this factory fills the fields.
        Benefit benefit = new Benefit();
        benefit.code = object.optString("code");
        benefit.title = object.optString("title");
        benefit.description = object.optString("description");
        benefit.image = object.optString("image");
        benefit.type = object.optString("type");
        // optInt also reads numeric text, so "150" gives 150, while a non-numeric value gives 0.
        benefit.points = object.optInt("points");
        benefit.target = object.optString("target");
        benefit.webUrl = object.optString("webUrl");
        return benefit;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public int getPoints() {
        return points;
    }

    public String getTarget() {
        return target;
    }

    public String getWebUrl() {
        return webUrl;
    }
}

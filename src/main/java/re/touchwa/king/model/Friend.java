package re.touchwa.king.model;

import org.json.JSONObject;

/**
 * A Facebook friend who is also a customer, with the points of their first program.
 */
public class Friend {

    private String facebookid = "";
    private String name = "";
    private int points = 0;

    /**
     * Absent keys give "" and 0 points.
     */
    public Friend(JSONObject object) {
        facebookid = object.optString("facebookid");
        name = object.optString("name");
        points = object.optInt("points");
    }

    public Friend(Friend friend) {
        facebookid = friend.facebookid;
        name = friend.name;
        points = friend.points;
    }

    public String getFacebookid() {
        return facebookid;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}

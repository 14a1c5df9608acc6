/*
 * A store built either empty, by the no-argument constructor, or from one JSON object by fromJSON.
 * favorite is the only value a setter can change afterwards, so a store can be marked or unmarked
 * in place. Serializable, so a store can be carried through Java serialization.
 */
package re.touchwa.king.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Store implements Serializable {

    private String storeToken = "";
    private String code = "";
    private String description = "";
    private String address = "";
    private String city = "";
    private String province = "";
    private String content = "";
    /**
     * 0 for both means the store has no coordinates.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Kept as an int: optInt cuts a decimal value, so 1234.7 reads 1234.
     */
    private int distance = 0;
    /**
     * optBoolean takes true and false or the strings "true" and "false"; any other value gives
     * false.
     */
    private boolean open = false;
    private boolean favorite = false;

    /**
     * Leaves every default: no coordinates, not open and not a favorite.
     */
    public Store() {
    }

    /**
     * Absent keys give "" for strings, 0 for lat, lng and distance, and false for open and
     * favorite. lat and lng may come as numbers or numeric strings.
     */
    public static Store fromJSON(JSONObject object) {
        Store store = new Store();
        store.storeToken = object.optString("storeToken");
        store.code = object.optString("code");
        store.description = object.optString("description");
        store.address = object.optString("address");
        store.city = object.optString("city");
        store.province = object.optString("province");
        store.content = object.optString("content");
        // A string such as "45.07" gives 45.07. An absent or non-numeric value gives 0, which with
        // lng also 0 marks the store as having no coordinates.
        store.lat = object.optDouble("lat", 0);
        store.lng = object.optDouble("lng", 0);
        store.distance = object.optInt("distance");
        store.open = object.optBoolean("open");
        store.favorite = object.optBoolean("favorite");
        return store;
    }

    public String getStoreToken() {
        return storeToken;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getContent() {
        return content;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getDistance() {
        return distance;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * The only setter, so favorite is the one field that changes after creation.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

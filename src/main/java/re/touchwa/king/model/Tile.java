/*
 * Describes one tile loaded from JSON. setTile reads the image, the command, the item counter and
 * the styled title, and setTileText separately reads an optional text block with its own font.
 * Both turn JSON RGBA colour objects into Android ARGB ints through calculateColorInBaseOfObject.
 * Fields start with defaults (16-point font, colour 0, counter "0") that stay in place for any
 * block the JSON omits.
 */
package re.touchwa.king.model;

import android.graphics.Color;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tile implements Serializable {

    private String title = "";
    private String image = "";
    private String textPos = "";
    private String commandType = "";
    private Boolean showNumberOfItems = false;
    private String value = "";
    private String numberOfItems = "0";
    private String fontList = "";
    private int fontSize = 16;
    private int color = 0;
    private String textValue = "";
    private String textFontList = "";
    private int textFontSize = 16;
    private int textColor = 0;
    private String type = "";
    private Boolean isPager = false;
    private String contentToken = "";


    public Tile() {
    }


    /**
     * Flat keys use opt getters with fallbacks, such as textPos "lt" and numberOfItems "0". When a
     * title object is present, its font and font.color are read with getJSONObject. A title that
     * lacks either one throws JSONException after the earlier fields are already assigned, and
     * contentToken is then not updated.
     */
    public void setTile(JSONObject object) throws JSONException {
        image = object.optString("image");
        textPos = object.optString("textPos", "lt");
        commandType = object.optString("commandType");
        showNumberOfItems = object.optBoolean("showNumberOfItems");
        numberOfItems = object.optString("numberOfItems", "0");
        type = object.optString("type");
        value = object.optString("value");
        // optJSONObject returns null both when title is absent and when it is not an object. In
        // either case the title text, font and colour keep their defaults.
        if (object.optJSONObject("title") != null) {
            JSONObject title = object.getJSONObject("title");
            this.title = title.optString("value");
            JSONObject font = title.getJSONObject("font");
            fontList = font.optString("fontName");
            // optInt gives 0 when size is missing, which replaces the default of 16.
            fontSize = font.optInt("size");
            color = calculateColorInBaseOfObject(font.getJSONObject("color"));
        }
        contentToken = object.optString("contentToken", "");
    }

    /**
     * A null object does nothing and leaves the text fields at their defaults. Otherwise font and
     * font.color are required, and if either is missing JSONException is thrown after textValue
     * has already been set.
     */
    public void setTileText(JSONObject object) throws JSONException {
        if (object == null) {
            return;
        }
        textValue = object.optString("value");
        JSONObject font = object.getJSONObject("font");
        textFontList = font.optString("fontName");
        textFontSize = font.optInt("size");
        textColor = calculateColorInBaseOfObject(font.getJSONObject("color"));

    }

    /**
     * Each channel is read as a string and parsed. For example, red "255", green "0", blue "0" and
     * alpha "128" give Color.argb(128, 255, 0, 0), a half-transparent red. Any missing key or
     * non-numeric value falls back to opaque black instead of failing the caller.
     */
    private Integer calculateColorInBaseOfObject (JSONObject obj){
        try {
            int r = Integer.valueOf(obj.getString("red"));
            int g = Integer.valueOf(obj.getString("green"));
            int b = Integer.valueOf(obj.getString("blue"));
            int a = Integer.valueOf(obj.getString("alpha"));
            return Color.argb(a,r,g,b);
        }catch (Exception error){
            return Color.BLACK;
        }
    }
    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getTextPos() {
        return textPos;
    }

    public String getCommandType() {
        return commandType;
    }

    public Boolean getShowNumberOfItems() {
        return showNumberOfItems;
    }

    public String getFontList() {
        return fontList;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getColor() {
        return color;
    }

    public String getTextValue() {
        return textValue;
    }

    public String getTextFontList() {
        return textFontList;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getType() {
        return type;
    }

    public Boolean getPager() {
        return isPager;
    }

    public String getValue() {
        return value;
    }

    public String getNumberOfItems() {
        return numberOfItems;
    }

    public String getContentToken() {
        return contentToken;
    }
}

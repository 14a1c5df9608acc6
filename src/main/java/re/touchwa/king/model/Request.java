/*
 * Describes one API call that a SimpleBackgroundTask receives in its request list. It holds an
 * endpoint name, positional parameters, and an optional JSON body and content type that are set
 * after construction.
 */
package re.touchwa.king.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class Request {
    private String api = "";
    private ArrayList<String> params = new ArrayList<>();
    private JSONObject body = null;
    private String contentType = "";


    /**
     * The list is stored as passed, not copied, so later changes by the caller show through
     * getParams. The body stays null and contentType stays empty until they are set.
     */
    public Request(String api, ArrayList<String> parameters) {
        this.api = api;
        params = parameters;
    }

    public String getApi() {
        return api;
    }

    /**
     * Copies the list into a new array on each call, and returns null when the constructor was
     * given a null list.
     */
    public String[] getParams() {
        if (params != null) {
            return params.toArray(new String[params.size()]);
        }
        return null;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject object) {
        body = object;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String type) {
        contentType = type;
    }
}

package re.touchwa.king.interfaces;

import org.json.JSONException;

/**
 * Callback run when a request or a batch of requests has finished. The parameter is whatever the
 * sender hands on: a JSONObject, a VolleyError, the downloaded bytes or null.
 */
public interface Closure {

    void exec(Object param) throws JSONException;
}

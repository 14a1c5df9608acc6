/*
 * Builds HTTP requests for the app's API and keeps the logged-in user. Router resolves each route
 * from a string-resource key plus URL-encoded format arguments, prefixed with the endpoint. The
 * Ion helpers start the request and return its future. The Volley helpers only build a request,
 * which the caller must add to a queue. The user is cached in a static field and reloaded from
 * Realm while it is null.
 */
package re.touchwa.king.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import re.touchwa.king.TWRApplication;
import re.touchwa.king.model.User;

public class SessionManager {
  private static SessionManager mInstance;
  private static Context mContext;
  private static User user = null;

  private SessionManager(Context context) {
    mContext = context;
  }

  /*
   * Get an instance of the SessionManager object
   */
  public static SessionManager getInstance(Context c) {
    // The instance is built on the first call only, so later contexts are ignored.
    if (mInstance == null) {
      mInstance = new SessionManager(c);
    }
    return mInstance;
  }

  /**
   * Changes the given map and returns that same map, so a caller can pass a fresh map and use the
   * result directly.
   */
  public static HashMap<String, String> addHeaders(HashMap<String, String> headers) {
    headers.put("Content-Type", "application/json; charset=UTF-8");

    return headers;
  }

  public static Future<JsonObject> getJsonRequest(Context c, FutureCallback<JsonObject> callback,
                                                  String route, String[] format, String endpoint) {
    // If route is not a string resource name, Router returns the raw key without the endpoint.
    String routeString = Router.getInstance(c).getPathForKeyWithEndpoint(endpoint, route, format);

    // Ion runs the request asynchronously and passes the parsed object or the error to the
    // callback.
    return Ion.with(c)
            .load(routeString)
            .asJsonObject()
            .setCallback(callback);
  }

  public static Future<JsonObject> postJsonRequest(Context c, FutureCallback<JsonObject> callback,
                                                   JsonObject json, String route, String[] format,
                                                   String endpoint) {
    String routeString = Router.getInstance(c).getPathForKeyWithEndpoint(endpoint, route, format);

    return Ion.with(c)
            .load(routeString)
            .setJsonObjectBody(json)
            .asJsonObject()
            .setCallback(callback);
  }

  public static JsonObjectRequest volleyGetRequest(Context c, String route, String[] format,
                                                   String endpoint, RequestFuture<JSONObject> future) {
    String routeString = Router.getInstance(c).getPathForKeyWithEndpoint(endpoint, route, format);
    TWRLog.d("TWRLog", routeString);

    // Only spaces are escaped here. Format arguments were already URL-encoded by Router, but the
    // resource text itself is used as written.
    String url = routeString.replace(" ", "%20");

    JsonObjectRequest jsonRequest =
            new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
              @Override
              public Map<String, String> getHeaders() throws AuthFailureError {
                return SessionManager.addHeaders(new HashMap<String, String>());
              }
            };

    jsonRequest.setShouldCache(false);
    // Each attempt waits 45000 ms at first, with Volley's default retry count and backoff
    // multiplier.
    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
            45000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    ));

    return jsonRequest;
  }

  public static JsonObjectRequest volleyPostRequest(Context c, String route, String[] format,
                                                    String endpoint, JSONObject json,
                                                    RequestFuture<JSONObject> future) {
    String routeString = Router.getInstance(c).getPathForKeyWithEndpoint(endpoint, route, format);
    TWRLog.d("TWRLog", routeString);

    String url = routeString.replace(" ", "%20");

    JsonObjectRequest jsonRequest =
            new JsonObjectRequest(Request.Method.POST, url, json, future, future) {
              @Override
              public Map<String, String> getHeaders() throws AuthFailureError {
                return SessionManager.addHeaders(new HashMap<String, String>());
              }
            };

    jsonRequest.setShouldCache(false);
    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
            45000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    ));

    return jsonRequest;
  }

  /**
   * Takes a full URL instead of a route key, so there is no Router lookup and no space escaping.
   * Results go to the given listeners.
   */
  public static JsonObjectRequest volleyGetRequest(String user, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    JsonObjectRequest jsonRequest =
      new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          return SessionManager.addHeaders(new HashMap<String, String>());
        }
      };

    jsonRequest.setShouldCache(false);
    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
      45000,
      DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
      DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    ));

    return jsonRequest;
  }

  public static ImageRequest volleyImageRequest(Context c, String url, Response.Listener<Bitmap> callback, Response.ErrorListener errorCallback) {
    // A max width and height of zero let Volley decode the image at full size, without scaling it
    // down.
    ImageRequest request = new ImageRequest(url,
        callback, 0, 0, null, errorCallback);

    return request;
  }

  public static InputStreamRequest getInputStreamRequest(String user, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
    // Caching is already off from the InputStreamRequest constructor; this subclass only adds the
    // JSON header.
    InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url, listener, errorListener) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        return SessionManager.addHeaders(new HashMap<String, String>());
      }
    };
    request.setRetryPolicy(new DefaultRetryPolicy(
            45000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    ));

    return request;
  }

  private static void clearCacheForUrl(Context context, String url) {
  }

  public static User getUser() {
    // While the field is null, each call queries Realm again; if no user is stored, null is
    // returned.
    if (user == null) {
      reInitUserFromRealm();
    }
    return user;
  }

  public static void setUser(User u) {
    user = u;
  }

  private static void reInitUserFromRealm() {
    // Takes the first User that the Realm query returns.
    setUser(TWRApplication.realm
            .where(User.class)
            .findFirst());
  }
}

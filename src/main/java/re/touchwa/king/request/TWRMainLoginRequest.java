/*
 * Sends a GET for the login route and, on success, starts the next request in a chain. run takes
 * seven String params in a fixed order, builds the path through Router and queues a Volley request
 * tagged with the class name. The successful response is not passed to the closure; control goes
 * on only when nextRequest is a TWRNotificationReadRequest. Errors reach the closure as a
 * VolleyError.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.util.Router;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.TWRRequestQueue;

public class TWRMainLoginRequest extends TWRBaseRequest {
    public TWRMainLoginRequest(Context context) {
        super(context);
    }

    @Override
    public void run(final Closure closure, final TWRBaseRequest nextRequest, Object... params) {
        super.run(closure, nextRequest, params);
        // The params are, in order: endpoint, router key, three path parameters, auth token and
        // notification token. Fewer than seven, or a non-String value, throws before any request
        // is made.
        final String endpoint = (String) params[0];
        final String routerKey = (String) params[1];
        final String pathParam1 = (String) params[2];
        final String pathParam2 = (String) params[3];
        final String pathParam3 = (String) params[4];
        final String token = (String) params[5];
        final String notificationToken = (String) params[6];

        String routerPath = Router.getInstance(mContext).getPathForKeyWithEndpoint(
                endpoint, routerKey,
                new String[]{pathParam1, pathParam2, pathParam3});

        RequestFuture future = RequestFuture.newFuture();
        JsonObjectRequest mRequest = SessionManager.volleyGetRequest(getClass().getSimpleName(), routerPath, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // After login, chain into the follow-up request
                if (nextRequest instanceof TWRNotificationReadRequest) {
                    // Calls the single-closure run with four params, matching
                    // TWRNotificationReadRequest's order: endpoint, route key, token, notification
                    // token. For any other nextRequest type, or null, nothing more happens and the
                    // closure is never called on success.
                    nextRequest.run(closure, endpoint, "LoyaltyApp_PushNotificationRead", token, notificationToken);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    TWRLog.d("ERROR, onErrorResponse!");
                    if (closure != null) {
                        closure.exec(error);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        future.setRequest(mRequest);
        // The request runs asynchronously, so run returns before either listener fires.
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(mRequest, this.getClass().getSimpleName());
    }
}

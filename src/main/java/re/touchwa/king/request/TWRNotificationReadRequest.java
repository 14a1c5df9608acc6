/*
 * Marks a push notification as read by sending a GET to the route built from the endpoint, route
 * key, auth token and notification token. On success the raw JSON response goes to the closure; on
 * failure the VolleyError does. TWRMainLoginRequest starts this request as the follow-up after its
 * login GET succeeds.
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

public class TWRNotificationReadRequest extends TWRBaseRequest {
    public TWRNotificationReadRequest(Context context) {
        super(context);
    }

    @Override
    public void run(final Closure closure, Object... params) {
        super.run(closure, params);
        // Expects exactly this order of four String params. The token and the notification token
        // fill the route's path parameters in that order.
        final String endpoint = (String) params[0];
        final String routerKey = (String) params[1];
        final String token = (String) params[2];
        final String notificationToken = (String) params[3];

        String routerPath = Router.getInstance(mContext).getPathForKeyWithEndpoint(
                endpoint, routerKey,
                new String[]{token, notificationToken});

        RequestFuture future = RequestFuture.newFuture();
        JsonObjectRequest mRequest = SessionManager.volleyGetRequest(getClass().getSimpleName(), routerPath, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Unlike the error path, the closure is not null-checked here, so a null
                    // closure throws and the broad catch only logs it.
                    closure.exec(response);

                } catch (Exception e) {
                    e.printStackTrace();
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
        // The request is queued with the class name as its tag and runs asynchronously, so run
        // returns before either listener fires.
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(mRequest, this.getClass().getSimpleName());
    }
}

/*
 * Sends a GET request that registers a device token for the customer and hands the outcome to the
 * caller's closure. The URL is resolved through Router from the route key, the API key, the token
 * and the platform. The request is queued on the shared request queue, and the closure receives
 * either the JSON reply or the VolleyError.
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

public class TWRCustomerRegisterToken extends TWRBaseRequest {

    private static JsonObjectRequest mRequest;


    public TWRCustomerRegisterToken(Context context) {
        super(context);
    }


    /**
     * v must hold, in order, the route key, the API key, the token and the platform, all as
     * Strings; fewer items throw ArrayIndexOutOfBoundsException and other types throw
     * ClassCastException.
     */
    @Override
    public void run(final Closure closure,Object ... v) {
        super.run(closure,v);

        String path = (String)v[0];
        String apiKey = (String)v[1];
        String token = (String)v[2];
        String platform = (String)v[3];

        // Only spaces in the resolved path are escaped, as %20; every other character is left as
        // it is.
        String fPath=Router.getInstance(mContext).getPathForKeyWithEndpoint(path, apiKey, new String[]{token, platform}).replace(" ","%20");

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        mRequest  = SessionManager.volleyGetRequest(this.getClass().getSimpleName(), fPath,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Closure.exec can throw JSONException, so the catch is needed; the
                        // exception is only logged.
                        try {

                            TWRLog.d("OK, onResponse!");
                            if (closure!=null) {
                                closure.exec(response);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {

                            TWRLog.d("ERROR, onErrorResponse!");
                            if (closure!=null) {
                                // Errors reach the same closure as successes, so the closure must
                                // check whether it received a JSONObject or a VolleyError.
                                closure.exec(error);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        future.setRequest(mRequest);

        // Queued with the simple class name as tag, the same name passed to volleyGetRequest.
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(mRequest, this.getClass().getSimpleName());


    }



}

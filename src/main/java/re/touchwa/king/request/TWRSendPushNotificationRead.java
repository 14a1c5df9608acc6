/*
 * Background task that reports a push notification as read. It picks the endpoint stored in shared
 * preferences, or a fixed default when none is stored. It then queues a
 * LoyaltyApp_PushNotificationRead GET request built from params[0] and returns without waiting for
 * the reply.
 */
package re.touchwa.king.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRRequestQueue;
import re.touchwa.king.util.Utils;

public class TWRSendPushNotificationRead extends AsyncTask<String[], Void, Void> {

    Context mContext;

    public TWRSendPushNotificationRead(Context context) {
        mContext = context;

    }

    @Override
    protected Void doInBackground(String[]... params) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        String endpoint = "";

        // Only this key in the SaporeDiMare preference file sets the endpoint; unlike
        // TWRSendObservation, no activity is needed.
        String setupEndpoint  = Utils.getStringFromShared(mContext, "SaporeDiMare","endpoint");

        // TextUtils.isEmpty is true for both null and "", so either case uses the default host.
        if (TextUtils.isEmpty(setupEndpoint)) {
            endpoint = "http://vp01.retailer.example";
         } else {
            endpoint = setupEndpoint;
        }

        JsonObjectRequest jsObjRequest = SessionManager.volleyGetRequest( mContext,"LoyaltyApp_PushNotificationRead", params[0], endpoint, future);

        TWRRequestQueue.getInstance(mContext).addToRequestQueue(jsObjRequest, "TWRAsyncTask");
        return null;
    }


}

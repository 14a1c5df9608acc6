/*
 * Background task that builds a LoyaltyApp_AddObservation GET request from params[0] and the
 * activity's endpoint, then adds it to the shared request queue. It returns once the request is
 * queued, without waiting on the future.
 */
package re.touchwa.king.request;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRRequestQueue;

public class TWRSendObservation extends AsyncTask<String[], Void, Void> {

    Activity mActivity;

    public TWRSendObservation(Activity activity) {
        mActivity = activity;

    }

    @Override
    protected Void doInBackground(String[]... params) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The activity must be a TWRMainActivity; any other Activity makes this cast throw
        // ClassCastException.
        JsonObjectRequest jsObjRequest = SessionManager.volleyGetRequest( mActivity,"LoyaltyApp_AddObservation", params[0], ((TWRMainActivity)mActivity).getEndpoint(), future);

        TWRRequestQueue.getInstance(mActivity).addToRequestQueue(jsObjRequest, "TWRAsyncTask");
        return null;
    }


}

/*
 * Holds one Volley RequestQueue for the app, created lazily from the application context. Each
 * request added is tagged so that a group can be cancelled together. Requests added with no tag or
 * an empty one share the default TAG.
 */
package re.touchwa.king.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class TWRRequestQueue {

    public static final String TAG = "VolleyPatterns";


    private static TWRRequestQueue mInstance;
    private RequestQueue mRequestQueue;
    private static Context mContext;

    private static final String DEFAULT_CACHE_DIR = "photos";
    private static final int DEFAULT_DISK_USAGE_BYTES = 25 * 1024 * 1024;


    private TWRRequestQueue(Context context) {
        TWRRequestQueue.mContext = context;
        // mContext must be set first, because getRequestQueue reads it to build the queue.
        mRequestQueue = getRequestQueue();

    }

    /**
     * Synchronized so that two threads making the first call at once build only one instance.
     */
    public static synchronized TWRRequestQueue getInstance(Context context) {
        if (mInstance == null){
            mInstance = new TWRRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null){
            // The application context is used because it outlives any activity passed in.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T>void addToRequestQueue(Request<T> request,  String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG: tag);
        getRequestQueue().add(request);
    }

    public <T>void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no queue exists yet. Cancelled requests are not delivered to their
     * listeners.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

}

/*
 * Base holder for request classes: it keeps the context and the SessionManager obtained from it,
 * plus a callback and an optional body and params. Every run overload only records the arguments
 * it receives and logs the concrete class name. None of them sends anything or calls the closure.
 * Overloads that take originRequest do not use it. mFuture is never assigned here, so getFuture
 * returns null unless a subclass sets it.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;

public class TWRBaseRequest {
    protected RequestFuture<?> mFuture;
    protected SessionManager mSessionManager;
    protected Context mContext;
    protected Closure mClosure;
    /**
     * Body and params stay null until an overload that takes them is called. A later overload
     * without them leaves the earlier values in place.
     */
    protected JSONObject mBody = null;
    protected Object[] mParams = null;

    public TWRBaseRequest(Context context) {
        mContext = context;
        // The SessionManager is fetched once per request object from the given context.
        mSessionManager = SessionManager.getInstance(context);
    }

    /**
     * Stores the callback and logs the call.
     *
     * @param closure Callback Function
     */
    public void run(Closure closure) {
        // Only the callback is replaced; any body or params from an earlier call remain.
        mClosure = closure;
        TWRLog.d("Running run on "+getClass().getSimpleName());
    }

    public void run(Closure closure, Object... params) {
        mClosure = closure;
        mParams = params;
        TWRLog.d("Running run on "+getClass().getSimpleName());
    }

    public void run(Closure closure, TWRBaseRequest originRequest) {
        mClosure = closure;
        TWRLog.d("Running run on "+getClass().getSimpleName());
    }

    public void run(Closure closure, TWRBaseRequest originRequest, Object... params) {
        mClosure = closure;
        mParams = params;
        TWRLog.d("Running run on "+getClass().getSimpleName());
    }

    public void run(Closure closure, TWRBaseRequest originRequest, JSONObject body, Object... params) {
        mClosure = closure;
        mParams = params;
        mBody = body;
        TWRLog.d("Running run on "+getClass().getSimpleName());
    }

    public void run(Closure closure, JSONObject body) {
        mClosure = closure;
        mBody = body;
        TWRLog.d("Running run on "+getClass().getSimpleName());
    }

    public void run(Closure closure, JSONObject body, Object... params) {
        mClosure = closure;
        mBody = body;
        mParams = params;
        TWRLog.d("Running run on "+getClass().getSimpleName());
    }

    public SessionManager getSessionManager(){
        return mSessionManager;
    }

    public Context getContext(){
        return mContext;
    }

    public Closure getClosure() {
        return mClosure;
    }

    public JSONObject getBody() {
        return mBody;
    }

    public Object[] getParams() {
        return mParams;
    }

    public RequestFuture<?> getFuture(){
        return mFuture;
    }
}

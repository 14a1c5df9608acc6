package re.touchwa.king.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * This class is used as a central point to get all routes from the application.
 * It is used as a singleton since it doesn't change.
 *
 * Usage:
 * mRouter = Router.getInstance(getContext());
 *
*/
public class Router {

    /**
     * Used to keep the current application context
     */
    private static Context mContext;
    private static Router mInstance;

    private Router(Context context) {
        mContext = context;
    }

    /**
     * Used to get an instance of the Router object.
     * @param c
     * @return Router
     */
    public static Router getInstance(Context c) {
        // Only the first context is kept; later calls ignore their argument.
        if (mInstance == null) {
            mInstance = new Router(c);
        }
        return mInstance;
    }

    /**
     * get a url route based on the key passed in
     * @param key
     * @return
     */
    public String getPathForKey(String key, String[] args) {
        Resources res = mContext.getResources();
        // Keys are string resource names. An unknown key (id 0) is returned unchanged, so a
        // ready-made path or URL can be passed as the key.
        int resourceId = res.getIdentifier(key, "string", mContext.getPackageName());
        if (resourceId == 0) {
            return key;
        } else if (args == null) {
            return mContext.getString(resourceId);
        } else {
            // Args are URL-encoded and then substituted with String.format. For example, "a b"
            // becomes "a+b".
            return formattedString(mContext.getString(resourceId), args);
        }
    }

    /**
     * get a url route for a static image based on the key passed in
     * @param key
     * @return
     */
    public String getImageUrl(String key) {
        String endpoint = Utils.getStringFromShared(mContext, "SaporeDiMare", "endpoint", "http://api.shop.example");
        // An empty key throws here. A leading "/" is appended to the endpoint as is, and a key
        // that already contains the endpoint is returned unchanged. Otherwise a "/" is inserted,
        // so "img/a.png" becomes endpoint + "/img/a.png".
        if (key.substring(0, 1).equalsIgnoreCase("/")) {
            return endpoint + key;
        } else if (key.contains(endpoint)) {
            return key;
        } else {
            return endpoint + "/" + key;
        }
    }


    private String formattedString(String base, String[] params) {
        return String.format(base, encodeParams(params));
    }


    private String[] encodeParams(String[] params) {
        String[] encodedParams = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            try {
                encodedParams[i] = URLEncoder.encode(params[i], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java platforms must support UTF-8, so in practice this fallback is not reached.
                encodedParams[i] = params[i];
            }
        }
        return encodedParams;
    }

    /**
     * get a url route based on the key passed in
     * @param endpoint
     * @param key
     * @param args
     * @return
     */
    public String getPathForKeyWithEndpoint(String endpoint, String key, String[] args) {
        Resources res = mContext.getResources();
        int resourceId = res.getIdentifier(key, "string", mContext.getPackageName());
        if (resourceId == 0) {
            return key;
        } else if (args == null) {
            // The endpoint is prepended with no separator, so the joined text must supply its own
            // "/".
            return String.format("%1$s%2$s", endpoint, mContext.getString(resourceId));
        } else {
            return String.format("%1$s%2$s", endpoint, formattedString(mContext.getString(resourceId), args));
        }
    }

    /**
     * get a url route based on the key passed in as a vararg e.g.
     *      getPathForKeyWithEndpointAndParams("endpoint", "key", "param1", "param2")
     *
     * @param endpoint
     * @param key
     * @param args
     * @return
     */
    public String getPathForKeyWithEndpointAndParams(String endpoint, String key, String... args) {
        // Called with no varargs, args is an empty array rather than null: the route is returned
        // plain, as for null.
        Resources res = mContext.getResources();
        int resourceId = res.getIdentifier(key, "string", mContext.getPackageName());

        if (resourceId == 0) {
            return key;
        } else if (args == null || args.length == 0) {
            return String.format("%1$s%2$s", endpoint, mContext.getString(resourceId));
        } else {
            return String.format("%1$s%2$s", endpoint, formattedString(mContext.getString(resourceId), args));
        }
    }
}

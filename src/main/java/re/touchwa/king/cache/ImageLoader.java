package re.touchwa.king.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.WeakHashMap;

import re.touchwa.king.util.ImageDisplayCallback;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRRequestQueue;

/**
 * Loads images by URL into ImageViews through the app's Volley queue, keeping the bitmaps in one
 * memory cache shared by all loaders. URLs are used as given: callers prefix the endpoint.
 */
public class ImageLoader {

    private static final BitmapMemCache sCache = new BitmapMemCache();
    /**
     * The URL each view waits for, so that a recycled row does not get a late answer for the URL
     * it showed before.
     */
    private static final Map<ImageView, String> sPendingUrls = new WeakHashMap<>();

    private final Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
    }

    /**
     * Spaces are sent as %20, as for the data requests.
     */
    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, null);
    }

    /**
     * The callback, if any, gets the view and the bitmap once the view shows it.
     */
    public void displayImage(String url, ImageView imageView, ImageDisplayCallback callback) {
        load(url.replace(" ", "%20"), imageView, callback);
    }

    public void displayImageCompleteUrl(String url, ImageView imageView) {
        load(url, imageView, null);
    }

    private void load(final String url, final ImageView imageView, final ImageDisplayCallback callback) {
        sPendingUrls.put(imageView, url);
        Bitmap cached = sCache.getBitmap(url);
        if (cached != null) {
            show(url, imageView, cached, callback);
            return;
        }
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(SessionManager.volleyImageRequest(mContext, url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        sCache.putBitmap(url, bitmap);
                        show(url, imageView, bitmap, callback);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }), "ImageLoader");
    }

    private static void show(String url, ImageView imageView, Bitmap bitmap, ImageDisplayCallback callback) {
        if (!url.equals(sPendingUrls.get(imageView))) {
            return;
        }
        sPendingUrls.remove(imageView);
        imageView.setImageBitmap(bitmap);
        if (callback != null) {
            callback.exec(imageView, bitmap);
        }
    }
}

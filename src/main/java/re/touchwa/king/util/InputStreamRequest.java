/*
 * A Volley request that returns the raw response body as a byte array without parsing it. It also
 * stores the response headers in a public field. The constructor turns caching off for every
 * instance.
 */
package re.touchwa.king.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class InputStreamRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;
    public Map<String, String> responseHeaders;

    public InputStreamRequest(int method, String url,
                              Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.setShouldCache(false);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // This is set while parsing, which Volley does before delivery, so the headers can be read
        // once the listener fires.
        this.responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}

/*
 * Downloads a file as raw bytes and saves it to the app cache. run records the target filename and
 * queues an InputStreamRequest whose byte array, or VolleyError, is passed to the closure. The
 * caller then hands those bytes to parseByteArrayResponse on the same instance, which writes them
 * to cacheDir/filename and returns the File. Calling parseByteArrayResponse before run leaves
 * filename null, so the write fails and null is returned.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.util.InputStreamRequest;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.TWRRequestQueue;

public class TWRPdfDownloader extends TWRBaseRequest {

    /**
     * Static, so it is shared by every instance.
     */
    private static InputStreamRequest mRequest;
    /**
     * Holds the name from this instance's run, so each download is saved under its own name.
     */
    private String filename;

    public TWRPdfDownloader(Context context) {
        super(context);
    }

    @Override
    public void run(final Closure closure, Object... params) {
        // Only the closure goes to the base run; the URL and filename are used here.
        super.run(closure);
        String pdfUrl = (String) params[0];
        // params[0] is the PDF URL and params[1] the cache file name; both must be Strings.
        filename = (String) params[1];

        RequestFuture future = RequestFuture.newFuture();

        // Each run replaces the shared request, so with overlapping downloads the field refers
        // only to the latest one.
        mRequest = SessionManager.getInputStreamRequest(getClass().getSimpleName(), pdfUrl, new Response.Listener<byte[]>() {

            @Override
            public void onResponse(byte[] response) {
                try {
                    closure.exec(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    closure.exec(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        future.setRequest(mRequest);

        TWRRequestQueue.getInstance(mContext).addToRequestQueue(mRequest, this.getClass().getSimpleName());
    }

    // Writes the downloaded bytes to the cache directory under the filename of this run
    public File parseByteArrayResponse(Context context, byte[] response) {
        if (response != null) {
            // Any failure is logged and gives null, as does a null byte array, so callers must
            // check for null before using the file.
            try {
                InputStream is = new ByteArrayInputStream(response);

                File cacheDir = context.getCacheDir();

                // An existing file with this name is overwritten, since FileOutputStream truncates
                // it.
                File file = new File(cacheDir, filename);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte
                // response takes writes of 1024, 1024 and 452 bytes.
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                bos.close();
                is.close();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                TWRLog.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                e.printStackTrace();
            }
        }
        return null;
    }
}

package re.touchwa.king.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A callback invoked with an image view and the bitmap loaded for it.
 */
public interface ImageDisplayCallback {

    /**
     * Receives the target view together with the bitmap that was loaded for it.
     */
    public void exec(final ImageView imageView, final Bitmap bitmap);
}

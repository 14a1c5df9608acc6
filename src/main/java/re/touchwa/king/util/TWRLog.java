package re.touchwa.king.util;

import org.json.JSONObject;

/*
 * Logging hooks for the app; every method is a no-op.
 */
public class TWRLog {

    /**
     * Every overload discards its argument, so log calls produce no output.
     */
    public static void d(String string) {
    }

    public static void d(String TAG, String string) {
    }

    public static void d(JSONObject json) {
    }

    public static void d(int i) {
    }
}

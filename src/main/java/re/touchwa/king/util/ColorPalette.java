/*
 * Hands out colors from the coupon_colors resource array in three ways: at random, by index, or in
 * rotation through a shared counter. getInstance must run before any color call, because it is
 * what loads the array. Until then colors is empty, and nextInt or the modulo on a zero length
 * throws.
 */
package re.touchwa.king.util;

import android.content.Context;

import java.util.Random;

import re.touchwa.king.R;

public class ColorPalette {

    private static Random rand = new Random();

    private static ColorPalette mInstance;
    private static Context mContext;
    private static int[] colors = new int[0];
        private static int colorIdx = 0;


    private ColorPalette(Context context) {
        mContext = context;
    }


    /*
     * Get an instance of the ColorPalette object
     */
    public static ColorPalette getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new ColorPalette(c);
        }
        // The array is reloaded from resources on every call, not just the first.
        colors = c.getResources().getIntArray(R.array.coupon_colors);
        return mInstance;
    }

    /*
     * get a random color from the palette
     */
    public static int getRandomColor() {
        return colors[rand.nextInt(colors.length)];
    }

    /*
     * get a color from the palette
     */
    public static int getColor() {
        // The pre-increment means the first call returns colors[1]; with 5 colors the indexes go
        // 1, 2, 3, 4, 0, 1.
        return colors[++colorIdx % colors.length];
    }

    public static int getColor(int i) {
        return colors[i % colors.length];
    }


}

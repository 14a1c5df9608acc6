/*
 * Checks that Tile.setTile reads the title text and RGBA colour from JSON, and that the text
 * position and item count, which the JSON lacks, default to "lt" and "0".
 */
package re.touchwa.king.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileTest {

    @Test
    public void tileReadsItsTitleColourAndFallsBackToDefaults() throws Exception {
        Tile tile = new Tile();
        tile.setTile(new JSONObject("{\"type\":\"1x2\",\"commandType\":\"CouponsList\","
                + "\"title\":{\"value\":\"Coupons\",\"font\":{\"fontName\":\"Roboto\",\"size\":18,"
                + "\"color\":{\"red\":\"255\",\"green\":\"0\",\"blue\":\"0\",\"alpha\":\"255\"}}}}"));

        assertEquals("Coupons", tile.getTitle());
        // Red 255, green 0, blue 0 and alpha 255 give 0xFFFF0000, which is Color.RED.
        assertEquals(Color.RED, tile.getColor());
        assertEquals("lt", tile.getTextPos());
        assertEquals("0", tile.getNumberOfItems());
    }
}

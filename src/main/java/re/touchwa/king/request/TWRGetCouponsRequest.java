/*
 * Parses the coupons in a reply and keeps only those whose barcode format is in the supported set.
 * Returns the list when the envelope status code is 200, and false otherwise.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import re.touchwa.king.model.Coupon;
import re.touchwa.king.util.TWRLog;

public class TWRGetCouponsRequest {

    public TWRGetCouponsRequest(Context context) {
        this.mContext = context;
    }


    Context mContext;

    /**
     * Formats kept are Code 128, EAN-13 and QR; a coupon with any other format, or with none, is
     * dropped.
     */
    private BarcodeFormat[] supportedFormats={BarcodeFormat.CODE_128,BarcodeFormat.EAN_13,BarcodeFormat.QR_CODE};

    public Object getContent(JsonObject js) {
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");

        ArrayList<Coupon> coupons = new ArrayList<>();

        JsonObject root=js.get("root").getAsJsonObject();

        try {


            JsonObject msg=root.get("message").getAsJsonObject();
            JsonObject envelope=root.get("envelope").getAsJsonObject();

            JsonObject status=envelope.get("status").getAsJsonObject();

            if (msg != null) {

                JsonArray cps=msg.get("coupons").getAsJsonArray();

                for (int i=0;i<cps.size(); i++){

                    JsonObject cp=cps.get(i).getAsJsonObject();
                    Coupon o=Coupon.fromJSON(new JSONObject(cp.toString()));

                    // Example: a coupon decoded with PDF_417 is not in the list, so it is set to
                    // null and skipped.
                    if (!Arrays.asList(supportedFormats).contains(o.getBarcodeFormat())){
                        o=null;
                    }

                    if (o!=null){
                        coupons.add(o);
                    }
                }
            }

            // A non-200 status falls through to return false even though coupons were parsed; one
            // coupon that fails to parse aborts the whole call.
            if (status.get("statusCode").getAsString().equals("200")){
                return coupons;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }

}

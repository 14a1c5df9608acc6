package re.touchwa.king.model;

import com.google.zxing.BarcodeFormat;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.util.BarcodeGenerator;

public class Coupon implements Serializable {

    private String code = "";
    private String description = "";
    /**
     * HTML shown on the coupon's detail.
     */
    private String text = "";
    private String barcode = "";
    /**
     * A numeric code id, as BarcodeGenerator maps them.
     */
    private int barcodeType = 0;
    /**
     * "DiscountAmount", "DiscountPercentage" or "PromoTrigger".
     */
    private String type = "";
    private String discountMethod = "";
    private String discountAmount = "";
    private String discountPerc = "";
    private String currency = "";
    /**
     * Kept as JSON text, since a JSONArray is not Serializable.
     */
    private String attachments = "[]";

    /**
     * Absent keys give "", and 0 for barcodeType. The discounts are kept as text, so 10 and "10"
     * both read "10". A missing "attachments" gives an empty array.
     */
    public static Coupon fromJSON(JSONObject object) {
        Coupon coupon = new Coupon();
        coupon.code = object.optString("code");
        coupon.description = object.optString("description");
        coupon.text = object.optString("text");
        coupon.barcode = object.optString("barcode");
        coupon.barcodeType = object.optInt("barcodeType");
        coupon.type = object.optString("type");
        coupon.discountMethod = object.optString("discountMethod");
        coupon.discountAmount = object.optString("discountAmount");
        coupon.discountPerc = object.optString("discountPerc");
        coupon.currency = object.optString("currency");
        JSONArray array = object.optJSONArray("attachments");
        if (array != null) {
            coupon.attachments = array.toString();
        }
        return coupon;
    }

    /**
     * Null for a code id that BarcodeGenerator does not know.
     */
    public BarcodeFormat getBarcodeFormat() {
        // The mapping reads no context
        return BarcodeGenerator.getInstance(null).getBarcodeFormatFromBarcode(barcodeType);
    }

    public JSONArray getAttachments() throws JSONException {
        return new JSONArray(attachments);
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getType() {
        return type;
    }

    public String getDiscountMethod() {
        return discountMethod;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountPerc() {
        return discountPerc;
    }

    public String getCurrency() {
        return currency;
    }
}

/*
 * A gift card read from one JSON object by its constructor and never changed afterwards. It is
 * Serializable, so SliderGiftCardFragment can receive it in its arguments under "giftcard".
 */
package re.touchwa.king.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GiftCard implements Serializable {

    private String code = "";
    private String description = "";
    private String barcode = "";
    /**
     * A numeric code id, as BarcodeGenerator maps them.
     */
    private int barcodeType = 0;
    /**
     * Passed as text straight into the GIFT_balance format, with no number parsing.
     */
    private String balance = "";
    private String currency = "";

    /**
     * Absent keys give "", and 0 for barcodeType. The balance is kept as text.
     */
    public GiftCard(JSONObject object) {
        code = object.optString("code");
        description = object.optString("description");
        barcode = object.optString("barcode");
        // 0 when absent or non-numeric; this id goes to utils.getBarcodeType when the card's
        // barcode is drawn.
        barcodeType = object.optInt("barcodeType");
        balance = object.optString("balance");
        currency = object.optString("currency");
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getBarcodeType() {
        return barcodeType;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }
}

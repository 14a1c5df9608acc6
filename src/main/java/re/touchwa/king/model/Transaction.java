/*
 * Holds one transaction record built from server JSON: the operation id, store, time, reason code,
 * transaction and gift amounts with their currencies, product, quantity and discount. Setters
 * allow any field to be changed afterwards. Amounts, quantity and discount are whole ints, text
 * fields default to empty strings, and numbers default to 0.
 */
package re.touchwa.king.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Transaction implements Serializable {
    /**
     * The only constructor always overwrites these initial values, using the same defaults.
     */
    private String operationId = "";
    private String store = "";
    private String when = "";
    private String reasoncode = "";
    private int transactionamount = 0;
    private String transactioncurrency = "";
    private int giftamount = 0;
    private String giftcurrency = "";
    private String product = "";
    private int qty = 0;
    private int discountamount = 0;

    /**
     * A null jsonObject throws NullPointerException.
     */
    public Transaction(JSONObject jsonObject) {
        operationId = jsonObject.optString("operationId", "");
        store = jsonObject.optString("store", "");
        when = jsonObject.optString("when", "");
        reasoncode = jsonObject.optString("reasoncode", "");
        // optInt coerces numeric strings and doubles by truncation, so "12" and 12.75 both become
        // 12. A missing key or text such as "abc" gives 0.
        transactionamount = jsonObject.optInt("transactionamount", 0);
        transactioncurrency = jsonObject.optString("transactioncurrency", "");
        giftamount = jsonObject.optInt("giftamount", 0);
        // The currencies are kept exactly as the JSON text gives them. giftcurrency pairs with
        // giftamount in the same way that transactioncurrency pairs with transactionamount.
        giftcurrency = jsonObject.optString("giftcurrency", "");
        product = jsonObject.optString("product", "");
        qty = jsonObject.optInt("qty", 0);
        discountamount = jsonObject.optInt("discountamount", 0);
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getReasoncode() {
        return reasoncode;
    }

    public void setReasoncode(String reasoncode) {
        this.reasoncode = reasoncode;
    }

    public int getTransactionamount() {
        return transactionamount;
    }

    public void setTransactionamount(int transactionamount) {
        this.transactionamount = transactionamount;
    }

    public String getTransactioncurrency() {
        return transactioncurrency;
    }

    public void setTransactioncurrency(String transactioncurrency) {
        this.transactioncurrency = transactioncurrency;
    }

    public int getGiftamount() {
        return giftamount;
    }

    public void setGiftamount(int giftamount) {
        this.giftamount = giftamount;
    }

    public String getGiftcurrency() {
        return giftcurrency;
    }

    public void setGiftcurrency(String giftcurrency) {
        this.giftcurrency = giftcurrency;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getDiscountamount() {
        return discountamount;
    }

    public void setDiscountamount(int discountamount) {
        this.discountamount = discountamount;
    }
}

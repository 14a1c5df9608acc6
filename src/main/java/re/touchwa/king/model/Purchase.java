/*
 * Read-only record of one purchase (product, time, details, recipe and image), built from a JSON
 * object and marked Serializable.
 */
package re.touchwa.king.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Purchase implements Serializable {
    private String product = "";
    private String when = "";
    private String productDetails = "";
    private String productRecipe = "";
    private String image = "";

    /**
     * Each field falls back to an empty string when its key is missing. optString with a non-null
     * fallback never returns null, so the getters never return null.
     */
    public Purchase(JSONObject jsonObject) {
        product = jsonObject.optString("product", "");
        when = jsonObject.optString("when", "");
        productDetails = jsonObject.optString("productDetails", "");
        productRecipe = jsonObject.optString("productRecipe", "");
        image = jsonObject.optString("image", "");
    }

    public String getProduct() {
        return product;
    }

    public String getWhen() {
        return when;
    }

    public String getProductDetails() {
        return productDetails;
    }

    public String getProductRecipe() {
        return productRecipe;
    }

    public String getImage() {
        return image;
    }
}

/*
 * Holds one store's contacts, opening hours, content text and attachment URLs, filled once by
 * fromJSON from a JSON object. No setters exist, so afterwards the only change can come through
 * the list that getAttachments returns, which is the instance's own list and not a copy.
 */
package re.touchwa.king.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The contacts, opening hours and pictures of a store, as sent by its details request.
 */
public class StoreDetail implements Serializable {

    /**
     * Every field starts at "" or an empty list, so an object made by the no-argument constructor
     * returns no null from any getter.
     */
    private String telephone = "";
    private String website = "";
    private String emailAddress = "";
    private String province = "";
    private String openingHours = "";
    private String content = "";
    private ArrayList<Attachment> attachments = new ArrayList<>();

    public StoreDetail() {
    }

    /**
     * Absent keys give "". Each object of "attachments" gives one Attachment, in order.
     */
    public static StoreDetail fromJSON(JSONObject object) {
        StoreDetail storeDetail = new StoreDetail();
        storeDetail.telephone = object.optString("telephone");
        storeDetail.website = object.optString("website");
        storeDetail.emailAddress = object.optString("emailAddress");
        storeDetail.province = object.optString("province");
        storeDetail.openingHours = object.optString("openingHours");
        storeDetail.content = object.optString("content");
        // optJSONArray gives null when the key is absent or holds no array, so such input leaves
        // attachments empty.
        JSONArray array = object.optJSONArray("attachments");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Non-object elements are skipped: [{"attachmentUrl":"a.jpg"}, 5] gives one
                // Attachment with url "a.jpg", and an object lacking attachmentUrl still gives one
                // with url "".
                JSONObject attachment = array.optJSONObject(i);
                if (attachment != null) {
                    storeDetail.attachments.add(new Attachment(attachment.optString("attachmentUrl")));
                }
            }
        }
        return storeDetail;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the list itself, so a caller that adds to it changes this store.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * A picture of the store; the url is relative to the endpoint.
     */
    public static class Attachment implements Serializable {

        private String attachmentUrl;

        public Attachment(String attachmentUrl) {
            this.attachmentUrl = attachmentUrl;
        }

        public String getAttachmentUrl() {
            return attachmentUrl;
        }
    }
}

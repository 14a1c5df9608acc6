package re.touchwa.king.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A content page shown as news, promotion or custom page.
 */
public class News implements Serializable {

    private String title = "";
    private String text = "";
    private String listImageUrl = "";
    private String detailImageUrl = "";

    /**
     * Reads a page: "title", "text" and the "attachments" whose "reference" is "list" or "detail"
     * give the two image urls ("attachmentUrl"). Absent keys give "". If several attachments share
     * a reference, the last one wins.
     */
    public static News fromJSON(JSONObject object) {
        News news = new News();
        news.title = object.optString("title");
        news.text = object.optString("text");
        JSONArray attachments = object.optJSONArray("attachments");
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachment = attachments.optJSONObject(i);
                if (attachment == null) {
                    continue;
                }
                String reference = attachment.optString("reference");
                if (reference.equals("list")) {
                    news.listImageUrl = attachment.optString("attachmentUrl");
                } else if (reference.equals("detail")) {
                    news.detailImageUrl = attachment.optString("attachmentUrl");
                }
            }
        }
        return news;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }
}

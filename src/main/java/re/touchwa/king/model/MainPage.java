package re.touchwa.king.model;

import java.io.Serializable;

/**
 * One intro page shown before the access hub: a title, an HTML text and an image path.
 */
public class MainPage implements Serializable {
    private String title = "";
    private String text = "";
    private String imageUrl = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

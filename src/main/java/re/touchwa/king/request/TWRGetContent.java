/*
 * Converts the message.pages array of a content reply into model objects chosen by purpose.
 * MainPage yields MainPage entries with a title, text and a list-image URL, while News,
 * CustomPages and Promotion all yield News entries. An unrecognized purpose returns true without
 * building anything. A failure while reading root, envelope, message or pages returns false.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.king.model.MainPage;
import re.touchwa.king.model.News;
import re.touchwa.king.util.Utils;

public class TWRGetContent {

    public TWRGetContent(Context context) {
        this.mContext = context;
        utils = Utils.getInstance(context);
    }

    Context mContext;
    Utils utils;

    /**
     * purpose must not be null, since a switch on a null String throws NullPointerException, which
     * the catch turns into false.
     */
    public Object getContent(JsonObject js, String purpose) {

        JsonObject root=js.get("root").getAsJsonObject();

        try {

            JsonObject envelope=root.get("envelope").getAsJsonObject();

            JsonObject status=envelope.get("status").getAsJsonObject();

            JsonObject msg=root.get("message").getAsJsonObject();

            if (msg != null) {

                JsonArray pages=msg.get("pages").getAsJsonArray();

                int tipo = -1;

                // Example: purpose Promotion sets tipo 3, which, like 1 and 2, is routed to
                // getNews.
                switch (purpose) {
                    case "MainPage":
                        tipo=0; //HOMEPAGE
                        break;
                    case "News":
                        tipo=1;
                        break;
                    case "CustomPages":
                        tipo=2;
                        break;
                    case "Promotion":
                        tipo=3;
                        break;
                }

                if (tipo == 0) {
                    return getMainPages(pages);
                } else if (tipo ==1 || tipo==2 ) {
                    return getNews(pages);
                } else if (tipo == 3){
                    return getNews(pages);
                }
            }
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }

    /**
     * Entries that fail to parse are skipped silently, so the list may be shorter than pages; it
     * is empty when pages is empty.
     */
    private ArrayList<News> getNews(JsonArray pages){

        ArrayList<News> newArrayList=new ArrayList<>();

        for (int i=0;i<pages.size(); i++){

            JsonObject page=pages.get(i).getAsJsonObject();

            try {
                News o=News.fromJSON(new JSONObject(page.toString()));

                newArrayList.add(o);
            } catch (Exception ns){}
        }

        return newArrayList;
    }

    /**
     * Unlike getNews, no entry is skipped. A page missing the text, title or attachments key
     * throws, and getContent then returns false.
     */
    private ArrayList<MainPage> getMainPages(JsonArray pages){

        ArrayList<MainPage> newArrayList=new ArrayList<>();

        for (int i=0;i<pages.size(); i ++){

            MainPage mainPage = new MainPage();

            JsonObject page=pages.get(i).getAsJsonObject();

            String imageUrl, text, title;

            // A JSON null text or title becomes an empty string.
            if (!page.get("text").isJsonNull()) {
                text =page.get("text").getAsString();
            } else {
                text = "";
            }

            if (!page.get("title").isJsonNull()) {
                title =page.get("title").getAsString();
            } else {
                title = "";
            }

            JsonArray attachments=page.get("attachments").getAsJsonArray();
            imageUrl = "";
            // Later matches overwrite earlier ones, so the last attachment whose reference is list
            // supplies the image URL; with no match the URL stays empty.
            if (attachments!=null) {
                for (int j=0; j<attachments.size();j++){
                    JsonObject attachment=attachments.get(j).getAsJsonObject();
                    if (!attachment.get("reference").isJsonNull() && !attachment.get("reference").isJsonNull()){
                        String ref=attachment.get("reference").getAsString();

                        if (ref.equals("list")) {
                            imageUrl = attachment.get("attachmentUrl").getAsString();
                        }
                    }
                }
            }

            mainPage.setImageUrl(imageUrl);
            mainPage.setText(text);
            mainPage.setTitle(title);

            newArrayList.add(mainPage);
        }

        return newArrayList;
    }
}

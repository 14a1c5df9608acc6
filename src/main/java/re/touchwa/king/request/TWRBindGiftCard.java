/*
 * Reports the result of a gift-card binding reply to the user on the UI thread. A fail status
 * shows the server's error text, and every other status shows a fixed success sentence. Returns
 * true once the message is queued, or false if the reply cannot be read.
 */
package re.touchwa.king.request;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;

import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.Utils;

public class TWRBindGiftCard {

    public TWRBindGiftCard(Context context) {
        this.mContext = context;
        utils = Utils.getInstance(context);
    }

    Context mContext;
    Utils utils;


    public Object getContent(JsonObject js, final Activity mActivity) {
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");


        // Outside the try, so a reply with no root object throws out of getContent.
        JsonObject root = js.get("root").getAsJsonObject();

        try {
            JsonObject msg = root.get("message").getAsJsonObject();

            if (msg != null) {


                final String status = msg.get("status").getAsString();

                // A literal rather than a string resource, so it stays the same whatever the
                // device language.
                String s = "Gift Card aggiunta correttamente."; //CONST

                final String fMesssage;
                if (status.equalsIgnoreCase("fail")) {
                    fMesssage = msg.get("error").getAsString();
                    //error
                } else {
                    fMesssage = s;
                    //successo
                }

                // The message is shown on the main thread; the cast requires mActivity to be a
                // TWRMainActivity.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TWRMainActivity) mActivity).showError(mActivity, fMesssage, null);
                    }
                });

                return true;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }


}

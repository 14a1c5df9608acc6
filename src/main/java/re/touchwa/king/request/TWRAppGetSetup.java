/*
 * Processes the app setup reply. It may store the reply's hash and write the whole reply to
 * setup.json in the app's files directory, then reloads the setup through Utils. It reports
 * whether the envelope status code is "200", and returns false on any parsing failure inside the
 * try.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import re.touchwa.king.util.Utils;

public class TWRAppGetSetup {

    Context mContext;
    Utils utils;

    public TWRAppGetSetup(Context ctx) {
        mContext = ctx;
        utils = Utils.getInstance(ctx);
    }

    public Boolean getSetup(JsonObject element) {
        // Read outside the try, so a reply without a root object throws to the caller instead of
        // returning false.
        JsonObject root = element.get("root").getAsJsonObject();
        try {
            JsonObject envelope = root.get("envelope").getAsJsonObject();
            JsonObject status = envelope.get("status").getAsJsonObject();
            JsonObject message = root.get("message").getAsJsonObject();

            // the setup is cached only when the server does not ask to keep the current cache
            boolean keepCache = false;
            if (message.get("keepCache") != null && !message.get("keepCache").isJsonNull()) {
                keepCache = !message.get("keepCache").getAsBoolean();
            }
            if (keepCache) {
                // The hash is saved before the file is written, so a failed write still leaves the
                // new hash stored. A missing hash throws, which skips the reload and returns
                // false.
                String hash = message.get("hash").getAsString();
                utils.saveSetupHash(hash);
                try {
                    File file = new File(mContext.getFilesDir().getAbsolutePath(), "setup.json");
                    if (file.exists()) {
                        // An existing file is overwritten rather than appended to. The content is
                        // the full reply, including root, as Gson's toString text encoded in the
                        // platform default charset.
                        FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                        fileOutputStream.write(element.toString().getBytes());
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } else if (file.createNewFile()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        fileOutputStream.write (element.toString().getBytes());
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not the file was rewritten.
            utils.initJSONSetup(true);

            String fontsName = utils.getStringFromKeyInSetup("FontName");
            String[] fonts = new String[0];
            if (!fontsName.equalsIgnoreCase("")) {
                fonts = fontsName.split(",");
            }

            // statusCode is compared as a string, so both "200" and a numeric 200 match through
            // getAsString. Any other code returns false, even though the setup may already have
            // been saved and reloaded.
            if (status.get("statusCode").getAsString().equals("200")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

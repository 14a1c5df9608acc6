/*
 * Checks a login response and, on status code "200", saves the server's date, time,
 * number-separator and language settings through Utils. It returns true only in that case. A
 * missing field or a different code gives false, and nothing is saved.
 */
package re.touchwa.king.request;

import android.content.Context;

import com.google.gson.JsonObject;

import re.touchwa.king.util.Utils;

public class TWRMainLogin {
    Context mContext;
    Utils utils;

    public TWRMainLogin(Context context) {
        mContext = context;
        utils = Utils.getInstance(mContext);
    }

    public Boolean checkLogin(JsonObject response) {
        JsonObject root = response.get("root").getAsJsonObject();

        try {
            JsonObject login = root.get("login").getAsJsonObject();
            // All five settings are read before the status code, which sits under root.login
            // rather than an envelope. So a "200" reply missing any of them throws and returns
            // false without saving.
            String dateFormat = login.get("dateFormat").getAsString();
            String timeFormat = login.get("timeFormat").getAsString();
            String decimalSeparator = login.get("decimalSeparator").getAsString();
            String thousandSeparator = login.get("thousandSeparator").getAsString();
            String languageDescription = login.get("languageDescription").getAsString();

            String statusCode = login.get("statusCode").getAsString();

            if (statusCode.equals("200")) {
                utils.saveLoginSharedPreferences(
                        dateFormat, timeFormat, decimalSeparator, thousandSeparator, languageDescription);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

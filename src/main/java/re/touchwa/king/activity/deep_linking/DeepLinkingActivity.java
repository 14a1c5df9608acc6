/*
 * Handles an incoming deep link. It queues a login, a setup fetch and, when no User is stored, a
 * main-page content fetch, and hands them to a TWRAsyncTask. Once exec is called back, it routes
 * by the link's host. The stored Realm User decides both the request list and whether the default
 * route can go straight to the dashboard. Every route ends by starting one activity and finishing
 * this one.
 */
package re.touchwa.king.activity.deep_linking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.MainActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.User;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class DeepLinkingActivity extends TWRMainActivity implements Closure {

    ArrayList<Request> requests = new ArrayList<>();
    TWRAsyncTask asyncTask = null;
    Context mContext;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deep_linking);

        mContext = this;

        ((TWRApplication) getApplicationContext()).getmGoogleApiClient().connect();

        // Holds the first stored User, or null when the Realm holds none. A null user adds the
        // main-page request and sends default links to MainActivity.
        user = TWRApplication.realm.where(User.class).findFirst();

        initRequests();

    }

    /**
     * Builds the ordered request list. EXECLOGIN comes first, with username, password and
     * environment. LoyaltyApp_GetSetup follows, with the module name, setup, language, cached
     * setup hash and the user's token (empty when there is no user). LoyaltyApp_GetContents for
     * MainPage is added last, and only when user is null.
     */
    private void initRequests() {
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add(getUsername());
        parameters.add(getPassword());
        parameters.add(getEnvironment());
        requests.add(new Request("EXECLOGIN", parameters));

        parameters = new ArrayList<>();
        parameters.add("Loyalty");
        parameters.add(getSetup());
        parameters.add(getString(R.string.language));
        parameters.add(Utils.getInstance(mContext).getStringFromShared("SHARED_SETUP", "hash"));
        parameters.add(user != null ? user.getmToken() : "");
        requests.add(new Request("LoyaltyApp_GetSetup", parameters));

        if (user == null) {
            parameters = new ArrayList<>();
            parameters.add("MainPage");
            parameters.add("");
            parameters.add("");
            Request request = new Request("LoyaltyApp_GetContents", parameters);
            request.setContentType("MainPage");
            requests.add(request);
        }

        // This activity is passed both as the context and as the Closure whose exec receives the
        // result.
        asyncTask = new TWRAsyncTask(this, requests, this, false);
    }

    private boolean checkPlayServices() {
        final int REQUEST_RECOVER_FROM_PLAY_SERVICES_ERROR = 9000;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_RECOVER_FROM_PLAY_SERVICES_ERROR).show();
            } else {
                Log.i("TWRLog",  "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void exec(Object output) throws JSONException {
        Log.d("TWRLog",  "process completed with result: " + output);
        // An error only shows a message, and the routing below still runs.
        if (asyncTask.mError)
            showError(this, getString(R.string.errorMainContent));

        // The setup is reloaded before FontName is read from it.
        utils.initJSONSetup();
        String[] fonts = new String[0];
        // Spaces are stripped so a value like "Roboto, Lato" becomes "Roboto,Lato" and splits into
        // two names.
        String font = utils.getStringFromKeyInSetup("FontName").replace(" ", "");
        // This guard is needed because splitting an empty string yields one empty element rather
        // than none, which would pass an empty font name on.
        if(!font.equalsIgnoreCase(""))
            fonts = font.split(",");
        if(fonts.length > 0) {
            TWRApplication application = (TWRApplication) getApplication();
            application.overrideCalligraphy(fonts);
        }

        Uri uri = getIntent().getData();

        // The cast takes finalValue to be a list, and the page list is put into the extras only
        // when finalValue is not null.
        ArrayList result = (ArrayList) asyncTask.finalValue;

        Bundle extras = new Bundle();
        if (asyncTask.finalValue != null)
            extras.putSerializable("MainPageList", result);

        Intent intent;
        JSONObject object;
        // The hosts ResetPassword, InvalidToken and AccountActivated are fixed routes, and any
        // other host falls through to the user check in default.
        switch (uri.getHost()) {
            case "ResetPassword":
                // The token query parameter is forwarded to ResetPasswordActivity, which passes it
                // on to its fragment.
                extras.putString("token", uri.getQueryParameter("token"));
                intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtras(extras);
                break;
            case "InvalidToken":
                extras.putString("DEEP_MESSAGE",
                                 getString(R.string.ERROR_invalid_token));
                // A DEEP_MESSAGE_STATUS of false marks the message as a failure, while
                // AccountActivated sets it to true.
                extras.putBoolean("DEEP_MESSAGE_STATUS", false);
                intent = new Intent(this, MainActivity.class);
                intent.putExtras(extras);
                break;
            case "AccountActivated":
                // The title and subtitle are joined with a newline into one message.
                extras.putString("DEEP_MESSAGE",
                                  getString(R.string.DIALOG_account_activated) + "\n" +
                                  getString(R.string.DIALOG_account_activated_subtitle));
                extras.putBoolean("DEEP_MESSAGE_STATUS", true);
                intent = new Intent(this, MainActivity.class);
                intent.putExtras(extras);
                break;
            default:
                if (user == null) {
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtras(extras);
                } else {
                    // A stored user goes to the dashboard only when the customerValidity message's
                    // Result equals "success", ignoring case. A missing object, or a missing
                    // Result (which defaults to "fail"), sends the user to MainActivity with the
                    // page list.
                    object = utils.getJSONObjectFromKeyInMessage("customerValidity");
                    if (object != null) {
                        String customerValidityResult = object.optString("Result", "fail");
                        if (customerValidityResult.equalsIgnoreCase("success")) {
                            // The session user is set before the dashboard opens, and this route
                            // carries no extras.
                            SessionManager.setUser(user);
                            intent = new Intent(this, DashboardActivity.class);
                        } else {
                            intent = new Intent(this, MainActivity.class);
                            intent.putExtras(extras);
                        }
                    } else {
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtras(extras);
                    }
                }
        }
        startActivity(intent);
        // Finishing keeps this routing screen off the back stack.
        finish();

    }
}

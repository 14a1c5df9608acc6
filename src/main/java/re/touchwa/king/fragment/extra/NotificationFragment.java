/*
 * Runs a background login and setup refresh when the app is opened from a notification, then
 * routes the user onward. onCreate reads the first stored User and builds the request list.
 * onViewCreated hands that list to a TWRAsyncTask with this fragment as the Closure, and exec
 * handles the outcome. exec applies any setup fonts and then routes the user. With no stored User
 * it opens the login screen. Otherwise it opens the dashboard and the notification's screen, or
 * shows an error dialog that leads to login. The payload arrives as the custom_json argument and
 * waits in notificationObject until launch.
 */
package re.touchwa.king.fragment.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.MainActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.User;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class NotificationFragment extends TWRMainFragment implements Closure {
    /**
     * @var Context mContext
     * */
    Context mContext;
    /**
     * @var User user
     * */
    User user;
    /**
     * @var ArrayList requests
     * */
    ArrayList<Request> requests = new ArrayList<Request>();
    /**
     * @var TWRAsyncTask asyncTask
     * */
    TWRAsyncTask asyncTask = null;
    /**
     * @var notificationObject
     * */
    JSONObject notificationObject = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // Takes the first User stored in Realm. Null means nobody is logged in, which adds the
        // MainPage request and sends exec down the login path.
        user = TWRApplication.realm.where(User.class).findFirst();
        initRequests();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        try {
            // custom_json holds the notification payload as a JSON string. If parsing fails,
            // notificationObject stays the empty object set at its declaration.
            notificationObject = new JSONObject(args.getString("custom_json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the splash layout and binds no views, since this screen only shows while the
        // requests run.
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("TWRLog", "start request");
        // Starting here, after onCreate has filled requests, means the task gets the complete
        // list.
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Method that initialize the series of service calls
     * */
    private void initRequests(){
        Log.d("TWRLog", "init request");
        ArrayList<String> params = new ArrayList<String>();
        // Credentials and environment are read from the host, which must be a TWRMainActivity or
        // the cast throws.
        params.add(((TWRMainActivity) getActivity()).getUsername());
        params.add(((TWRMainActivity) getActivity()).getPassword());
        params.add(((TWRMainActivity) getActivity()).getEnvironment());
        requests.add(new Request("EXECLOGIN", params));

        //Setup request
        params = new ArrayList<String>();
        params.add("Loyalty");
        params.add(((TWRMainActivity) getActivity()).getSetup());
        params.add(getString(R.string.language));
        // Sends the stored setup hash and the User's token, or an empty token when no User exists.
        params.add(Utils.getInstance(mContext).getStringFromShared("SHARED_SETUP", "hash"));
        params.add(user != null ? user.getmToken() : "");
        requests.add(new Request("LoyaltyApp_GetSetup", params));

        // Only a user with no stored User needs the MainPage contents, which startLoginActivity
        // passes on to MainActivity.
        if (user == null) {
            //MainPage request
            params = new ArrayList<String>();
            params.add("MainPage");
            params.add("");
            params.add("");
            Request request = new Request("LoyaltyApp_GetContents", params);
            request.setContentType("MainPage");
            requests.add(request);
        }

    }


    @Override
    public void exec(Object o) throws JSONException {
        Log.d("TWRLog", "process completed with result: "+o);
        boolean requestSuccess = true;
        // A failed request still continues below: fonts are applied and routing runs, but
        // requestSuccess suppresses the user error dialogs so only one error is shown.
        if (asyncTask.mError) {
            requestSuccess = false;
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        }
        utils.initJSONSetup();
        String[] fonts = new String[0];
        String fontsList = utils.getStringFromKeyInSetup("FontName");

        // FontName is a comma-separated list, so "A,B" yields two fonts. An empty value leaves
        // fonts empty and skips the font override.
        if (!fontsList.equalsIgnoreCase("")) {
            fonts = fontsList.split(",");
        }

        if (fonts.length > 0) {
            ((TWRApplication) getActivity().getApplication()).overrideCalligraphy(fonts);
        }
        if (user == null) {
            startLoginActivity();
        } else {
            JSONObject customerValidity = utils.getJSONObjectFromKeyInMessage("customerValidity");
            if (customerValidity != null) {
                // Result is compared case-insensitively and defaults to fail when absent, so only
                // an explicit success opens the session.
                if (customerValidity.optString("Result", "fail").equalsIgnoreCase("success")) {

                    SessionManager.setUser(user);
                    launchActivityByNotificationType();

                }else{
                    // When the request itself failed, no further dialog or activity is started
                    // here.
                    if (requestSuccess) {
                        showUserError(customerValidity.optString("error", getString(R.string.error_invalid_user)));
                    }
                }
            } else {
                if (requestSuccess) {
                    showUserError(getString(R.string.error_invalid_user));
                }
            }
        }
    }

    /**
     * Method that display the error that occured during WebService call
     * @param message
     * */
    private void showUserError(String message) {
        ((TWRMainActivity) getActivity()).showErrorWithCallback(getActivity(), message, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Confirming the error dialog falls back to the login screen.
                startLoginActivity();
            }
        });
    }

    /**
     * Method that start the Login Activity
     * */
    private void startLoginActivity() {
        ArrayList mainPageList = (ArrayList) asyncTask.finalValue;
        Bundle mBundle = new Bundle();
        // MainPageList is added only when the task produced a finalValue.
        if (asyncTask.finalValue != null){
            mBundle.putSerializable("MainPageList", mainPageList);
        }
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        mainIntent.putExtras(mBundle);
        getActivity().startActivity(mainIntent);
        // Finishing the host removes this screen from the back stack.
        getActivity().finish();
    }

    /**
     * Opens the dashboard and then the screen given by the notification payload
     */
    private void launchActivityByNotificationType() throws JSONException {
        Intent dashboard = new Intent(getActivity(), DashboardActivity.class);
        // The dashboard starts first so the notification's screen opens on top of it, and going
        // back from that screen leads to the dashboard.
        startActivity(dashboard);
        startActivity(Utils.getNotificationIntent(getActivity(), notificationObject));
        getActivity().finish();

    }
}

/*
 * Runs the startup request batch and then routes the app either to the dashboard, for a stored
 * user who passes validation, or to MainActivity with any fetched main pages. onCreate reads the
 * first stored User from Realm. onViewCreated builds login and setup requests, plus either a
 * main-page contents request when no user is stored or a customer-login request when one is. It
 * hands the batch to TWRAsyncTask with this fragment as Closure. exec then applies setup fonts and
 * decides success from the task's error flag and result. On failure it clears the session and the
 * stored user before opening MainActivity.
 */
package re.touchwa.king.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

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
import re.touchwa.king.model.MainPage;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.User;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.request.TWRCustomerRegisterToken;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class SplashFragment extends TWRMainFragment implements Closure {

    Context mContext;
    ArrayList<Request> requests = new ArrayList<>();
    TWRAsyncTask asyncTask = null;
    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // A null user means no stored session, and it decides which request ends the batch.
        user = TWRApplication.realm.where(User.class).findFirst();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("TWRLog", "start request");
        initRequests();
    }

    private void initRequests() {
        Log.d("TWRLog", "init request");

        ArrayList<String> loginParams = new ArrayList<>();
        loginParams.add(((TWRMainActivity) getActivity()).getUsername());
        loginParams.add(((TWRMainActivity) getActivity()).getPassword());
        loginParams.add(((TWRMainActivity) getActivity()).getEnvironment());

        // Requests are added in a fixed order: login first, then setup, then one of the two final
        // requests chosen below.
        requests.add(new Request("EXECLOGIN", loginParams));

        ArrayList<String> setupParams = new ArrayList<>();

        setupParams.add("Loyalty");
        setupParams.add(((TWRMainActivity) getActivity()).getSetup());
        setupParams.add(getString(R.string.language));
        setupParams.add(Utils.getInstance(mContext).getStringFromShared("SHARED_SETUP", "hash"));
        // The stored setup hash is sent along, and an empty token is sent when there is no stored
        // user.
        setupParams.add(user != null ? user.getmToken() : "");

        requests.add(new Request("LoyaltyApp_GetSetup", setupParams));
        if (user == null) {
            ArrayList<String> params = new ArrayList<>();
            params.add("MainPage");
            params.add("");
            params.add("");

            Request request = new Request("LoyaltyApp_GetContents", params);
            request.setContentType("MainPage");
            requests.add(request);
        } else {
            JSONObject body = new JSONObject();

            // If putting a value fails, the exception is only printed and the body is still sent
            // with whatever was put so far.
            try {
                body.put("userId", Utils.getStringFromShared(mContext, "SETUP_USER", "USER_USERNAME"));
                body.put("password", Utils.getStringFromShared(mContext, "SETUP_USER", "USER_PASSWORD"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This request takes no parameter list; its credentials travel in the JSON body
            // instead.
            Request request = new Request("LoyaltyApp_CustomerLogin", null);
            request.setBody(body);

            requests.add(request);
        }

        asyncTask = new TWRAsyncTask(getActivity(), requests, this, false);
    }

    @Override
    public void exec(Object returnValue) throws JSONException {

        Log.d("TWRLog", "process completed with result: " + returnValue);

        boolean error = asyncTask.mError;

        // For a stored user an empty result counts as an error. String.valueOf(null) gives "null",
        // and removing "null" leaves "", so a null finalValue sets error to true.
        if (user != null && String.valueOf(asyncTask.finalValue).replace("null", "").equals("")) {
            error = true;
        }

        // showDialog stays true when there is no error. It becomes false when another dialog is
        // already visible, and that also suppresses the later user-error dialogs.
        boolean showDialog = true;
        if (error) {
            MaterialDialog currentDialog = ((TWRMainActivity) getActivity()).getMaterialDialog();
            showDialog = !(currentDialog != null && currentDialog.isShowing());

            if (showDialog) {
                String message = getString(R.string.errorMainContent);
                ((TWRMainActivity) getActivity()).showError(getActivity(), message);
            }
        }

        // The setup is reloaded before fonts are read. Spaces are stripped and the value is split
        // on commas, so "A, B" becomes "A,B" and then {"A","B"}. An empty value leaves fonts empty
        // and skips the override.
        utils.initJSONSetup();
        String[] fonts = {};
        String fontsName = utils.getStringFromKeyInSetup("FontName").replace(" ", "");
        if (!fontsName.equalsIgnoreCase("")) {
            fonts = fontsName.split(",");
        }
        if (fonts.length > 0) {
            ((TWRApplication) getActivity().getApplication()).overrideCalligraphy(fonts);
        }

        // With no user stored at startup, the user is taken from SessionManager instead.
        if (user == null) {
            user = SessionManager.getUser();
        }

        // On any error the session user and the Realm copy are both cleared before login starts,
        // so the next launch does not retry a failed user.
        if (error) {
            user = null;
            SessionManager.setUser(null);
            Realm realm = Realm.getDefaultInstance();

            try {
                realm.beginTransaction();
                // This local user shadows the field and only refers to the Realm record being
                // deleted.
                User user = realm.where(User.class).findFirst();
                if (user != null) {
                    user.removeFromRealm();
                }
                realm.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }

            startLoginActivity();

        } else {
            if (user != null) {
                // Validity is read from the "customerValidity" entry of the response message, and
                // a missing entry is treated as an invalid user.
                JSONObject jsonObject = utils.getJSONObjectFromKeyInMessage("customerValidity");

                if (jsonObject != null) {
                    // A missing Result defaults to "fail", and the comparison ignores case.
                    String result = jsonObject.optString("Result", "fail");
                    if (result.equalsIgnoreCase("success")) {
                        // On success the notification token is registered with the user's token,
                        // the user is stored in the session, and the dashboard replaces this
                        // activity.
                        TWRCustomerRegisterToken asyncTaskToken = new TWRCustomerRegisterToken(getActivity());

                        asyncTaskToken.run(null, ((TWRMainActivity) getActivity()).getEndpoint(),
                                "LoyaltyApp_CustomerRegisterNotificationToken", user.getmToken(),
                                Utils.getStringFromShared(getActivity(), "SHARED_APP", "SHARED_TOKEN"));

                        SessionManager.setUser(user);

                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        if (showDialog) {
                            String msg = jsonObject.optString("error", getString(R.string.error_invalid_user));
                            showUserError(msg);
                        }
                    }
                } else {
                    if (showDialog) {
                        String msg = getString(R.string.error_invalid_user);
                        showUserError(msg);
                    }
                }
            } else {
                startLoginActivity();
            }
        }
    }

    /**
     * Clears the session and the stored Realm user, ignoring any Realm failure, and only opens the
     * login screen once the dialog's positive button is pressed.
     */
    private void showUserError(String msg) {
        SessionManager.setUser(null);

        try {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            User user = realm.where(User.class).findFirst();
            if (user != null) {
                user.removeFromRealm();
            }
            realm.commitTransaction();
        } catch (Exception e) {
        }

        ((TWRMainActivity) getActivity()).showErrorWithCallback(getActivity(), msg, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                startLoginActivity();
            }
        });
    }

    /**
     * Main pages are passed only when finalValue is an ArrayList. Any other non-null result passes
     * an empty list, and a null result passes no list, so MainFragment then fetches the pages
     * itself.
     */
    private void startLoginActivity() {
        ArrayList<MainPage> list = new ArrayList<>();
        Bundle args = new Bundle();
        if (asyncTask.finalValue != null) {
            list = asyncTask.finalValue instanceof ArrayList ? (ArrayList<MainPage>) asyncTask.finalValue : list;

            args.putSerializable("MainPageList", list);
        }
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtras(args);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}

/*
 * Runs the entry screen of a loyalty app: it shows register and access buttons and a privacy link,
 * and it sends login, enrollment-check, customer-lookup and password-reset requests. Each request
 * method builds a list of Request objects and stores a new TWRAsyncTask in the shared asyncTask
 * field, passing this fragment as its Closure. exec then reads requestType, mError,
 * errorDescription and finalValue from that field to pick the next step: a dialog, a further
 * lookup, Digits phone verification, or a call into the host activity's Callbacks. Because every
 * request overwrites asyncTask, exec always works on the most recently started task.
 */
package re.touchwa.king.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.AuthConfig;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.activity.extra.PdfViewerActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.TWRTextView;
import re.touchwa.king.dialog.AccessDialogFragment;
import re.touchwa.king.dialog.EnvironmentDialogFragment;
import re.touchwa.king.dialog.NewPasswordDialog;
import re.touchwa.king.dialog.PasswordRecoveryDialog;
import re.touchwa.king.dialog.RegisterDialogFragment;
import re.touchwa.king.dialog.UserAlreadyExistsDialogFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.request.TWRCustomerRegisterToken;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.Utils;

public class AccessFragment extends TWRMainFragment implements Closure, View.OnClickListener {

    /**
     * Default Callbacks whose methods do nothing, so calls made before onAttach or after onDetach
     * have no effect instead of failing on a missing activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void registerNewAccount() {

        }

        @Override
        public void performLogin() {

        }
    };

    /**
     * Contract the host activity must implement: registerNewAccount opens the registration flow
     * and performLogin continues after a successful login.
     */
    public interface Callbacks {
        void registerNewAccount();
        void performLogin();
    }

    /**
     * Last body given to checkExistingCustomer; exec reads its "key" entry and the field it names
     * once the enrollment check returns.
     */
    JSONObject mBody = new JSONObject();
    DialogFragment dialog;
    /**
     * Taps on the logo counted within the current time window; reset to 0 by the timer or on
     * reaching 10.
     */
    private int mCounter = 0;
    /**
     * mRunnable and mHandler together form the reset timer for the logo taps; mHandler is null
     * whenever no window is open.
     */
    private Runnable mRunnable = null;
    private Handler mHandler = null;
    TWRAsyncTask asyncTask;
    Utils utils;
    Context mContext;
    /**
     * Read once in onCreate from the setup; when true, registration first offers Digits phone
     * verification.
     */
    boolean checkMobileNumberViaDigits = false;
    /**
     * Token from a successful Digits recovery session; startSMSRecovery sends it with newPassword.
     */
    public String twitterId = "";
    public String newPassword = "";

    /**
     * Points at the activity while attached and at the no-op sCallbacks otherwise.
     */
    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        utils = Utils.getInstance(mContext);
        // Loads the setup JSON when it is still empty, so the getStringFromKeyInSetup lookups in
        // onCreateView read real values.
        if (utils.setupJSON.length() == 0) {
            utils.initJSONSetup();
        }
        checkMobileNumberViaDigits = utils.checkMobileNumberViaDigits();
        // Keeps this fragment instance across activity re-creation, so fields such as asyncTask,
        // mBody and twitterId survive a configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with IllegalStateException when the host activity does not implement
        // Callbacks, instead of failing on the first callback.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the no-op callbacks so a late request result cannot reach a detached activity.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_access, container, false);
        ImageView logo = rootView.findViewById(R.id.tekioLogo);
        logo.setOnClickListener(this);
        TWRTextView registrationLabel = rootView.findViewById(R.id.registrationLabel);
        registrationLabel.setText(utils.getStringFromKeyInSetup("LoginRegisterMessage"));
        setImageFromCacheOrLoad(logo, utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_login_logo), getActivity()));
        CardView registerButton = rootView.findViewById(R.id.registerButton);
        TextView accessButton = rootView.findViewById(R.id.accessButton);
        registerButton.setOnClickListener(this);
        accessButton.setOnClickListener(this);
        TextView privacy = rootView.findViewById(R.id.privacy);
        // ORs the underline flag into the existing paint flags so the other flags already set on
        // the label are kept.
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPdf();
            }
        });
        privacy.setText(utils.getStringFromKeyInSetup("ViewPrivacyLabel", getString(R.string.privacy_policy)));
        utils.setButtonBackgroundColor(registerButton, "button", "buttonText");
        // Same styling as the register button plus two extra arguments that Utils interprets.
        utils.setButtonBackgroundColor(accessButton, "button", "buttonText", 4, "textColor");

        return rootView;
    }

    /**
     * Builds the privacy document address from the activity endpoint plus the setup "privacy"
     * value and opens it in PdfViewerActivity with the full address and a file name as extras.
     */
    private void showPrivacyPdf() {
        TWRMainActivity app = (TWRMainActivity) getActivity();
        String path = app.getEndpoint() + utils.getStringFromKeyInSetup("privacy");
        // The file name is the last path segment: a path ending in docs/privacy.pdf gives
        // privacy.pdf. String.split drops trailing empty strings, so a path ending in "/" gives
        // the segment before the slash.
        String path_split[] = path.split("/");
        String file_name = path_split[path_split.length-1];
        Bundle b = new Bundle();
        b.putString("FILE_URL", path);
        b.putString("FILE_NAME", file_name);
        Intent i = new Intent(getActivity(), PdfViewerActivity.class);
        i.putExtras(b);
        getActivity().startActivity(i);
    }

    /**
     * Entry point to registration. With Digits checking on, it asks whether to verify the phone
     * number first; otherwise it goes straight to the activity's registerNewAccount.
     */
    public void registerInterface() {
        if (checkMobileNumberViaDigits) {
            utils.createMaterialDialog(getActivity(), getResources().getString(R.string.ACCESS_digits_available),
                    getResources().getString(R.string.ACCESS_digits_available_content),
                    getResources().getString(R.string.BUTTON_yes), getResources().getString(R.string.BUTTON_no), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            // The Digits flow is started through an auth button created in code
                            // and never added to a layout; performClick below triggers it.
                            DigitsAuthButton auth = new DigitsAuthButton(mContext);
                            auth.setCallback(new AuthCallback() {
                                @Override
                                public void success(DigitsSession digitsSession, String s) {
                                    // A successful verification leads to a customer lookup keyed
                                    // by the Digits session id, handled in exec under
                                    // LoyaltyApp_GetCustomerDataByFabric.
                                    getDataByFabric();
                                }

                                @Override
                                public void failure(DigitsException e) {
                                }
                            });
                            auth.setAuthTheme(R.style.Theme_AppCompat);
                            auth.performClick();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                            // Clears any earlier Digits session before registering without
                            // verification, so a stale session cannot be used later.
                            if (Digits.getActiveSession() != null) {
                                Digits.clearActiveSession();
                            }

                            mCallbacks.registerNewAccount();
                        }
                    }).titleColorRes(R.color.colorPrimaryDark).
                    contentColor(getResources().getColor(R.color.colorPrimaryDark)).theme(Theme.LIGHT).show();
        } else {

            mCallbacks.registerNewAccount();
        }
    }

    /**
     * Starts Digits phone verification for password recovery. On success it keeps the session
     * token in twitterId and then asks for a new password in NewPasswordDialog.
     */
    public void digitsRecovery(String key) {
        DigitsAuthButton auth = new DigitsAuthButton(mContext);
        auth.setAuthTheme(R.style.Theme_AppCompat);
        auth.setCallback(new AuthCallback() {
            @Override
            public void success(DigitsSession digitsSession, String s) {

               // The session auth token is cast to TwitterAuthToken, and only its token string is
               // kept.
               twitterId = ((TwitterAuthToken) digitsSession.getAuthToken()).token;
                // Shows the new-password dialog after a 1000 ms delay on the main looper rather
                // than from inside the Digits callback itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewPasswordDialog newPassword = new NewPasswordDialog();
                        newPassword.setmContext(mContext);
                        newPassword.setParentActivity(getActivity());
                        newPassword.setParentFragment(AccessFragment.this);
                        newPassword.setCancelable(false);
                        newPassword.show(getActivity().getFragmentManager(), "NEWPASSWORDDIALOG");
                    }
                }, 1000);
            }

            @Override
            public void failure(DigitsException e) {
            }
        });
        auth.performClick();
    }

    /**
     * Sends LoyaltyApp_ResetPassword with the setup as path value and a body holding newPassword
     * and twitterId. Both fields must already be set, normally by digitsRecovery and the dialog it
     * opens; exec shows the server's reply as info.
     */
    public void startSMSRecovery() {
        ArrayList<Request> mItems = new ArrayList<>();
        ArrayList<String> mList = new ArrayList<>();

        TWRMainActivity app = (TWRMainActivity) getActivity();
        String setup = app.getSetup();
        mList.add(setup);
        Request r = new Request("LoyaltyApp_ResetPassword", mList);
        JSONObject body = new JSONObject();
        try {
            body.put("password", newPassword);
            body.put("twitterId", twitterId);
            r.setBody(body);
            mItems.add(r);
            asyncTask = new TWRAsyncTask(getActivity(),mItems, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the non-cancelable "user already exists" dialog, given this fragment as parent so it
     * can call back into it.
     */
    public void existInterface() {
        dialog = new UserAlreadyExistsDialogFragment();
        ((UserAlreadyExistsDialogFragment) dialog).setmContext(mContext);
        ((UserAlreadyExistsDialogFragment) dialog).setParentActivity(getActivity());
        ((UserAlreadyExistsDialogFragment) dialog).setParentFragment(this);
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "EXISTS");
    }

    /**
     * Sends LoyaltyApp_CheckEnrollmentExistingCustomer with surname, name, the key name and the
     * key's value, in that order, and saves the body in mBody for exec.
     */
    public void checkExistingCustomer(JSONObject body) {
        mBody = body;
        ArrayList<Request> mItems = new ArrayList<>();
        ArrayList<String> mList = new ArrayList<>();

        mList.add(body.optString("Surname"));
        mList.add(body.optString("Name"));
        // the "key" entry names the field used to identify the customer
        mList.add(body.optString("key"));
        // Reads the value of the field that key names: for a body with key "CardCode" and CardCode
        // "123", the list becomes [Surname, Name, "CardCode", "123"]. Missing fields become empty
        // strings through optString.
        mList.add(body.optString(body.optString("key")));
        Request r = new Request("LoyaltyApp_CheckEnrollmentExistingCustomer", mList);
        mItems.add(r);
        asyncTask = new TWRAsyncTask(getActivity(),mItems, this);
    }

    /**
     * Looks up a customer by card code; exec handles the reply under
     * LoyaltyApp_GetCustomerDataByCardCode.
     */
    private void checkUserByCardCode(String cardCode) {
        ArrayList<Request> mItems = new ArrayList<>();
        ArrayList<String> mList = new ArrayList<>();
        mList.add(cardCode);

        mItems.add(new Request("LoyaltyApp_GetCustomerDataByCardCode", mList));
        asyncTask = new TWRAsyncTask(getActivity(),mItems, this);
    }

    /**
     * Looks up a customer by e-mail through LoyaltyApp_GetCustomerDataByMail.
     */
    private void checkUserByEmail(String email) {
        ArrayList<Request> mItems = new ArrayList<>();
        ArrayList<String> mList = new ArrayList<>();
        mList.add(email);
        mItems.add(new Request("LoyaltyApp_GetCustomerDataByMail", mList));

        asyncTask = new TWRAsyncTask(getActivity(),mItems, this);
    }

    /**
     * Looks up a customer by the id of the active Digits session, so it must run only after a
     * Digits success, while getActiveSession() is non-null.
     */
    private void getDataByFabric(){
        ArrayList<Request> mItems = new ArrayList<>();
        ArrayList<String> mList = new ArrayList<>();
        mList.add(String.valueOf(Digits.getActiveSession().getId()));
        mItems.add(new Request("LoyaltyApp_GetCustomerDataByFabric", mList));
        asyncTask = new TWRAsyncTask(getActivity(),mItems, this);

    }

    /**
     * Facebook login. It fetches the profile in the background and, in parallel, sends
     * LoyaltyApp_CustomerLoginByToken with the user id, access token and expiry.
     */
    public void loginInterface(LoginResult loginResult) {
        AccessToken token = loginResult.getAccessToken();
        // The Facebook profile that prefills the registration form (RegistrationUtils.checkForFacebookUser)
        GraphRequest me = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    // The profile is stored as a JSON string under SHARED_PROFILE / facebook. This
                    // request finishes independently of the login request below, so either may
                    // return first.
                    Utils.setSharedValue(mContext, "SHARED_PROFILE", "facebook", object.toString());
                }
            }
        });
        Bundle fields = new Bundle();
        // Limits the Graph "me" request to these five fields.
        fields.putString("fields", "id,name,email,gender,birthday");
        me.setParameters(fields);
        me.executeAsync();
        String expiration = "";
        try {
            // Formats the token expiry as year-month-day, a literal T, the time and a numeric zone
            // offset such as +0100. If formatting fails, expiration stays "".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            expiration = formatter.format(token.getExpires());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject body = new JSONObject();
        try {
            // The body's "token" entry carries the Facebook user id, and "confirmationToken"
            // carries the access token string.
            body.put("token",token.getUserId());
            body.put("confirmationToken", token.getToken());
            body.put("expiration",expiration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Request> mItems = new ArrayList<>();
        // The token login passes null as its value list; all data travels in the body.
        Request r = new Request("LoyaltyApp_CustomerLoginByToken", null);
        r.setBody(body);
        mItems.add(r);

        asyncTask = new TWRAsyncTask(getActivity(),mItems, this);
    }

    /**
     * Username and password login. It also saves both values in shared storage under SETUP_USER
     * before sending LoyaltyApp_CustomerLogin.
     */
    public void loginInterface(String username, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId",username);
            body.put("password",password);
            Utils.setSharedValue(mContext, "SETUP_USER", "USER_USERNAME", username);
            Utils.setSharedValue(mContext, "SETUP_USER", "USER_PASSWORD", password);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Request> mList = new ArrayList<>();
        Request r = new Request("LoyaltyApp_CustomerLogin", null);
        r.setBody(body);
        mList.add(r);
        asyncTask = new TWRAsyncTask(getActivity(),mList, this);
    }

    /**
     * Result handler for every request started here. A set mError flag shows the enrollment error
     * dialog whatever the request was; otherwise it branches on requestType.
     */
    @Override
    public void exec(Object o) {
        if (asyncTask.mError) {
            TWRLog.d("DEVLOG", "ERROR ");
            TWRLog.d("DEVLOG", "ERROR BUTTON: " + utils.getStringFromKeyInSetup("EnrollmentCheckHelpTitle"));

            // The negative button, labelled with the setup's help title, opens the setup's help
            // link in a browser tab; the positive button only closes the dialog.
            utils.createMaterialDialog(getActivity(), null, utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer"), getString(R.string.close_button_text),
                    utils.getStringFromKeyInSetup("EnrollmentCheckHelpTitle"), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    TWRLog.d("DEVLOG", "OPEN LINK " + utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                    showWebView(utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                }
            }).show();
        } else {

            // Enrollment check. A Boolean reply is final: false shows the error dialog with help
            // and true shows the confirmation. Any other reply starts verification by the key
            // stored in mBody.
            if (asyncTask.requestType.equals("LoyaltyApp_CheckEnrollmentExistingCustomer")) {
                try {
                    if (asyncTask.finalValue instanceof Boolean) {
                        if (!((boolean)asyncTask.finalValue)) {

                            utils.createMaterialDialog(getActivity(), null, utils.getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer"), getString(R.string.close_button_text),
                                    utils.getStringFromKeyInSetup("EnrollmentCheckHelpTitle"), new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    TWRLog.d("DEVLOG", "OPEN LINK " + utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                                    showWebView(utils.getStringFromKeyInSetup("EnrollmentCheckHelpLink"));
                                }
                            }).show();
                        } else {
                            utils.createMaterialDialog(getActivity(), null, utils.getStringFromKeyInSetup("EnrollmentConfirmationMessage"),
                                    getString(R.string.close_button_text)).show();
                        }
                    } else {
                        // key "MobileNumber" starts Digits verification prefilled with that
                        // number, "CardCode" and "eMailAddress" start the matching lookup, and any
                        // other key does nothing.
                        if (mBody.optString("key").equalsIgnoreCase("MobileNumber")) {
                            final AuthCallback authCallback = new AuthCallback() {
                                @Override
                                public void success(DigitsSession digitsSession, String s) {
                                    getDataByFabric();
                                }

                                @Override
                                public void failure(DigitsException e) {
                                }
                            };
                            final AuthConfig.Builder b = new AuthConfig.Builder();
                            // getString throws JSONException when MobileNumber is missing; the
                            // catch below swallows it and no verification starts.
                            b.withPhoneNumber(mBody.getString("MobileNumber"));
                            b.withAuthCallBack(authCallback);

                            // A second builder is created from the first one, and the config it
                            // builds is the one passed to Digits.authenticate.
                            final AuthConfig authConfig = new AuthConfig.Builder(b).build();
                            Digits.authenticate(authConfig);
                        } else if (mBody.optString("key").equalsIgnoreCase("CardCode")) {
                            checkUserByCardCode(mBody.optString("CardCode"));
                        } else if (mBody.optString("key").equalsIgnoreCase("eMailAddress")) {
                            checkUserByEmail(mBody.optString("eMailAddress"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (asyncTask.requestType.equals("LoyaltyApp_GetCustomerDataByCardCode")) {
                // The card-code result is processed 1000 ms later on the main looper; exceptions
                // inside, such as a null errorDescription, are printed and ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // A non-empty errorDescription is shown as-is. Otherwise a Boolean
                            // reply goes through registerInterface, which may offer Digits, and a
                            // String reply goes straight to registration.
                            if (!asyncTask.errorDescription.equalsIgnoreCase("")) {
                                utils.createMaterialDialog(getActivity(), null, asyncTask.errorDescription,
                                        getString(R.string.close_button_text)).show();
                            } else {
                                if (asyncTask.finalValue instanceof Boolean) {
                                    registerInterface();
                                } else if (asyncTask.finalValue instanceof String) {

                                    mCallbacks.registerNewAccount();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else if (asyncTask.requestType.equals("LoyaltyApp_GetCustomerDataByFabric")) {
                // After a Digits-based lookup, registration opens 1000 ms later whatever the reply
                // held.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mCallbacks.registerNewAccount();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } else if (asyncTask.requestType.equals("LoyaltyApp_CustomerLogin")) {
                try {
                    // A Boolean reply goes to performAccess, which checks its value. Any other
                    // reply is treated as an error message.
                    if (asyncTask.finalValue instanceof Boolean) {
                        performAccess();
                    } else {
                        String message = "";
                        try {
                            // A non-String reply fails the cast and leaves message empty, so no
                            // error is shown.
                            message = (String) asyncTask.finalValue;
                        } catch (Exception e) {
                        }
                        if (!TextUtils.isEmpty(message)) {
                            ((TWRMainActivity) getActivity()).showError(getActivity(), (String) asyncTask.finalValue);
                        }
                    }
                } catch (Exception e) {
                }

            } else if (asyncTask.requestType.equals("LoyaltyApp_ResetPassword")) {

                // Shows the reset reply as info; the cast assumes finalValue is a String or null.
                TWRMainActivity app = (TWRMainActivity) getActivity();
                app.showInfo(getActivity(), (String) asyncTask.finalValue);

            }
        }
    }

    /**
     * Shows the non-cancelable password recovery dialog with this fragment as parent and replaces
     * the dialog field.
     */
    public void showPasswordRecoveryDialog() {
        dialog = new PasswordRecoveryDialog();
        ((PasswordRecoveryDialog) dialog).setmContext(mContext);
        ((PasswordRecoveryDialog) dialog).setParentActivity(getActivity());
        ((PasswordRecoveryDialog) dialog).setParentFragment(this);
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "RECOVERY");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tekioLogo: {
                // ten taps on the logo within the time window open the environment settings
                mCounter++;
                // On the tenth tap the environment dialog opens, the counter resets, and the
                // pending reset is removed. mHandler is cleared so the next tap opens a fresh
                // window.
                if (mCounter == 10) {
                    dialog = new EnvironmentDialogFragment();
                    dialog.show(getActivity().getFragmentManager(), "CONFIG");
                    mCounter = 0;
                    try {
                        mHandler.removeCallbacks(mRunnable);
                    } catch (Exception ignored) {

                    }
                    mHandler = null;
                } else if (mHandler == null) {
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mCounter = 0;
                            mHandler = null;
                        }
                    };
                    mHandler = new Handler();
                    mHandler.postDelayed(mRunnable, 10000);
                }
            }
            break;

            // Registration and access each open a non-cancelable dialog that keeps this fragment
            // as parent, so the dialog can call methods here such as checkExistingCustomer or
            // loginInterface.
            case R.id.registerButton: {
                dialog = new RegisterDialogFragment();
                ((RegisterDialogFragment) dialog).setmContext(mContext);
                ((RegisterDialogFragment) dialog).setParentActivity(getActivity());
                ((RegisterDialogFragment) dialog).setParentFragment(this);
                dialog.setCancelable(false);
                dialog.show(getActivity().getFragmentManager(), "REGISTER");
            }
            break;

            case R.id.accessButton: {
                dialog = new AccessDialogFragment();
                ((AccessDialogFragment) dialog).setmContext(mContext);
                ((AccessDialogFragment) dialog).setParentActivity(getActivity());
                ((AccessDialogFragment) dialog).setParentFragment(this);
                dialog.setCancelable(false);
                dialog.show(getActivity().getFragmentManager(), "ACCESS");
            }
            break;
        }
    }

    /**
     * Also forwards every activity result to the application's callback manager, so login results
     * that arrive through onActivityResult reach the callbacks registered there.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((TWRApplication) getActivity().getApplication()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs after a LoyaltyApp_CustomerLogin reply. true registers the notification token and
     * continues to performLogin; false logs out of Facebook and shows a short failure toast.
     */
    private void performAccess() {
        try {
            if ((boolean)asyncTask.finalValue) {
                TWRCustomerRegisterToken request = new TWRCustomerRegisterToken(getActivity());
                // Sends LoyaltyApp_CustomerRegisterNotificationToken to the current endpoint with
                // the session user's token and the token stored under SHARED_APP / SHARED_TOKEN.
                request.run(null, ((TWRMainActivity) getActivity()).getEndpoint(), "LoyaltyApp_CustomerRegisterNotificationToken",
                        SessionManager.getUser().getmToken(), Utils.getStringFromShared(getActivity(), "SHARED_APP", "SHARED_TOKEN"));

                mCallbacks.performLogin();
            } else {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    //non faccio niente
                }

                Toast.makeText(getActivity(), "Login fallito", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a link in a Custom Tab with the app's colors and slide animations, falling back to a
     * plain ACTION_VIEW intent.
     */
    private void showWebView(String link) {
        int color = getResources().getColor(R.color.colorPrimary);
        if (!link.contains("http")) {
            link = "http://" + link;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            // The setup color replaces colorPrimary only when the returned object's code is really
            // "background"; otherwise, and on JSONException, colorPrimary stays.
            if (colorObject.optString("code").equalsIgnoreCase("background")) {
                color = utils.calculateColorInBaseOfObject(colorObject);
            }
        }catch (JSONException exc) {
            exc.printStackTrace();
        }
        builder.setToolbarColor(color);
        builder.setShowTitle(true);
        builder.setStartAnimations(getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(getActivity(), R.anim.twr_slide_out_right, R.anim.twr_slide_in_left);
        CustomTabsIntent customTabsIntent = builder.build();
        try {
            customTabsIntent.launchUrl(getActivity(), Uri.parse(link));
        } catch (ActivityNotFoundException ex) {
            // Used when no activity can handle the Custom Tab intent. A failure of this fallback
            // is ignored too, so the link then simply does not open.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(link));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(browserIntent);
            } catch (Exception ignored) {}
        }
        // Sets the static TWRMainActivity.observationSent flag 2000 ms after the launch attempt,
        // whether or not a browser opened.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                TWRMainActivity.observationSent = true;
            }
        }, 2000);
    }

}

/*
 * Sends each Request of a list in order on a background task, as a GET when it has no body and as
 * a POST otherwise, and blocks up to 45 seconds for each Volley response. Each response is
 * re-parsed into a Gson tree and handed by API name to a parser. The parser's result is written
 * into the public fields finalValue, requestType, mError and errorDescription. If a response
 * carries status code 440 before any restart, a login request and a setup request are put at the
 * front of mRequestList, the loop stops, and the whole list is sent again once. onRun returns
 * null, so callers read the outcome from the fields.
 */
package re.touchwa.king.request;

import android.app.Activity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.CustomerProfileActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRLog;
import re.touchwa.king.util.TWRRequestQueue;
import re.touchwa.king.util.Utils;

public class TWRAsyncTask {
    /**
     * Holds the payload of the latest request whose parser returned a non-Boolean value; each
     * later request in the list can overwrite it.
     */
    public Object finalValue;
    /**
     * Only some branches assign this, so it keeps its empty default or the last value set by an
     * earlier request.
     */
    public String requestType = "";
    /**
     * Reset to false at the start of onRun and later requests do not reset it. Most branches only
     * set it to true, but BindCoupon and BindGift assign the parser's Boolean directly, so they
     * can also clear it.
     */
    public Boolean mError = false;
    public String errorDescription = "";
    private Activity mActivity = null;
    private ArrayList<Request> mRequestList = new ArrayList<Request>();
    private Closure mClosure = null;
    /**
     * Set on the first 440 status. While it is true, the 440 check is skipped, so a second 440
     * during the replay cannot add another login round.
     */
    protected boolean mRestartProcess = false;
    /**
     * Captured in onPreExecute and sent as the last setup parameter when the session is renewed;
     * it stays empty when no user is stored.
     */
    private String mUserToken = "";

    public TWRAsyncTask(final Activity activity, final ArrayList<Request> requestList, final Closure closure) {
        // Uses the four-argument constructor with the progress flag set to true.
        this(activity, requestList, closure, true);
    }

    /**
     * The task is started inside the constructor, so creating the object sends the requests and no
     * separate start call exists.
     */
    public TWRAsyncTask(final Activity activity, final ArrayList<Request> requestList, final Closure closure, final boolean isProgressNecessary) {
        mActivity = activity;
        mClosure = closure;
        mRequestList = requestList;
        // The fields are assigned before execute is called, because the anonymous task reads
        // mActivity and mRequestList while it runs.
        new SimpleBackgroundTask<Object>(activity, isProgressNecessary) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Token read once per run; a null user yields an empty string instead of a call on
                // null.
                mUserToken = SessionManager.getUser() != null ? SessionManager.getUser().getmToken() : "";
            }

            @Override
            protected Object onRun(ArrayList<Request> params) {

                // Clears any error left by an earlier run before the first request is sent.
                mError = false;
                for (int i = 0; i < params.size(); i++) {
                    // Shows the progress indicator again before each request if it is missing or
                    // has been hidden.
                    if (mProgressBar == null || (mProgressBar != null && !mProgressBar.isShowing())) {
                        showProgress();
                    }

                    // A null body selects GET and any body selects POST.
                    if (params.get(i).getBody() == null) {
                        getRequest(params.get(i));
                    } else {
                        postRequest(params.get(i));
                    }
                    // Stops after the request that got a 440, so the remaining original requests
                    // are not sent on the expired session.
                    if (mRestartProcess) {
                        break;
                    }
                }

                // Replays the full list from index 0, which now starts with EXECLOGIN and
                // LoyaltyApp_GetSetup. For example, [A, B] where A gets 440 becomes [EXECLOGIN,
                // LoyaltyApp_GetSetup, A, B], and all four are sent. There is no break here
                // because the flag is already true.
                if (mRestartProcess) {
                    for (int i = 0; i < mRequestList.size(); i++) {
                        if (mRequestList.get(i).getBody() == null) {
                            getRequest(mRequestList.get(i));
                        } else {
                            postRequest(mRequestList.get(i));
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onSuccess(Object object) throws JSONException {
                // Hands the task result to the caller's closure.
                closure.exec(object);
            }

            // Builds a GET through SessionManager with the activity's endpoint and adds it to the
            // shared queue tagged "TWRAsyncTask". It then blocks the background thread on the
            // future. The activity must be a TWRMainActivity for the cast to succeed.
            private void getRequest(Request item) {
                RequestFuture<JSONObject> future = RequestFuture.newFuture();

                JsonObjectRequest request = SessionManager.volleyGetRequest(activity, item.getApi(), item.getParams(), ((TWRMainActivity) activity).getEndpoint(), future);
                TWRRequestQueue.getInstance(activity).addToRequestQueue(request, "TWRAsyncTask");
                try {
                    // Waits at most 45 seconds. A timeout, an interrupt or a Volley failure lands
                    // in the catch blocks below, which set the generic error.
                    JSONObject response = future.get(45, TimeUnit.SECONDS);
                    // The org.json response is converted to a Gson JsonObject for the 440 check
                    // and most parsers. A few branches below still pass the original JSONObject
                    // response.
                    JsonElement jsonElement = new JsonParser().parse(response.toString());
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    try {
                        // Reads root.envelope.status.statusCode. If any level is missing, the
                        // exception goes to the empty catch and the response is processed
                        // normally.
                        if (!mRestartProcess && jsonObject.getAsJsonObject("root").getAsJsonObject("envelope").getAsJsonObject("status").get("statusCode").getAsString().equalsIgnoreCase("440")) {
                            //Login again
                            ArrayList<String> loginParams = new ArrayList<>();
                            // Login parameters in order: username, password, environment.
                            loginParams.add(((TWRMainActivity) mActivity).getUsername());
                            loginParams.add(((TWRMainActivity) mActivity).getPassword());
                            loginParams.add(((TWRMainActivity) mActivity).getEnvironment());
                            ArrayList<String> setupParams = new ArrayList<>();
                            // Setup parameters in order: "Loyalty", the setup value, the localized
                            // language string, the stored setup hash and the captured user token.
                            setupParams.add("Loyalty");
                            setupParams.add(((TWRMainActivity) mActivity).getSetup());
                            setupParams.add(mActivity.getString(R.string.language));
                            setupParams.add(Utils.getInstance(mActivity).getStringFromShared("SHARED_SETUP", "hash"));
                            setupParams.add(mUserToken);

                            //Add login request
                            mRequestList.add(0, new Request("EXECLOGIN", loginParams));
                            mRequestList.add(1, new Request("LoyaltyApp_GetSetup", setupParams));

                            //Restarts main request
                            mRestartProcess = true;

                            // Leaves without parsing the 440 response, so this request neither
                            // sets an error nor writes finalValue before the replay.
                            return;
                        }
                    } catch (Exception e) {
                    }

                    // Dispatches on the API name; a name with no case leaves all fields untouched.
                    switch (item.getApi()) {
                        case "EXECLOGIN":
                            // A false result from the login check flags the error and cancels the
                            // task through setError.
                            setError(new TWRMainLogin(activity).checkLogin(jsonObject));
                            break;
                        case "LoyaltyApp_GetSetup":
                            setError(new TWRAppGetSetup(activity).getSetup(jsonObject));
                            break;
                        case "LoyaltyApp_GetContents":
                            // A Boolean from this parser is a success flag; any other value is the
                            // payload.
                            Object response1 = new TWRGetContent(activity).getContent(jsonObject, item.getContentType());
                            if (response1 instanceof Boolean) {
                                setError((Boolean) response1);
                            } else {
                                finalValue = response1;
                            }
                            break;
                        case "LoyaltyApp_CheckEnrollmentExistingCustomer":
                            requestType = "LoyaltyApp_CheckEnrollmentExistingCustomer";
                            response1 = new TWRCheckEnrollmentExistingCustomerRequest(activity).getContent(jsonObject);
                            // Set even when the request succeeds, so callers must check mError
                            // before using it.
                            errorDescription = "CheckExistingCustomerError";
                            if (response1 instanceof Boolean) {
                                setError((Boolean) response1);
                            }
                            break;
                        case "LoyaltyApp_GetCustomerDataByCardCode":
                        // Both lookups share one parser and both report requestType
                        // LoyaltyApp_GetCustomerDataByCardCode.
                        case "LoyaltyApp_GetCustomerDataByMail":
                            requestType = "LoyaltyApp_GetCustomerDataByCardCode";
                            TWRGetCustomerDataByCustomLabel req = new TWRGetCustomerDataByCustomLabel(activity);
                            response1 = req.getContent(jsonObject);
                            if (response1 instanceof Boolean) {
                                setError((Boolean) response1);
                            } else {
                                // A non-Boolean result is an error message when the parser's fail
                                // flag is set, and the payload otherwise.
                                if (req.fail) {
                                    errorDescription = (String) response1;
                                } else {
                                    finalValue = response1;
                                }
                            }
                            break;
                        case "LoyaltyApp_GetCustomerDataByFabric":
                            requestType = "LoyaltyApp_GetCustomerDataByFabric";
                            // This parser's result is cast straight to Boolean, so the branch
                            // expects only a flag.
                            setError((Boolean) new TWRGetCustomerDataByFabricRequest(activity).getContent(jsonObject));
                            break;
                        case "LoyaltyApp_RefreshPoints":
                            setError((Boolean) new TWRRefreshPointsRequest(activity).getContent(jsonObject));
                            break;
                        case "LoyaltyApp_GetAccountStatement":
                            setError((Boolean) new TWRGetAccountStatementRequest(activity).getContent(jsonObject));
                            break;
                        case "LoyaltyApp_GetBenefits":
                            Object response2 = new TWRGetBenefitsRequest(activity).getContent(jsonObject);
                            if (response2 instanceof Boolean) {
                                setError((Boolean) response2);
                            } else {
                                finalValue = response2;
                            }
                            break;
                        case "LoyaltyApp_BindCoupon":
                            response2 = new TWRBindCouponRequest(activity).getContent(jsonObject, activity);
                            if (response2 instanceof Boolean) {
                                // Assigned directly, not through setError, so a true result also
                                // marks an error and nothing is cancelled.
                                mError = (Boolean) response2;
                            }
                            break;
                        case "LoyaltyApp_Getpage":
                            Object object = new TWRGetPage(activity).getContent(jsonObject, item.getContentType());
                            if (object instanceof Boolean) {
                                setError((Boolean) object);
                            } else {
                                finalValue = object;
                            }
                            break;
                        case "LoyaltyApp_GetProximityStores":
                            requestType = "LoyaltyApp_GetProximityStores";
                            object = new TWRGetProximityStoresRequest(activity).getContent(jsonObject);
                            if (object instanceof Boolean) {
                                setError((Boolean) object);
                            } else {
                                finalValue = object;
                            }
                            break;
                        case "LoyaltyApp_GetStoreDetails":
                            requestType = "LoyaltyApp_GetStoreDetails";
                            object = new TWRGetStoreDetailsRequest(activity).getContent(jsonObject);
                            if (object instanceof Boolean) {
                                // Any Boolean result, true or false, counts as failure: the
                                // localized no-detail message is stored and the task is cancelled.
                                mError = true;
                                errorDescription = activity.getResources().getString(R.string.STORES_no_detail_error);
                                cancel(true);
                            } else {
                                finalValue = object;
                            }
                            break;
                        case "LoyaltyApp_GetCoupons":
                            object = new TWRGetCouponsRequest(activity).getContent(jsonObject);
                            if (object instanceof Boolean) {
                                setError((Boolean) object);
                            } else {
                                finalValue = object;
                            }
                            break;

                        case "LoyaltyApp_RefreshTile":
                            requestType = "LoyaltyApp_RefreshTile";
                            object = new TWRRefreshTile(activity).getContent(jsonObject);
                            if (object instanceof Boolean) {
                                setError((Boolean) object);
                            } else {
                                finalValue = object;
                            }
                            break;
                        case "LoyaltyApp_GetGiftBalance":
                            object = new TWRGetGiftCard(activity).getContent(jsonObject);
                            if (object instanceof Boolean) {
                                setError((Boolean) object);
                            } else {
                                finalValue = object;
                            }
                            break;
                        case "LoyaltyApp_GetGiftAccountStatements":
                            object = new TWRGetGiftCardTransactions(activity).getContent(jsonObject);
                            if (object instanceof Boolean) {
                                setError((Boolean) object);
                            } else {
                                finalValue = object;
                            }
                            break;
                        case "LoyaltyApp_BindGift":
                            object = new TWRBindGiftCard(activity).getContent(jsonObject, activity);
                            if (object instanceof Boolean) {
                                mError = (Boolean) object;
                            }
                            break;

                        case "LoyaltyApp_GetFriends":
                            TWRGetFriends getFriends = new TWRGetFriends(activity);
                            object = getFriends.getContent(jsonObject);
                            if (object instanceof Boolean) {
                                // Copies the parser's own error text before setError flags a false
                                // result.
                                errorDescription = getFriends.errorDescription;
                                setError((Boolean) object);
                            } else {
                                finalValue = object;
                            }
                            break;
                        case "LoyaltyApp_GetStateprovince":
                            object = new TWRGetStateProvinceRequest(activity).getContent(jsonObject);
                            if (object instanceof Boolean) {
                                setError((Boolean) object);
                            } else {
                                finalValue = object;

                            }
                            break;
                        case "LoyaltyApp_GetEnrollmentData":
                            // This parser takes the org.json response and the user held by the
                            // activity, so the activity must be a CustomerProfileActivity. A
                            // String result is an error message, and it is also kept in
                            // finalValue.
                            object = new TWRGetEnrollmentData(activity).getData(response, ((CustomerProfileActivity) activity).user);
                            finalValue = object;
                            if (object instanceof String) {
                                mError = true;
                            }
                            break;
                        case "LoyaltyApp_GetAccountProductStatement":
                            // Same contract as the enrollment branch: a String result marks an
                            // error, and finalValue holds whichever value came back.
                            object = new TWRGetProductStatement(activity).getData(response);
                            finalValue = object;
                            if (object instanceof String) {
                                mError = true;
                            }
                            break;
                        case "LoyaltyApp_ChangeFavoriteStore":
                            object = new TWRChangeFavoriteStore(activity).getData(response);
                            finalValue = object;
                            if (object instanceof String) {
                                mError = true;
                            }
                            break;
                        case "LoyaltyApp_Scanbarcode":
                            object = new TWRBarcodeScanRequest(activity).getData(response);
                            finalValue = object;
                            // Matches TWRBarcodeScanRequest: an object whose status is "fail" and
                            // a plain error string both count as errors. finalValue keeps either
                            // form for the caller.
                            if (object instanceof JSONObject && ((JSONObject) object).optString("status").equals("fail")) {
                                mError = true;
                            } else if (object instanceof String) {
                                mError = true;
                            }
                            break;
                        case "LoyaltyApp_SendPasswordReset":
                            object = new TWRSendPasswordResetViaMail(activity).getData(response);
                            finalValue = object;
                            // For a JSONObject result, the description is its "error" field, or
                            // empty when that field is absent.
                            if (object instanceof Boolean || object instanceof JSONObject) {
                                mError = true;
                                errorDescription = ((JSONObject) object).optString("error", "");
                            }
                            break;
                        case "LoyaltyApp_ResendActivationMailByEmail":
                            // The parser's result is discarded, so this request changes none of
                            // the fields.
                            new TWRResendActivationMail(activity).getData(response);
                            break;
                    }

                } catch (InterruptedException e) {
                    // None of the failure branches cancels the task, so the loop goes on to the
                    // next request with mError already true.
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.errorMainContent);
                    mError = true;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    // For GETs, the body of an HTTP error response is logged when Volley attached
                    // one.
                    if (e.getCause() instanceof VolleyError) {
                        VolleyError volleyError = (VolleyError) e.getCause();
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        if (networkResponse != null) {
                            TWRLog.d(new String(networkResponse.data));
                        }
                    }
                    errorDescription = activity.getString(R.string.errorMainContent);
                    mError = true;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.errorMainContent);
                    mError = true;
                }
            }

            // Works like getRequest but sends the item's body through volleyPostRequest, and it
            // dispatches through a numeric code.
            private void postRequest(Request item) {
                RequestFuture<JSONObject> future = RequestFuture.newFuture();

                JsonObjectRequest request = SessionManager.volleyPostRequest(activity, item.getApi(), item.getParams(), ((TWRMainActivity) activity).getEndpoint(), item.getBody(), future);
                TWRRequestQueue.getInstance(activity).addToRequestQueue(request, "TWRAsyncTask");
                try {
                    JSONObject response = future.get(45, TimeUnit.SECONDS);
                    JsonElement jsonElement = new JsonParser().parse(response.toString());
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    try {
                        // The same session-expiry check as in getRequest, with the same replay
                        // setup.
                        if (!mRestartProcess && jsonObject.getAsJsonObject("root").getAsJsonObject("envelope").getAsJsonObject("status").get("statusCode").getAsString().equalsIgnoreCase("440")) {
                            //Login again
                            ArrayList<String> loginParams = new ArrayList<>();
                            loginParams.add(((TWRMainActivity) mActivity).getUsername());
                            loginParams.add(((TWRMainActivity) mActivity).getPassword());
                            loginParams.add(((TWRMainActivity) mActivity).getEnvironment());
                            ArrayList<String> setupParams = new ArrayList<>();
                            setupParams.add("Loyalty");
                            setupParams.add(((TWRMainActivity) mActivity).getSetup());
                            setupParams.add(mActivity.getString(R.string.language));
                            setupParams.add(Utils.getInstance(mActivity).getStringFromShared("SHARED_SETUP", "hash"));
                            setupParams.add(mUserToken);

                            //Add login request
                            mRequestList.add(0, new Request("EXECLOGIN", loginParams));
                            mRequestList.add(1, new Request("LoyaltyApp_GetSetup", setupParams));

                            //Restarts main request
                            mRestartProcess = true;

                            return;
                        }
                    } catch (Exception e) {
                    }

                    // Maps the API name to a branch number. -1 has no case below, so an unknown
                    // name changes nothing.
                    int which = 0;
                    switch (item.getApi()) {
                        case "LoyaltyApp_CustomerLogin":
                            which = 1;
                            break;
                        case "LoyaltyApp_CustomerLoginByToken":
                            which = 0;
                            break;
                        case "LoyaltyApp_ValidateEnrollment":
                            which = 2;
                            break;
                        case "LoyaltyApp_ResetPassword":
                            which = 3;
                            break;
                        case "LoyaltyApp_CustomerAddToken":
                            which = 4;
                            break;
                        case "LoyaltyApp_MailPasswordReset":
                            which = 5;
                            break;
                        default:
                            which = -1;
                            break;
                    }
                    switch (which) {
                        case 1:
                        case 0:
                            requestType = "LoyaltyApp_CustomerLogin";
                            // performLogin also receives the Request. For a Boolean result,
                            // finalValue becomes true whatever the flag, and setError flags false.
                            Object loginResult = new TWRCustomerLoginRequest(activity).performLogin(jsonObject, item);
                            if (loginResult instanceof Boolean) {
                                finalValue = true;
                                setError((Boolean) loginResult);
                            } else {
                                finalValue = loginResult;
                            }
                            break;
                        case 2:
                            requestType = "LoyaltyApp_CustomerLogin";
                            TWRValidateEnrollmentRequest validateEnrollment = new TWRValidateEnrollmentRequest(activity);
                            Object validationResult = validateEnrollment.getContent(jsonObject);
                            errorDescription = validateEnrollment.errorDescription;
                            finalValue = validationResult;
                            // The validation result is cast to Boolean, so this parser is expected
                            // to return only a flag.
                            setError((Boolean) validationResult);
                            break;
                        case 3:
                            //------------ SMS RESET ---------------//
                            requestType = "LoyaltyApp_ResetPassword";
                            Object smsResult = new TWRSMSReset(activity).getData(response);
                            finalValue = smsResult;
                            // Success only when the result equals the localized
                            // recovery_sms_request text. Any other string becomes
                            // errorDescription.
                            if (!((String) smsResult).equalsIgnoreCase(activity.getString(R.string.recovery_sms_request))) {
                                errorDescription = (String) smsResult;
                                mError = true;
                            }
                            break;
                        case 4:
                            //----------ADD TOKEN---------------//
                            requestType = "LoyaltyApp_CustomerAddToken";
                            Object addTokenResult = new TWRAddTokenRequest(activity).getData(response);
                            finalValue = addTokenResult;

                            // A String from this parser is an error message; any other value is
                            // the payload.
                            if (addTokenResult instanceof String) {
                                errorDescription = (String) addTokenResult;
                                mError = true;
                            }
                            break;
                        case 5:
                            //----------------RESET PASSWORD ---------------//
                            Object resetResult = new TWRResetPasswordRequest(activity).getData(response);
                            finalValue = resetResult;

                            // As with add token, a String result is the error text shown to the
                            // user.
                            if (resetResult instanceof String) {
                                errorDescription = (String) resetResult;
                                mError = true;
                            }
                            break;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.errorMainContent);
                    mError = true;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.errorMainContent);
                    mError = true;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.errorMainContent);
                    mError = true;
                }
            }

            // Null and true have no effect. False sets mError and calls cancel(true), but the
            // request loop in onRun itself does not stop.
            private void setError(Boolean object) {
                if (object instanceof Boolean) {
                    if (!object) {
                        mError = true;
                        cancel(true);
                    }
                }
            }
        }.execute(requestList);
    }
}

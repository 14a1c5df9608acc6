/*
 * Builds the registration or profile-update form from enrollment data kept in setup, submits it
 * for validation and reports the outcome to the host activity. The form is built in two steps:
 * onCreateView issues a proximity-store request when there are enrollment properties, and exec,
 * the Closure callback, calls bindView once that request answers, so the favorite-store picker
 * gets the store list. The shared asyncTask field always holds the latest request, and exec
 * inspects that field rather than its argument. On submit, onClick gathers the fields into JSON
 * and sends a validation request; checkCorrectData then stores the credentials, shows a
 * confirmation and calls onFinish.
 */
package re.touchwa.king.fragment.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.extra.PdfViewerActivity;
import re.touchwa.king.common.TWRLocationFragment;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.EnrollmentData;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.Store;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.RegistrationUtils;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class NewAccountFragment extends TWRLocationFragment implements Closure, View.OnClickListener {
    /**
     * Fallback latitude and longitude sent with the store request when no last location is known.
     */
    private static final float[] MILANO = new float[]{45.453964f, 8.8479805f};
    /**
     * Latest request task, replaced by retryStore and validateEnrollmentData; exec reads its type,
     * error flag and result.
     */
    TWRAsyncTask asyncTask;
    LinearLayout contentContainer;
    EnrollmentData enrollmentData;
    Context mContext;
    RegistrationUtils registrationUtils;
    Utils utils;
    /**
     * Set in setArguments; "update" switches the title, the confirmation text and the source of
     * the submitted id.
     */
    String action = "";
    /**
     * Option lists for the education and occupation pickers; they stay empty if reading them from
     * setup throws.
     */
    JSONArray educations = new JSONArray();
    JSONArray occupations = new JSONArray();
    /**
     * Filled from the store request's result in bindView, before any kStore picker is created.
     */
    ArrayList<Store> storesList = new ArrayList<>();
    /**
     * Email and password read from the form in onClick, saved only after validation succeeds.
     */
    String mUsername;
    String mPassword;
    /**
     * Starts and ends as the no-op sCallbacks, so a callback arriving while detached does nothing
     * instead of failing.
     */
    private Callbacks mCallbacks = sCallbacks;
    /**
     * Host activity contract; onAttach rejects activities that do not implement it.
     */
    public interface Callbacks {
        public void onFinish();
        public void onSubmit();
    }

    /**
     * Shared no-op implementation used while no activity is attached.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onFinish() {
        }
        @Override
        public void onSubmit() {
        }
    };

    /**
     * Reads action from the arguments, which onCreate then uses, so arguments must be set before
     * the fragment is created.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        action = args.getString("action");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getActivity();
        utils = Utils.getInstance(mContext);
        registrationUtils = RegistrationUtils.getInstance(mContext);
        registrationUtils.setmActivity(getActivity());
        // Facebook and digits user checks run before setAction, with the helper already bound to
        // this activity.
        registrationUtils.checkForFacebookUser();
        registrationUtils.checkForUserByDigits();
        registrationUtils.setAction(action);
        if(action.equalsIgnoreCase("update")){
            sendObservation("EditProfile", "EditProfile");
        }
        // Parsed enrollment properties; their count decides in onCreateView whether the form is
        // built at all.
        enrollmentData = utils.parseRegistrationJson();

        try {
            educations = utils.getJSONArrayFromKeyInSetup("education");
            occupations = utils.getJSONArrayFromKeyInSetup("occupation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps this instance across configuration changes, so fields such as enrollmentData and
        // asyncTask survive a rotation.
        setRetainInstance(true);
    }

    /**
     * Throws IllegalStateException if the host activity does not implement Callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }

    /**
     * The submit button uses the inherited setupTextColor; the fields are not added here but later
     * in bindView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_account,
                container, false);
        contentContainer = v.findViewById(R.id.contentContainer);
        // With no enrollment properties, no store request is made, so bindView never runs and the
        // container stays empty.
        if(enrollmentData.properties.size() > 0) {
            retryStore();
        }
        Button btSubmit = v.findViewById(R.id.submit);
        btSubmit.setTextColor(setupTextColor);
        btSubmit.setOnClickListener(this);
        return v;
    }

    /**
     * Sends the current position, the fixed value "50000000" and the user token (empty without a
     * session) as the four parameters of the proximity-store request.
     */
    private void retryStore() {
        String latitude = "";
        String longitude = "";
        // Coordinates are sent as strings; without a last location the Milano pair is used, so the
        // request always has a position.
        if(mLastLocation!=null){
            latitude = String.valueOf(mLastLocation.getLatitude());
            longitude = String.valueOf(mLastLocation.getLongitude());
        }else{
            latitude = String.valueOf(MILANO[0]);
            longitude = String.valueOf(MILANO[1]);
        }
        String userToken = "";
        if(SessionManager.getUser()!=null){
            userToken = SessionManager.getUser().getmToken();
        }

        ArrayList<Request> rList = new ArrayList<>();
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add(latitude);
        parameters.add(longitude);
        parameters.add("50000000");
        parameters.add(userToken);
        Request r = new Request("LoyaltyApp_GetProximityStores",parameters);
        rList.add(r);
        // The new task replaces asyncTask and reports back through exec with this fragment as the
        // callback.
        asyncTask = new TWRAsyncTask(getActivity(), rList,this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = getString(R.string.ACCESS_registration);
        if(action.equals("update")){
            title = getString(R.string.USER_update_title);
        }
        ((TWRMainActivity)getActivity()).setToolbarTitle(title);
    }

    /**
     * Lays out one inflated section container per run of consecutive properties that share a
     * section name, then fills each with property views.
     */
    private void bindView(){
        // Assumes the last task was the store request, whose result is a list of stores.
        storesList = (ArrayList<Store>) asyncTask.finalValue;

        // Starts from "-1" so the first property always opens a new section container.
        String sectionName = "-1";
        ArrayList<EnrollmentData.EnrollmentProperty> list = new ArrayList<>(enrollmentData.properties);

        //inflate privacy item
        if(!TextUtils.isEmpty(utils.getStringFromKeyInSetup("privacy"))){
            // The privacy entry is added only when setup has a non-empty privacy value; the
            // password entry is always added last.
            list.add(registrationUtils.createPrivacyProperty());
        }

        list.add(registrationUtils.createPasswordProperty());
        int indexOfEmpties = 0;
        View sectionContainerView = null;
        for (EnrollmentData.EnrollmentProperty obj : list) {
            // Sections are compared case-insensitively and only with the previous item, so a
            // section name that reappears later opens a second container.
            if(!sectionName.equalsIgnoreCase(obj.section)){
                sectionContainerView = LayoutInflater.from(mContext)
                        .inflate(R.layout.inflate_registration_section_container, contentContainer, false);
                TextView sectionNameTv = sectionContainerView.findViewById(R.id.sectionName);
                TextView sectionFooterTv = sectionContainerView.findViewById(R.id.sectionFooter);
                int textSectionColor = utils.getParsedColorByCode("textColor");
                sectionNameTv.setTextColor(textSectionColor);
                sectionFooterTv.setTextColor(textSectionColor);
                sectionNameTv.setText(obj.section);
                sectionFooterTv.setText(obj.footer);

                // Empty names or footers are hidden instead of taking space.
                if (obj.section.equals("")) {
                    sectionNameTv.setVisibility(View.GONE);
                }
                if (obj.footer.equals("")) {
                    sectionFooterTv.setVisibility(View.GONE);
                }
                // For "lnkPrivacy" the visible title is blanked, but sectionName still records
                // "lnkPrivacy" for grouping.
                if (obj.section.equalsIgnoreCase("lnkPrivacy")) {
                    sectionNameTv.setText("");
                }

                contentContainer.addView(sectionContainerView);
                sectionName = obj.section;
            }

            // An empty-section entry carries one property in obj.property; named sections carry a
            // list in obj.properties.
            if (obj.section.equals("")) {
                indexOfEmpties++;
                EnrollmentData.Property property = obj.property;
                // Empty-section properties are counted across the whole form; for example, with
                // three such entries only the third gets isLast true.
                boolean isLast = enrollmentData.countEmptySection() == indexOfEmpties;
                inflateProperty(sectionContainerView, property, isLast);
            } else {
                for (EnrollmentData.Property property : obj.properties) {
                    // isLast is true for the property whose index is the last index of the
                    // section's list.
                    boolean isLast = obj.properties.indexOf(property) == obj.properties.size() - 1;
                    inflateProperty(sectionContainerView, property, isLast);
                }
            }
        }
    }

    /**
     * Chooses a view builder by property type, ignoring case, and adds the result to the section
     * container.
     */
    private void inflateProperty(View sectionContainerView, EnrollmentData.Property property, boolean isLast) {
        LinearLayout sectionContainer = sectionContainerView.findViewById(R.id.sectionContainer);
        View propertyView = null;
        // The smallint check comes after every type check, so a known type wins over the
        // primitive, and a property matching neither gets no view.
        if (property.type.equalsIgnoreCase("tkYesNo")) {
            propertyView = registrationUtils.createSwitchView(property, sectionContainer, isLast, utils);

        } else if (property.type.equalsIgnoreCase("tkPhoneNumber")) {
            propertyView = registrationUtils.createPhoneNumberView(property, sectionContainer, isLast, utils);

        }else if(property.type.equalsIgnoreCase("tkEmail")){
            propertyView = registrationUtils.createEmailView(property, sectionContainer, isLast, utils);

        }else if (property.type.equalsIgnoreCase("tkGender")) {
            propertyView = registrationUtils.createGenderView(property, sectionContainer, isLast, utils);

        }
        else if (property.type.equalsIgnoreCase("tkCountry")||property.type.equalsIgnoreCase("kCountry")) {
            propertyView = registrationUtils.createCountryView(this.getActivity(), property, sectionContainer, isLast, utils);

        }
        else if (property.type.equalsIgnoreCase("tkStateProvince")||property.type.equalsIgnoreCase("kStateProvince")) {
            propertyView = registrationUtils.createStateProvince(this.getActivity(), property, sectionContainer, isLast, utils);

        }
        else if (property.type.equalsIgnoreCase("tkZipCode")) {
            propertyView = registrationUtils.createZipCode(property, sectionContainer, isLast, utils);

        }
        else if (property.type.equalsIgnoreCase("tkCity")) {
            propertyView = registrationUtils.createCity(property, sectionContainer, isLast, utils);

        }
        else if (property.type.equalsIgnoreCase("tkAddress")) {
            propertyView = registrationUtils.createAddress(property, sectionContainer, isLast, utils);

        }else if(property.type.equalsIgnoreCase("tkName") || property.type.equalsIgnoreCase("tkSurname")){
            propertyView = registrationUtils.createNormalEditText(property, sectionContainer, isLast, utils);

        }else if (property.type.equalsIgnoreCase("tkDate")) {
            propertyView = registrationUtils.createDatePicker(this.getActivity(), property, sectionContainer, isLast, utils);

        }else if (property.type.equalsIgnoreCase("tkPassword")) {
            propertyView = registrationUtils.createPasswordView(property, sectionContainer, isLast, utils);

        }
        else if (property.type.equalsIgnoreCase("kEducation")) {
            propertyView = registrationUtils.createEducationOccupation(this.getActivity(), property, sectionContainer, isLast, educations, utils);
        }
        else if (property.type.equalsIgnoreCase("kOccupation")) {
            propertyView = registrationUtils.createEducationOccupation(this.getActivity(), property, sectionContainer, isLast, occupations, utils);

        } else if (property.type.equalsIgnoreCase("kStore") ){
            propertyView = registrationUtils.createFavoriteStore(this.getActivity(), property, sectionContainer, isLast, storesList, utils);

        }
        else if(property.primitive.equalsIgnoreCase("smallint")){
            propertyView = registrationUtils.createSmallintEditText(property,sectionContainer,isLast,utils);

        }
        else if(property.type.equalsIgnoreCase("lnkPrivacy")) {
            propertyView = registrationUtils.createPrivacyPolicyLabel(property, sectionContainer, isLast, utils);
            // Opens the privacy document in PdfViewerActivity, using the app endpoint with the
            // setup privacy path appended.
            propertyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String endpoint = ((TWRMainActivity) getActivity()).getEndpoint();
                    String privacyEndpoint = endpoint + utils.getStringFromKeyInSetup("privacy");
                    // The file name is the text after the last slash; for example, a path ending
                    // in "docs/terms.pdf" gives "terms.pdf".
                    String[] split = privacyEndpoint.split("/");
                    String filename = split[split.length - 1];

                    Bundle data = new Bundle();
                    data.putString("FILE_URL", privacyEndpoint);
                    data.putString("FILE_NAME", filename);

                    Intent i = new Intent(getActivity(), PdfViewerActivity.class);
                    i.putExtras(data);
                    getActivity().startActivity(i);
                }
            });
        }

        // Unrecognized types yield null and add nothing to the form.
        if (propertyView != null) sectionContainer.addView(propertyView);
    }

    /**
     * Sends the form JSON as the request body with an empty parameter list; exec then calls
     * checkCorrectData.
     */
    private void validateEnrollmentData(JSONObject data) {
        ArrayList<Request> rList = new ArrayList<>();
        ArrayList<String> parameters = new ArrayList<>();
        Request r = new Request("LoyaltyApp_ValidateEnrollment", parameters);
        r.setBody(data);
        rList.add(r);
        asyncTask = new TWRAsyncTask(getActivity(), rList,this);
    }

    /**
     * Handles the validation result; a false result leaves the form open with no message.
     */
    private void checkCorrectData(TWRAsyncTask pAsyncTask) {
        // The result is unboxed, so the comparison below compares values, not references.
        boolean returnValue = (Boolean) pAsyncTask.finalValue;
        if (returnValue == Boolean.TRUE) {
            Utils.setSharedValue(this.mContext, "SETUP_USER", "USER_USERNAME", mUsername);
            Utils.setSharedValue(this.mContext, "SETUP_USER", "USER_PASSWORD", mPassword);
            // Credentials are saved under "SETUP_USER" only after validation succeeds.
            MaterialDialog.Builder b = utils.createMaterialDialog(getActivity(), null, "", getString(R.string.close_button_text));
            if(action.equalsIgnoreCase("update")){
                b.content(getString(R.string.USER_confirm_update));
            }else{
                b.content(utils.getStringFromKeyInSetup("EnrollmentConfirmationMessage"));
            }
            final MaterialDialog materialDialog = b.show();
            Handler h = new Handler();

            // After 3000 ms the dialog closes and onFinish runs; a dismiss failure, for example
            // once the dialog is gone, is ignored so onFinish still runs.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        materialDialog.dismiss();
                    } catch (Exception e) {
                    }
                    mCallbacks.onFinish();
                }
            }, 3000);
        }
    }

    /**
     * Dispatches on the shared task: an error is shown, a store result builds the form, and any
     * other request type is treated as validation.
     */
    @Override
    public void exec(Object returnParams) throws JSONException {
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), asyncTask.errorDescription);
        }else if (asyncTask.requestType.equals("LoyaltyApp_GetProximityStores")) {
            bindView();
        }else{
            checkCorrectData(asyncTask);
        }
    }

    /**
     * Reads the email and password from the form, asks for confirmation with the email shown, and
     * submits only from the negative button.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit){
            String emailAddress = "";
            // Each child of contentContainer is a section container whose property views carry
            // their Property as the view tag.
            for(int i=0; i<contentContainer.getChildCount(); i++){
                LinearLayout sectionContainer = contentContainer.getChildAt(i).findViewById(R.id.sectionContainer);
                for(int z=0; z<sectionContainer.getChildCount(); z++){
                    View childAt = sectionContainer.getChildAt(z);
                    // Each property view must carry its Property as a tag for this cast and the
                    // type checks that follow.
                    EnrollmentData.Property property = (EnrollmentData.Property)childAt.getTag();
                    if(property.type.equalsIgnoreCase("tkEmail")){
                        emailAddress = ((EditText) childAt.findViewById(R.id.editText)).getText().toString();
                        mUsername = emailAddress;
                    }
                    if(property.type.equalsIgnoreCase("tkPassword")){
                        mPassword = ((EditText) childAt.findViewById(R.id.editText)).getText().toString();
                    }
                }
            }
            // If the form has no email property, the message is formatted with an empty string.
            String message = String.format(getString(R.string.email_info_message),emailAddress);
            utils.createMaterialDialog(getActivity(), null, message, getString(R.string.edit_button_text),
                    getString(R.string.proceed_button_text),new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // The helper returns a JSONObject for valid input or a Snackbar to
                            // show instead, for example when a field is rejected.
                            Object data = RegistrationUtils.generateJSONObjectFromData(getActivity(), contentContainer);
                            if(data instanceof JSONObject){
                                JSONObject jsonObject = (JSONObject) data;

                                //Add ID
                                if (action.equalsIgnoreCase("update")) {
                                    // In update mode the id is the session user's token, so a user
                                    // session is needed here.
                                    try {
                                        jsonObject.put("id", SessionManager.getUser().getmToken());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    String id = "";
                                    // For a new account the id comes from the "ID" key of a stored
                                    // JSON record; an empty record makes the JSONObject
                                    // constructor throw, which is caught, so no id is added.
                                    SharedPreferences preferences = mContext.getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE);
                                    String record = preferences.getString("record", "");
                                    try {
                                        JSONObject objectKeys = new JSONObject(record);
                                        id = objectKeys.optString("ID","");
                                        if(!id.equalsIgnoreCase("")) {
                                            jsonObject.put("id", id);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The JSON is sent with or without an id; the reply reaches exec
                                // and then checkCorrectData.
                                validateEnrollmentData(jsonObject);
                            }else if(data instanceof Snackbar){
                                // Validation feedback from the helper is shown over the activity,
                                // and nothing is submitted.
                                Snackbar snackbar = (Snackbar) data;
                                SnackbarManager.show(snackbar, getActivity());
                            }
                        }
                    }).show();
        }


    }
}

/*
 * Builds the rows of a dynamic enrollment form from EnrollmentData properties and later reads them
 * back into a JSON request body. Prefill comes from static state: a stored profile and the Digits
 * session and session user loaded by the checkFor methods, plus saved enrollment JSON loaded by
 * setAction, so these must run before any create method. Each create method inflates one row, tags
 * it with its property and prefills it; picker rows open single-choice dialogs whose choices live
 * in static index and code fields. generateJSONObjectFromData walks the rendered sections,
 * putValueToJSONObject maps each row by type, login tokens are appended, and the JSON or an error
 * Snackbar is returned.
 */
package re.touchwa.king.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsSession;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ImageView;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.registration.NewAccountActivity;
import re.touchwa.king.customclass.TWRSpinner;
import re.touchwa.king.customclass.TWRSwitch;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.EnrollmentData;
import re.touchwa.king.model.FacebookUser;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.StateProvince;
import re.touchwa.king.model.Store;
import re.touchwa.king.model.User;
import re.touchwa.king.request.TWRAsyncTask;

/**
 * Process-wide singleton whose state is mostly static, so every form built through it shares the
 * same prefill sources and picker selections. It is also the Closure for the saved-province lookup
 * started in createStateProvince, receiving that result in exec.
 */
public class RegistrationUtils implements Closure{

    /**
     * Set only by the constructor, which runs once, so the context from the first getInstance call
     * stays in use for the life of the process.
     */
    private static Context mContext;
    private static RegistrationUtils mInstance;
    /**
     * Prefill sources: a non-null digitsSession locks the phone field, a non-null profile takes
     * priority for email, gender, names and birth date, and a non-null user turns on prefill from
     * userEnrollmentData.
     */
    private static DigitsSession digitsSession;
    private static FacebookUser profile;
    private static User user;

    /**
     * Read by registrationError to build the Snackbar and its strings; generateJSONObjectFromData
     * assigns it before any validation runs.
     */
    public static Activity mActivity;

    private String action = "";
    /**
     * Saved enrollment values keyed by property name. It starts as an empty object, so every
     * optString lookup returns its default until setAction loads a record.
     */
    private JSONObject userEnrollmentData = new JSONObject();

    /**
     * Picker selections are static and outlive a single form; an index of -1 means nothing chosen,
     * and putValueToJSONObject writes country and province only when the index is above -1.
     */
    public static int countrySelectedIndex = -1;
    public static String countrySelectedIsoCode = "";
    public static int provinceSelectedIndex = -1;
    public static String provinceSelectedCode = "";

    /**
     * Preselected positions for the education, occupation and store dialogs; they stay -1 until a
     * dialog choice or a matching saved code sets them.
     */
    private static int educationSelectedIndex = -1;
    private static int occupationSelectedIndex = -1;

    /**
     * Non-null after validation means at least one mandatory row was empty;
     * generateJSONObjectFromData resets it to null before each walk.
     */
    public static Snackbar errorSnackbar;

    private static int storeSelectedIndex = -1;

    /**
     * Views of the most recently built state/province row; the country dialog clears this label on
     * a country change and exec fills both with the saved province.
     */
    private TextView stateProvinceLabel;
    private TextView stateProvinceValue;

    /**
     * Task for the saved-country province lookup started in createStateProvince; exec reads its
     * result rather than the value passed to it.
     */
    TWRAsyncTask asyncTask;

    private RegistrationUtils(Context context){
        mContext = context;
    }

    /**
     * Loads the saved enrollment JSON that prefills the rows: the "record" preference normally, or
     * "enrollmentData" when the action is "update" in any letter case. An empty or malformed
     * string throws JSONException, which is only printed, so userEnrollmentData keeps its previous
     * content, initially an empty object. Call it before creating views, since every create method
     * reads this object.
     */
    public void setAction(String action){
        this.action = action;
        SharedPreferences prefs = mContext.getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE);
        String recordEnrollment = prefs.getString("record", "");
        if(action.equalsIgnoreCase("update")){
            recordEnrollment = prefs.getString("enrollmentData", "");
            }
        try {
            userEnrollmentData = new JSONObject(recordEnrollment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy singleton without synchronization; the context passed on the first call becomes the
     * shared mContext and later contexts are ignored.
     */
    public static RegistrationUtils getInstance(Context context){
        if(mInstance==null){
            mInstance = new RegistrationUtils(context);
        }
        return mInstance;
    }

    public static void setmActivity(Activity activity){
        mActivity = activity;
    }

    /**
     * Rebuilds profile from the JSON stored under "facebook" in the "SHARED_PROFILE" store; an
     * empty string clears it to null. Missing keys become empty strings through optString. If
     * parsing throws, the exception is only printed and profile keeps whatever it held before.
     */
    public static void checkForFacebookUser(){
        String storedProfile = Utils.getInstance(mContext).getStringFromShared("SHARED_PROFILE", "facebook");
        if(storedProfile.equalsIgnoreCase("")){
            profile = null;
            return;
        }
        try {
            JSONObject profileObj = new JSONObject(storedProfile);
            profile = new FacebookUser();
            profile.setId(profileObj.optString("id",""));
            profile.setName(profileObj.optString("name",""));
            profile.setEmail(profileObj.optString("email",""));
            profile.setGender(profileObj.optString("gender",""));
            String date = profileObj.optString("birthday","");
            profile.setBirthday(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the session user and the active Digits session. Any exception from Digits is
     * swallowed, leaving digitsSession at its previous value. A non-null user turns on prefill
     * from userEnrollmentData in the create methods.
     */
    public static void checkForUserByDigits(){
        user = SessionManager.getUser();
        try {
            digitsSession = Digits.getActiveSession();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a section that is not in the server definition: two mandatory tkPassword properties,
     * Password and PasswordConfirmation, each capped at 255 characters, with the setup's
     * passwordComplexity text as footer. Both pass through the tkPassword branch of
     * putValueToJSONObject, so both names are written to the request when filled.
     */
    public EnrollmentData.EnrollmentProperty createPasswordProperty(){
        EnrollmentData.EnrollmentProperty enrollmentProperty = new EnrollmentData.EnrollmentProperty();
        enrollmentProperty.section = mContext.getResources().getString(R.string.REGISTRATION_password);
        String passwordComplexity = Utils.getInstance(mContext).getStringFromKeyInSetup("passwordComplexity");
        enrollmentProperty.footer = passwordComplexity;
        ArrayList<EnrollmentData.Property> properties = new ArrayList<>();
        EnrollmentData.Property property1 = new EnrollmentData.Property();
        property1.name = "Password";
        property1.label = mContext.getResources().getString(R.string.REGISTRATION_password);
        property1.type = "tkPassword";
        property1.mandatory = true;
        property1.list = false;
        property1.primitive = "string";
        property1.length = 255;
        property1.decimals = 0;
        property1.minValue = "";
        property1.maxValue = "";
        property1.enumerated = false;

        EnrollmentData.Property property2 = new EnrollmentData.Property();
        property2.name = "PasswordConfirmation";
        property2.label = mContext.getResources().getString(R.string.REGISTRATION_password_confirmation);
        property2.type = "tkPassword";
        property2.mandatory = true;
        property2.list = false;
        property2.primitive = "string";
        property2.length = 255;
        property2.decimals = 0;
        property2.minValue = "";
        property2.maxValue = "";
        property2.enumerated = false;

        properties.add(property1);
        properties.add(property2);
        enrollmentProperty.properties = properties;
        return enrollmentProperty;
    }

    /**
     * Builds a one-property section for the privacy link, labelled from the setup key
     * ViewPrivacyLabel or the privacy_policy string by default. The property is stored both as the
     * section's single property and in its list. Its type lnkPrivacy with primitive string matches
     * no branch in putValueToJSONObject, so it never adds a value to the request.
     */
    public EnrollmentData.EnrollmentProperty createPrivacyProperty(){
        EnrollmentData.EnrollmentProperty enrollmentProperty = new EnrollmentData.EnrollmentProperty();
        enrollmentProperty.section = "lnkPrivacy";
        ArrayList<EnrollmentData.Property> properties = new ArrayList<>();
        String label = Utils.getInstance(mContext).getStringFromKeyInSetup("ViewPrivacyLabel",mContext.getString(R.string.privacy_policy));
        EnrollmentData.Property property1 = new EnrollmentData.Property();
        property1.name = "Privacy";
        property1.label = label;
        property1.type = "lnkPrivacy";
        property1.mandatory = false;
        property1.list = false;
        property1.primitive = "string";

        properties.add(property1);
        enrollmentProperty.property = property1;
        enrollmentProperty.properties = properties;
        return enrollmentProperty;
    }

    /**
     * Returns a configured builder without showing it; every caller chains show(). Callers pass a
     * static selection index as indexSelected, which is -1 until something has been picked. Widget
     * and positive button colors both come from the setup color coded "background".
     */
    public MaterialDialog.Builder createSingleChoiceListDialog(Activity activity, String title, String[] options, int indexSelected,MaterialDialog.ListCallbackSingleChoice listCallbackSingleChoice){

        Utils utils = Utils.getInstance(activity);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .positiveText(R.string.choose)
                .items(options)
                .itemsCallbackSingleChoice(indexSelected,listCallbackSingleChoice)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.colorPrimaryDark)
                .contentColorRes(R.color.colorPrimaryDark)
                .widgetColor(utils.getParsedColorByCode("background"))
                .positiveColor(utils.getParsedColorByCode("background"));

        return builder;
    }

    /**
     * Row for a tkYesNo property. A mandatory label gets a trailing asterisk through the format
     * "%1$s*", so a label "News" becomes "News*".
     */
    public View createSwitchView(final EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_switch_button,sectionView,false);

        final TextView label = view.findViewById(R.id.label);
        final TWRSwitch twrSwitch = view.findViewById(R.id.switcher);
        final View divider = view.findViewById(R.id.divider);

        label.setText(property.label);

        if (property.mandatory){
            label.setText(String.format("%1$s*",property.label));
        }

        final int color = utils.getParsedColorByCode("textColor");

        label.setTextColor(color);

        if(user != null){
            // Only a stored "1", compared ignoring case, checks the switch; the default "0" and
            // any other text leave it unchecked.
            String storedValue = userEnrollmentData.optString(property.name, "0");
            boolean isChecked = storedValue.equalsIgnoreCase("1") ? true : false;
            twrSwitch.setChecked(isChecked);
        }

        view.setTag(property);

        // Clears the red "missing" highlight once the user toggles the switch
        twrSwitch.setOnCheckedChangeListener(new TWRSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TWRSwitch view, boolean checked) {
                // Matches the exact color value that putValueToJSONObject sets on an unchecked
                // switch, so only that validation highlight is undone and any other label color is
                // left alone.
                if(label.getCurrentTextColor() == mContext.getResources().getColor(R.color.redAlert)){
                    label.setTextColor(color);
                }
            }
        });

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Phone row. The LengthFilter array replaces the EditText's filters, capping input at
     * property.length. A Digits session wins over saved data; otherwise a known user's saved value
     * is shown.
     */
    public View createPhoneNumberView(EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_phone_number,sectionView,false);

        EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        final int viewColor,helperColor;

        viewColor = utils.getParsedColorByCode("textColor");
        helperColor = utils.getParsedColorByCode("background");

        editText.setHint(property.label);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(property.length);
        editText.setFilters(filterArray);
        editText.setTextColor(viewColor);

        if(property.mandatory){
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        }else{
            editText.setHelper(null);
        }

        // A number verified through Digits is shown read-only
        if(digitsSession != null){
            editText.setText(digitsSession.getPhoneNumber());
            editText.setFocusable(false);
            editText.setEnabled(false);
            editText.setCursorVisible(false);
            editText.setKeyListener(null);
            editText.setTextColor(mContext.getResources().getColor(R.color.color_yellow_disabled));
        } else if(user != null){
            editText.setText(userEnrollmentData.optString(property.name,""));
        }

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Email row. Its text color comes from the setup's textColor entry, falling back to black when
     * that lookup throws JSONException. A loaded profile's email takes precedence over the saved
     * enrollment value.
     */
    public View createEmailView(EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_email,sectionView,false);

        EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        editText.setHint(property.label);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(property.length);
        editText.setFilters(filterArray);
        editText.setTextColor(viewColor);

        if(property.mandatory){
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        }else{
            editText.setHelper(null);
        }

        if(profile != null){
            editText.setText(profile.getEmail());
        }else if(user != null){
            editText.setText(userEnrollmentData.optString(property.name,""));
        }

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Gender row backed by a spinner whose entries are the property's item labels in item order,
     * so a spinner position equals an item index; putValueToJSONObject relies on that to map the
     * selection back to an item value.
     */
    public View createGenderView(EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_gender,sectionView,false);

        TextView labelGender = view.findViewById(R.id.label);
        TextView hintLabel = view.findViewById(R.id.hint);
        TWRSpinner spinnerGender = view.findViewById(R.id.spinner);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        final String[] items = new String[property.items.size()];
        for (int i = 0; i < property.items.size(); i++) {
            items[i] = property.items.get(i).label;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.row_spinner, items);
        adapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        spinnerGender.setAdapter(adapter);

        // Colors the view of the currently selected spinner row right after the adapter is
        // attached.
        TextView textView = (com.rey.material.widget.TextView)spinnerGender.getSelectedView().findViewById(R.id.row_spn_tv);
        textView.setTextColor(viewColor);

        labelGender.setText(property.label);
        labelGender.setTextColor(viewColor);

        // Every matching item calls setSelection, so with duplicate matches the last one wins. The
        // profile's gender is compared with item names ignoring case.
        if(profile != null){
            for (int i = 0; i < property.items.size(); i++) {
                if(property.items.get(i).name.equalsIgnoreCase(profile.getGender())){
                    spinnerGender.setSelection(i);
                }
            }
        }else if(user != null){
            for (int i = 0; i < property.items.size(); i++) {
                try{
                    // The saved value defaults to "1" and must parse as an integer equal to an
                    // item's value; a non-numeric value throws inside the loop and is swallowed,
                    // leaving the current spinner selection.
                    int storedValue = Integer.valueOf(userEnrollmentData.optString(property.name,"1"));
                    if(property.items.get(i).value == storedValue){
                        spinnerGender.setSelection(i);
                    }
                }catch (Exception e){

                }
            }
        }

        view.setTag(property);

        hintLabel.setVisibility(!property.mandatory? View.GONE:View.VISIBLE);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Country row: the label shows the country name while the value view and the static country
     * fields keep the ISO code. Countries come from getCountryList in sorted order, so indexes
     * stored here line up with the dialog built on click.
     */
    public View createCountryView(final Activity context, final EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_country_selection,sectionView,false);

        final TextView labelSpinner = view.findViewById(R.id.label);
        final TextView valueTextView = view.findViewById(R.id.value);
        TextView hintLabel = view.findViewById(R.id.hint);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        labelSpinner.setHint(property.label);
        labelSpinner.setTextColor(viewColor);

        // A DefaultCountry setup value preselects the country whose code matches it ignoring case;
        // the saved user value, checked afterwards, overrides it. With neither, the static index
        // and code keep their earlier values.
        String countryId = utils.getStringFromKeyInSetup("DefaultCountry");
        final List<CountryObject> objectList = getCountryList();

        if(!TextUtils.isEmpty(countryId)){
            int index = 0;
            for (CountryObject obj : objectList) {
                if(obj.isoCode.equalsIgnoreCase(countryId)){
                    countrySelectedIndex = index;
                    countrySelectedIsoCode = obj.isoCode;
                    labelSpinner.setText(obj.countryName);
                    valueTextView.setText(obj.isoCode);
                }
                index++;
            }
        }

        if(user != null){
            int index = 0;
            for (CountryObject obj : objectList) {
                if(obj.isoCode.equalsIgnoreCase(userEnrollmentData.optString(property.name,""))){
                    labelSpinner.setText(obj.countryName);
                    valueTextView.setText(obj.isoCode);
                    countrySelectedIndex = index;
                    countrySelectedIsoCode = objectList.get(index).isoCode;
                    labelSpinner.setError(null);
                }
                index++;
            }
        }

        labelSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int i = 0;
                // Rebuilt on every click from the same sorted list, so the dialog position which
                // maps directly to an entry of objectList.
                String[] countries = new String[objectList.size()];
                for (CountryObject tmp : objectList) {
                    countries[i] = tmp.countryName;
                    i++;
                }
                createSingleChoiceListDialog(context,property.label,countries, countrySelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // A negative index is ignored and false is returned, leaving the row and
                        // static selection as they were.
                        if (which < 0)
                            return false;
                        try {
                            labelSpinner.setText(objectList.get(which).countryName);
                            valueTextView.setText(objectList.get(which).isoCode);
                            // Another country drops the province chosen for the previous one
                            if (which != countrySelectedIndex) {
                                if (stateProvinceLabel != null) stateProvinceLabel.setText("");
                                provinceSelectedIndex = -1;
                                provinceSelectedCode = "";
                            }
                            countrySelectedIndex = which;
                            countrySelectedIsoCode = objectList.get(which).isoCode;
                            labelSpinner.setError(null);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                }).show();
            }
        });

        view.setTag(property);

        hintLabel.setVisibility(!property.mandatory? View.GONE:View.VISIBLE);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Reuses the country-selection layout for a code list given as a JSONArray of objects with
     * "code" and "description". The label shows the description and the value view holds the code
     * that putValueToJSONObject sends. Type "kEducation" uses educationSelectedIndex and any other
     * type uses occupationSelectedIndex, so one method serves both lists.
     */
    public View createEducationOccupation(final Activity context, final EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, final JSONArray educationJSONArray, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_country_selection,sectionView,false);

        final TextView labelSpinner = view.findViewById(R.id.label);
        final TextView valueTextView = view.findViewById(R.id.value);

        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        labelSpinner.setHint(property.label);
        labelSpinner.setTextColor(viewColor);

        if(user != null){
            String occupationCode = userEnrollmentData.optString(property.name,"");
            for (int i = 0; i < educationJSONArray.length(); i++) {
                JSONObject object = educationJSONArray.optJSONObject(i);
                try {
                    String code = object.optString("code");
                    // The saved code is compared case-sensitively; if several entries match, the
                    // last one sets the text and the index.
                    if(code.equals(occupationCode)){
                        labelSpinner.setText(object.optString("description"));
                        valueTextView.setText(object.optString("code"));
                        labelSpinner.setError(null);
                        if(property.type.equals("kEducation")){
                            educationSelectedIndex = i;
                        }else{
                            occupationSelectedIndex = i;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        labelSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                String[] items = new String[educationJSONArray.length()];
                for (int i = 0; i < educationJSONArray.length(); i++) {
                    JSONObject object = educationJSONArray.optJSONObject(i);
                    items[i] = object.optString("description");
                }

                int indexChoice;

                if(property.type.equals("kEducation")){
                    indexChoice = educationSelectedIndex;
                }else{
                    indexChoice = occupationSelectedIndex;
                }
                createSingleChoiceListDialog(context,property.label,items, indexChoice, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which < 0)
                            return false;
                        try {
                            JSONObject object = educationJSONArray.optJSONObject(which);
                            labelSpinner.setText(object.optString("description"));
                            valueTextView.setText(object.optString("code"));
                            if(property.type.equals("kEducation")){
                                educationSelectedIndex = which;
                            }else{
                                occupationSelectedIndex = which;
                            }
                            labelSpinner.setError(null);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                }).show();
            }
        });

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Favorite-store row over a list of Store objects: the label shows the description and the
     * value view the code read back by the kStore branch of putValueToJSONObject. The hint marker
     * is visible only for mandatory properties.
     */
    public View createFavoriteStore(final Activity context, final EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, final ArrayList<Store> arrayStore, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_country_selection,sectionView,false);

        final TextView labelSpinner = view.findViewById(R.id.label);
        final TextView valueTextView = view.findViewById(R.id.value);
        TextView hintLabel = view.findViewById(R.id.hint);

        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        labelSpinner.setHint(property.label);
        labelSpinner.setTextColor(viewColor);

        hintLabel.setVisibility(property.mandatory ? View.VISIBLE : View.GONE);

        if(user != null){
            String code = userEnrollmentData.optString(property.name,"");
            // An empty saved code skips the search, so no store is preselected and
            // storeSelectedIndex keeps its previous value.
            if(!code.equals("")){
                for (int i = 0; i < arrayStore.size(); i++) {
                    Store store = arrayStore.get(i);
                    if(store.getCode().equals(code)){
                        labelSpinner.setText(store.getDescription());
                        valueTextView.setText(store.getCode());
                        labelSpinner.setError(null);
                        storeSelectedIndex = i;
                    }
                }
            }
        }

        labelSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                String[] items = new String[arrayStore.size()];
                for (int i = 0; i < arrayStore.size(); i++) {
                    Store store = arrayStore.get(i);
                    items[i] = store.getDescription();
                }

                createSingleChoiceListDialog(context,property.label,items, storeSelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which < 0)
                            return false;
                        try {
                            Store store = arrayStore.get(which);
                            labelSpinner.setText(store.getDescription());
                            valueTextView.setText(store.getCode());
                            storeSelectedIndex = which;
                            labelSpinner.setError(null);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                }).show();
            }
        });

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * State/province row. Its label and value views go into instance fields so the country dialog
     * can clear the label and exec can fill in the saved province. Tapping the label goes through
     * LoadStateProvinces, which fetches the list for the currently selected country before showing
     * it.
     */
    public View createStateProvince(final Activity context, final EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_country_selection,sectionView,false);

        stateProvinceLabel = view.findViewById(R.id.label);
        stateProvinceValue = view.findViewById(R.id.value);
        TextView hintLabel = view.findViewById(R.id.hint);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        stateProvinceLabel.setHint(property.label);
        stateProvinceLabel.setTextColor(viewColor);

        LoadStateProvinces load = new LoadStateProvinces(context,view);

        stateProvinceLabel.setOnClickListener(load);

        // For an existing user, load the provinces of the saved country so the saved one can be preselected in exec()
        if(user != null){
            // Uses the saved "Address.Country" code rather than the current picker selection;
            // optString gives an empty string when the key is absent.
            String countryIsoCode = userEnrollmentData.optString("Address.Country");

            ArrayList<Request> requests = new ArrayList<>();

            ArrayList<String> parameters = new ArrayList<>();
            parameters.add(countryIsoCode);

            Request request = new Request("LoyaltyApp_GetStateprovince",parameters);

            requests.add(request);

            asyncTask = new TWRAsyncTask(context,requests,this);
        }

        view.setTag(property);

        hintLabel.setVisibility(!property.mandatory? View.GONE:View.VISIBLE);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Zip code row: plain text capped at property.length, prefilled from saved data for a known
     * user and read back by the tkZipCode branch.
     */
    public View createZipCode( EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_zip_code,sectionView,false);

        final EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        editText.setHint(property.label);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(property.length);
        editText.setFilters(filterArray);
        editText.setTextColor(viewColor);

        if(user != null){
            editText.setText(userEnrollmentData.optString(property.name,""));
        }

        if(property.mandatory){
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        }else{
            editText.setHelper(null);
        }

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Same shape as createZipCode with the city layout; its value is read back by the tkCity
     * branch of putValueToJSONObject.
     */
    public View createCity( EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_city,sectionView,false);

        final EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        editText.setHint(property.label);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(property.length);
        editText.setFilters(filterArray);
        editText.setTextColor(viewColor);

        if(user != null){
            editText.setText(userEnrollmentData.optString(property.name,""));
        }

        if(property.mandatory){
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        }else{
            editText.setHelper(null);
        }

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Same shape as createZipCode with the address layout; its value is read back by the tkAddress
     * branch of putValueToJSONObject.
     */
    public View createAddress( EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_address,sectionView,false);

        final EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        editText.setHint(property.label);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(property.length);
        editText.setFilters(filterArray);
        editText.setTextColor(viewColor);

        if(user != null){
            editText.setText(userEnrollmentData.optString(property.name,""));
        }

        if(property.mandatory){
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        }else{
            editText.setHelper(null);
        }


        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Password row, never prefilled. The confirmation field, matched by name ignoring case, gets
     * the Done keyboard action instead of moving to a next field.
     */
    public View createPasswordView(EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_password_view,sectionView,false);

        final EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        editText.setHint(property.label);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(property.length);
        editText.setFilters(filterArray);
        editText.setTextColor(viewColor);

        if(property.mandatory){
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        }else{
            editText.setHelper(null);
        }

        view.setTag(property);

        if(property.name.equalsIgnoreCase("PasswordConfirmation")){
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Row for tkName, tkSurname and other plain text properties. The text is set twice: first from
     * saved data for a known user, then overwritten below by stringIfNullNotOnFacebook, which is
     * the value that remains.
     */
    public View createNormalEditText(EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_normal_edit_text,sectionView,false);

        final EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        editText.setHint(property.label);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(property.length);
        editText.setFilters(filterArray);
        editText.setTextColor(viewColor);

        if(user != null){
            editText.setText(userEnrollmentData.optString(property.name,""));
        }

        if(property.mandatory){
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        }else{
            editText.setHelper(null);
        }

        // Resolution order: with a profile, tkName and tkSurname take the first or last name of
        // the SDK's current Profile and every other type ends up empty; an exception there, such
        // as no current Profile, also leaves it empty. Without a profile, a known user's saved
        // value is used; otherwise the field is emptied.
        String stringIfNullNotOnFacebook = "";

        if(profile != null){
            try{
                if(property.type.equalsIgnoreCase("tkName")){
                    stringIfNullNotOnFacebook = Profile.getCurrentProfile().getFirstName();
                }else if(property.type.equalsIgnoreCase("tkSurname")){
                    stringIfNullNotOnFacebook = Profile.getCurrentProfile().getLastName();
                }
            }catch (Exception e){

            }
        }else if(user != null){
            stringIfNullNotOnFacebook = userEnrollmentData.optString(property.name,"");
        }

        editText.setText(stringIfNullNotOnFacebook);

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Date row: the label shows dd/MM/yyyy for the user while the value view holds the same date
     * as yyyy-MM-dd'T'HH:mm:ssZ, which putValueToJSONObject sends. Tapping opens OpenDatePicker,
     * which starts from the value view's date.
     */
    public View createDatePicker(final Activity context, final EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_date_picker,sectionView,false);

        final TextView textView = view.findViewById(R.id.label);
        TextView textViewValue = view.findViewById(R.id.value);
        TextView hintLabel = view.findViewById(R.id.hint);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        textView.setHint(property.label);
        textView.setTextColor(viewColor);

        textView.setOnClickListener(new OpenDatePicker(context, view));

        // The label shows the date to the user, the value keeps it in the format sent to the server
        if(profile != null){
            // A profile birthday is read as MM/dd/yyyy; if it cannot be parsed, date stays at the
            // current time, so today's date is both shown and sent.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = new Date();
            try {
                date = sdf.parse(profile.getBirthday());
            } catch (Exception e) {

            }
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat formatDateRequest = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            String time = formatDate.format(date.getTime());
            String timeRequest = formatDateRequest.format(date.getTime());

            textView.setText(time);
            textViewValue.setText(timeRequest);
        }

        // Runs after the profile block, so for a known user the saved date replaces the profile
        // one. DateFormat.parse reads from the start of the string, so a stored value with a time
        // part after the yyyy-MM-dd prefix still parses; an empty or unparsable value leaves
        // today's date.
        if(user != null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date();
            try {
                date = sdf.parse(userEnrollmentData.optString(property.name,""));
            } catch (Exception e) {

            }
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat formatDateRequest = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            String time = formatDate.format(date.getTime());
            String timeRequest = formatDateRequest.format(date.getTime());

            textView.setText(time);
            textViewValue.setText(timeRequest);
        }

        view.setTag(property);

        hintLabel.setVisibility(!property.mandatory? View.GONE:View.VISIBLE);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Row for properties whose primitive is smallint; unlike the text rows it sets no length
     * filter.
     */
    public View createSmallintEditText(EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_smallint,sectionView,false);

        final EditText editText = view.findViewById(R.id.editText);
        final View divider = view.findViewById(R.id.divider);

        int viewColor;

        try {
            viewColor = utils.calculateColorInBaseOfObject(utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","textColor"));
        } catch (JSONException e) {
            e.printStackTrace();
            viewColor = Color.BLACK;
        }

        editText.setHint(property.label);
        editText.setTextColor(viewColor);

        String ifUserNull = "";

        if(user != null){
            ifUserNull = userEnrollmentData.optString(property.name,"");
            // Removes every occurrence of "null" in the saved text, so a stored "null" shows as an
            // empty field.
            ifUserNull = ifUserNull.replace("null","");
        }

        if(property.mandatory){
            editText.setHelper(mContext.getResources().getString(R.string.MANDATORY));
        }else{
            editText.setHelper(null);
        }

        editText.setText(ifUserNull);

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Privacy link row; the arrow icon is tinted with the same setup text color as the label. No
     * click listener is set here.
     */
    public View createPrivacyPolicyLabel(EnrollmentData.Property property, LinearLayout sectionView, boolean isLast, Utils utils){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.inflate_registration_policy_privacy,sectionView,false);

        final TextView label = view.findViewById(R.id.label);
        final ImageView iconArrow = view.findViewById(R.id.imageView);
        final View divider = view.findViewById(R.id.divider);

        final int textColor;

        textColor = utils.getParsedColorByCode("textColor");
        label.setText(property.label);
        label.setTextColor(textColor);
        Drawable drawable = iconArrow.getDrawable();
        DrawableCompat.setTint(drawable,textColor);

        view.setTag(property);

        if (isLast) {
            divider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds the list from Locale.getISOCountries, naming each code in the device's default
     * locale, then sorts by name ignoring case. Pickers and stored indexes rely on this sorted
     * order, so every call must run under the same locale for indexes to agree.
     */
    public List<CountryObject> getCountryList()
    {
        String[] countryCodes = Locale.getISOCountries();
        List<CountryObject> countryList = new ArrayList<>();

        for (String countryCode : countryCodes){
            Locale locale = new Locale("", countryCode);
            countryList.add(new CountryObject(countryCode,locale.getDisplayCountry()));
        }

        Collections.sort(countryList, new Comparator<CountryObject>() {
            @Override
            public int compare(CountryObject o1, CountryObject o2) {
                return o1.countryName.compareToIgnoreCase(o2.countryName);
            }
        });


        return countryList;
    }

    /**
     * Pairs an ISO country code with its display name. The static lookups scan the list in order,
     * return the first case-insensitive match, and return an empty string when nothing matches.
     */
    public static class CountryObject{
        public String isoCode;
        public String countryName;

        public CountryObject(String code,String country){
            this.isoCode = code;
            this.countryName = country;
        }

        public static String getIsoCodeFromContryName(String country,List<CountryObject> list){
            for (CountryObject tmp : list) {
                if(tmp.countryName.equalsIgnoreCase(country)){
                    return tmp.isoCode;
                }
            }
            return "";
        }

        public static String getCountryNameByIsoCode(String isoCode,List<CountryObject> list){
            for (CountryObject tmp : list) {
                if(tmp.isoCode.equalsIgnoreCase(isoCode)){
                    return tmp.countryName;
                }
            }
            return "";
        }
    }

    /**
     * Click handler for a date row; keeps the activity used to show the dialog and the row whose
     * label and value it updates. The activity must be a NewAccountActivity, because its fragment
     * manager is reached through that cast.
     */
    private class OpenDatePicker implements View.OnClickListener{

        Activity context;
        View view;

        public OpenDatePicker( Activity context, View view){
            this.context = context;
            this.view = view;
        }

        @Override
        public void onClick(View v) {

            // The picker opens on today unless the value view holds a date in the server format
            // that it keeps. Parse failures are ignored and today is kept.
            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            Date date = cal.getTime();

            long time = date.getTime();

            TextView labelCheck = view.findViewById(R.id.value);
            String valueCheck = labelCheck.getText().toString();
            if(!valueCheck.equalsIgnoreCase("")){
                try {
                    Date newDate = sdf.parse(valueCheck);
                    time = newDate.getTime();
                } catch (Exception e) {

                }
            }

            // On OK the label gets the dd/MM/yyyy text and the value view the server-format text,
            // and the value's text color is set to colorText, which also clears the red set by
            // validation of an empty mandatory date.
            DatePickerDialog.Builder builder = new DatePickerDialog.Builder(R.style.CalendarLight){

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    DatePickerDialog dateDialog = (DatePickerDialog) fragment.getDialog();

                    String timeString = getServerDate(dateDialog);

                    String justDateToShow = getJustDate(dateDialog);

                    TextView textView = OpenDatePicker.this.view.findViewById(R.id.label);
                    TextView textViewValue = OpenDatePicker.this.view.findViewById(R.id.value);
                    textView.setText(justDateToShow);
                    textViewValue.setText(timeString);
                    textViewValue.setTextColor(mContext.getResources().getColor(R.color.colorText));
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };

            // Selectable range: 1/1/1900 up to today
            builder.dateRange(1, 1, 1900, day, month, year)
                    .date(time);

            // Button texts are fixed English literals rather than string resources.
            builder.positiveAction("OK")
                    .negativeAction("CANCEL");

            DialogFragment fragment = DialogFragment.newInstance(builder);

            fragment.show(((NewAccountActivity) context).getSupportFragmentManager(), null);

        }

        /**
         * Formats the chosen date in the server pattern through the dialog's own formatter,
         * falling back to formatting getDate() directly if that throws.
         */
        private String getServerDate(DatePickerDialog dateDialog){
            String dateToString;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                dateToString = dateDialog.getFormattedDate(dateFormat);
            } catch (Exception e) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                dateToString = dateFormat.format(dateDialog.getDate());
            }
            return dateToString;
        }

        /**
         * Same approach as getServerDate with the display pattern, plus a second fallback to
         * today's date if formatting getDate() also fails.
         */
        private String getJustDate(DatePickerDialog dateDialog){
            String dateToString;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                dateToString = dateDialog.getFormattedDate(dateFormat);
            } catch (Exception e) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                try {
                    dateToString = dateFormat.format(dateDialog.getDate());
                } catch (Exception e1) {
                    dateToString = dateFormat.format(new Date());
                }
            }
            return dateToString;
        }

    }

    /**
     * Shows the fetched provinces once a tap-triggered lookup completes, returning without a
     * dialog when the task reports an error or yields no list. Entries read "description (code)";
     * the dialog title is the row's hint, which createStateProvince set to the property label. A
     * choice writes the code to the value view and to the static province fields that
     * putValueToJSONObject reads.
     */
    private void showListOfStateProvince(TWRAsyncTask asyncTask, Activity context, final View view){

        final List<StateProvince> list = (List<StateProvince>) asyncTask.finalValue;

        if(asyncTask.mError){
            return;
        }

        if(list == null)return;


        String[] items = new String[list.size()];
        int i = 0;

        for (StateProvince tmp : list) {
            items[i] = tmp.description + " ("+tmp.code+")";
            i++;
        }

        final TextView labelSpinner = view.findViewById(R.id.label);
        final TextView valueTextView = view.findViewById(R.id.value);

        createSingleChoiceListDialog(context,labelSpinner.getHint().toString(),items, provinceSelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                if (which < 0)
                    return false;
                try {
                    labelSpinner.setText(String.format("%1$s (%2$s)",list.get(which).description,list.get(which).code));
                    valueTextView.setText(list.get(which).code);
                    provinceSelectedIndex = which;
                    provinceSelectedCode = list.get(which).code;
                    labelSpinner.setError(null);
                } catch (Exception e) {

                }
                return false;
            }
        }).show();

    }

    /**
     * Collects the values of all enrollment fields into a JSONObject, or returns the error
     * Snackbar when a mandatory field is missing.
     */
    public static Object generateJSONObjectFromData(Activity activity, LinearLayout enrollPropLayout){
        // Stores the activity for registrationError and clears any Snackbar left by an earlier
        // call, so an old error does not block this submission.
        mActivity = activity;
        JSONObject object = new JSONObject();
        errorSnackbar = null;

        try {
            // Each child of enrollPropLayout is a section that must contain sectionContainer, and
            // each row inside must carry its EnrollmentData.Property as tag, which
            // putValueToJSONObject casts and reads.
            for (int i = 0; i < enrollPropLayout.getChildCount(); i++) {
                View v = enrollPropLayout.getChildAt(i);
                LinearLayout sectionContainer = v.findViewById(R.id.sectionContainer);
                for (int j = 0; j < sectionContainer.getChildCount(); j++) {
                    View inflatedProp = sectionContainer.getChildAt(j);
                    object = putValueToJSONObject(object, inflatedProp);
                }

            }

            // Login tokens are appended Digits first, then Facebook; each failure is only printed,
            // and the "tokens" key is added only when at least one token was built.
            JSONArray tokensArray = new JSONArray();

            if(digitsSession != null){
                try {
                    tokensArray = putDigitsToJSONArray(tokensArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(profile != null){
                try {
                    tokensArray = putFacebookToJSONArray(tokensArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(tokensArray.length() > 0){
                object.put("tokens", tokensArray);
            }
        } catch (Exception e) {
            // Any exception ends the walk early; the fields collected so far are still returned
            // unless an error Snackbar already exists.
            e.printStackTrace();
        }
        // Callers must check the result's type: a Snackbar means a mandatory row was empty, a
        // JSONObject is the request body.
        if(errorSnackbar!=null){
            return errorSnackbar;
        }else{
            return object;
        }
    }

    /**
     * Reads one row according to the type of the property in its tag and writes name to value into
     * object only when controllValue is set, which for text rows means non-empty text. An empty
     * mandatory row triggers registrationError plus a visual mark on the row. Type checks run
     * before the smallint primitive check, so a row with a known type never reaches the smallint
     * branch.
     */
    public static JSONObject putValueToJSONObject(JSONObject object, View inflatedProp) throws JSONException {
        boolean controllValue = false;
        EnrollmentData.Property prop = (EnrollmentData.Property) inflatedProp.getTag();
        Object value = null;

        // The switch always writes 1 or 0. An unchecked switch only turns its label red and does
        // not call registrationError, so it never produces the error Snackbar by itself.
        if (prop.type.equalsIgnoreCase("tkYesNo")) {
            TWRSwitch switcher = inflatedProp.findViewById(R.id.switcher);
            TextView label = inflatedProp.findViewById(R.id.label);
            value = switcher.isChecked() ? 1 : 0;
            if ((int)value == 0) {
                label.setTextColor(mContext.getResources().getColor(R.color.redAlert));
            }
            controllValue = true;
        } else if (prop.type.equalsIgnoreCase("tkPhoneNumber")) {
            EditText et = inflatedProp.findViewById(R.id.editText);
            value = et.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                et.setError(" ");
            }
            controllValue = ((String) value).length() > 0;
        } else if (prop.type.equalsIgnoreCase("tkEmail")) {
            EditText et = inflatedProp.findViewById(R.id.editText);
            value = et.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                et.setError(" ");
            }
            controllValue = ((String) value).length() > 0;
        } else if (prop.type.equalsIgnoreCase("tkGender")) {
            // Maps the spinner position to the item at the same index and writes that item's
            // value, so position 1 writes the value of the second item. A position outside the
            // items writes nothing.
            TWRSpinner sp = inflatedProp.findViewById(R.id.spinner);
            int position = sp.getSelectedItemPosition();
            for (int k = 0; k < prop.items.size(); k++) {
                if (k == position) {
                    value = prop.items.get(k).value;
                    controllValue = true;
                }
            }
        } else if (prop.type.equalsIgnoreCase("tkCountry") || prop.type.equalsIgnoreCase("kCountry")) {
            // Reads the static country selection rather than the row's views. With nothing
            // selected only the label's error is set; registrationError is not called, so no
            // Snackbar results.
            if(countrySelectedIndex > -1){
                value = countrySelectedIsoCode;
                controllValue = true;
            }else{
                TextView error = inflatedProp.findViewById(R.id.label);
                error.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
            }
        } else if(prop.type.equalsIgnoreCase("kEducation") || prop.type.equalsIgnoreCase("kOccupation")){
            // The value view holds the code, not the description shown in the label, so the code
            // is what gets sent.
            TextView label = inflatedProp.findViewById(R.id.value);
            value = label.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                label.setTextColor(mContext.getResources().getColor(R.color.redAlert));
            }
            controllValue = ((String) value).length() > 0;
        } else if(prop.type.equalsIgnoreCase("kStore")){
            TextView label = inflatedProp.findViewById(R.id.label);
            TextView valueTextView = inflatedProp.findViewById(R.id.value);
            value = valueTextView.getText().toString();
            if (prop.mandatory && TextUtils.isEmpty((String) value)) {
                registrationError(prop.name);
                label.setError(mContext.getResources().getString(R.string.MANDATORY));
            }
            controllValue = ((String) value).length() > 0;
        } else if (prop.type.equalsIgnoreCase("tkStateProvince") || prop.type.equalsIgnoreCase("kStateProvince")) {
            if(provinceSelectedIndex > -1){
                value = provinceSelectedCode;
                controllValue = true;
            }else{
                TextView error = inflatedProp.findViewById(R.id.label);
                error.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
            }
        } else if (prop.type.equalsIgnoreCase("tkZipCode")) {
            EditText et = inflatedProp.findViewById(R.id.editText);
            value = et.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                et.setError(" ");
            }
            controllValue = ((String) value).length() > 0;
        } else if (prop.type.equalsIgnoreCase("tkCity")) {
            EditText et = inflatedProp.findViewById(R.id.editText);
            value = et.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                et.setError(" ");
            }
            controllValue = ((String) value).length() > 0;
        } else if (prop.type.equalsIgnoreCase("tkAddress")) {
            EditText et = inflatedProp.findViewById(R.id.editText);
            value = et.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                et.setError(" ");
            }
            controllValue = ((String) value).length() > 0;
        } else if (prop.type.equalsIgnoreCase("tkName") || prop.type.equalsIgnoreCase("tkSurname") || prop.type.equalsIgnoreCase("tkPassword")) {
            EditText et = inflatedProp.findViewById(R.id.editText);
            value = et.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                et.setError(" ");
            }
            controllValue = ((String) value).length() > 0;
        } else if (prop.type.equalsIgnoreCase("tkDate")) {
            TextView tv = inflatedProp.findViewById(R.id.value);
            value = tv.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                tv.setTextColor(mContext.getResources().getColor(R.color.redAlert));
            }
            controllValue = ((String) value).length() > 0;
        } else if(prop.primitive.equalsIgnoreCase("smallint")){
            EditText et = inflatedProp.findViewById(R.id.editText);
            value = et.getText().toString();
            if (prop.mandatory && ((String) value).length() == 0) {
                registrationError(prop.name);
                et.setError(" ");
            }
            controllValue = true;
        }

        if (controllValue) {
            object.put(prop.name, value);
        }

        return object;
    }

    /**
     * Adds a Digits token entry with the session's auth token and a fixed expiration string
     * literal; the cast expects getAuthToken to return a TwitterAuthToken.
     */
    private static JSONArray putDigitsToJSONArray(JSONArray tokensArray) throws JSONException {
        JSONObject tokenObject = new JSONObject();
        TwitterAuthToken authToken = (TwitterAuthToken) digitsSession.getAuthToken();
        String authTokenString = authToken.token;
        String expirationDate = "2115-09-14T17:51:31Z";
        tokenObject.put("token",authTokenString);
        tokenObject.put("expiration",expirationDate);
        tokenObject.put("tokenType","Digits");
        tokensArray.put(tokenObject);
        return tokensArray;
    }

    /**
     * Adds a Facebook token entry from the SDK's current access token, with its expiry formatted
     * in the server date pattern; if that formatting throws, the expiration is an empty string.
     */
    private static JSONArray putFacebookToJSONArray(JSONArray tokensArray) throws JSONException {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String expDate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            Date expDateTmp = accessToken.getExpires();
            expDate = dateFormat.format(expDateTmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject tokenObject = new JSONObject();
        String authTokenString = accessToken.getToken();
        String expirationDate = expDate;
        tokenObject.put("token",authTokenString);
        tokenObject.put("expiration",expirationDate);
        tokenObject.put("tokenType","Facebook");
        tokensArray.put(tokenObject);
        return tokensArray;
    }

    /**
     * Creates the shared error Snackbar only for the first empty mandatory row; later calls find
     * it set and leave it, and the field name is not part of the message. Needs mActivity, which
     * generateJSONObjectFromData assigns first.
     */
    private static void registrationError(String name){
        Utils utils = Utils.getInstance(mContext);
        if(errorSnackbar==null){
            errorSnackbar = utils.createSnackbar(mActivity.getApplicationContext(),
                    mActivity.getString(R.string.REGISTRATION_generic_error),
                    mActivity.getString(R.string.REGISTRATION_generic_error),
                    false);
            errorSnackbar.type(SnackbarType.MULTI_LINE);
        }
    }

    // Preselects the user's saved state/province once the list requested in createStateProvince has loaded
    @Override
    public void exec(Object value) throws JSONException {
        try{
            // Reads the outer asyncTask set in createStateProvince, not the value argument. Codes
            // are compared with the saved Address.StateProvince ignoring case, and the label gets
            // only the description, without the "(code)" suffix the dialog shows. Any exception,
            // such as the row views not being built, is swallowed.
            final List<StateProvince> list = (List<StateProvince>) asyncTask.finalValue;

            if(asyncTask.mError){
                return;
            }

            if(list == null)return;

            int i = 0;

            for (StateProvince tmp : list) {
                if(tmp.code.equalsIgnoreCase(userEnrollmentData.optString("Address.StateProvince"))){
                    stateProvinceLabel.setText(tmp.description);
                    stateProvinceValue.setText(tmp.code);
                    provinceSelectedIndex = i;
                    provinceSelectedCode = tmp.code;
                }
                i++;
            }
        }catch (Exception e){

        }
    }

    /**
     * Click listener and Closure for one state/province row. Its own asyncTask field shadows the
     * outer one, so a lookup started by a tap never replaces the task that RegistrationUtils.exec
     * reads for the saved province.
     */
    private class LoadStateProvinces implements View.OnClickListener, Closure {

        Activity context;
        View view;
        TWRAsyncTask asyncTask;

        public LoadStateProvinces(Activity context, View view){
            this.context = context;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // A country must be chosen first; otherwise the label shows an error and no request is
            // made. A new request is built on every tap, so the list always follows the current
            // country.
            if(countrySelectedIsoCode.equals("")){
                TextView label = view.findViewById(R.id.label);
                label.setError(mContext.getResources().getString(R.string.REGISTRATION_no_country_selected));
                return;
            }

            ArrayList<Request> requests = new ArrayList<>();

            ArrayList<String> parameters = new ArrayList<>();
            parameters.add(countrySelectedIsoCode);

            Request request = new Request("LoyaltyApp_GetStateprovince",parameters);
            requests.add(request);

            asyncTask = new TWRAsyncTask(context,requests,this);
        }

        @Override
        public void exec(Object o) throws JSONException {
            try{
                showListOfStateProvince(asyncTask, context, view);
            }catch (Exception e){

            }
        }
    }

}

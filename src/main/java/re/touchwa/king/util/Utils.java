package re.touchwa.king.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.io.Files;
import com.google.zxing.BarcodeFormat;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.main.BarcodeScanActivity;
import re.touchwa.king.activity.main.BenefitsActivity;
import re.touchwa.king.activity.main.CouponsActivity;
import re.touchwa.king.activity.main.CustomPagesActivity;
import re.touchwa.king.activity.main.CustomerProfileActivity;
import re.touchwa.king.activity.main.FidelityPagerActivity;
import re.touchwa.king.activity.main.FriendsListActivity;
import re.touchwa.king.activity.main.GiftCardActivity;
import re.touchwa.king.activity.main.NewsActivity;
import re.touchwa.king.activity.main.PromotionsActivity;
import re.touchwa.king.activity.main.PurchasesActivity;
import re.touchwa.king.activity.main.StoresActivity;
import re.touchwa.king.model.EnrollmentData;

/**
 * Helpers shared by the screens: the setup saved by LoyaltyApp_GetSetup in files/setup.json
 * (its root.message, whose "setup" object holds the app's settings), SharedPreferences, colours,
 * dialogs, snackbars, barcodes and files.
 */
public class Utils {

    private static Utils mInstance;
    private Context mContext;

    /**
     * root.message.setup of the saved setup; empty while no setup has been loaded.
     */
    public JSONObject setupJSON = new JSONObject();
    private JSONObject messageJSON = new JSONObject();
    private BarcodeFormat barcodeFormat;

    private Utils(Context context) {
        mContext = context;
    }

    /**
     * One instance for the app; it keeps the application context of the latest caller.
     */
    public static Utils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Utils(context.getApplicationContext());
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    /* setup ******************************************************************/

    /**
     * Loads the saved setup unless one is loaded already.
     */
    public void initJSONSetup() {
        initJSONSetup(false);
    }

    /**
     * Loads the saved setup; with force it reads the file again even if a setup is loaded. Without
     * a readable file the setup held so far stays.
     */
    public void initJSONSetup(boolean force) {
        if (!force && setupJSON.length() > 0) {
            return;
        }
        File file = new File(mContext.getFilesDir(), "setup.json");
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject message = new JSONObject(Files.asCharSource(file, StandardCharsets.UTF_8).read())
                    .getJSONObject("root").getJSONObject("message");
            messageJSON = message;
            setupJSON = message.optJSONObject("setup") != null ? message.getJSONObject("setup") : new JSONObject();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The setup value of key, "" when it is absent.
     */
    public String getStringFromKeyInSetup(String key) {
        return setupJSON.optString(key);
    }

    public String getStringFromKeyInSetup(String key, String defaultValue) {
        return setupJSON.optString(key, defaultValue);
    }

    public JSONArray getJSONArrayFromKeyInSetup(String key) throws JSONException {
        return setupJSON.getJSONArray(key);
    }

    /**
     * The first element of the setup array arrayKey whose field equals value (ignoring case), or
     * an empty object when none does. Throws when the setup has no such array.
     */
    public JSONObject getJSONObjectFromKeyJSONArrayInSetup(String arrayKey, String field, String value) throws JSONException {
        JSONArray array = setupJSON.getJSONArray(arrayKey);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (object.optString(field).equalsIgnoreCase(value)) {
                return object;
            }
        }
        return new JSONObject();
    }

    /**
     * An object of the setup's message beside the setup itself (e.g. customerValidity), or null.
     */
    public JSONObject getJSONObjectFromKeyInMessage(String key) {
        return messageJSON.optJSONObject(key);
    }

    /**
     * The full URL of the setup attachment with the given code, "" when there is none.
     */
    public String getAttachmentByCode(String code, Context context) {
        try {
            String url = getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", code).optString("url");
            return url.isEmpty() ? "" : Router.getInstance(context).getImageUrl(url);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Digits phone checks are offered only when the setup's checkMobileNumberViaDigits is "1".
     */
    public boolean checkMobileNumberViaDigits() {
        return getStringFromKeyInSetup("checkMobileNumberViaDigits").equals("1");
    }

    /**
     * The form of setup.registration. A section named "" gives one entry per property; any other
     * section gives one entry with all its properties.
     */
    public EnrollmentData parseRegistrationJson() {
        EnrollmentData enrollmentData = new EnrollmentData();
        try {
            JSONArray sections = getJSONArrayFromKeyInSetup("registration");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                EnrollmentData.EnrollmentProperty named = new EnrollmentData.EnrollmentProperty();
                named.section = section.optString("section");
                named.footer = section.optString("footer");
                JSONArray properties = section.getJSONArray("properties");
                for (int j = 0; j < properties.length(); j++) {
                    EnrollmentData.Property property = parseProperty(properties.getJSONObject(j));
                    if (named.section.equals("")) {
                        EnrollmentData.EnrollmentProperty single = new EnrollmentData.EnrollmentProperty();
                        single.property = property;
                        single.properties.add(property);
                        enrollmentData.properties.add(single);
                    } else {
                        named.properties.add(property);
                    }
                }
                if (!named.section.equals("")) {
                    enrollmentData.properties.add(named);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return enrollmentData;
    }

    private static EnrollmentData.Property parseProperty(JSONObject object) throws JSONException {
        EnrollmentData.Property property = new EnrollmentData.Property();
        property.name = object.optString("name");
        property.label = object.optString("label");
        property.type = object.optString("type");
        property.primitive = object.optString("primitive");
        property.minValue = object.optString("minValue");
        property.maxValue = object.optString("maxValue");
        property.mandatory = object.optBoolean("mandatory");
        property.list = object.optBoolean("list");
        property.enumerated = object.optBoolean("enumerated");
        property.length = object.optInt("length");
        property.decimals = object.optInt("decimals");
        JSONArray items = object.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            EnrollmentData.Item item = new EnrollmentData.Item();
            item.label = items.getJSONObject(i).optString("label");
            item.name = items.getJSONObject(i).optString("name");
            item.value = items.getJSONObject(i).optInt("value");
            property.items.add(item);
        }
        return property;
    }

    /* colours ****************************************************************/

    /**
     * The colour of a {red, green, blue, alpha} object, each channel 0-255 as a number or a
     * numeric string.
     */
    public int calculateColorInBaseOfObject(JSONObject color) throws JSONException {
        return Color.argb(color.getInt("alpha"), color.getInt("red"), color.getInt("green"), color.getInt("blue"));
    }

    /**
     * The setup colour with the given code, black when the setup has none.
     */
    public int getParsedColorByCode(String code) {
        return getParsedColorByCode(code, Color.BLACK);
    }

    public int getParsedColorByCode(String code, int defaultColor) {
        try {
            return calculateColorInBaseOfObject(getJSONObjectFromKeyJSONArrayInSetup("colors", "code", code));
        } catch (JSONException e) {
            return defaultColor;
        }
    }

    /**
     * Colours a card used as a button and the texts directly inside it.
     */
    public void setButtonBackgroundColor(CardView button, String backgroundCode, String textCode) {
        button.setCardBackgroundColor(getParsedColorByCode(backgroundCode));
        int textColor = getParsedColorByCode(textCode);
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof TextView) {
                ((TextView) button.getChildAt(i)).setTextColor(textColor);
            }
        }
    }

    /**
     * Gives a text used as a button a background colour and a border borderWidth pixels wide.
     */
    public void setButtonBackgroundColor(TextView button, String backgroundCode, String textCode, int borderWidth, String borderCode) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(getParsedColorByCode(backgroundCode));
        background.setStroke(borderWidth, getParsedColorByCode(borderCode));
        button.setBackground(background);
        button.setTextColor(getParsedColorByCode(textCode));
    }

    public static void setEditTextCustomBackground(AppCompatEditText editText, int color) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
    }

    /* barcodes ***************************************************************/

    /**
     * The barcode code id of the loyalty card (setup barcodeType).
     */
    public Object getBarcodeType() throws JSONException {
        return getBarcodeType(setupJSON.get("barcodeType"));
    }

    /**
     * The code id of type when BarcodeGenerator knows its format, else null. The format is kept
     * for getBarcodeFormat.
     */
    public Object getBarcodeType(Object type) throws JSONException {
        int codeId;
        try {
            codeId = Integer.parseInt(String.valueOf(type).trim());
        } catch (NumberFormatException e) {
            throw new JSONException("barcodeType " + type + " is not a number");
        }
        barcodeFormat = BarcodeGenerator.getInstance(mContext).getBarcodeFormatFromBarcode(codeId);
        return barcodeFormat != null ? codeId : null;
    }

    /**
     * The format of the code id last passed through getBarcodeType.
     */
    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    /* shared preferences *****************************************************/

    public String getStringFromShared(String file, String key) {
        return getStringFromShared(mContext, file, key);
    }

    public static String getStringFromShared(Context context, String file, String key) {
        return getStringFromShared(context, file, key, "");
    }

    public static String getStringFromShared(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setSharedValue(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void clearSharedValue(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * The hash of the saved setup, sent with the next LoyaltyApp_GetSetup.
     */
    public void saveSetupHash(String hash) {
        setSharedValue(mContext, "SHARED_SETUP", "hash", hash);
    }

    public void clearSetupHash() {
        clearSharedValue(mContext, "SHARED_SETUP", "hash");
    }

    /**
     * The service account's formats, from EXECLOGIN, in the "SHARED_LOGIN" preferences.
     */
    public void saveLoginSharedPreferences(String dateFormat, String timeFormat, String decimalSeparator,
                                           String thousandSeparator, String languageDescription) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("SHARED_LOGIN", Context.MODE_PRIVATE).edit();
        editor.putString("dateFormat", dateFormat);
        editor.putString("timeFormat", timeFormat);
        editor.putString("decimalSeparator", decimalSeparator);
        editor.putString("thousandSeparator", thousandSeparator);
        editor.putString("languageDescription", languageDescription);
        editor.commit();
    }

    /* dialogs, snackbars, views **********************************************/

    public MaterialDialog.Builder createMaterialDialog(Activity activity, String title, String content, String positive) {
        return new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(positive)
                .positiveColor(getParsedColorByCode("background"));
    }

    public MaterialDialog.Builder createMaterialDialog(Activity activity, String title, String content, String positive,
                                                       String negative, MaterialDialog.ButtonCallback callback) {
        return createMaterialDialogWithCallback(activity, title, content, positive, callback)
                .negativeText(negative)
                .negativeColor(getParsedColorByCode("redAlert"));
    }

    public MaterialDialog.Builder createMaterialDialogWithCallback(Activity activity, String title, String content,
                                                                   String positive, MaterialDialog.ButtonCallback callback) {
        return createMaterialDialog(activity, title, content, positive).callback(callback);
    }

    /**
     * A snackbar, not yet shown, on the success or error colour; the title leads when it differs
     * from the message.
     */
    public Snackbar createSnackbar(Context context, String title, String message, boolean success) {
        int color = context.getResources().getColor(success ? R.color.notification_background_success : R.color.notification_background_error);
        return Snackbar.with(context)
                .text(title.equals(message) ? message : title + "\n" + message)
                .color(color);
    }

    /**
     * Shows message on bgColor with the icon before it. The status is told by the colour and icon
     * that the caller chose.
     */
    public static void createSnackBar(FragmentActivity activity, String message, int status, int bgColor, int iconRes) {
        Snackbar snackbar = Snackbar.with(activity)
                .type(SnackbarType.MULTI_LINE)
                .text(message)
                .color(bgColor);
        snackbar.show(activity);
        TextView text = snackbar.findViewById(com.nispok.snackbar.R.id.sb__text);
        text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    /**
     * A tab of the tab bar: the first one is the loyalty card, the others have no title.
     */
    public View createCustomTabView(int position) {
        TextView tab = new TextView(mContext);
        tab.setGravity(Gravity.CENTER);
        if (position == 0) {
            String title = getStringFromKeyInSetup("MessageLoyaltyCard");
            tab.setText(TextUtils.isEmpty(title) ? "Loyalty Card" : title);
        }
        updateTabView(tab, false);
        return tab;
    }

    public View createCustomTabView(int position, boolean selected) {
        View tab = createCustomTabView(position);
        updateTabView(tab, selected);
        return tab;
    }

    public void updateTabView(View tab, boolean selected) {
        tab.setSelected(selected);
        ((TextView) tab).setTextColor(getParsedColorByCode(selected ? "background" : "textColor"));
    }

    /**
     * Sets the text in the first font of the comma list fontList (files of assets/fonts).
     */
    public static void generateTextWithCalligraphy(TextView textView, String text, String fontList) {
        textView.setText(text);
        String font = fontList.split(",")[0].trim();
        if (!font.isEmpty()) {
            try {
                textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + font));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public static void fadeFunction(TextView view, float fromAlpha, float toAlpha) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(500);
        animation.setFillAfter(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Makes the list as high as all its rows and dividers, times factor, so that it does not
     * scroll inside another scrolling view. Does nothing before an adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, float factor) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (int) ((height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)) * factor);
        listView.setLayoutParams(params);
    }

    /* misc *******************************************************************/

    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean checkIfHasAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Rewrites a server date ("yyyy-MM-dd", optionally followed by a time) in pattern; a date that
     * does not parse is returned as it is.
     */
    public static String formatDateFromStringByFormat(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static Class getClassFromString(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The file of that name in the app's files, or null when it has not been saved.
     */
    public static Uri getFileFromName(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * Saves data as the named file in the app's files; null when it can't be written.
     */
    public static Uri createFileWithName(Context context, byte[] data, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            Files.write(data, file);
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The screen a push payload names with its commandType, as the dashboard tile of that type
     * opens it; value is the tile value (content token or link). Others open the dashboard.
     */
    public static Intent getNotificationIntent(Context context, JSONObject payload) {
        String value = payload.optString("value");
        Class<?> screen;
        switch (payload.optString("commandType")) {
            case "View":
            case "WebView":
                return new Intent(Intent.ACTION_VIEW, Uri.parse(value.contains("http") ? value : "http://" + value));
            case "Points":
                screen = FidelityPagerActivity.class;
                break;
            case "BenefitsList":
                screen = BenefitsActivity.class;
                break;
            case "CouponsList":
                screen = CouponsActivity.class;
                break;
            case "GiftList":
                screen = GiftCardActivity.class;
                break;
            case "NewsList":
                screen = NewsActivity.class;
                break;
            case "PromotionsList":
                screen = PromotionsActivity.class;
                break;
            case "CustomPages":
                screen = CustomPagesActivity.class;
                break;
            case "Profile":
                screen = CustomerProfileActivity.class;
                break;
            case "StoresList":
                screen = StoresActivity.class;
                break;
            case "FriendsList":
                screen = FriendsListActivity.class;
                break;
            case "PurchasesList":
                screen = PurchasesActivity.class;
                break;
            case "BarcodeScan":
                screen = BarcodeScanActivity.class;
                break;
            default:
                return new Intent(context, DashboardActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return new Intent(context, screen).putExtra("contentToken", value);
    }
}

/*
 * Provides the shared base Activity for the app's screens: it builds the toolbar, status bar, tab
 * bar, background image and message dialogs from colors and strings held in the setup JSON that
 * Utils loads. It also keeps a few connection settings in SharedPreferences and mirrors each one
 * in a field. Tab taps go from mTabListener through getFragmentByPosition and commitFragment into
 * the detail container, and SELECTED_TAB records which tab view is styled as selected. The static
 * observationSent flag ties onResume to onStop, so an "OpeningApp" observation is sent once each
 * time the app comes to the foreground. Error events from EventBus are delivered only between
 * onStart and onStop.
 */
package re.touchwa.king.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.cache.ImageLoader;
import re.touchwa.king.common.events.MessageEvent;
import re.touchwa.king.fragment.main.EmptyFragment;
import re.touchwa.king.fragment.main.FidelityCardFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.User;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.request.TWRSendObservation;
import re.touchwa.king.util.ForegroundCheckTask;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class TWRMainActivity extends AppCompatActivity implements Closure {

    /**
     * Static, so it is shared by every instance of this activity and its subclasses. onResume sets
     * it before sending, and onStop clears it only once the app is no longer in the foreground.
     */
    public static boolean observationSent = false;
    protected Toolbar toolbar;
    protected Utils utils;
    protected ImageLoader mImageLoader;
    protected MaterialDialog mMaterialDialog;
    /**
     * Subclasses that set this to false before onCreate runs skip loading the setup JSON.
     */
    protected boolean mInitJson = true;
    protected int TABS = 5;
    /**
     * Index of the tab whose view is styled as selected. -1 means no tab is selected yet, and
     * updateTabForSelection then skips restyling an old tab.
     */
    protected int SELECTED_TAB = -1;
    private String token;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    private TWRAsyncTask asyncTask;
    private Context mainContext;
    private String endpoint;
    private String setup;
    private String environment;
    private String username;
    private String password;
    TabLayout.OnTabSelectedListener mTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Ignores a tab that is already the current one. This also covers tab 0 after
            // setTabLayout, which marks it as selected without committing anything.
            if (SELECTED_TAB == tab.getPosition())
                return;

            // getFragmentByPosition always returns a new fragment, so this null check never stops
            // the commit.
            Fragment fragment = getFragmentByPosition(tab.getPosition());
            if (fragment != null) {
                commitFragment(fragment, tab);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public MaterialDialog getMaterialDialog() {
        return mMaterialDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainContext = this;

        utils = Utils.getInstance(this);
        if (mInitJson) {
            utils.initJSONSetup();
        }

        // Each field below is read once here, with a default used when the key is absent. The
        // matching setters keep the field and the stored value the same.
        mPrefs = getSharedPreferences("SaporeDiMare", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        token = mPrefs.getString("token", "123456ABC");
        endpoint = mPrefs.getString("endpoint", "http://vp01.example");
        setup = mPrefs.getString("setup", "KING_RELEASE");
        environment = mPrefs.getString("environment", "King");
        username = mPrefs.getString("username", "YOUR_USERNAME");
        password = mPrefs.getString("password", "YOUR_PASSWORD");

        // Called here only to tint the status bar early. The returned color is dropped.
        setToolbarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TWRApplication.setActiveActivity(this);

        // The flag is set before sending, so later resumes of any screen do not send again. If no
        // user is stored, nothing is sent and no retry happens until the app goes to the
        // background.
        if (!observationSent) {
            observationSent = true;
            sendObservation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check stops a second register call for the same subscriber, which
        // EventBus would refuse. onStop undoes this, so events reach onMessageEvent only while the
        // activity is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        try {
            // The foreground check runs asynchronously. Its result arrives in onPostExecute, after
            // onStop has already returned.
            ForegroundCheckTask foregroundCheckTask = new ForegroundCheckTask() {
                @Override
                protected void onPostExecute(Boolean foreground) {
                    super.onPostExecute(foreground);

                    // App went to background: the next opening sends a new observation
                    if (!foreground) {
                        observationSent = false;
                    }
                }
            };

            foregroundCheckTask.execute(getApplicationContext());
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // The count is read once before the loop. Each popBackStackImmediate removes exactly one
        // entry at once, so 3 entries lead to 3 pops and an empty stack.
        int backStackCount = manager.getBackStackEntryCount();

        for (
                int i = 0;
                i < backStackCount; i++) {

            manager.popBackStackImmediate();
        }
    }


    /**
     * Needs a layout that contains R.id.appToolbar. It must run before setToolbarTitle,
     * setToolbarSubtitle or setToolbarBackButton have anything to act on.
     */
    public void setAppToolbar() {

        toolbar = findViewById(R.id.appToolbar);
        int toolbarColor = setToolbarColor();
        int toolbarTextColor = utils.getParsedColorByCode("minorColor");


        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(toolbarTextColor);

        setSupportActionBar(toolbar);
    }

    public int setToolbarColor() {

        try {
            // Finds the entry with code "background" in the setup's "colors" array. If the entry
            // does not match, or the JSON fails, the color falls back to R.color.colorPrimary.
            JSONObject color = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            if (color.getString("code").equalsIgnoreCase("background")) {
                int c = utils.calculateColorInBaseOfObject(color);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    setStatusBarColor(ColorUtils.compositeColors(Color.parseColor("#4D000000"), c));

                return c;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResources().getColor(R.color.colorPrimary);
    }

    public int setToolbarTextColor() {
        try {
            // Uses the same lookup as setToolbarColor, but for the "textColor" entry, and falls
            // back to R.color.colorTextPrimary.
            JSONObject textColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            if (textColor.getString("code").equalsIgnoreCase("textColor")) {
                return utils.calculateColorInBaseOfObject(textColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResources().getColor(R.color.colorTextPrimary);
    }

    public void setStatusBarColor(int backgroundColor) {
        // Window.setStatusBarColor exists only from API 21. setToolbarColor checks the version
        // before it calls this.
        Window window = this.getWindow();
        window.setStatusBarColor(backgroundColor);
    }


    public void setToolbarTitle(String title) {

        // Does nothing until setAppToolbar has installed an action bar.
        if (getSupportActionBar() == null)
            return;

        String loyaltyCardMessage = utils.getStringFromKeyInSetup("MessageLoyaltyCard");

        if (TextUtils.isEmpty(loyaltyCardMessage))
            loyaltyCardMessage = "Loyalty Card";

        // Replaces every ":LoyaltyProgram:" token. For example, "My :LoyaltyProgram:" becomes "My
        // Loyalty Card" when the setup has no "MessageLoyaltyCard" text.
        if (title.contains(":LoyaltyProgram:"))
            title = title.replace(":LoyaltyProgram:", loyaltyCardMessage);

        getSupportActionBar().setTitle(title);
    }

    /**
     * Expects setAppToolbar to have run already, because there is no null check on the action bar.
     */
    public void setToolbarSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    public void setToolbarBackButton() {

        int minorColor = utils.getParsedColorByCode("minorColor");

        // mutate() gives this drawable its own state, so tinting it does not recolor other uses of
        // the same resource.
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white).mutate();

        // From API 21 the icon is tinted. On older versions a MULTIPLY filter turns the white
        // arrow into the "minorColor".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            DrawableCompat.setTint(backArrow, minorColor);
        else
            backArrow.setColorFilter(minorColor, PorterDuff.Mode.MULTIPLY);


        // toolbar is only set by setAppToolbar, so that method must be called first.
        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setBackgroundImage() {
        // Creates the loader here because setImageFromCacheOrLoad needs mImageLoader.
        setImageLoader();
        ImageView bg = findViewById(R.id.backgroundImage);
        View overlay = findViewById(R.id.overlay);

        String imageUrl = utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_background_image), this);
        //Setting overlay color:
        try {

            JSONObject color = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "overlay");
            // optString returns "" for a missing code, so a missing entry just leaves the overlay
            // unchanged instead of throwing.
            if (color.optString("code").equalsIgnoreCase("overlay")) {

                int c = utils.calculateColorInBaseOfObject(color);
                overlay.setBackgroundColor(c);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setImageFromCacheOrLoad(bg, imageUrl);
    }

    /**
     * Builds TABS custom tab views and marks tab 0 as selected. The listener is attached only
     * after every tab is added, so building the tabs never commits a fragment.
     */
    protected void setTabLayout() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
            //Modalità di gravità
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            TabLayout.Tab tab;
            View cView;
            for (int i = 0; i < TABS; i++) {

                tab = tabLayout.newTab();
                cView = utils.createCustomTabView(i);

                if (i == 0) {
                    // Replaces the view made just above with one built in its selected style.
                    cView = utils.createCustomTabView(i, true);
                    cView.setSelected(true);
                    SELECTED_TAB = i;
                }

                tab.setCustomView(cView);
                tabLayout.addTab(tab);
            }

            tabLayout.setOnTabSelectedListener(mTabListener);
        }
    }

    private Fragment getFragmentByPosition(int position) {

        // Tab 0 shows the fidelity card. Every other position, including positions beyond TABS,
        // gets an EmptyFragment.
        switch (position) {
            case 0:
                return new FidelityCardFragment();
            default:
                return new EmptyFragment();
        }
    }

    /**
     * Sostituisce il contenuto
     */
    private void commitFragment(Fragment fragment, TabLayout.Tab tab) {

        if (fragment != null) {

            // Clears the back stack first, so fragments pushed inside the previous tab are dropped
            // before its content is replaced.
            clearBackStack();

            // The replace is not added to the back stack, so Back does not undo a tab switch.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();

            //Aggiona il tab
            updateTabForSelection(SELECTED_TAB, tab.getPosition());
            // Updated only after updateTabForSelection, which still needs the old index to restyle
            // that tab.
            SELECTED_TAB = tab.getPosition();
        }
    }

    private void updateTabForSelection(int oldPos, int newPos) {

        TabLayout tabLayout = findViewById(R.id.tabLayout);

        if (oldPos > -1) {
            TabLayout.Tab oldTab = tabLayout.getTabAt(oldPos);
            utils.updateTabView(oldTab.getCustomView(), false);
        }

        TabLayout.Tab newTab = tabLayout.getTabAt(newPos);
        utils.updateTabView(newTab.getCustomView(), true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that its inflation interceptors apply to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected void setImageLoader() {
        mImageLoader = new ImageLoader(mainContext);

    }

    protected void setImageFromCacheOrLoad(ImageView image, String url) {
        // Skips the literal string "null" (in any case) as well as an empty URL. Otherwise the URL
        // is passed to the loader that setImageLoader created.
        if (!url.equalsIgnoreCase("null") && !url.isEmpty()) {
            mImageLoader.displayImage(url, image);
        }
    }

    /**
     * Alert  dialog material
     */
    public void showError(Activity a, String message) {
        // Each show method stores the shown dialog in mMaterialDialog, so getMaterialDialog
        // returns the one shown most recently. The activity passed in supplies the context and the
        // strings, and may be a different one from this.
        mMaterialDialog = utils.createMaterialDialog(a,
                a.getResources().getString(R.string.ERROR_TITLE), message,
                a.getResources().getString(R.string.close_button_text)).show();
    }

    public void showError(Activity a, String message, String title) {
        mMaterialDialog = utils.createMaterialDialog(a,
                title, message,
                a.getResources().getString(R.string.close_button_text)).show();
    }

    public void showErrorWithCallback(Activity a, String message, MaterialDialog.ButtonCallback callback) {
        mMaterialDialog = utils.createMaterialDialogWithCallback(a,
                a.getResources().getString(R.string.ERROR_TITLE), message,
                a.getResources().getString(R.string.close_button_text), callback).show();
    }

    public void showAlert(Activity a, String message) {
        mMaterialDialog = utils.createMaterialDialog(a,
                a.getResources().getString(R.string.WARNING_TITLE), message,
                a.getResources().getString(R.string.close_button_text)).show();
    }

    public void showInfo(Activity a, String message) {
        mMaterialDialog = utils.createMaterialDialog(a,
                a.getResources().getString(R.string.INFO_TITLE), message,
                a.getResources().getString(R.string.close_button_text)).show();
    }

    public void showInfo(Activity a, String title, String message) {
        mMaterialDialog = utils.createMaterialDialog(a,
                title, message,
                a.getResources().getString(R.string.close_button_text)).show();
    }

    @Override
    public void exec(Object param) throws JSONException {

    }

    private void sendObservation() {
        //check if the observation is enabled
        String enable = utils.getStringFromKeyInSetup("EnableAnalytics");
        // Observations go out only when the setup's "EnableAnalytics" equals "1", ignoring case.
        // The first User stored in the default Realm supplies the token.
        if (enable.equalsIgnoreCase("1")) {
            User u = Realm.getDefaultInstance().where(User.class).findFirst();
            if (u != null) {
                String[] obs = {u.getmToken(), "OpeningApp", ""};
                TWRSendObservation o = new TWRSendObservation(this);
                o.execute(obs);
                Log.d("TWRTestLog", "Observation sent");
            }
        }
    }

    public void sendObservation(String name, String params) {
        //check if the observation is enabled
        String enable = utils.getStringFromKeyInSetup("EnableAnalytics");
        if (enable.equalsIgnoreCase("1")) {
            // Expects SessionManager to hold a user. The three values are the token, the
            // observation name and its parameters, in the same order the opening observation uses.
            String[] obs = {SessionManager.getUser().getmToken(), name, params};
            TWRSendObservation o = new TWRSendObservation(this);
            o.execute(obs);
        }
    }

    protected void openActivityFromClassName(String className, Bundle b) {
        // If the name does not resolve to a class, nothing is started.
        Class c = Utils.getClassFromString(className);
        if (c != null) {
            Intent i = new Intent(this, c);
            if (b != null)
                i.putExtras(b);
            startActivity(i);
        }
    }

    public void checkAppPermission() {
        // Runtime permissions exist only from API 23. If any one listed permission is missing, the
        // whole list is requested under request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.INTERNET,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.VIBRATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_SMS,
                                Manifest.permission.RECEIVE_SMS,
                                Manifest.permission.VIBRATE},

                        1);
            }
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Each setter updates the field and writes the value to preferences with commit(), which
     * finishes the write before returning.
     */
    public void setToken(String token) {
        this.token = token;
        mEditor.putString("token", token);
        mEditor.commit();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        mEditor.putString("endpoint", endpoint);
        mEditor.commit();
    }

    public String getSetup() {
        return setup;
    }

    public void setSetup(String setup) {
        this.setup = setup;
        mEditor.putString("setup", setup);
        mEditor.commit();
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
        mEditor.putString("environment", environment);
        mEditor.commit();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        mEditor.putString("username", username);
        mEditor.commit();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        mEditor.putString("password", password);
        mEditor.commit();
    }

    public void clearSetupHash() {
        utils.clearSetupHash();
    }

    private void resendActivationEmail(String email) {
        ArrayList<String> params = new ArrayList<>();
        ArrayList<Request> requestArray = new ArrayList<>();
        params.add(email);
        // Builds a single request whose only parameter is the e-mail, and passes this activity as
        // the closure that receives the result.
        requestArray.add(new Request("LoyaltyApp_ResendActivationMailByEmail", params));
        asyncTask = new TWRAsyncTask(this, requestArray, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only codes of 0 or more are treated as errors. -1 and lower are ignored.
        if (event.errorCode > -1) {
            MaterialDialog.Builder errorDialog = utils.createMaterialDialog(this, null, event.errorString, getResources().getString(R.string.close_button_text));
            errorDialog.btnStackedGravity(GravityEnum.START).stackingBehavior(StackingBehavior.ADAPTIVE);
            // Account not active: ask for the e-mail to resend the activation mail
            if (event.errorCode == 2 && event.errorType == MessageEvent.TYPE_EMAIL) {
                // The input field is prefilled with event.errorValue. Pressing the positive button
                // reads the edited text and passes it to resendActivationEmail.
                errorDialog.title(getString(R.string.ACCESS_ERROR_not_active_title)).content(getString(R.string.ACCESS_ERROR_not_active_content)).
                        inputType(
                                InputType.TYPE_CLASS_TEXT |
                                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .input(getString(R.string.LOGIN_password_hint), event.errorValue, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .positiveText(getString(R.string.ok_button_text))
                        .positiveColor(utils.getParsedColorByCode("background"))
                        .negativeText(getString(R.string.close_button_text))
                        .negativeColor(utils.getParsedColorByCode("redAlert"))
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                EditText et = dialog.getInputEditText();
                                resendActivationEmail(et.getText().toString());
                            }

                        });
            }
            // Every error shows the dialog. Only code 2 with TYPE_EMAIL adds the e-mail input and
            // its buttons.
            mMaterialDialog = errorDialog.show();
        }
    }
}

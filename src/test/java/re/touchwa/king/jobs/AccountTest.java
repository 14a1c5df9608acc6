package re.touchwa.king.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static re.touchwa.king.support.AppRun.idleUntil;
import static re.touchwa.king.support.AppRun.next;
import static re.touchwa.king.support.AppRun.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import re.touchwa.king.R;
import re.touchwa.king.activity.AccessActivity;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.MainActivity;
import re.touchwa.king.activity.SplashActivity;
import re.touchwa.king.activity.registration.NewAccountActivity;
import re.touchwa.king.model.EnrollmentData;
import re.touchwa.king.support.AppRun;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

/** Jobs 4-10 and 27: the account screens, from the access hub against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public AppRun app = new AppRun();

    /** The access hub as the app reaches it: splash, intro pages, Continue; its permissions granted. */
    private static AccessActivity access() {
        shadowOf((Application) AppRun.context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        start(SplashActivity.class);
        next(MainActivity.class).findViewById(R.id.continueButton).performClick();
        return next(AccessActivity.class);
    }

    /** Taps a button of the hub and returns the dialog it shows. */
    private static Dialog open(Activity activity, int button, String tag) {
        activity.findViewById(button).performClick();
        idleUntil("the dialog " + tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Waits for the app's message dialog to show the text and returns it. */
    private static MaterialDialog message(String text) {
        idleUntil("the message " + text, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the app's list dialog, picks the item and confirms. */
    private static void choose(int item) {
        idleUntil("a list", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        list.setSelectedIndex(item);
        list.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The registration form's view of the named property. */
    private static View field(Activity form, String name) {
        idleUntil("the form", () -> ((ViewGroup) form.findViewById(R.id.contentContainer)).getChildCount() > 0);
        ViewGroup sections = form.findViewById(R.id.contentContainer);
        for (int i = 0; i < sections.getChildCount(); i++) {
            ViewGroup fields = sections.getChildAt(i).findViewById(R.id.sectionContainer);
            for (int j = 0; j < fields.getChildCount(); j++) {
                if (((EnrollmentData.Property) fields.getChildAt(j).getTag()).name.equals(name)) {
                    return fields.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static com.rey.material.widget.EditText text(Activity form, String name) {
        return (com.rey.material.widget.EditText) field(form, name).findViewById(R.id.editText);
    }

    private static void fill(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    @Test
    public void logInWithPasswordOpensTheDashboard() {
        AccessActivity hub = access();
        Dialog login = open(hub, R.id.accessButton, "ACCESS");
        fill(login, R.id.username, AppRun.MARIO_EMAIL);
        fill(login, R.id.password, AppRun.MARIO_PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        next(DashboardActivity.class);
        assertEquals(AppRun.MARIO_TOKEN, SessionManager.getUser().getmToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndAnInactiveAccountGetsItsActivationMailAgain() {
        Dialog login = open(access(), R.id.accessButton, "ACCESS");
        fill(login, R.id.username, AppRun.MARIO_EMAIL);
        fill(login, R.id.password, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        message("Wrong e-mail or password.").getActionButton(DialogAction.POSITIVE).performClick();

        fill(login, R.id.username, "laura.bianchi@example.com");
        fill(login, R.id.password, "Laura2024!");
        login.findViewById(R.id.loginButton).performClick();
        MaterialDialog notActive = message(AppRun.context().getString(R.string.ACCESS_ERROR_not_active_content));
        assertEquals("laura.bianchi@example.com", notActive.getInputEditText().getText().toString());
        notActive.getActionButton(DialogAction.POSITIVE).performClick();
        message(AppRun.context().getString(R.string.ACCESS_ERROR_show_all_ok));
        assertNull(SessionManager.getUser());
    }

    @After
    public void forgetFacebook() {
        AccessToken.setCurrentAccessToken(null);
        FacebookSdk.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Test
    public void logInWithFacebookOpensTheDashboardAndKeepsTheFacebookProfile() throws Exception {
        List<Runnable> facebookTasks = new ArrayList<>();
        FacebookSdk.setExecutor(facebookTasks::add);
        AccessActivity hub = access();
        open(hub, R.id.accessButton, "ACCESS").findViewById(R.id.facebookButton).performClick();
        // Facebook's own sign-in can't be reached: its answer is the SDK's result for the request the button made.
        Intent signIn = shadowOf((Application) AppRun.context()).getNextStartedActivity();
        AccessToken token = new AccessToken("fb-token-mario", FacebookSdk.getApplicationId(), "100001",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), null, null);
        Parcel parcel = Parcel.obtain();
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(token, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request"), 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        parcel.setDataPosition(0);
        Parcelable result = ((Parcelable.Creator<Parcelable>) Class.forName("com.facebook.login.LoginClient$Result")
                .getField("CREATOR").get(null)).createFromParcel(parcel);
        shadowOf(hub).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        next(DashboardActivity.class);
        assertEquals(AppRun.MARIO_TOKEN, SessionManager.getUser().getmToken());

        // The app asks Facebook for the profile; Facebook answers with the SDK's response.
        Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
        requests.setAccessible(true);
        for (Runnable task : facebookTasks) {
            if (task.getClass().getEnclosingClass() != AsyncTask.class) {
                continue;
            }
            Field outer = task.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            GraphRequest me = ((GraphRequestBatch) requests.invoke(outer.get(task))).get(0);
            if ("id,name,email,gender,birthday".equals(me.getParameters().getString("fields"))) {
                JSONObject profile = new JSONObject().put("id", "100001").put("name", "Mario Rossi")
                        .put("email", "mario.fb@example.com").put("gender", "male").put("birthday", "07/04/1985");
                me.getCallback().onCompleted(new GraphResponse(me, null, profile.toString(), profile));
            }
        }
        assertEquals("mario.fb@example.com", new JSONObject(Utils.getStringFromShared(hub, "SHARED_PROFILE", "facebook")).getString("email"));
    }

    @Test
    public void registerANewAccountThenLogInWithIt() {
        AccessActivity hub = access();
        open(hub, R.id.registerButton, "REGISTER").findViewById(R.id.newAccountButton).performClick();
        NewAccountActivity form = next(NewAccountActivity.class);
        text(form, "Name").setText("Anna");
        text(form, "Surname").setText("Gialli");
        text(form, "eMailAddress").setText("anna.gialli@example.com");
        field(form, "Address.StateProvince").findViewById(R.id.label).performClick();
        choose(0);
        assertEquals("MI", ((TextView) field(form, "Address.StateProvince").findViewById(R.id.value)).getText().toString());
        field(form, "FavoriteStore").findViewById(R.id.label).performClick();
        choose(0);
        assertEquals("MI03", ((TextView) field(form, "FavoriteStore").findViewById(R.id.value)).getText().toString());
        text(form, "Password").setText("Anna2024!");
        text(form, "PasswordConfirmation").setText("Anna2024?");
        form.findViewById(R.id.submit).performClick();
        message(form.getString(R.string.email_info_message, "anna.gialli@example.com")).getActionButton(DialogAction.NEGATIVE).performClick();
        message("PasswordConfirmation: the two passwords differ\n").getActionButton(DialogAction.POSITIVE).performClick();

        text(form, "PasswordConfirmation").setText("Anna2024!");
        form.findViewById(R.id.submit).performClick();
        message(form.getString(R.string.email_info_message, "anna.gialli@example.com")).getActionButton(DialogAction.NEGATIVE).performClick();
        message(Utils.getInstance(form).getStringFromKeyInSetup("EnrollmentConfirmationMessage"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(form.isFinishing());

        open(hub, R.id.accessButton, "ACCESS").findViewById(R.id.loginButton).performClick();
        next(DashboardActivity.class);
        assertEquals("Anna", SessionManager.getUser().getName());
    }
}

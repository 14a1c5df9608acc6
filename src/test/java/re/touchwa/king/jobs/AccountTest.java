/*
 * Drives the app's account screens under Robolectric: password and Facebook login, registration
 * with or without a loyalty card, password recovery by mail, by SMS and by link, deep links,
 * profile editing and logout. Each test reaches its screen the way a user would, from
 * SplashActivity through the intro and the access hub, using AppRun's start and next, and it taps
 * real views. The helpers wait for dialogs in one of two ways: by polling AppRun.idleUntil, or,
 * through idleLaterUntil, by also moving the main looper's clock 100 ms on each poll so that work
 * the app posts with a delay can run. A dialog is found either as a platform DialogFragment by its
 * tag or as the latest MaterialDialog by its text or items.
 */
package re.touchwa.king.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.nispok.snackbar.SnackbarManager;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import re.touchwa.king.R;
import re.touchwa.king.activity.AccessActivity;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.MainActivity;
import re.touchwa.king.activity.SplashActivity;
import re.touchwa.king.activity.deep_linking.DeepLinkingActivity;
import re.touchwa.king.activity.deep_linking.ResetPasswordActivity;
import re.touchwa.king.activity.main.CustomerProfileActivity;
import re.touchwa.king.activity.main.FidelityCardScanActivity;
import re.touchwa.king.activity.registration.NewAccountActivity;
import re.touchwa.king.customclass.TWRSegmentedTab;
import re.touchwa.king.model.EnrollmentData;
import re.touchwa.king.model.User;
import re.touchwa.king.support.AppRun;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

/** Jobs 4-10 and 27: the account screens, from the access hub against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Each test gets a fresh AppRun rule, and the static helpers below reach the app through
     * AppRun.context().
     */
    @Rule
    public AppRun app = new AppRun();

    /** The user granted what the access hub asks for. */
    @Before
    public void grantPermissions() {
        // The grant is made before any screen starts, so each test walks past the hub's permission
        // checks without a system prompt.
        shadowOf((Application) AppRun.context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
    }

    /** The Facebook SDK keeps its session and executor from one test to the next. */
    @After
    public void forgetFacebook() {
        // Clearing the current token keeps a Facebook session made by the Facebook login test from
        // reaching the next test.
        AccessToken.setCurrentAccessToken(null);
        // The Facebook test swaps in an executor that only collects tasks, so this puts back a
        // real pool for whatever runs next.
        FacebookSdk.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The access hub as the app reaches it: splash, intro pages, Continue. */
    private static AccessActivity access() {
        // Tests that need the hub pass through the splash and intro screens, so anything those
        // screens start also happens here.
        start(SplashActivity.class);
        next(MainActivity.class).findViewById(R.id.continueButton).performClick();
        return next(AccessActivity.class);
    }

    /** Taps a button of the hub and returns the dialog it shows. */
    private static Dialog open(Activity activity, int button, String tag) {
        // The click starts the dialog, and shown then waits, with the clock moving, until the
        // fragment with this tag is attached.
        activity.findViewById(button).performClick();
        return shown(activity, tag);
    }

    /** Waits for the app's message dialog to show the text and returns it. */
    private static MaterialDialog message(String text) {
        // The test is met only once the latest dialog is a MaterialDialog, is showing, and has
        // exactly this content. String.valueOf turns a null content into the text "null", which
        // never equals the expected text.
        idleUntil("the message " + text, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
        // This reads the latest dialog again, so it returns the dialog that met the condition, as
        // long as nothing opened between the check and this line.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the app's list dialog, picks the item and confirms. */
    private static void choose(int item) {
        // A non-null getItems() tells a list dialog apart from the app's plain message dialogs,
        // which share the MaterialDialog type.
        idleUntil("a list", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The index must be valid for the list. Selecting it does not confirm it; the positive
        // button below commits the choice.
        list.setSelectedIndex(item);
        list.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The registration form's view of the named property. */
    private static View field(Activity form, String name) {
        // The form builds its sections after it opens, so the search waits until the content
        // container has at least one section.
        idleUntil("the form", () -> ((ViewGroup) form.findViewById(R.id.contentContainer)).getChildCount() > 0);
        ViewGroup sections = form.findViewById(R.id.contentContainer);
        // Each section holds a sectionContainer whose children are the fields, and each field is
        // tagged with the EnrollmentData.Property it edits.
        for (int i = 0; i < sections.getChildCount(); i++) {
            ViewGroup fields = sections.getChildAt(i).findViewById(R.id.sectionContainer);
            for (int j = 0; j < fields.getChildCount(); j++) {
                // The first field whose property name matches is returned, so a name that appears
                // in two sections resolves to the earlier one.
                if (((EnrollmentData.Property) fields.getChildAt(j).getTag()).name.equals(name)) {
                    return fields.getChildAt(j);
                }
            }
        }
        // A name the form does not show fails the test here instead of returning null to the
        // caller.
        throw new AssertionError("no field " + name);
    }

    /**
     * The text fields of the form use com.rey.material's EditText, which is a different class from
     * the platform one used in the dialogs.
     */
    private static com.rey.material.widget.EditText text(Activity form, String name) {
        return (com.rey.material.widget.EditText) field(form, name).findViewById(R.id.editText);
    }

    /** Like AppRun.idleUntil, with the clock going on, for what the app does some time later. */
    private static void idleLaterUntil(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            // Each poll first moves the main looper's clock on by 100 ms and then checks. For
            // example, work that the app posts with a one-second delay shows up after about ten
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Some screens open only after a delay, so this waits, with the clock moving, until a started
     * activity is queued, and then lets AppRun.next take it.
     */
    private static <T extends Activity> T nextLater(Class<T> expected) {
        idleLaterUntil("a screen opened later", () -> shadowOf((Application) AppRun.context()).peekNextStartedActivity() != null);
        return next(expected);
    }

    private static Dialog shown(Activity activity, String tag) {
        // This uses the platform FragmentManager, not the androidx one, because the hub's dialogs
        // are android.app.DialogFragments.
        idleLaterUntil("the dialog " + tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Answers the Digits sign-in's phone number question. */
    private static void signInByPhone(String phone) {
        // The phone question must be the latest dialog when this runs. Its number field is the
        // first child of the AlertDialog's custom view container.
        AlertDialog digits = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) digits.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(phone);
        // Pressing positive submits the number as if the user had confirmed it.
        digits.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The view id must belong to a platform EditText inside the dialog; any other type fails the
     * cast.
     */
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
        // The login must open the dashboard directly, and the session must then hold the token
        // that the server issued for this customer.
        next(DashboardActivity.class);
        assertEquals(AppRun.MARIO_TOKEN, SessionManager.getUser().getmToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndAnInactiveAccountGetsItsActivationMailAgain() {
        Dialog login = open(access(), R.id.accessButton, "ACCESS");
        fill(login, R.id.username, AppRun.MARIO_EMAIL);
        fill(login, R.id.password, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The error text comes from the server's answer, and pressing OK leaves the same login
        // dialog open for the second attempt below.
        message("Wrong e-mail or password.").getActionButton(DialogAction.POSITIVE).performClick();

        fill(login, R.id.username, "laura.bianchi@example.com");
        fill(login, R.id.password, "Laura2024!");
        login.findViewById(R.id.loginButton).performClick();
        // The second account exists but is not active, so the app asks whether to send its
        // activation mail again instead of logging in.
        MaterialDialog notActive = message(AppRun.context().getString(R.string.ACCESS_ERROR_not_active_content));
        // The dialog's input comes pre-filled with the address that was typed as the username.
        assertEquals("laura.bianchi@example.com", notActive.getInputEditText().getText().toString());
        notActive.getActionButton(DialogAction.POSITIVE).performClick();
        // After confirming, the app reports that the mail was sent, and no user has been stored in
        // the session.
        message(AppRun.context().getString(R.string.ACCESS_ERROR_show_all_ok));
        assertNull(SessionManager.getUser());
    }

    @Test
    public void logInWithFacebookOpensTheDashboardAndKeepsTheFacebookProfile() throws Exception {
        List<Runnable> facebookTasks = new ArrayList<>();
        // Facebook's graph tasks are collected in this list and never run, so the profile request
        // can be answered by hand further down.
        FacebookSdk.setExecutor(facebookTasks::add);
        AccessActivity hub = access();
        open(hub, R.id.accessButton, "ACCESS").findViewById(R.id.facebookButton).performClick();
        // Facebook's own sign-in can't be reached: its answer is the SDK's result (LoginClient.Result, package
        // private, read from a parcel as its writeToParcel writes it) for the request that the button made.
        Intent signIn = shadowOf((Application) AppRun.context()).getNextStartedActivity();
        // The token carries an expiry one hour (3,600,000 ms) ahead, so the SDK treats it as
        // current.
        AccessToken token = new AccessToken("fb-token-mario", FacebookSdk.getApplicationId(), "100001",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), null, null);
        // The Result class is package private, so the test fills a Parcel in the order its parcel
        // reader reads the fields and lets its CREATOR build the object.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(token, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        // The request written here is the one the Facebook button placed in the started intent, so
        // the SDK matches this result to its own login.
        parcel.writeParcelable(signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request"), 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        // Rewinding to the start is needed because the writes left the position at the end;
        // without it the reader would start at the end and read nothing that was written.
        parcel.setDataPosition(0);
        // CREATOR is a public static field, so it is read with get(null) even though the class
        // itself is package private.
        Parcelable result = ((Parcelable.Creator<Parcelable>) Class.forName("com.facebook.login.LoginClient$Result")
                .getField("CREATOR").get(null)).createFromParcel(parcel);
        // The result is handed to the hub as an activity result from the Facebook screen, using
        // the extra name that the SDK's login fragment reads.
        shadowOf(hub).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        next(DashboardActivity.class);
        assertEquals(AppRun.MARIO_TOKEN, SessionManager.getUser().getmToken());

        // The app asks Facebook for the profile; Facebook answers with the SDK's response. The SDK hands its
        // GraphRequestAsyncTask to its executor as the AsyncTask's FutureTask (AsyncTask$3).
        Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
        // getRequests is not public, so it has to be made accessible before it can be called on
        // each collected task.
        requests.setAccessible(true);
        for (Runnable task : facebookTasks) {
            // Only tasks that AsyncTask creates as inner classes are inspected; any other Runnable
            // the SDK queued is skipped.
            if (task.getClass().getEnclosingClass() != AsyncTask.class) {
                continue;
            }
            // this$0 is the compiler's name for the enclosing-instance field, and here it holds
            // the GraphRequestAsyncTask that owns the future.
            Field outer = task.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            // Only the first request of each batch is looked at, so a profile request placed later
            // in a batch would go unanswered.
            GraphRequest me = ((GraphRequestBatch) requests.invoke(outer.get(task))).get(0);
            // The profile request is recognised by the fields it asks for. Other graph calls, such
            // as friend lists, are left unanswered.
            if ("id,name,email,gender,birthday".equals(me.getParameters().getString("fields"))) {
                JSONObject profile = new JSONObject().put("id", "100001").put("name", "Mario Rossi")
                        .put("email", "mario.fb@example.com").put("gender", "male").put("birthday", "07/04/1985");
                // The callback is called on the test thread with a response built from the JSON,
                // which stands in for the network round trip.
                me.getCallback().onCompleted(new GraphResponse(me, null, profile.toString(), profile));
            }
        }
        // The app keeps the Facebook profile as a JSON string in shared preferences under
        // SHARED_PROFILE; the check reads back its email.
        assertEquals("mario.fb@example.com", new JSONObject(Utils.getStringFromShared(hub, "SHARED_PROFILE", "facebook")).getString("email"));
    }

    @Test
    public void registerANewAccountThenLogInWithIt() {
        AccessActivity hub = access();
        open(hub, R.id.registerButton, "REGISTER").findViewById(R.id.newAccountButton).performClick();
        // the setup offers the phone number check first: a number that no card holder has opens an empty form
        message(hub.getString(R.string.ACCESS_digits_available_content)).getActionButton(DialogAction.POSITIVE).performClick();
        // A number that no card holder has leads to an empty registration form, which opens after
        // a delay.
        signInByPhone("393339998877");
        NewAccountActivity form = nextLater(NewAccountActivity.class);
        text(form, "Name").setText("Anna");
        text(form, "Surname").setText("Gialli");
        text(form, "eMailAddress").setText("anna.gialli@example.com");
        field(form, "Address.StateProvince").findViewById(R.id.label).performClick();
        choose(0);
        // The first entry of the province list is written into the field's value view as its code.
        assertEquals("MI", ((TextView) field(form, "Address.StateProvince").findViewById(R.id.value)).getText().toString());
        field(form, "FavoriteStore").findViewById(R.id.label).performClick();
        choose(0);
        assertEquals("MI03", ((TextView) field(form, "FavoriteStore").findViewById(R.id.value)).getText().toString());
        text(form, "Password").setText("Anna2024!");
        // The confirmation is made to differ on purpose, so the first submit gets the server's
        // validation message.
        text(form, "PasswordConfirmation").setText("Anna2024?");
        form.findViewById(R.id.submit).performClick();
        // Every submit first asks about the e-mail address shown in the form; the test presses the
        // negative button to go on.
        message(form.getString(R.string.email_info_message, "anna.gialli@example.com")).getActionButton(DialogAction.NEGATIVE).performClick();
        // The server's error arrives as "property: message", and the trailing newline is part of
        // the dialog's text.
        message("PasswordConfirmation: the two passwords differ\n").getActionButton(DialogAction.POSITIVE).performClick();

        text(form, "PasswordConfirmation").setText("Anna2024!");
        form.findViewById(R.id.submit).performClick();
        message(form.getString(R.string.email_info_message, "anna.gialli@example.com")).getActionButton(DialogAction.NEGATIVE).performClick();
        // After the second submit succeeds, the dialog shows the setup's enrollment confirmation
        // message instead of an error.
        message(Utils.getInstance(form).getStringFromKeyInSetup("EnrollmentConfirmationMessage"));
        // The form closes itself a little later, so the wait moves the clock until it is
        // finishing.
        idleLaterUntil("the form to close", form::isFinishing);

        // No field is filled before pressing login, so the test checks that the login dialog
        // already holds the newly registered credentials.
        open(hub, R.id.accessButton, "ACCESS").findViewById(R.id.loginButton).performClick();
        next(DashboardActivity.class);
        assertEquals("Anna", SessionManager.getUser().getName());
    }

    @Test
    public void theRegistrationFormShowsItsPasswordOnceAfterTheScreenTurns() {
        access();
        // The form is built and set up directly with the action "register", instead of being
        // reached through the hub, so it can be recreated as a screen rotation would.
        ActivityController<NewAccountActivity> form = Robolectric.buildActivity(NewAccountActivity.class,
                new Intent(AppRun.context(), NewAccountActivity.class).putExtra("action", "register")).setup();
        field(form.get(), "Password");
        int sections = ((ViewGroup) form.get().findViewById(R.id.contentContainer)).getChildCount();
        // recreate destroys the activity and builds a new one, as a rotation does; form.get() then
        // returns the new instance.
        form.recreate();
        field(form.get(), "Password");
        // The section count after recreation must match the one before it, so rebuilding does not
        // add the form's sections twice.
        assertEquals(sections, ((ViewGroup) form.get().findViewById(R.id.contentContainer)).getChildCount());
    }

    @Test
    public void aCardHolderScansTheCardCompletesTheFormAndLogsIn() throws Exception {
        AccessActivity hub = access();
        open(hub, R.id.registerButton, "REGISTER").findViewById(R.id.existButton).performClick();
        Dialog exists = shown(hub, "EXISTS");
        fill(exists, R.id.labelName, "Giulia");
        fill(exists, R.id.labelSurname, "Verdi");
        exists.findViewById(R.id.scanButton).performClick();
        FidelityCardScanActivity scan = next(FidelityCardScanActivity.class);
        Fragment scanner = scan.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // camera is a private field declared on the scanner fragment's superclass, so it is read
        // through that class by reflection.
        Field camera = scanner.getClass().getSuperclass().getDeclaredField("camera");
        camera.setAccessible(true);
        // ZXing draws the 13 digits as a 400 by 120 EAN-13 bitmap. In the BitMatrix, true means a
        // dark module.
        BitMatrix bars = new MultiFormatWriter().encode("8001234500047", BarcodeFormat.EAN_13, 400, 120);
        // The frame holds one byte per pixel for a 640 by 480 image, filled white first so that
        // only the bars are dark.
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) 255);
        // The bars are centred: horizontally (640 - 400) / 2 = 120 and vertically (480 - 120) / 2
        // = 180. Their top-left pixel therefore lands at index 180 * 640 + 120 = 115320.
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                frame[(180 + y) * 640 + 120 + x] = bars.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The scanner gets the frame through the shadow camera's preview callback, the same path a
        // real camera frame would take.
        shadowOf((Camera) camera.get(scanner)).invokePreviewCallback(frame);
        // A successful scan closes the scan screen and writes the code into the card field of the
        // dialog.
        assertTrue(scan.isFinishing());
        assertEquals("8001234500047", ((EditText) exists.findViewById(R.id.labelCustom)).getText().toString());

        exists.findViewById(R.id.verifyButton).performClick();
        NewAccountActivity form = nextLater(NewAccountActivity.class);
        assertEquals("giulia.verdi@example.com", text(form, "eMailAddress").getText().toString());
        text(form, "Password").setText("Giulia2024!");
        text(form, "PasswordConfirmation").setText("Giulia2024!");
        form.findViewById(R.id.submit).performClick();
        message(form.getString(R.string.email_info_message, "giulia.verdi@example.com")).getActionButton(DialogAction.NEGATIVE).performClick();
        message(Utils.getInstance(form).getStringFromKeyInSetup("EnrollmentConfirmationMessage"));

        open(hub, R.id.accessButton, "ACCESS").findViewById(R.id.loginButton).performClick();
        next(DashboardActivity.class);
        assertEquals("8001234500047", SessionManager.getUser().getCardCode());
    }

    @Test
    public void aCardHolderWithAWrongSurnameIsNotFoundAndWithTheRightOneFoundByMail() {
        AccessActivity hub = access();
        // The same lookup runs twice on one hub. The first surname does not match the record, and
        // the second does.
        for (String surname : new String[]{"Rossi", "Verdi"}) {
            open(hub, R.id.registerButton, "REGISTER").findViewById(R.id.existButton).performClick();
            Dialog exists = shown(hub, "EXISTS");
            fill(exists, R.id.labelName, "Giulia");
            fill(exists, R.id.labelSurname, surname);
            ((TWRSegmentedTab) exists.findViewById(R.id.segmentedTab)).getTabAt(1).select();
            // Selecting the second tab switches the field to plain text input, so it can take an
            // e-mail address instead of a card number.
            assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) exists.findViewById(R.id.labelCustom)).getInputType() & InputType.TYPE_MASK_CLASS);
            fill(exists, R.id.labelCustom, "giulia.verdi@example.com");
            exists.findViewById(R.id.verifyButton).performClick();
            // The mismatch shows the setup's error message for a customer that cannot be found,
            // and OK lets the loop try again.
            if (surname.equals("Rossi")) {
                message(Utils.getInstance(hub).getStringFromKeyInSetup("ErrorMessageInvalidEnrollmentExistingCustomer"))
                        .getActionButton(DialogAction.POSITIVE).performClick();
            }
        }
        // The match found by e-mail opens the form pre-filled from the customer's record,
        // including the city.
        NewAccountActivity form = nextLater(NewAccountActivity.class);
        assertEquals("Torino", text(form, "Address.City").getText().toString());
    }

    @Test
    public void passwordRecoveryByMailTellsAnUnknownAddressAndMailsAKnownOne() {
        AccessActivity hub = access();
        open(hub, R.id.accessButton, "ACCESS").findViewById(R.id.errorLogin).performClick();
        Dialog recovery = shown(hub, "RECOVERY");
        ((TWRSegmentedTab) recovery.findViewById(R.id.segmentedTab)).getTabAt(1).select();
        fill(recovery, R.id.email, "nobody@example.com");
        recovery.findViewById(R.id.recoveryButton).performClick();
        // An address the server does not know gets its error in a message dialog, and the recovery
        // dialog stays open for another try.
        message("No account with this e-mail.").getActionButton(DialogAction.POSITIVE).performClick();
        fill(recovery, R.id.email, AppRun.MARIO_EMAIL);
        recovery.findViewById(R.id.recoveryButton).performClick();
        message(hub.getString(R.string.recovery_password_info));
        // A known address shows the info message, and the recovery dialog has closed.
        assertFalse(recovery.isShowing());
    }

    /** Asks the access hub for a new password by SMS and returns the dialog that takes it. */
    private static Dialog newPasswordBySms(AccessActivity hub) {
        // The recovery link inside the login dialog opens a separate dialog with the tag RECOVERY.
        open(hub, R.id.accessButton, "ACCESS").findViewById(R.id.errorLogin).performClick();
        Dialog recovery = shown(hub, "RECOVERY");
        ((TWRSegmentedTab) recovery.findViewById(R.id.segmentedTab)).getTabAt(0).select();
        // The first tab chooses recovery by SMS, and pressing recovery starts the phone check that
        // signInByPhone answers.
        recovery.findViewById(R.id.recoveryButton).performClick();
        signInByPhone("393205551234");
        // Once the phone is confirmed, the hub opens a dialog that takes the new password.
        return shown(hub, "NEWPASSWORDDIALOG");
    }

    @Test
    public void passwordRecoveryBySmsWhereTheSetupEnablesDigitsSetsTheNewPassword() throws Exception {
        AccessActivity hub = access();
        Dialog newPassword = newPasswordBySms(hub);
        fill(newPassword, R.id.newPassword, "Luca2025!");
        newPassword.findViewById(R.id.recoveryButton).performClick();
        // The app then says that the request is being sent by SMS; after OK, the new password
        // works for the account whose phone was used.
        message(hub.getString(R.string.recovery_sms_request)).getActionButton(DialogAction.POSITIVE).performClick();

        Dialog login = open(hub, R.id.accessButton, "ACCESS");
        fill(login, R.id.username, "luca.neri@example.com");
        fill(login, R.id.password, "Luca2025!");
        login.findViewById(R.id.loginButton).performClick();
        next(DashboardActivity.class);
    }

    @Test
    public void aRotationDuringTheSmsRecoveryClosesItsDialogs() throws Exception {
        AccessActivity hub = access();
        newPasswordBySms(hub);
        // recreate rebuilds the hub while the new-password dialog is open, as a rotation would.
        hub.recreate();
        // Idling lets the destroy and the rebuild finish before the latest dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLinkRouterOpensTheScreenThatEachLinkNames() throws Exception {
        // resolveActivity goes through the manifest's intent filters, so this checks that the
        // link's scheme is routed to DeepLinkingActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("touchwaking://InvalidToken"));
        assertEquals(DeepLinkingActivity.class.getName(),
                AppRun.context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(DeepLinkingActivity.class, link);
        // An invalid-token link opens the intro screen with the error shown in a snackbar.
        assertEquals(AppRun.context().getString(R.string.ERROR_invalid_token), snackbar(next(MainActivity.class)));

        start(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("touchwaking://AccountActivated")));
        assertEquals(AppRun.context().getString(R.string.DIALOG_account_activated) + "\n"
                + AppRun.context().getString(R.string.DIALOG_account_activated_subtitle), snackbar(next(MainActivity.class)));

        start(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("touchwaking://Coupons")));
        next(MainActivity.class);
        // A Coupons link with no stored customer lands on the intro screen; once a customer is
        // stored, the same link opens the dashboard.
        AppRun.storeCustomer(AppRun.MARIO_TOKEN, AppRun.MARIO_EMAIL, AppRun.MARIO_PASSWORD);
        start(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("touchwaking://Coupons")));
        next(DashboardActivity.class);
    }

    /**
     * Reads the text view of the nispok snackbar that the activity is showing.
     */
    private static String snackbar(Activity activity) {
        return ((TextView) activity.findViewById(com.nispok.snackbar.R.id.sb__text)).getText().toString();
    }

    @Test
    public void theResetPasswordLinkSetsTheNewPasswordOnce() {
        start(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("touchwaking://ResetPassword?token=rst-mario-3b7e21")));
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        // Submitting with the password field empty shows the generic error message.
        reset.findViewById(R.id.recoveryButton).performClick();
        message(reset.getString(R.string.errorMainContent)).getActionButton(DialogAction.POSITIVE).performClick();
        ((EditText) reset.findViewById(R.id.newPassword)).setText("Mario2025!");
        reset.findViewById(R.id.recoveryButton).performClick();
        // Success shows the banner text in the errorReset view, and the intro screen opens only
        // later.
        idleUntil("the banner", () -> reset.getString(R.string.DIALOG_ALERT_new_password_set)
                .equals(((TextView) reset.findViewById(R.id.errorReset)).getText().toString()));
        // The intro's Continue leads to a new hub, where the old password no longer matters and
        // the new one logs in.
        MainActivity intro = nextLater(MainActivity.class);

        intro.findViewById(R.id.continueButton).performClick();
        Dialog login = open(next(AccessActivity.class), R.id.accessButton, "ACCESS");
        fill(login, R.id.username, AppRun.MARIO_EMAIL);
        fill(login, R.id.password, "Mario2025!");
        login.findViewById(R.id.loginButton).performClick();
        next(DashboardActivity.class);
    }

    @Test
    public void theProfileIsEditedWithItsPasswordAndTheLogOutForgetsTheCustomer() throws Exception {
        AppRun.storeCustomer(AppRun.MARIO_TOKEN, AppRun.MARIO_EMAIL, AppRun.MARIO_PASSWORD);
        start(SplashActivity.class);
        DashboardActivity dashboard = next(DashboardActivity.class);
        // findViewsWithText adds to the list on every poll without clearing it, so index 0 is
        // always the first match that was ever found.
        ArrayList<View> titles = new ArrayList<>();
        idleUntil("the Profile tile", () -> {
            // The tile's title is a text view nested inside the card, so the loop below climbs
            // from it up to the clickable cardView.
            dashboard.getWindow().getDecorView().findViewsWithText(titles, "Profile", View.FIND_VIEWS_WITH_TEXT);
            return !titles.isEmpty();
        });
        View tile = titles.get(0);
        // This assumes the title sits inside a view with the id cardView; the loop climbs one
        // parent at a time until it reaches it.
        while (tile.getId() != R.id.cardView) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        CustomerProfileActivity profile = next(CustomerProfileActivity.class);
        // The profile screen fills its data asynchronously, so the card code is used as the sign
        // that loading has finished.
        idleUntil("the profile", () -> "8001234500016".equals(((TextView) profile.findViewById(R.id.customerCardCode)).getText().toString()));

        shadowOf(profile).clickMenuItem(R.id.modifyProfile);
        NewAccountActivity form = next(NewAccountActivity.class);
        assertEquals("Milano", text(form, "Address.City").getText().toString());
        text(form, "Name").setText("Mariano");
        form.findViewById(R.id.submit).performClick();
        message(form.getString(R.string.email_info_message, AppRun.MARIO_EMAIL)).getActionButton(DialogAction.NEGATIVE).performClick();
        // The first submit leaves the password fields empty, and the form reports a generic error
        // in a snackbar instead of a dialog.
        idleUntil("the form's error", () -> SnackbarManager.getCurrentSnackbar() != null);
        assertEquals(form.getString(R.string.REGISTRATION_generic_error), SnackbarManager.getCurrentSnackbar().getText().toString());
        // Filling in the stored password and its confirmation lets the second submit through, and
        // the app confirms the update.
        text(form, "Password").setText(AppRun.MARIO_PASSWORD);
        text(form, "PasswordConfirmation").setText(AppRun.MARIO_PASSWORD);
        form.findViewById(R.id.submit).performClick();
        message(form.getString(R.string.email_info_message, AppRun.MARIO_EMAIL)).getActionButton(DialogAction.NEGATIVE).performClick();
        message(form.getString(R.string.USER_confirm_update));

        profile.findViewById(R.id.logoutButton).performClick();
        message(profile.getString(R.string.USER_logout_dialog)).getActionButton(DialogAction.POSITIVE).performClick();
        AccessActivity hub = next(AccessActivity.class);
        assertNull(SessionManager.getUser());
        // Logout leaves no user in the session and no User object in the default Realm.
        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());
        // The login dialog still holds the credentials it last used, and the dashboard then shows
        // the name as edited.
        open(hub, R.id.accessButton, "ACCESS").findViewById(R.id.loginButton).performClick();
        next(DashboardActivity.class);
        assertEquals("Mariano", SessionManager.getUser().getName());
    }
}

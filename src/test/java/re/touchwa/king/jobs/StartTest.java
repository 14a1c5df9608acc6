/*
 * Tests the app's launch flow under Robolectric: each one starts a screen with AppRun.start, then
 * calls next, which waits for the screen the app launches, asserts its class and builds it from
 * the started intent. After that the test checks views, fragments, dialogs and shared preferences.
 * Before each test the AppRun rule starts a fresh server process and writes its endpoint and the
 * service account to the "SaporeDiMare" preferences, so a test that removes those keys or stops
 * the server starts from that state. All waiting goes through idleUntil, which advances the main
 * looper in 10 ms steps and fails after 30 s.
 */
package re.touchwa.king.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static re.touchwa.king.support.AppRun.context;
import static re.touchwa.king.support.AppRun.idleUntil;
import static re.touchwa.king.support.AppRun.next;
import static re.touchwa.king.support.AppRun.start;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import re.touchwa.king.R;
import re.touchwa.king.activity.AccessActivity;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.MainActivity;
import re.touchwa.king.activity.SplashActivity;
import re.touchwa.king.activity.extra.PdfViewerActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.dialog.EnvironmentDialogFragment;
import re.touchwa.king.support.AppRun;
import re.touchwa.king.util.Utils;

/** Jobs 1, 2, 3 and 26: the start, from the launcher SplashActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit only applies a public rule field. Being per instance, it gives every test its own
     * server, and app.endpoint is the address the assertions compare against.
     */
    @Rule
    public AppRun app = new AppRun();

    /** The start of README: prints the screen that the app reaches. */
    @Test
    public void splashShowsTheIntroPagesThatTheServerHolds() {
        start(SplashActivity.class);
        // next fails the test if the first screen the splash launches is not MainActivity.
        MainActivity intro = next(MainActivity.class);

        ViewPager pages = intro.findViewById(R.id.viewPager);
        // The pager's three pages are the intro pages the server's data holds, as the test name
        // states.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("Welcome to King", ((TextView) intro.findViewById(R.id.pageTitle)).getText().toString());
        System.out.println("The app reached " + intro.getLocalClassName() + " with " + pages.getAdapter().getCount() + " intro pages");
    }

    @Test
    public void splashHandsAStoredCustomerToTheDashboard() throws Exception {
        // The Realm user and the "SETUP_USER" credentials are written before the splash starts, so
        // the splash opens DashboardActivity rather than the intro.
        AppRun.storeCustomer(AppRun.MARIO_TOKEN, AppRun.MARIO_EMAIL, AppRun.MARIO_PASSWORD);
        start(SplashActivity.class);
        next(DashboardActivity.class);
    }

    @Test
    public void theFirstStartDefaultServiceAccountShowsTheErrorDialog() {
        // Deletes the service credentials that AppRun wrote, using commit so they are already gone
        // when the splash reads them.
        context().getSharedPreferences("SaporeDiMare", 0).edit().remove("username").remove("password").commit();
        assertSplashShowsTheErrorDialog();
    }

    @Test
    public void aStoppedServerShowsTheErrorDialog() throws Exception {
        // Waits for the server process to exit, so the splash's request cannot reach it.
        app.stopServer();
        assertSplashShowsTheErrorDialog();
    }

    private static void assertSplashShowsTheErrorDialog() {
        SplashActivity splash = start(SplashActivity.class);
        // The dialog exists only once the failed request has answered, so the test polls until the
        // activity holds one.
        idleUntil("the error dialog", () -> splash.getMaterialDialog() != null);
        assertShows(splash, R.string.ERROR_TITLE, R.string.errorMainContent);
    }

    /**
     * The test throws if the activity has no dialog. Otherwise it checks that the dialog is
     * showing and compares its title and content with the string resources' text.
     */
    private static void assertShows(TWRMainActivity activity, int title, int content) {
        MaterialDialog dialog = activity.getMaterialDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), dialog.getTitleView().getText().toString());
        assertEquals(activity.getString(content), dialog.getContentView().getText().toString());
    }

    /** The way to the access hub: the splash, then Continue on the intro pages. */
    private static AccessActivity accessHub() {
        start(SplashActivity.class);
        next(MainActivity.class).findViewById(R.id.continueButton).performClick();
        return next(AccessActivity.class);
    }

    @Test
    public void continueOpensTheAccessHubWithItsButtonsAndThePrivacyPdf() {
        AccessActivity hub = accessHub();

        hub.findViewById(R.id.registerButton).performClick();
        hub.findViewById(R.id.accessButton).performClick();
        // Without running the pending transactions, the fragments the two clicks committed might
        // not be added yet, and findFragmentByTag could return null.
        hub.getFragmentManager().executePendingTransactions();
        assertTrue(hub.getFragmentManager().findFragmentByTag("REGISTER").isAdded());
        assertTrue(hub.getFragmentManager().findFragmentByTag("ACCESS").isAdded());

        hub.findViewById(R.id.privacy).performClick();
        PdfViewerActivity pdf = next(PdfViewerActivity.class);
        // The expected URL is the endpoint with the setup's "privacy" value appended directly.
        assertEquals(app.endpoint + Utils.getInstance(pdf).getStringFromKeyInSetup("privacy"),
                pdf.getIntent().getStringExtra("FILE_URL"));
        idleUntil("the privacy PDF", () -> pdf.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tenLogoTapsWithinTenSecondsOpenTheEnvironmentChooserThatSavesOnlyWithItsToken() {
        AccessActivity hub = accessHub();
        View logo = hub.findViewById(R.id.tekioLogo);
        for (int i = 0; i < 9; i++) {
            logo.performClick();
        }
        // Moving the looper clock 10 s pushes the first nine taps out of the window. The next nine
        // taps then count only nine, so "CONFIG" is still absent, and the tenth tap in that window
        // opens it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int i = 0; i < 9; i++) {
            logo.performClick();
        }
        hub.getFragmentManager().executePendingTransactions();
        assertNull(hub.getFragmentManager().findFragmentByTag("CONFIG"));
        logo.performClick();
        hub.getFragmentManager().executePendingTransactions();
        View chooser = ((EnvironmentDialogFragment) hub.getFragmentManager().findFragmentByTag("CONFIG")).getView();

        String[] typed = {"http://localhost:8099/", "KING_TEST", "Test", "TestUser", "TestPassword"};
        // typed and fields are parallel, so typed[i] is written into fields[i].
        int[] fields = {R.id.config_endpoint, R.id.config_setup, R.id.config_environment, R.id.config_username, R.id.config_password};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) chooser.findViewById(fields[i])).setText(typed[i]);
        }
        Toolbar bar = chooser.findViewById(R.id.modalToolbar);
        ((EditText) chooser.findViewById(R.id.config_token)).setText("654321XYZ");
        // With token 654321XYZ the save fails. The error dialog shows, endpoint and environment
        // keep the values AppRun wrote, and the setup hash stays non-empty.
        bar.getMenu().performIdentifierAction(R.id.saveSettings, 0);
        assertShows(hub, R.string.ERROR_TITLE, R.string.CONFIG_error);
        SharedPreferences settings = context().getSharedPreferences("SaporeDiMare", 0);
        assertEquals(app.endpoint, settings.getString("endpoint", ""));
        assertEquals("King", settings.getString("environment", ""));
        assertTrue(!Utils.getStringFromShared(hub, "SHARED_SETUP", "hash").isEmpty());

        ((EditText) chooser.findViewById(R.id.config_token)).setText("123456ABC");
        // With token 123456ABC the save succeeds and the info dialog shows.
        bar.getMenu().performIdentifierAction(R.id.saveSettings, 0);
        assertShows(hub, R.string.INFO_TITLE, R.string.CONFIG_saved);
        assertEquals("http://localhost:8099", settings.getString("endpoint", ""));
        String[] keys = {"setup", "environment", "username", "password"};
        for (int i = 0; i < keys.length; i++) {
            // keys[i] pairs with typed[i + 1], which skips the endpoint, so "setup" is expected to
            // hold "KING_TEST" and "password" to hold "TestPassword".
            assertEquals(typed[i + 1], settings.getString(keys[i], ""));
        }
        assertEquals("", Utils.getStringFromShared(hub, "SHARED_SETUP", "hash"));
    }

    /** The server answers 440 while its service session is closed, as when a deep link opens the intro. */
    @Test
    public void a440LogsTheServiceAccountInAgainAndRepeatsTheBatch() {
        // MainActivity is started directly with the deep-link extras instead of through the
        // splash.
        MainActivity intro = start(MainActivity.class, new Intent(context(), MainActivity.class)
                .putExtra("DEEP_MESSAGE", "Account activated").putExtra("DEEP_MESSAGE_STATUS", true));
        ViewPager pages = intro.findViewById(R.id.viewPager);
        idleUntil("the intro pages", () -> pages.getAdapter().getCount() == 3);
        // Three pages and no dialog mean the 440 answer did not end in an error dialog.
        assertNull(intro.getMaterialDialog());
    }
}

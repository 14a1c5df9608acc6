/*
 * Robolectric tests drive the app from its dashboard: each test taps a tile or menu item, waits
 * for the next screen, then checks what that screen shows or what it starts. Helpers in the class
 * wrap the shared waits. They poll the main looper through AppRun.idleUntil, take started intents
 * from the application shadow, press toolbar menu items and decode barcode bitmaps with ZXing.
 * Tests that add a coupon or gift card or change setup.json write to app state, which the AppRun
 * rule is left to set up for each test.
 */
package re.touchwa.king.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static re.touchwa.king.support.AppRun.context;
import static re.touchwa.king.support.AppRun.dashboard;
import static re.touchwa.king.support.AppRun.tap;
import static re.touchwa.king.support.AppRun.tiles;
import static re.touchwa.king.support.AppRun.idleUntil;
import static re.touchwa.king.support.AppRun.next;
import static re.touchwa.king.support.AppRun.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.afollestad.materialdialogs.DialogAction;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;
import re.touchwa.king.R;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.extra.LaunchWebView;
import re.touchwa.king.activity.main.AddCouponActivity;
import re.touchwa.king.activity.main.AddGiftCardActivity;
import re.touchwa.king.activity.main.BarcodeScanActivity;
import re.touchwa.king.activity.main.BenefitDetailActivity;
import re.touchwa.king.activity.main.BenefitsActivity;
import re.touchwa.king.activity.main.CouponsActivity;
import re.touchwa.king.activity.main.FidelityPagerActivity;
import re.touchwa.king.activity.main.GiftCardActivity;
import re.touchwa.king.activity.main.NewsDetailActivity;
import re.touchwa.king.activity.main.PromotionDetailActivity;
import re.touchwa.king.activity.main.PurchasesActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.FidelityCardFragment;
import re.touchwa.king.model.News;
import re.touchwa.king.model.User;
import re.touchwa.king.support.AppRun;
import re.touchwa.king.util.Utils;

/** Jobs 11-18 and 24: the loyalty jobs, each reached from Mario's dashboard against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {
    /**
     * JUnit runs this rule around every test, so the static AppRun helpers have an app and a
     * context to work against.
     */
    @Rule
    public AppRun app = new AppRun();

    /**
     * Taps the dashboard tile whose command type matches, then returns the activity of the given
     * class that the tap started.
     */
    private static <T extends Activity> T fromTile(String commandType, Class<T> screen) throws Exception {
        tap(dashboard(), commandType);
        return next(screen);
    }

    /** The add screen that the list's add menu opens. */
    private static <T extends Activity> T addScreen(String commandType, Class<? extends Activity> list, Class<T> add)
            throws Exception {
        // Reaches the list screen from its tile and presses the toolbar item with id addCoupon;
        // the gift-card add screen is reached through this same item id.
        menu(fromTile(commandType, list), R.id.addCoupon);
        return next(add);
    }

    /**
     * A one-element array lets the lambda hand back the intent it polled. Each poll takes the next
     * started intent off the shadow's queue, so successive calls return successive screens.
     */
    private static Intent opened() {
        Intent[] started = new Intent[1];
        idleUntil("a new screen", () -> (started[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The toolbar menu can be inflated after the activity is already showing, so the item is
     * awaited before performIdentifierAction presses it with no flags.
     */
    private static void menu(Activity activity, int item) {
        idleUntil("the menu", () -> ((Toolbar) activity.findViewById(R.id.appToolbar)).getMenu().findItem(item) != null);
        ((Toolbar) activity.findViewById(R.id.appToolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Returns whatever fragment currently fills detail_container, for example FidelityCardFragment
     * on a tab home page or the scanner fragment on BarcodeScanActivity.
     */
    private static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    /**
     * Reads the drawable's ARGB pixels row by row (stride equals width) and gives them to ZXing's
     * reader, which throws when it finds no code, so a blank image fails the test.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Waits until the activity's material dialog exists and is showing, then returns its message.
     * A dialog that was dismissed does not count, so the wait holds until the next one opens.
     */
    private static String dialogText(Activity activity) {
        idleUntil("a message", () -> ((TWRMainActivity) activity).getMaterialDialog() != null
                && ((TWRMainActivity) activity).getMaterialDialog().isShowing());
        return ((TWRMainActivity) activity).getMaterialDialog().getContentView().getText().toString();
    }

    /**
     * The field is awaited because the add screens may build it after they start; the code goes in
     * as typed, with no trimming here.
     */
    private static void enterCode(Activity activity, String code) {
        idleUntil("the code field", () -> activity.findViewById(R.id.codeField) != null);
        ((EditText) activity.findViewById(R.id.codeField)).setText(code);
        activity.findViewById(R.id.confirmButton).performClick();
    }

    /** No dialog with a card image is left showing: a reload's progress dialog may be the latest. */
    private static void assertNoCardShows() {
        // Every dialog shown so far is checked, not only the latest, and any one that is still
        // showing must not hold a cardImage view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.cardImage) != null);
        }
    }

    /**
     * A list with no adapter yet counts as zero rows, so idleUntil can poll before the data
     * arrives.
     */
    private static int rows(View list) {
        return ((AbsListView) list).getAdapter() == null ? 0 : ((AbsListView) list).getAdapter().getCount();
    }

    @Test
    public void dashboardLaysOutEachTileSizeAndTheSliderAndItsMenuRefreshesThem() throws Exception {
        // Each tile's cell size comes from its type string: the digits at index 0 and 2 count half
        // screen widths. On a 1080 px screen a type whose digits are 2 and 1 gets a 1080 by 540
        // cell.
        DashboardActivity dashboard = dashboard();
        GridLayout grid = dashboard.findViewById(R.id.gridLayout);
        int width = dashboard.getResources().getDisplayMetrics().widthPixels;
        JSONArray tiles = tiles();
        for (int i = 0; i < tiles.length(); i++) {
            String type = tiles.getJSONObject(i).getString("type");
            GridLayout.LayoutParams cell = (GridLayout.LayoutParams) grid.getChildAt(i).getLayoutParams();
            assertEquals(type, width * (type.charAt(0) - '0') / 2, cell.width);
            assertEquals(type, width * (type.charAt(2) - '0') / 2, cell.height);
        }
        // The slider above the grid is expected to hold three slides.
        assertEquals(3, ((ViewPager) dashboard.findViewById(R.id.viewPager)).getAdapter().getCount());

        // the seed's last tile is a tall one in the left column; the refreshed grid stands where the first one did
        List<GridLayout.Spec> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            rows.add(((GridLayout.LayoutParams) grid.getChildAt(i).getLayoutParams()).rowSpec);
        }
        menu(dashboard, R.id.refreshDashboard);
        // The refresh clears the grid at once, before the new tiles arrive, so the count is zero
        // right after the menu press.
        assertEquals(0, grid.getChildCount());
        idleUntil("the tiles again", () -> grid.getChildCount() == tiles.length());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("tile " + i, rows.get(i), ((GridLayout.LayoutParams) grid.getChildAt(i).getLayoutParams()).rowSpec);
        }
    }

    @Test
    public void eachTileAndSlideCommandOpensItsScreen() throws Exception {
        // Each pair maps a command type to the suffix expected on the started component's class
        // name, or on the data URI for View and WebView, which open files rather than activities.
        String[][] screens = {{"Points", "main.FidelityPagerActivity"}, {"CouponsList", "main.CouponsActivity"},
                {"GiftList", "main.GiftCardActivity"}, {"BenefitsList", "main.BenefitsActivity"},
                {"NewsList", "main.NewsActivity"}, {"PromotionsList", "main.PromotionsActivity"},
                {"News", "main.NewsDetailActivity"}, {"Promotion", "main.PromotionDetailActivity"},
                {"StoresList", "main.StoresActivity"}, {"Store", "main.StoreDetailActivity"},
                {"Profile", "main.CustomerProfileActivity"}, {"FriendsList", "main.FriendsListActivity"},
                {"PurchasesList", "main.PurchasesActivity"}, {"CustomPages", "main.CustomPagesActivity"},
                {"BarcodeScan", "main.BarcodeScanActivity"}, {"View", "/files/product_1.png"},
                {"WebView", "/files/recipe_1.png"}};
        DashboardActivity dashboard = dashboard();
        for (String[] screen : screens) {
            tap(dashboard, screen[0]);
            Intent intent = opened();
            // Intents that carry no component are matched by their data string.
            String shown = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
            assertTrue(screen[0] + " opened " + shown, shown.endsWith(screen[1]));
        }
        // the first slide is the Promotion PG-PROMO-1
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).getChildAt(0).performClick();
        // Reading opened() here also shows that the slide click started exactly one new screen
        // after the tile loop.
        assertEquals(PromotionDetailActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void aTabHomePageShowsTheTabBarWhoseFirstTabOpensTheLoyaltyCard() throws Exception {
        dashboard();
        // setup.json is rewritten so homePageType becomes tab, and initJSONSetup(true) reloads it.
        // Only a dashboard started after the reload shows the tab layout.
        File setup = new File(context().getFilesDir(), "setup.json");
        Files.write(setup.toPath(), new String(Files.readAllBytes(setup.toPath()), StandardCharsets.UTF_8)
                .replace("\"homePageType\":\"tile\"", "\"homePageType\":\"tab\"").getBytes(StandardCharsets.UTF_8));
        Utils.getInstance(context()).initJSONSetup(true);

        DashboardActivity dashboard = start(DashboardActivity.class);
        GridLayout grid = dashboard.findViewById(R.id.gridLayout);
        idleUntil("the tiles", () -> grid.getChildCount() == tiles().length());
        TabLayout tabs = dashboard.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Selecting tab 1 and then tab 0 makes tab 0 a fresh selection. TabLayout reports a tap on
        // the tab already selected as a reselect, so its content would not load.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(dashboard) instanceof FidelityCardFragment);
        idleUntil("the balance", () -> "320".equals(((TextView) dashboard.findViewById(R.id.pointsBalance)).getText().toString()));
    }

    @Test
    public void loyaltyCardTileShowsTheNameTheCardNumberAndItsBarcode() throws Exception {
        DashboardActivity dashboard = dashboard();
        tap(dashboard, "LoyaltyCard");
        shadowOf(Looper.getMainLooper()).idle();
        // The card dialog is a support DialogFragment kept by the content fragment's child manager
        // under the tag CARD.
        DialogFragment card = (DialogFragment) content(dashboard).getChildFragmentManager().findFragmentByTag("CARD");

        assertEquals("Mario Rossi", ((TextView) card.getDialog().findViewById(R.id.nameSurname)).getText().toString().trim());
        assertTrue(((TextView) card.getDialog().findViewById(R.id.cardNumber)).getText().toString().contains("8001234500016"));
        // Decoding the barcode image checks that it encodes the same number printed in cardNumber.
        assertEquals("8001234500016", decode(card.getDialog().findViewById(R.id.cardImage)));

        // a rotation recreates the dialog without its user: it closes
        dashboard.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNoCardShows();
    }

    @Test
    public void pointsTilePagesTheBalanceAndTheStatementsThatTheServerSends() throws Exception {
        DashboardActivity dashboard = dashboard();
        Realm realm = Realm.getDefaultInstance();
        // Programs and statements are cleared from the stored user so the balance and statement
        // list can only come from a fresh server answer.
        realm.beginTransaction();
        realm.where(User.class).findFirst().getPrograms().clear();
        realm.where(User.class).findFirst().getStatements().clear();
        realm.commitTransaction();
        tap(dashboard, "Points");
        FidelityPagerActivity points = next(FidelityPagerActivity.class);

        idleUntil("the balance", () -> points.findViewById(R.id.pointsBalance) != null
                && "320".equals(((TextView) points.findViewById(R.id.pointsBalance)).getText().toString()));
        ((ViewPager) points.findViewById(R.id.fidelityViewPager)).setCurrentItem(1);
        idleUntil("the statements", () -> points.findViewById(R.id.listView) != null
                && rows(points.findViewById(R.id.listView)) == 4);
    }

    @Test
    public void benefitsTileShowsTheCatalogueAndABenefitsDetailOpensItsLink() throws Exception {
        BenefitsActivity benefits = fromTile("BenefitsList", BenefitsActivity.class);
        AbsListView grid = benefits.findViewById(R.id.benefitsGrid);
        idleUntil("the benefits", () -> rows(grid) == 4);
        // A click at position 0 opens the first benefit's detail; the null view and zero id are
        // enough for the list's click listener.
        grid.performItemClick(null, 0, 0);

        BenefitDetailActivity detail = next(BenefitDetailActivity.class);
        assertEquals("Coupon 5 EUR", ((TextView) detail.findViewById(R.id.benefitTitle)).getText().toString());
        detail.findViewById(R.id.benefitLinkButton).performClick();
        // The link button opens LaunchWebView, which then starts a further intent whose data is
        // the benefit's file URL.
        next(LaunchWebView.class);
        assertTrue(opened().getDataString().endsWith("/files/benefit_1.png"));
    }

    @Test
    public void couponsTileListsTheReadableCouponsAndATapShowsItsCode() throws Exception {
        CouponsActivity coupons = fromTile("CouponsList", CouponsActivity.class);
        AbsListView list = coupons.findViewById(R.id.listView);
        // the CODE_39 coupon is left out
        idleUntil("the coupons", () -> rows(list) == 3);
        // a row that showed the first coupon's picture, recycled for the third, which has none, shows none
        View row = list.getAdapter().getView(0, null, list);
        idleUntil("the picture", () -> ((ImageView) row.findViewById(R.id.backgroundImage)).getDrawable() != null);
        // Passing the filled row as convertView makes the adapter reuse it for position 2, so the
        // old picture must be cleared.
        assertNull(((ImageView) list.getAdapter().getView(2, row, list).findViewById(R.id.backgroundImage)).getDrawable());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The coupon dialog uses the framework DialogFragment and the framework fragment manager,
        // not the support ones.
        android.app.DialogFragment code = (android.app.DialogFragment) coupons.getFragmentManager().findFragmentByTag("COUPON");
        assertEquals("2900000000018", decode(code.getDialog().findViewById(R.id.cardImage)));
    }

    @Test
    public void couponsRotatedWhileTheyLoadAreListedOnTheNewScreen() throws Exception {
        dashboard();
        // One latch is taken before setup and a second before recreate. AppRun.answerHeld gets
        // both, and the reload latch is released afterwards, so answers can arrive after the first
        // screen is gone.
        CountDownLatch load = AppRun.holdRequests();
        ActivityController<CouponsActivity> coupons = Robolectric.buildActivity(CouponsActivity.class).setup();
        CountDownLatch reload = AppRun.holdRequests();
        coupons.recreate();
        AppRun.answerHeld(load, reload);
        reload.countDown();

        AbsListView list = coupons.get().findViewById(R.id.listView);
        idleUntil("the coupons", () -> rows(list) == 3);
        // The row views must be built for the recreated activity, not the one destroyed by the
        // rotation.
        assertSame(coupons.get(), list.getAdapter().getView(0, null, list).getContext());
    }

    @Test
    public void couponsAnsweredAfterTheSystemClosedTheirScreenAreDropped() throws Exception {
        dashboard();
        // AppRun drives this whole case: the screen is closed by the system before its coupon
        // request is answered.
        AppRun.answerAfterTheSystemClosed(Robolectric.buildActivity(CouponsActivity.class));
    }

    @Test
    public void addCouponBindsWelcome5AndTheCouponsListShowsIt() throws Exception {
        AddCouponActivity add = addScreen("CouponsList", CouponsActivity.class, AddCouponActivity.class);
        enterCode(add, "WELCOME5");
        // Success is shown by the app's own string resource, not a message text from the server.
        assertEquals(add.getString(R.string.OTHERS_coupons_correctly_added), dialogText(add));

        // A fresh list screen loads from the server again, so the bound coupon adds a fourth row
        // to the three readable ones.
        CouponsActivity coupons = start(CouponsActivity.class);
        AbsListView list = coupons.findViewById(R.id.listView);
        idleUntil("the new coupon", () -> rows(list) == 4);
    }

    @Test
    public void addCouponRefusesAnEmptyCodeAndShowsTheServersErrorForAnUnknownOne() throws Exception {
        AddCouponActivity add = addScreen("CouponsList", CouponsActivity.class, AddCouponActivity.class);
        // A code made only of spaces counts as empty: the field shows an error and no message
        // dialog opens.
        enterCode(add, "  ");
        assertEquals(add.getString(R.string.ADD_code_empty), ((EditText) add.findViewById(R.id.codeField)).getError().toString());

        enterCode(add, "NOPE42");
        assertEquals("This coupon code is not valid.", dialogText(add));
        // After the server refuses a code the add screen stays open so the user can try again.
        assertFalse(add.isFinishing());
    }

    @Test
    public void giftListPagesTheCardsWithTheirTransactionsAndACardOpensLarge() throws Exception {
        GiftCardActivity gifts = fromTile("GiftList", GiftCardActivity.class);
        ViewPager pager = gifts.findViewById(R.id.giftViewPager);
        // The pager adapter is set only once the cards load, so its presence is checked before its
        // count.
        idleUntil("the gift cards", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        idleUntil("the transactions", () -> rows(pager.getChildAt(0).findViewById(R.id.transactionsList)) == 3);

        pager.getChildAt(0).findViewById(R.id.giftCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's first fragment holds the pager. Its first child fragment is the page
        // whose child manager keeps the large-card dialog under the tag GIFT.
        Fragment page = gifts.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        DialogFragment large = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("GIFT");
        assertEquals("GC1001", decode(large.getDialog().findViewById(R.id.cardImage)));

        // a rotation recreates the dialog without its card: it closes
        gifts.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNoCardShows();
    }

    @Test
    public void addGiftCardRefusesAnUnknownCardAndBindsGC2001() throws Exception {
        AddGiftCardActivity add = addScreen("GiftList", GiftCardActivity.class, AddGiftCardActivity.class);
        enterCode(add, "GC-9999");
        assertEquals("This gift card code is not valid.", dialogText(add));
        // The refusal dialog is dismissed so the next dialogText call waits for the answer to the
        // second code.
        add.getMaterialDialog().dismiss();
        enterCode(add, "GC-2001");
        assertEquals("Gift Card aggiunta correttamente.", dialogText(add));

        GiftCardActivity gifts = start(GiftCardActivity.class);
        ViewPager pager = gifts.findViewById(R.id.giftViewPager);
        // The new card makes three pages where there were two.
        idleUntil("the new gift card", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    /** A 640x480 preview frame whose luminance plane shows the EAN-13 code. */
    private static byte[] frame(String ean13) throws Exception {
        // ZXing draws the code in a 600 by 200 module matrix, which is copied into the luminance
        // part of the frame.
        BitMatrix code = new MultiFormatWriter().encode(ean13, BarcodeFormat.EAN_13, 600, 200);
        // 640*480*3/2 = 460800 bytes, the size of a YUV 4:2:0 preview frame. Its first 307200
        // bytes are the luminance plane, all filled white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 600; x++) {
                // Offsets 20 and 140 center the code: (640-600)/2 = 20 columns and (480-200)/2 =
                // 140 rows.
                frame[(y + 140) * 640 + x + 20] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void barcodeScanShowsTheErrorOfAnUnknownCodeThenOpensThePageOfItsCode() throws Exception {
        // Camera permission is granted before the screen opens so its fragment can open the
        // camera.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScanActivity scan = fromTile("BarcodeScan", BarcodeScanActivity.class);
        Fragment fragment = content(scan);
        // The scanner keeps its Camera in a field declared on the fragment's superclass, read by
        // reflection so the shadow camera can be fed frames.
        Field field = fragment.getClass().getSuperclass().getDeclaredField("camera");
        field.setAccessible(true);

        shadowOf((Camera) field.get(fragment)).invokePreviewCallback(frame("4006381333931"));
        assertEquals("This barcode is not one of ours.", dialogText(scan));
        // The positive button is pressed on the error dialog before the second frame is fed to the
        // camera.
        scan.getMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf((Camera) field.get(fragment)).invokePreviewCallback(frame("8009876543217"));

        NewsDetailActivity page = next(NewsDetailActivity.class);
        // PG-PROMO-2 holds this barcode
        assertEquals("Double points", ((News) page.getIntent().getSerializableExtra("NEWS")).getTitle());
    }

    @Test
    public void purchasesTileListsThePurchasesAndARowOpensItsDetails() throws Exception {
        PurchasesActivity purchases = fromTile("PurchasesList", PurchasesActivity.class);
        AbsListView list = purchases.findViewById(R.id.purchasesList);
        idleUntil("the purchases", () -> rows(list) == 3);
        // Clicking a row needs its child views laid out, which can come after the adapter already
        // reports three rows.
        idleUntil("the rows", () -> list.getChildCount() > 0);
        // The row's topContainer opens the product's file URL rather than a new activity class.
        list.getChildAt(0).findViewById(R.id.topContainer).performClick();
        assertTrue(opened().getDataString().endsWith("/files/product_1.png"));
    }
}

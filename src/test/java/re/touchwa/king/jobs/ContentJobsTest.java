/*
 * Exercises the dashboard's content tiles under Robolectric: news, promotions, custom pages,
 * stores with map, search and detail, Facebook friends, web links, PDFs and notification payloads.
 * Most tests open the dashboard through AppRun, tap a tile by its name, take the screen that
 * AppRun.next returns, and wait with AppRun.idleUntil until its adapter or view reaches the
 * expected count or text. Some tests change the conditions first: a device location, a stopped
 * server, an edited setup file, a cleared Realm token list, or a port that nothing serves. Screens
 * that are built directly with a contentToken extra are used for the rotation cases and for
 * answers that arrive after the screen has closed.
 */
package re.touchwa.king.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static re.touchwa.king.support.AppRun.dashboard;
import static re.touchwa.king.support.AppRun.idleUntil;
import static re.touchwa.king.support.AppRun.next;
import static re.touchwa.king.support.AppRun.start;
import static re.touchwa.king.support.AppRun.tap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginAnswer;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.activity.AccessActivity;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.MainActivity;
import re.touchwa.king.activity.SplashActivity;
import re.touchwa.king.activity.extra.NotificationActivity;
import re.touchwa.king.activity.extra.PdfViewerActivity;
import re.touchwa.king.activity.main.CustomPageDetailActivity;
import re.touchwa.king.activity.main.FriendsListActivity;
import re.touchwa.king.activity.main.CustomPagesActivity;
import re.touchwa.king.activity.main.NewsActivity;
import re.touchwa.king.activity.main.NewsDetailActivity;
import re.touchwa.king.activity.main.PromotionDetailActivity;
import re.touchwa.king.activity.main.PromotionsActivity;
import re.touchwa.king.activity.main.StoreDetailActivity;
import re.touchwa.king.activity.main.StoresActivity;
import re.touchwa.king.model.AuthenticationToken;
import re.touchwa.king.model.Friend;
import re.touchwa.king.model.Store;
import re.touchwa.king.model.User;
import re.touchwa.king.support.AppRun;
import re.touchwa.king.util.TWRRequestQueue;
import re.touchwa.king.util.Utils;

/** Jobs 19-23, 25, 28-30 of issue 9: content, places, friends, links and notifications, from the dashboard's tiles. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Each test gets a fresh AppRun rule, and the tests read its endpoint field and call
     * stopServer on it.
     */
    @Rule
    public AppRun app = new AppRun();

    /**
     * Detail screens show their item's name as the title of the multiline collapsing toolbar, so
     * tests identify the opened item by this title.
     */
    private static String title(Activity detail) {
        return ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsingToolbarLayout)).getTitle().toString();
    }

    /**
     * The row's view is built by the adapter itself and passed to performItemClick, so the list's
     * item-click listener runs as if that row had been tapped.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The list screen that the tile opens, once it lists that many pages. */
    private static ListView listed(String tile, Class<? extends Activity> screen, int count) throws Exception {
        // The dashboard helper is asked for again here, so each call to listed works from the
        // dashboard and not from a screen opened earlier.
        tap(dashboard(), tile);
        ListView list = next(screen).findViewById(R.id.listView);
        // The wait ends only when the count is exact, so a screen that lists more or fewer pages
        // keeps the test waiting.
        idleUntil(tile, () -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void newsTileListsTheNewsOfItsContentTokenAndOpensOne() throws Exception {
        ListView list = listed("NewsList", NewsActivity.class, 3);
        // a row that showed the first news' picture, recycled for the third, which has none, shows none
        View row = list.getAdapter().getView(0, null, list);
        // The first row is built on its own and kept, so it can be passed back as the recycled
        // view once its picture has loaded.
        idleUntil("the picture", () -> ((ImageView) row.findViewById(R.id.newsImage)).getDrawable() != null);
        // Passing that row as convertView for the third item, which has no picture, checks that
        // the adapter clears the old image.
        assertNull(((ImageView) list.getAdapter().getView(2, row, list).findViewById(R.id.newsImage)).getDrawable());

        clickRow(list, 1);
        assertEquals("New store in Monza", title(next(NewsDetailActivity.class)));
    }

    /** A screen of the app's, not yet opened, with that content token. */
    private static <T extends Activity> ActivityController<T> screen(Class<T> activity, String contentToken) {
        // The controller is built but not created, so the caller decides when to run setup and can
        // prepare the network before that.
        return Robolectric.buildActivity(activity, new Intent(AppRun.context(), activity).putExtra("contentToken", contentToken));
    }

    @Test
    public void newsRotatedWhileTheyLoadAreListedOnTheNewScreen() throws Exception {
        dashboard();
        // One latch is taken before the first instance starts and another before it is recreated,
        // and both go to answerHeld once the rotation has happened.
        CountDownLatch load = AppRun.holdRequests();
        ActivityController<NewsActivity> news = screen(NewsActivity.class, "CT-NEWS").setup();
        CountDownLatch reload = AppRun.holdRequests();
        news.recreate();
        AppRun.answerHeld(load, reload);
        // The test releases the second latch itself, after answerHeld has been given both latches.
        reload.countDown();

        ListView list = news.get().findViewById(R.id.listView);
        idleUntil("the news", () -> list.getAdapter().getCount() == 3);
        // The rows must be built with the recreated activity as their context, not with the
        // instance that the rotation destroyed.
        assertSame(news.get(), list.getAdapter().getView(0, null, list).getContext());
    }

    @Test
    public void newsRefreshThatFailsStopsItsSpinner() throws Exception {
        // The swipe layout is the list's parent in the news screen's layout, which the cast relies
        // on.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) listed("NewsList", NewsActivity.class, 3).getParent();
        // Stopping the server makes the refresh request fail, which is the case under test.
        app.stopServer();
        // mListener is private in SwipeRefreshLayout, so the test reads it to call onRefresh the
        // way a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is switched on first, so the test can then check that the failure handler
        // turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil("the spinner to stop", () -> !swipe.isRefreshing());
    }

    @Test
    public void newsAndPromotionTilesOpenTheirPageThroughGetpage() throws Exception {
        DashboardActivity dashboard = dashboard();
        tap(dashboard, "News");
        assertEquals("Sushi week", title(next(NewsDetailActivity.class)));
        tap(dashboard, "Promotion");
        assertEquals("Two for one", title(next(PromotionDetailActivity.class)));
    }

    @Test
    public void promotionsTileShowsThePromotionsInAPagerAndOpensOne() throws Exception {
        tap(dashboard(), "PromotionsList");
        ViewPager pager = next(PromotionsActivity.class).findViewById(R.id.viewPager);
        // The pager must also have created a child view, so that the current page can be clicked
        // on the next line.
        idleUntil("the promotions", () -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0);

        // The click goes to the view at the current item's index among the children, which for the
        // first page is the first child.
        pager.getChildAt(pager.getCurrentItem()).performClick();
        assertEquals("Two for one", title(next(PromotionDetailActivity.class)));
    }

    @Test
    public void promotionsAnsweredAfterTheSystemClosedTheirScreenAreDropped() throws Exception {
        dashboard();
        // All of this case's steps run inside AppRun; the screen is handed over unstarted with the
        // promotions content token.
        AppRun.answerAfterTheSystemClosed(screen(PromotionsActivity.class, "CT-PROMO"));
    }

    @Test
    public void customPagesTileListsThePagesAndOpensOne() throws Exception {
        clickRow(listed("CustomPages", CustomPagesActivity.class, 2), 1);
        assertEquals("Our suppliers", title(next(CustomPageDetailActivity.class)));
        // Opening the list also keeps the two pages on the application object.
        assertEquals(2, ((TWRApplication) AppRun.context()).getCustomPagesArrayList().size());
    }

    /** The device's last known place, with the location permission granted. */
    private static void locatedAt(double latitude, double longitude) {
        Application application = (Application) AppRun.context();
        // Without the fine location permission, the last known place set below would not be
        // available to the app.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Only the GPS provider gets a place, so code that asks another provider finds none.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The StoresList tile's screen once its stores are listed. */
    private static StoresActivity stores(int count) throws Exception {
        tap(dashboard(), "StoresList");
        StoresActivity stores = next(StoresActivity.class);
        ListView list = stores.findViewById(R.id.storesList);
        // The adapter is created only once the stores arrive, so its null check comes before the
        // count check.
        idleUntil("the stores", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return stores;
    }

    @Test
    public void storesTileMarksTheStoresNearTheDeviceAndAMarkerOpensOne() throws Exception {
        locatedAt(45.4641, 9.1919);
        StoresActivity stores = stores(7);
        // The map is a child fragment of the fragment in detail_container, so it is found through
        // that fragment's own child manager.
        Fragment map = stores.getSupportFragmentManager().findFragmentById(R.id.detail_container)
                .getChildFragmentManager().findFragmentById(R.id.storesMap);
        // Under Robolectric the map's view holds a group with one TextView per store, showing its
        // address. The first of them is the nearest store.
        ViewGroup markers = (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
        assertEquals(7, markers.getChildCount());
        assertEquals("Piazza del Duomo 1", ((TextView) markers.getChildAt(0)).getText().toString());

        // Clicking the third marker opens the detail of the store at that position.
        markers.getChildAt(2).performClick();
        assertEquals("King Centrale", title(next(StoreDetailActivity.class)));
    }

    @Test
    public void storeSearchOpensTheStoreWhoseNameStartsWithTheQuery() throws Exception {
        locatedAt(45.4641, 9.1919);
        shadowOf(stores(7)).clickMenuItem(R.id.actionSearch);
        // The search menu item opens a dialog, and the test takes it as the latest dialog that was
        // shown.
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.edt_tool_search)).setText("king mo");
        ListView found = search.findViewById(R.id.list_search);
        // The query matches the start of the names without regard to case, and only one of the
        // seven stores fits.
        assertEquals(1, found.getAdapter().getCount());

        clickRow(found, 0);
        assertEquals("King Monza", title(next(StoreDetailActivity.class)));
    }

    @Test
    public void storesWithoutADeviceLocationAreTheStoresNearMilan() throws Exception {
        ListView list = stores(7).findViewById(R.id.storesList);
        // With no device location the list is ordered from a point in Milan, and this store comes
        // first.
        assertEquals("King Navigli", ((Store) list.getAdapter().getItem(0)).getDescription());

        clickRow(list, 0);
        assertEquals("King Navigli", title(next(StoreDetailActivity.class)));
    }

    @Test
    public void storesAreListedWhenAPinImageFailsToDownload() throws Exception {
        DashboardActivity dashboard = dashboard();
        // The setup is read from setup.json in the files directory, so rewriting it there and
        // reloading it changes what the stores screen uses.
        File setup = new File(AppRun.context().getFilesDir(), "setup.json");
        // The nearest-store pin is renamed to a file the server does not have, so that image
        // download fails.
        Files.write(setup.toPath(), new String(Files.readAllBytes(setup.toPath()), StandardCharsets.UTF_8)
                .replace("pin_nearest.png", "missing.png").getBytes(StandardCharsets.UTF_8));
        // Passing true makes the setup load again, so the edited file takes effect before the tile
        // is tapped.
        Utils.getInstance(AppRun.context()).initJSONSetup(true);
        tap(dashboard, "StoresList");
        ListView list = next(StoresActivity.class).findViewById(R.id.storesList);
        idleUntil("the stores", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
    }

    @Test
    public void storeTileShowsTheStoreWithItsPicturesContactsAndShare() throws Exception {
        tap(dashboard(), "Store");
        StoreDetailActivity store = next(StoreDetailActivity.class);
        assertEquals("King Duomo", title(store));
        assertEquals("Piazza del Duomo 1, Milano - MI", ((TextView) store.findViewById(R.id.storeAddress)).getText().toString());
        assertEquals(2, ((ViewPager) store.findViewById(R.id.viewPager)).getAdapter().getCount());
        WebView hours = store.findViewById(R.id.storeHours);
        assertTrue(shadowOf(hours).getLastLoadDataWithBaseURL().data.contains("Mon-Sat 8:30-20:00"));

        store.findViewById(R.id.contactButton).performClick();
        BottomSheetLayout sheet = store.findViewById(R.id.bottomSheetLayout);
        assertTrue(sheet.isSheetShowing());
        // The sheet's last child is the contacts view, and its second child is the list of contact
        // rows.
        ListView contacts = (ListView) ((ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1)).getChildAt(1);
        assertEquals(3, contacts.getAdapter().getCount());
        clickRow(contacts, 0);
        Intent dial = shadowOf(store.getApplication()).getNextStartedActivity();
        // The plus sign of the phone number shows up percent-encoded as %2B in the dial intent's
        // data.
        assertEquals("tel:%2B39020000000", dial.getDataString());
        // the website is a bare host name
        store.findViewById(R.id.contactButton).performClick();
        // The sheet closes after a choice, so it is opened again before the website row is picked.
        clickRow((ListView) ((ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1)).getChildAt(1), 2);
        // The setup gives the website as a bare host name and path, and the app adds the http
        // scheme before opening it.
        assertEquals("http://www.example.org/stores/mi01", shadowOf(store.getApplication()).getNextStartedActivity().getDataString());

        shadowOf(store).clickMenuItem(R.id.menu_item_share);
        Intent share = shadowOf(store.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text starts with the store's name, its address line and its phone number,
        // each on its own line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("King Duomo\nPiazza del Duomo 1\n+39 02 0000000"));
    }

    @Test
    public void storeBecomesTheFavouriteStoreOnConfirmation() throws Exception {
        locatedAt(45.4641, 9.1919);
        clickRow(stores(7).findViewById(R.id.storesList), 2);
        StoreDetailActivity store = next(StoreDetailActivity.class);
        assertEquals("King Centrale", title(store));

        // The favourite action asks for confirmation in a MaterialDialog, and pressing positive
        // sends the change.
        shadowOf(store).clickMenuItem(R.id.action_favorite);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The success toast is sent only after the server answers, so the test waits for it to
        // show.
        idleUntil("the favourite store", () -> store.getString(R.string.STORES_change_favorite_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendsTileListsTheFacebookFriendsWhoAreCustomersAndRanksThem() throws Exception {
        tap(dashboard(), "FriendsList");
        FriendsListActivity friends = next(FriendsListActivity.class);
        ListView list = friends.findViewById(R.id.friendList);
        idleUntil("the friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        ((TabLayout) friends.findViewById(R.id.segmentedTab)).getTabAt(1).select();
        // The first tab lists two friends; the second tab lists three, and the order of the first
        // two is checked.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Luca Neri", ((Friend) list.getAdapter().getItem(0)).getName());
        assertEquals("Mario Rossi", ((Friend) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void friendsWithoutAFacebookTokenLogInWithFacebookAndAddItsToken() throws Exception {
        DashboardActivity dashboard = dashboard();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Clearing the stored user's authentication tokens inside a Realm transaction makes the
        // friends screen ask for a Facebook login.
        realm.where(User.class).findFirst().getAuthenticationTokens().clear();
        realm.commitTransaction();
        tap(dashboard, "FriendsList");
        FriendsListActivity friends = next(FriendsListActivity.class);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.facebookButtonContainer).getVisibility());

        friends.findViewById(R.id.facebookButton).performClick();
        // The button starts FacebookActivity for a result, and that intent carries the request the
        // SDK made.
        Intent login = shadowOf(friends).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        AccessToken token = new AccessToken("fb-access-100005", FacebookSdk.getApplicationId(), "100005",
                Collections.singleton("public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), null, null);
        // LoginAnswer reads the SDK's request from the intent and wraps a token result for it, as
        // the Facebook screen would return.
        shadowOf(friends).receiveResult(login, Activity.RESULT_OK, LoginAnswer.granting(login, token));

        ListView list = friends.findViewById(R.id.friendList);
        idleUntil("the friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.mainContainer).getVisibility());
        List<AuthenticationToken> tokens = realm.where(User.class).findFirst().getAuthenticationTokens();
        // The token added last holds the Facebook user id given to the AccessToken, not the
        // access-token string.
        assertEquals("100005", tokens.get(tokens.size() - 1).getmToken());
    }

    @Test
    public void webViewTileOpensItsLinkInACustomTabAndSendsTheObservation() throws Exception {
        DashboardActivity dashboard = dashboard();
        List<String> sent = new CopyOnWriteArrayList<>();
        // The listener records the URL of each request queued on the app's Volley queue.
        // CopyOnWriteArrayList lets the wait condition iterate over the list while the listener is
        // still adding to it.
        TWRRequestQueue.getInstance(dashboard).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.add(request.getUrl());
            }
        });
        tap(dashboard, "WebView");
        Intent tab = shadowOf(dashboard.getApplication()).getNextStartedActivity();
        // The tile's link is opened as a custom tab intent carrying a session extra, not in an
        // in-app WebView.
        assertEquals(app.endpoint + "/files/recipe_1.png", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // Opening the tile also queues an observation request named after the tile.
        idleUntil("the observation", () -> sent.stream().anyMatch(url -> url.contains("/LoyaltyApp_AddObservation?")
                && url.contains("name=WebView")));
    }

    private static PDFView pdf(PdfViewerActivity viewer, int pages) {
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        // The PDF loads in the background, so the page count is polled until it matches.
        idleUntil("the PDF's pages", () -> pdf.getPageCount() == pages);
        return pdf;
    }

    @Test
    public void privacyPdfIsDownloadedOnceThenThePdfTileShowsItFromTheCache() throws Exception {
        start(SplashActivity.class);
        next(MainActivity.class).findViewById(R.id.continueButton).performClick();
        next(AccessActivity.class).findViewById(R.id.privacy).performClick();
        pdf(next(PdfViewerActivity.class), 2);
        assertNotNull(Utils.getFileFromName(AppRun.context(), "privacy.pdf"));
        // forgetStartedScreens clears the screens started from the intro, so the later next call
        // does not pick up one of them.
        AppRun.forgetStartedScreens();

        DashboardActivity dashboard = dashboard();
        tap(dashboard, "PDFView");
        pdf(next(PdfViewerActivity.class), 2);
    }

    @Test
    public void pdfThatFailsToDownloadIsToldAndNotKept() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and leaving the try block closes the socket, so
        // nothing is expected to listen there when the viewer connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Intent intent = new Intent(AppRun.context(), PdfViewerActivity.class).putExtra("FILE_NAME", "missing.pdf")
                .putExtra("FILE_URL", "http://127.0.0.1:" + closedPort + "/files/missing.pdf");
        PdfViewerActivity viewer = start(PdfViewerActivity.class, intent);
        // The failed download shows exactly one toast.
        idleUntil("the failure", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(0, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());
        // No file named missing.pdf is kept, so a later open would not show a broken cache.
        assertNull(Utils.getFileFromName(viewer, "missing.pdf"));
    }

    @Test
    public void notificationOpensTheDashboardAndTheScreenItsPayloadNames() throws Exception {
        AppRun.storeCustomer(AppRun.MARIO_TOKEN, AppRun.MARIO_EMAIL, AppRun.MARIO_PASSWORD);
        start(NotificationActivity.class, new Intent(AppRun.context(), NotificationActivity.class)
                .putExtra("custom_json", "{\"commandType\":\"NewsList\",\"value\":\"CT-NEWS\"}"));
        NewsActivity news = next(NewsActivity.class);
        // The notification screen starts the dashboard as well; it is the started activity queued
        // after the news screen.
        Intent under = shadowOf(news.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), under.getComponent().getClassName());

        ListView list = news.findViewById(R.id.listView);
        // The news screen uses the content token from the payload and lists that token's three
        // news items.
        idleUntil("the news", () -> list.getAdapter().getCount() == 3);
    }
}

/*
 * Acts on a tapped dashboard Tile: the constructor switches on the tile's command type and runs at
 * once. Most commands start an Activity from the hosting fragment. The card command opens a
 * dialog, and web and PDF commands open a custom tab or viewer and may send an analytics
 * observation. News, promotion and store detail instead run a TWRAsyncTask with this object as its
 * Closure. exec then reads the task's result and opens the detail screen chosen by requestType.
 */
package re.touchwa.king.request;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.extra.PdfViewerActivity;
import re.touchwa.king.activity.main.BarcodeScanActivity;
import re.touchwa.king.activity.main.BenefitsActivity;
import re.touchwa.king.activity.main.CouponsActivity;
import re.touchwa.king.activity.main.CustomPagesActivity;
import re.touchwa.king.activity.main.CustomerProfileActivity;
import re.touchwa.king.activity.main.FidelityPagerActivity;
import re.touchwa.king.activity.main.FriendsListActivity;
import re.touchwa.king.activity.main.GiftCardActivity;
import re.touchwa.king.activity.main.NewsActivity;
import re.touchwa.king.activity.main.NewsDetailActivity;
import re.touchwa.king.activity.main.PromotionDetailActivity;
import re.touchwa.king.activity.main.PromotionsActivity;
import re.touchwa.king.activity.main.PurchasesActivity;
import re.touchwa.king.activity.main.StoreDetailActivity;
import re.touchwa.king.activity.main.StoresActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.common.events.MessageEvent;
import re.touchwa.king.dialog.UserCardCodeDialog;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.News;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.Store;
import re.touchwa.king.model.StoreDetail;
import re.touchwa.king.model.Tile;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class TWRTileRequests implements Closure {

    /**
     * The fields are set by the constructor and read later by exec and the delayed runnables, so
     * this object must outlive the tap.
     */
    Context mContext;
    Fragment fragment;
    /**
     * Chooses the branch in exec; each async show method sets it before creating the task.
     */
    String requestType = "";
    Utils utils;

    /**
     * The task that exec reads for mError and finalValue; only the three async show methods assign
     * it.
     */
    TWRAsyncTask asyncTask;


    /**
     * All work happens in the constructor, so creating an instance is what handles the tap.
     */
    public TWRTileRequests(Context context, Fragment fragment, Tile tile, Utils util) {

        this.mContext = context;
        this.fragment = fragment;
        this.utils = util;


        // Apart from LoyaltyCard and Points, each command acts only when Utils.checkConnection
        // passes; otherwise the tap does nothing here.
        switch (tile.getCommandType()) {
            case "LoyaltyCard":
                showCardCode();
                break;
            case "Points":
                showPoints();
                break;
            case "BenefitsList":
                if (Utils.checkConnection(mContext)) {
                    showBenefit();
                }
                break;
            case "CouponsList":
                if (Utils.checkConnection(mContext)) {
                    showCoupons();
                }
                break;
            case "GiftList":
                if (Utils.checkConnection(mContext)) {
                    showGiftCards();
                }
                break;
            case "NewsList":
                if (Utils.checkConnection(mContext)) {
                    showNews(tile);

                }
                break;
            case "PromotionsList":
                if (Utils.checkConnection(mContext)) {
                    showPromotions(tile);
                }
                break;
            case "News":
                if (Utils.checkConnection(mContext)) {
                    showNewsDetail(tile);
                }
                break;
            case "Promotion":
                if (Utils.checkConnection(mContext)) {
                    showPromotionDetail(tile);
                }
                break;
            case "Profile":
                if (Utils.checkConnection(mContext)) {
                    showProfile();
                }
                break;
            case "View":
                if (Utils.checkConnection(mContext)) {
                    showWebView(tile);
                }
                break;
            case "BarcodeScan":
                if (Utils.checkConnection(mContext)) {
                    showAddCoupon();
                }
                break;
            case "StoresList":
                if (Utils.checkConnection(mContext)) {
                    showStores();
                }
                break;
            case "Store":
                if (Utils.checkConnection(mContext)) {
                    // A Store tile with an empty value opens the full store list instead of one
                    // store.
                    if (TextUtils.isEmpty(tile.getValue())) {
                        showStores();
                    } else {
                        showStore(tile);
                    }
                }
                break;
            case "WebView":
                if (Utils.checkConnection(mContext)) {
                    showWebView(tile);
                }
                break;
            case "FriendsList":

                if (Utils.checkConnection(mContext)) {
                    showFriendsList();
                }

                break;
            case "PDFView":

                if (Utils.checkConnection(mContext)) {
                    showPdf(tile);
                }

                break;
            case "PurchasesList":

                if (Utils.checkConnection(mContext)) {
                    showPurchasesList();
                }

                break;
            case "CustomPages":

                // There is no break after this case, so control goes on into default, which only
                // breaks.
                if (Utils.checkConnection(mContext)) {
                    showCustomPages(tile);
                }

            default:
                // nothing to do
                break;
        }
    }

    /**
     * Shows the card-code dialog in the fragment's child fragment manager and records a
     * LoyaltyCard observation. The fragment must be a TWRMainFragment for the cast to succeed.
     */
    private void showCardCode() {
        UserCardCodeDialog userCardCodeDialog = new UserCardCodeDialog();
        userCardCodeDialog.setmContext(mContext);
        userCardCodeDialog.setParentActivity(fragment.getActivity());
        userCardCodeDialog.setUser(SessionManager.getUser());
        userCardCodeDialog.show(fragment.getChildFragmentManager(), "CARD");
        ((TWRMainFragment)fragment).sendObservation("LoyaltyCard", "LoyaltyCard");
    }

    private void showBenefit() {
        Intent intent = new Intent(fragment.getActivity(), BenefitsActivity.class);
        fragment.startActivity(intent);
    }

    private void showPoints() {
        Intent intent = new Intent(fragment.getActivity(), FidelityPagerActivity.class);
        fragment.startActivity(intent);
    }

    private void showAddCoupon() {
        Intent intent = new Intent(fragment.getActivity(), BarcodeScanActivity.class);
        fragment.startActivity(intent);
    }


    private void showNews(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), NewsActivity.class);
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }

    private void showPromotions(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), PromotionsActivity.class);
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }

    /**
     * Sets requestType to NEWS before creating the task, because exec relies on requestType and
     * asyncTask to route the result. The tile value is the only parameter of the
     * LoyaltyApp_Getpage request.
     */
    private void showNewsDetail(Tile tile) {
        requestType = "NEWS";
        ArrayList<Request> allRequests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(tile.getValue());
        Request getPageRequest = new Request("LoyaltyApp_Getpage", params);
        getPageRequest.setContentType("News");
        allRequests.add(getPageRequest);


        asyncTask =  new TWRAsyncTask(fragment.getActivity(), allRequests, this);

    }

    /**
     * Same flow as showNewsDetail, with the Promotion content type and the PROMOTION branch in
     * exec.
     */
    private void showPromotionDetail(Tile tile) {
        requestType = "PROMOTION";
        ArrayList<Request> allRequests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(tile.getValue());
        Request getPageRequest = new Request("LoyaltyApp_Getpage", params);
        getPageRequest.setContentType("Promotion");
        allRequests.add(getPageRequest);
        asyncTask =  new TWRAsyncTask(fragment.getActivity(), allRequests, this);

    }

    private void showStores() {
        Intent intent = new Intent(fragment.getActivity(), StoresActivity.class);
        fragment.startActivity(intent);
    }

    private void showProfile() {
        Intent intent = new Intent(fragment.getActivity(), CustomerProfileActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Parameters go in this order: the store id from the tile value, then the current user's
     * token. exec expects the result to be a JSONObject holding STORE and STORE_DETAIL.
     */
    private void showStore(Tile tile) {
        requestType = "LoyaltyApp_GetStoreDetails";
        ArrayList<Request> allRequests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(tile.getValue());
        params.add(SessionManager.getUser().getmToken());
        Request storeDetailsRequest = new Request("LoyaltyApp_GetStoreDetails", params);
        storeDetailsRequest.setContentType("AllStore");
        allRequests.add(storeDetailsRequest);
        asyncTask =  new TWRAsyncTask(fragment.getActivity(), allRequests, this);
    }

    private void showWebView(Tile tile) {


        // When analytics is on, the tile value is sent quoted, with backslashes doubled first and
        // each double quote turned into /". For example, a"b\c becomes "a/"b\\c".
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            String[] params = {SessionManager.getUser().getmToken(), "WebView", "\"" + tile.getValue().replace("\\", "\\\\").replace("\"", "/\"") + "\""};
            new TWRSendObservation(fragment.getActivity()).execute(params);
        }

        int standardColor = fragment.getResources().getColor(R.color.colorPrimary);


        String link = tile.getValue();
        if (!link.contains("http")) {
            link = "http://"+link;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        try {
            // Uses the setup color whose code is background for the toolbar; if the lookup throws
            // JSONException, colorPrimary stays.
            JSONObject hexColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            if (hexColor.optString("code").equalsIgnoreCase("background")) {
                standardColor = utils.calculateColorInBaseOfObject(hexColor);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        builder.setToolbarColor(standardColor);
        builder.setShowTitle(true);
        builder.setStartAnimations(fragment.getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(fragment.getActivity(), R.anim.twr_slide_out_right, R.anim.twr_slide_in_left);
        // Tries a custom tab first. If no activity can handle it, it opens a plain ACTION_VIEW in
        // a new task, and any failure there is ignored.
        try {
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(fragment.getActivity(), Uri.parse(link));
        } catch (ActivityNotFoundException activityNotFoundException) {

            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(link));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(browserIntent);
            } catch (Exception e) {
                //nothing to do
            }
        }



        // Two seconds after launching, it sets observationSent on the host activity, which must be
        // a TWRMainActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((TWRMainActivity)fragment.getActivity()).observationSent = true;
            }
        }, 2000);


    }




    private void showPdf(Tile tile) {
        String link = tile.getValue();
        if (!link.contains("http")) {
            link = "http://"+link;
        }


        String[] formattedName = link.split("/");
        String fileName = formattedName[formattedName.length-1];

        // If Utils.getFileFromName returns null, only a type-1 MessageEvent with ERROR_no_network
        // is posted and no viewer opens.
        if (Utils.getFileFromName(mContext,fileName) == null) {

            EventBus.getDefault().post(new MessageEvent(1, mContext.getString(R.string.ERROR_no_network)));

        } else {

            if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
                // The observation is built the same way and labelled WebView, just as in
                // showWebView.
                String[] params = {SessionManager.getUser().getmToken(), "WebView", "\"" + tile.getValue().replace("\\", "\\\\").replace("\"", "/\"") + "\""};
                new TWRSendObservation(fragment.getActivity()).execute(params);
            }

            Bundle bundle = new Bundle();

            bundle.putString("FILE_URL", link);
            bundle.putString("FILE_NAME", fileName);
            Intent intent = new Intent(fragment.getActivity(), PdfViewerActivity.class);
            intent.putExtras(bundle);

            fragment.getActivity().startActivity(intent);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TWRMainActivity)fragment.getActivity()).observationSent = true;
                }
            }, 2000);
        }

    }


    private void showCoupons() {
        Intent intent = new Intent(fragment.getActivity(), CouponsActivity.class);
        fragment.startActivity(intent);
    }

    private void showGiftCards() {
        Intent intent = new Intent(fragment.getActivity(), GiftCardActivity.class);
        fragment.startActivity(intent);
    }

    private void showFriendsList() {
        Intent intent = new Intent(fragment.getActivity(), FriendsListActivity.class);
        fragment.startActivity(intent);
    }

    private void showPurchasesList() {
        Intent intent = new Intent(fragment.getActivity(), PurchasesActivity.class);
        fragment.startActivity(intent);
    }

    private void showCustomPages(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), CustomPagesActivity.class);
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }


    /**
     * Callback for the TWRAsyncTask started by the detail methods. It ignores mObject and reads
     * asyncTask.finalValue, and it does nothing when the task reports mError or requestType
     * matches no branch.
     */
    @Override
    public void exec(Object mObject) {
        if (!asyncTask.mError) {
            Bundle data = new Bundle();
            switch (requestType) {
                case "NEWS":
                    data.putSerializable("NEWS", (News) asyncTask.finalValue);
                    Intent intent = new Intent(fragment.getActivity(), NewsDetailActivity.class);
                    intent.putExtras(data);
                    fragment.startActivity(intent);
                    break;
                case "PROMOTION":
                    // Promotions use the same News model as news, only under a different bundle
                    // key and activity.
                    data.putSerializable("PROMOTION", (News) asyncTask.finalValue);
                    Intent promoIntent = new Intent(fragment.getActivity(), PromotionDetailActivity.class);
                    promoIntent.putExtras(data);
                    fragment.startActivity(promoIntent);
                    break;
                case "LoyaltyApp_GetStoreDetails":
                    try {
                        // finalValue must be a JSONObject whose STORE and STORE_DETAIL entries are
                        // Store and StoreDetail objects. Any cast or lookup failure is swallowed
                        // and no screen opens.
                        JSONObject store = (JSONObject) asyncTask.finalValue;
                        data.putSerializable("STORE", (Store) store.get("STORE"));
                        data.putSerializable("STORE_DETAIL", (StoreDetail) store.get("STORE_DETAIL"));
                        Intent storeIntent = new Intent(fragment.getActivity(), StoreDetailActivity.class);
                        storeIntent.putExtras(data);
                        fragment.startActivity(storeIntent);
                    } catch (Exception e) {
                    }

                    break;
                default:
                    //nothing to do
                    break;
            }
        }
    }


}

/*
 * Shows the signed-in user's friends list and a points ranking in two tabs, but only once a
 * Facebook token is stored for the user. onViewCreated wires the Facebook login button and colours
 * the tab bar from setup JSON, then calls checkFacebookLogin, which reads the stored token from
 * Realm and either shows the login button or calls getFriends. getFriends and loginInterface start
 * TWRAsyncTask requests after setting requestType; exec reads asyncTask's result and uses
 * requestType to tell the replies apart. The isFriends flag makes getFriends either send a request
 * or render the cached list, and one friends reply fills both the friends and ranking lists.
 */
package re.touchwa.king.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ComparisonChain;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.adapter.FriendsAdapter;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.TWRSegmentedTab;
import re.touchwa.king.customclass.TWRTextView;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.AuthenticationToken;
import re.touchwa.king.model.Friend;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.User;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class FriendsListFragment extends TWRMainFragment implements Closure {

    /**
     * Holds the most recently started request; exec reads mError, errorDescription and finalValue
     * from it, so a new request replaces what exec will see.
     */
    private TWRAsyncTask asyncTask;

    private LinearLayout mainContainer;
    private RelativeLayout facebookContainer;
    private View mView;
    private TWRSegmentedTab segmentedTab;
    private TWRMainActivity mainActivity;
    private LoginButton mFacebookButton;
    private FriendsAdapter mAdapter;
    private ListView friendList;
    private Context mContext;
    private User user;
    /**
     * Stays false until a friends reply (success or error) arrives; while true, getFriends renders
     * the cached list instead of requesting it again. A successful token add sets it back to false
     * so the list is fetched again.
     */
    private Boolean isFriends = false;
    /**
     * Lets exec press the Facebook login button once after a failure; every later failure shows
     * the error message instead.
     */
    private Boolean mFacebookRetry = true;
    /**
     * Empty means no Facebook token is stored; when set, it also becomes the viewer's facebookid
     * in the ranking.
     */
    private String userFacebookId = "";
    /**
     * Holds copies of the server's friends before the viewer is added, so the viewer's own entry
     * and the sorting affect only ranking.
     */
    private ArrayList<Friend> friends = new ArrayList<>();
    private ArrayList<Friend> ranking = new ArrayList<>();
    private Utils utils;
    private Fragment fragment;
    /**
     * Name of the last request sent, checked by exec to decide how to handle the reply.
     */
    private String requestType = "";
    /**
     * Kept as a field so exec can read authToken and tokenType back after the token is saved; put
     * replaces keys, so each login overwrites the previous values.
     */
    private JSONObject body = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        user = SessionManager.getUser();
        utils = Utils.getInstance(mContext);

        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friendslist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        sendObservation("FriendsList", "FriendsList");

        mainActivity = (TWRMainActivity) getActivity();

        friendList = view.findViewById(R.id.friendList);
        mainContainer = view.findViewById(R.id.mainContainer);
        facebookContainer = view.findViewById(R.id.facebookButtonContainer);

        mFacebookButton = view.findViewById(R.id.facebookButton);
        mFacebookButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday"));
        // Sends the login result to this fragment's onActivityResult, which forwards it to the
        // callback manager registered below.
        mFacebookButton.setFragment(this);

        // Callback registration
        mFacebookButton.registerCallback(((TWRApplication) getActivity().getApplication()).getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only a successful login goes on to the server; cancel and error are just logged.
                loginInterface(loginResult);
            }

            @Override
            public void onCancel() {
                Log.d("TWRLog", "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("TWRLog", "error");
            }
        });

        // Defaults used when a setup colour lookup throws JSONException; both lookups run before
        // either colour is assigned.
        int backgroundColor = getResources().getColor(R.color.colorPrimary);
        int textColor = Color.WHITE;

        try {
            JSONObject jsonBackground = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            JSONObject jsontextColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            backgroundColor = utils.calculateColorInBaseOfObject(jsonBackground);
            textColor = utils.calculateColorInBaseOfObject(jsontextColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The selected state gets the background colour and every other state gets the text
        // colour; the empty state array matches anything, so it must come last.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        backgroundColor,
                        textColor
                }
        );

        RelativeLayout segmentedTabContainer = view.findViewById(R.id.segmentedTabContainer);
        segmentedTabContainer.setBackgroundColor(backgroundColor);

        // The tab bar stays visible only if showPoints is "0" and ShowFriendsRanking (checked
        // below) is not "0".
        if(!utils.getStringFromKeyInSetup("showPoints").equals("0"))
            segmentedTabContainer.setVisibility(View.GONE);

        segmentedTab = view.findViewById(R.id.segmentedTab);
        segmentedTab.setSelectedTabIndicatorColor(backgroundColor);
        segmentedTab.setBackgroundColor(backgroundColor);
        segmentedTab.setSelectedTabIndicatorHeight(0);
        segmentedTab.setTabTextColors(textColor, backgroundColor);

        String[] titleArray = { getResources().getString(R.string.FRIENDS_title), getResources().getString(R.string.FRIENDS_ranking_title)};

        if(utils.getStringFromKeyInSetup("ShowFriendsRanking").equals("0"))
            segmentedTabContainer.setVisibility(View.GONE);


        // Adds one blank tab per title; the text is applied later by the setup call, which takes
        // the same title list.
        for (String title : titleArray) {
            TabLayout.Tab tab = segmentedTab.newTab();
            segmentedTab.addTab(tab);
        }

        segmentedTab.setTitleColor(colorStateList);
        segmentedTab.setTabSelectedColor(textColor);
        segmentedTab.setTabUnselectedColor(backgroundColor);

        segmentedTab.setup(Arrays.asList(titleArray));

        mainActivity.setToolbarTitle(getString(R.string.FRIENDS_title));

        // Tab 0 renders or fetches friends; tab 1 shows the ranking list loaded with the last
        // friends reply and sends no request. Reselecting a tab does nothing.
        segmentedTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        mainActivity.setToolbarTitle(getString(R.string.FRIENDS_title));
                        getFriends();
                        break;
                    case 1:
                        mainActivity.setToolbarTitle(getString(R.string.FRIENDS_ranking_title));
                        getRanking();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        checkFacebookLogin();


    }


    /**
     * The token is looked up in the first User stored in Realm, not in the session user. Without
     * it the login button replaces the list; with it the friends are requested or shown.
     */
    private void checkFacebookLogin() {

        RelativeLayout emptyView = mView.findViewById(R.id.emptyView);
        LinearLayout content = mView.findViewById(R.id.content);

        //Verifico mancanza del token relativo a FB, se manca visualizzo il bottone, altrimenti lancio richiesta degli amici
        Realm realm = Realm.getDefaultInstance();
        User storedUser = realm.where(User.class).findFirst();
        List<AuthenticationToken> tokens = storedUser.getAuthenticationTokens();
        // The loop does not stop at a match, so with several Facebook-type tokens the last one
        // wins; the type check ignores case.
        for(int i = 0; i < tokens.size(); i++){
            AuthenticationToken token = tokens.get(i);
            if(token.getTokenType().equalsIgnoreCase("Facebook"))
                userFacebookId = token.getmToken();
        }

        // The content view is shown and the empty view hidden so that only the login button area
        // appears, not a "no friends" message.
        if (TextUtils.isEmpty(userFacebookId)) {
            mainContainer.setVisibility(View.GONE);
            facebookContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        } else {
            mainContainer.setVisibility(View.VISIBLE);
            facebookContainer.setVisibility(View.GONE);
            getFriends();
        }
    }

    /**
     * While isFriends is false it only sends the request; the list is drawn when exec sets
     * isFriends and calls this method again.
     */
    private void getFriends() {
        if (isFriends) {

            RelativeLayout emptyView = mView.findViewById(R.id.emptyView);
            LinearLayout content = mView.findViewById(R.id.content);

            // A non-empty list uses the adapter in non-ranking mode (false); an empty or null list
            // shows the setup message NoFaceBookFriendMessage, or the built-in string if that
            // message is empty.
            if(friends != null && friends.size() > 0) {
                content.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                mAdapter = new FriendsAdapter(getActivity(), friends, false, setupTextColor);
                friendList.setAdapter(mAdapter);
            } else {
                String text = utils.getStringFromKeyInSetup("NoFaceBookFriendMessage");

                if (text.equalsIgnoreCase("")){
                    text = getString(R.string.OTHERS_coupons_no_friends_available);
                }

                content.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                TWRTextView noCoupons = mView.findViewById(R.id.noCoupons);
                noCoupons.setText(text);
            }

        } else {

            // Set before the task is created so exec can tell this reply from a token-add reply.
            requestType = "LoyaltyApp_GetFriends";

            ArrayList<Request> requests = new ArrayList<>();

            ArrayList<String> mStrings = new ArrayList<String>();
            mStrings.add(user.getmToken());
            Request req = new Request("LoyaltyApp_GetFriends", mStrings);
            requests.add(req);

            asyncTask = new TWRAsyncTask(getActivity(), requests, this);
        }
    }

    /**
     * Shows ranking as it stands, in ranking mode (true); it stays empty until a friends reply has
     * filled it.
     */
    private void getRanking() {
        mAdapter = new FriendsAdapter(getActivity(), ranking, true, setupTextColor);
        friendList.setAdapter(mAdapter);
    }

    /**
     * Sends the Facebook user id (authToken), access token (confirmationToken) and expiry to
     * LoyaltyApp_CustomerAddToken, together with the session token; the request has no parameters
     * because all the data goes in the body.
     */
    private void loginInterface(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();

        String expiration;
        try {
            // The Z pattern writes a numeric zone offset such as +0200; if formatting throws, an
            // empty expiration is sent.
            expiration = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(accessToken.getExpires());
        } catch (Exception e) {
            e.printStackTrace();
            expiration = "";
        }

        try {
            body.put("token", user.getmToken());
            body.put("authToken", accessToken.getUserId());
            body.put("tokenType", "Facebook");
            body.put("confirmationToken", accessToken.getToken());
            body.put("expiration", expiration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Chiamo servizio CustomerAddToken
        requestType = "LoyaltyApp_CustomerAddToken";

        ArrayList<Request> requests = new ArrayList<>();

        ArrayList<String> mStrings = new ArrayList<String>();
        Request req = new Request("LoyaltyApp_CustomerAddToken",mStrings);
        req.setBody(body);
        requests.add(req);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);

    }

    @Override
    public void exec(Object o) throws JSONException {
        // Nothing is shown while detached (a rotation replaced this fragment).
        if (!isAdded()) return;
        // An empty error description is replaced by the generic errorMainContent message.
        if (asyncTask.mError) {
            String error = asyncTask.errorDescription;

            if (error.equalsIgnoreCase(""))
                error = getString(R.string.errorMainContent);

            // A failed friends request still marks the list as loaded, so it is not requested
            // again on every tab switch.
            if(requestType.equalsIgnoreCase("LoyaltyApp_GetFriends"))
                isFriends = true;

            // A failed token add leaves isFriends false, and checkFacebookLogin shows the login
            // button again because nothing was stored.
            if(!isFriends){
                checkFacebookLogin();
            } else {
                // The first failure after the list is marked loaded runs the Facebook login again
                // through the button; later failures show the error to the user.
                if (mFacebookRetry) {
                    mFacebookRetry = false;
                    mFacebookButton.performClick();
                } else {
                    mainActivity.showError(getActivity(), error);


                }
            }


        } else {

            if(requestType.equalsIgnoreCase("LoyaltyApp_GetFriends")){

                friends.clear();
                 // ranking becomes the server list itself, which can be null; friends gets a copy
                 // of each entry.
                 ranking = (ArrayList<Friend>) asyncTask.finalValue;

                if (ranking != null) {
                    for (Friend friend : ranking) {
                        friends.add(new Friend(friend));
                    }
                }

                // The viewer's own entry is added only when ShowFriendsRanking is not "0", with
                // the balance of the first program or 0 if there are none.
                if (!utils.getStringFromKeyInSetup("ShowFriendsRanking").equalsIgnoreCase("0")) {
                    JSONObject rankingViewer = new JSONObject();
                    try {
                        rankingViewer.put("facebookid", userFacebookId);
                        rankingViewer.put("name", user.getName() + " " + user.getSurname());
                        rankingViewer.put("points", (user.getPrograms().size() > 0) ? user.getPrograms().get(0).getPointsBalance() : 0);
                        Friend rankingFriend = new Friend(rankingViewer);
                        ranking.add(rankingFriend);
                        // Sorts by points from highest to lowest because the arguments are
                        // swapped: points 5, 20, 12 become 20, 12, 5. Collections.sort is stable,
                        // so ties keep the server's order.
                        Collections.sort(ranking, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend o1, Friend o2) {
                                return ComparisonChain.start()
                                        .compare(o2.getPoints(), o1.getPoints()).result();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // getFriends now draws the list instead of sending another request.
                isFriends = true;
                getFriends();


            } else if (requestType.equalsIgnoreCase("LoyaltyApp_CustomerAddToken")){

                // Builds the stored token from the request body just sent: Facebook user id as the
                // token, "Facebook" as the type.
                AuthenticationToken authenticationToken = new AuthenticationToken();
                authenticationToken.setmToken(body.getString("authToken"));
                authenticationToken.setTokenType(body.getString("tokenType"));

                // Cleared so the checkFacebookLogin call below fetches the friends list from the
                // server again.
                isFriends = false;

                Realm realm = Realm.getDefaultInstance();
                // The session user's token list is changed inside the transaction and then
                // written; SessionManager then gets the same object, so the next Realm lookup in
                // checkFacebookLogin finds the new token.
                realm.beginTransaction();
                user.getAuthenticationTokens().add(authenticationToken);
                realm.copyToRealmOrUpdate(user);
                realm.commitTransaction();
                SessionManager.setUser(user);

                userFacebookId = body.getString("authToken");
                checkFacebookLogin();
            }

        }
    }

    /**
     * Forwards the result to the Facebook CallbackManager; without this the login button's
     * callback would never run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((TWRApplication) getActivity().getApplication()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}

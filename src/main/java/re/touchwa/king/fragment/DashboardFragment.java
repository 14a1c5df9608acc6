/*
 * Builds the dashboard screen: it asks the server for main-page content and tiles, then lays the
 * answer out as a two-column grid of tiles plus an optional slider of pages. updateData and
 * refreshTile each put their requests into a TWRAsyncTask with this fragment as the callback. exec
 * then reads the result back from the asyncTask field and hands the JSON to createTiles and
 * createPager. createTiles places each tile using four placement fields (globalRow, globalNumber,
 * skipFirstCol, skipSecondCol) that carry over from one tile to the next. A refresh clears the
 * grid and the pager before sending its request, and exec resets the placement state before
 * rebuilding.
 */
package re.touchwa.king.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CardView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.adapter.SliderTilesAdapter;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.CirclePageIndicator;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.Tile;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.request.TWRTileRequests;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

/**
 * @class DashboardFragment
 * @purpose To show the dashboard page
 */
public class DashboardFragment extends TWRMainFragment implements Closure {

    /**
     * Slider of pages. createPager gives it an adapter, and refreshTile removes its child views
     * before a refresh.
     */
    ViewPager viewPager;
    CirclePageIndicator circleIndicator;
    CardView viewPagerContainer;
    /**
     * Holds the most recently created task. exec reads mError, requestType and finalValue from
     * this field, so each new request replaces what exec will read.
     */
    TWRAsyncTask asyncTask;
    /**
     * Spinner for both refresh paths. The pull gesture is disabled at setup, so in practice the
     * menu item starts it. createPager, the error paths of exec and a refresh without a user stop
     * it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private Context mContext;
    private GridLayout gridLayout;
    private Utils utils;
    /**
     * Gates the slider in createPager. It is first read from setup and then overwritten by each
     * refresh response.
     */
    private Boolean showSlider = true;
    /**
     * Next grid row to fill. Together with globalNumber and the two skip flags, it carries the
     * placement state from one tile to the next. exec resets all four before rebuilding from a
     * refresh.
     */
    private int globalRow = 0;
    /**
     * Parity of the row being filled by narrow tiles: 0 means the next 1x1 or 1x2 goes to column
     * 0, and 1 means column 0 of globalRow is taken and the next one goes to column 1.
     */
    private int globalNumber = 0;

    /**
     * Filled with the display metrics in onViewCreated. Every tile size is derived from
     * widthPixels, and half of it is one column.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    /**
     * True while a two-row 1x2 in column 0 also covers column 0 of the following row, so the next
     * narrow tile there must go to column 1.
     */
    private Boolean skipFirstCol = false;
    /**
     * Same as skipFirstCol, but for a two-row 1x2 sitting in column 1.
     */
    private Boolean skipSecondCol = false;
    private ScrollView dashboardScrollView;
    /**
     * Path of the badge image, appended to the activity endpoint. It only changes when the setup
     * holds an attachment whose code matches the badge code.
     */
    private String badgeImage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, so the refresh menu item would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for use in createTiles, the inflater and the tile click listeners.
        mContext = getActivity();
        utils = Utils.getInstance(mContext);

        //set toolbar title from the setup description
        ((TWRMainActivity) getActivity()).setToolbarTitle(utils.getStringFromKeyInSetup("Description"));

        // The request is issued before the views below are looked up. exec uses gridLayout,
        // viewPager, swipeRefreshLayout and dashboardScrollView, so handling the response relies
        // on these being assigned by the time it runs.
        updateData();

        viewPager = view.findViewById(R.id.viewPager);
        circleIndicator = view.findViewById(R.id.circleIndicator);
        viewPagerContainer = view.findViewById(R.id.viewPagerContainer);

        dashboardScrollView = view.findViewById(R.id.dashboard_scrollview);
        gridLayout = view.findViewById(R.id.gridLayout);
        // All placement code in createTiles uses column 0 or 1 and spans at most two columns,
        // which matches this count.
        gridLayout.setColumnCount(2);
        // Tile sizes in createTiles depend on these metrics being filled here.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        utils.initJSONSetup();

        // Boolean.parseBoolean yields false for anything other than "true" in any letter case,
        // including null, so the slider is shown only on an explicit true.
        showSlider = Boolean.parseBoolean(utils.getStringFromKeyInSetup("showSlider"));

        // set pull to refresher
        swipeRefreshLayout = view.findViewById(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("TWRLog", "refresh");
                // Shown before the request; refreshTile clears it again at once when there is no
                // user.
                swipeRefreshLayout.setRefreshing(true);
                refreshTile();
            }
        });
        // With the gesture disabled, the refresh menu item in onOptionsItemSelected is the only
        // path to refreshTile.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * To refresh the page data
     */
    private void refreshTile() {
        // Without a logged-in user nothing is requested and the existing tiles stay on screen.
        if (SessionManager.getUser() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // The old tiles and pages are cleared before the request, so exec rebuilds into an empty
        // grid. exec resets the placement counters to row 0 to match.
        viewPager.removeAllViews();
        gridLayout.removeAllViews();

        ArrayList<Request> actions = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();

        // The user token is the only parameter of the tile refresh.
        params.add(SessionManager.getUser().getmToken());
        actions.add(new Request("LoyaltyApp_RefreshTile", params));

        // Replacing asyncTask here is what lets exec find this request's result and its
        // requestType.
        asyncTask = new TWRAsyncTask(getActivity(), actions, DashboardFragment.this);
    }

    /**
     * To call the twr manager api to update the page data
     */
    private void updateData() {

        // With no user, no request is sent and the grid stays empty, because exec is never called.
        if (SessionManager.getUser() == null) {
            return;
        }

        ArrayList<Request> actions = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();

        // The content key "MainPage" followed by two empty parameters, with the content type set
        // to the same key on the request.
        params.add("MainPage");
        params.add("");
        params.add("");

        Request request = new Request("LoyaltyApp_GetContents", params);
        request.setContentType("MainPage");

        actions.add(request);

        // A fresh list keeps the token out of the first request's parameter list.
        params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        // Both requests go into one task. exec tells them apart by asyncTask.requestType: a
        // RefreshTile result is built from its own JSON, and any other result is built from the
        // setup tiles, only when homePageType is "tile".
        actions.add(new Request("LoyaltyApp_RefreshTile", params));

        asyncTask = new TWRAsyncTask(getActivity(), actions, DashboardFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * To create tiles from a JSONArray
     *
     * @param jsonArray
     * @throws JSONException
     */
    private synchronized void createTiles(JSONArray jsonArray) throws JSONException {

        JSONObject obj;
        ArrayList<Tile> tiles = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            obj = jsonArray.getJSONObject(i);

            // A 1x1 gets only the tile object. The other three sizes also pass the optional "text"
            // object, which optJSONObject returns as null when it is absent.
            if (obj.get("type").equals("1x1")) {

                Tile tile = new Tile();
                tile.setTile(obj);

                tiles.add(tile);

            } else if (obj.get("type").equals("1x2")) {

                Tile tile = new Tile();
                JSONObject objText = obj.optJSONObject("text");

                tile.setTile(obj);
                tile.setTileText(objText);

                tiles.add(tile);

            } else if (obj.get("type").equals("2x1")) {

                Tile tile = new Tile();
                JSONObject objText = obj.optJSONObject("text");

                tile.setTile(obj);
                tile.setTileText(objText);

                tiles.add(tile);

            } else if (obj.get("type").equals("2x2")) {

                Tile tile = new Tile();
                JSONObject objText = obj.optJSONObject("text");

                tile.setTile(obj);
                tile.setTileText(objText);

                tiles.add(tile);

            }
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Looks up the badge attachment by its code. The code is compared again below, so
        // badgeImage changes only when a matching entry is found.
        JSONObject badgeObject = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", getString(R.string.ATTACHMENT_BadgeTileImage));
        if (badgeObject.optString("code").equalsIgnoreCase(getString(R.string.ATTACHMENT_BadgeTileImage))) {
            badgeImage = badgeObject.optString("url");
        }

        JSONObject colorObj = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "tileOverlay");
        // Black is treated as "no overlay colour set" and replaced by a semi-transparent white
        // given in #AARRGGBB form.
        int color = utils.calculateColorInBaseOfObject(colorObj);
        if (color == Color.BLACK) {
            color = Color.parseColor("#90FFFFFF");
        }

        // Second pass: each tile's size decides its row and column from the shared placement
        // state, and the state is updated for the next tile.
        for (int i = 0; i < tiles.size(); i++) {

            Tile tile = tiles.get(i);

            if (tile.getType().equals("1x1")) {

                GridLayout.LayoutParams params;

                View view1x1 = inflater.inflate(R.layout.item_tile_1x1, gridLayout, false);

                view1x1 = createTile1x1(view1x1, tile, color);

                int row = 0, column = 0;

                // Example from reset with three 1x1 tiles: the first goes to column 0, row 0
                // (globalNumber becomes 1). The second goes to column 1, row 0 (globalRow becomes
                // 1). The third goes to column 0, row 1.
                if ((globalNumber % 2) == 0) {
                    // Column 0 of this row is still covered by a 1x2 from the row above, so the
                    // tile takes column 1 and completes the row.
                    if (skipFirstCol == true) {
                        column = 1;
                        row = globalRow;
                        globalRow++;
                        skipFirstCol = false;
                        globalNumber = 0;
                    } else {
                        column = 0;
                        row = globalRow;
                        globalNumber = 1;
                    }
                } else if (!skipSecondCol) {
                    column = 1;
                    row = globalRow;
                    globalRow++;
                    globalNumber = 0;
                } else {
                    column = 0;
                    globalRow++;
                    row = globalRow;
                    globalNumber = 1;
                    skipSecondCol =false;
                }

                params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(column, 1);
                params.rowSpec = GridLayout.spec(row, 1);

                // Square, with each side half the screen width, so two of these fill one row.
                params.width = metrics.widthPixels / 2;
                params.height = metrics.widthPixels / 2;

                params.setGravity(Gravity.TOP | Gravity.START);

                gridLayout.addView(view1x1, params);

            } else if (tile.getType().equals("1x2")) {

                GridLayout.LayoutParams params;

                View view2hx1w = inflater.inflate(R.layout.item_tile_2hx1w, gridLayout, false);

                view2hx1w = createTile1x2(view2hx1w, tile, color);

                int row = 0, column = 0;

                // Example from reset with a 1x2 and then two 1x1 tiles. The 1x2 takes column 0,
                // rows 0 to 1, and sets skipFirstCol. The first 1x1 takes column 1, row 0. The
                // second 1x1 takes column 1, row 1, because column 0 of row 1 is still covered.
                if ((globalNumber % 2) == 0) {
                    if (skipFirstCol == true) {
                        column = 1;
                        row = globalRow;
                        skipFirstCol = false;
                        globalRow++;
                        skipSecondCol = true;
                        globalNumber = 0;
                    } else {
                        column = 0;
                        row = globalRow;
                        skipFirstCol = true;
                        globalNumber = 1;
                    }
                } else if (!skipSecondCol) {
                    column = 1;
                    row = globalRow;
                    globalRow++;
                    skipSecondCol = true;
                    globalNumber = 0;

                    // Two 1x2 tiles now stand side by side over rows r and r+1, so globalRow skips
                    // past both rows and both flags are cleared.
                    if (skipFirstCol) {
                        globalRow++;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                } else {
                    globalRow++;

                    if (skipFirstCol) {
                        skipFirstCol = false;
                        skipSecondCol = true;
                        row = globalRow;
                        globalRow++;

                        column = 1;
                        globalNumber = 0;
                    } else {
                        column = 0;
                        skipSecondCol =false;
                        skipFirstCol = true;
                        globalNumber = 1;
                        row = globalRow;
                    }
                }

                params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(column, 1);
                // The tile spans two grid rows, and its height of one full screen width equals two
                // half-width rows.
                params.rowSpec = GridLayout.spec(row, 2);

                params.width = metrics.widthPixels / 2;
                params.height = metrics.widthPixels;

                gridLayout.addView(view2hx1w, params);

            } else if (tile.getType().equals("2x1")) {

                GridLayout.LayoutParams params;
                View view1x2 = inflater.inflate(R.layout.item_tile_1x2, gridLayout, false);

                view1x2 = createTile2x1(view1x2, tile, color);

                // A 2x1 spans both columns. When a 1x2 still extends into globalRow, one extra row
                // is skipped. When column 0 of the current row is filled, the row is closed first.
                // For example, a 1x1 followed by a 2x1 puts the wide tile in row 1 and leaves
                // column 1 of row 0 empty.
                int row = 0;

                if ((globalNumber % 2) == 0) {
                    if ((skipFirstCol == true || skipSecondCol == true)) {
                        globalRow++;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }

                    row = globalRow;
                    globalRow++;
                } else {
                    globalRow++;

                    if (skipFirstCol == true || skipSecondCol == true) {
                        globalRow++;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }

                    row = globalRow;
                    globalRow++;
                }

                // After a full-width tile, the next narrow tile starts again in column 0.
                globalNumber = 0;

                params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(0, 2);
                params.rowSpec = GridLayout.spec(row, 1);

                params.width = metrics.widthPixels;
                params.height = metrics.widthPixels / 2;

                gridLayout.addView(view1x2, params);

            } else if (tile.getType().equals("2x2")) {

                GridLayout.LayoutParams params;

                View view2x2 = inflater.inflate(R.layout.item_tile_2x2, gridLayout, false);

                view2x2 = createTile2x2(view2x2, tile);

                int row = 0;

                // Same row logic as 2x1, except that the tile consumes two rows, so globalRow
                // advances by 2.
                if ((globalNumber % 2) == 0) {
                    if ((skipFirstCol == true || skipSecondCol == true)) {
                        globalRow++;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }

                    row = globalRow;
                    globalRow += 2;
                } else {
                    globalRow++;

                    if (skipFirstCol == true || skipSecondCol == true) {
                        globalRow++;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }

                    row = globalRow;
                    globalRow += 2;
                }

                globalNumber = 0;

                params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(0, 2);
                params.rowSpec = GridLayout.spec(row, 2);

                params.width = metrics.widthPixels;
                params.height = metrics.widthPixels;

                gridLayout.addView(view2x2, params);

            }

        }

        Log.d("TWRLog", "finish");
    }

    /**
     * To set the data in pager view
     *
     * @param jsonArray
     * @throws JSONException
     */
    private void createPager(JSONArray jsonArray) throws JSONException {
        if (showSlider && jsonArray.length() > 0) {
            viewPagerContainer.setVisibility(View.VISIBLE);

            JSONObject object;
            ArrayList<Tile> tiles = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.getJSONObject(i);
                Tile tile = new Tile();

                tile.setTile(object);

                tiles.add(tile);
            }

            SliderTilesAdapter sliderTilesAdapter = new SliderTilesAdapter(getChildFragmentManager(), mContext, tiles);

            viewPager.setAdapter(sliderTilesAdapter);

            circleIndicator.setViewPager(viewPager);

            // The offscreen limit equals the page count, so every page is kept alive rather than
            // recreated while swiping.
            viewPager.setOffscreenPageLimit(sliderTilesAdapter.getCount());

        } else {
            viewPagerContainer.setVisibility(View.GONE);
        }

        // Stops the refresh spinner after every successful build. The only other places that stop
        // it are the error paths of exec and a refresh without a user.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The title goes at the top when textPos contains "t", and the badge and count go to the
     * opposite end. Pager tiles get no click listener. The corner radius is 0 when the setup value
     * of RoundedEdges is "0" and 15 for any other value.
     */
    private View createTile1x1(View v, final Tile tile, int colorOverlay) {

        ImageView image = v.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + tile.getImage(), image);

        TextView textView;
        ImageView imageBadge;
        TextView numberTextView;

        if (tile.getTextPos().contains("t")) {
            textView = v.findViewById(R.id.title1);
            imageBadge = v.findViewById(R.id.imageBottom);
            numberTextView = v.findViewById(R.id.numItemTextBottom);

        } else {
            textView = v.findViewById(R.id.title2);
            imageBadge = v.findViewById(R.id.imageTop);
            numberTextView = v.findViewById(R.id.numItemTextTop);
        }

        textView.setVisibility(View.VISIBLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tile.getFontSize());
        textView.setTextColor(tile.getColor());
        textView.setBackgroundColor(colorOverlay);

        // The badge and count stay at their layout defaults unless the tile asks to show its item
        // count.
        if (tile.getShowNumberOfItems()) {
            imageBadge.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + badgeImage, imageBadge);
            numberTextView.setText(tile.getNumberOfItems());
        }

        Utils.generateTextWithCalligraphy(textView, tile.getTitle(), tile.getFontList());

        CardView cardView = v.findViewById(R.id.cardView);

        // Clicking a tile hands it to TWRTileRequests, with this fragment as the second argument.
        if (!tile.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Go to Tile
                    new TWRTileRequests(mContext, DashboardFragment.this, tile, utils);
                }
            });
        }

        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return v;
    }

    /**
     * Same layout as the 1x1 tile, with a subtitle added. The title and description sit in one
     * container that receives the overlay colour, and the description uses its own font size,
     * colour and font list.
     */
    private View createTile1x2(View v, final Tile tile, int colorOverlay) {

        ImageView image = v.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + tile.getImage(), image);

        RelativeLayout container;
        TextView titleText;
        TextView descriptionText;
        ImageView imageBadge;
        TextView numberTextView;

        if (tile.getTextPos().contains("t")) {
            container = v.findViewById(R.id.container1);
            titleText = v.findViewById(R.id.titleTop1);
            descriptionText = v.findViewById(R.id.subtitleTop1);

            imageBadge = v.findViewById(R.id.imageBottom);
            numberTextView = v.findViewById(R.id.numItemTextBottom);
        } else {
            container = v.findViewById(R.id.container2);
            titleText = v.findViewById(R.id.titleTop2);
            descriptionText = v.findViewById(R.id.subtitleTop2);

            imageBadge = v.findViewById(R.id.imageTop);
            numberTextView = v.findViewById(R.id.numItemTextTop);
        }

        container.setVisibility(View.VISIBLE);
        container.setBackgroundColor(colorOverlay);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tile.getFontSize());
        titleText.setTextColor(tile.getColor());

        Utils.generateTextWithCalligraphy(titleText, tile.getTitle(), tile.getFontList());

        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tile.getTextFontSize());
        descriptionText.setTextColor(tile.getTextColor());

        Utils.generateTextWithCalligraphy(descriptionText, tile.getTextValue(), tile.getTextFontList());

        if (tile.getShowNumberOfItems()) {
            imageBadge.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + badgeImage, imageBadge);
            numberTextView.setText(tile.getNumberOfItems());
        }

        CardView cardView = v.findViewById(R.id.cardView);

        if (!tile.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TWRTileRequests(mContext, DashboardFragment.this, tile, utils);
                }
            });
        }

        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return v;
    }

    /**
     * Same as the 1x2 tile, but the position test is on "l", so containers 1 and 2 here mean the
     * two horizontal halves.
     */
    private View createTile2x1(View v, final Tile tile, int colorOverlay) {

        ImageView image = v.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + tile.getImage(), image);

        RelativeLayout container;
        TextView titleText;
        TextView descriptionText;
        ImageView imageBadge;
        TextView numberTextView;

        if (tile.getTextPos().contains("l")) {
            container = v.findViewById(R.id.container1);
            titleText = v.findViewById(R.id.titleTop1);
            descriptionText = v.findViewById(R.id.subtitleTop1);

            imageBadge = v.findViewById(R.id.imageBottom);
            numberTextView = v.findViewById(R.id.numItemTextBottom);
        } else {
            container = v.findViewById(R.id.container2);
            titleText = v.findViewById(R.id.titleTop2);
            descriptionText = v.findViewById(R.id.subtitleTop2);

            imageBadge = v.findViewById(R.id.imageTop);
            numberTextView = v.findViewById(R.id.numItemTextTop);
        }

        // title only: use the single-text container and move the badge to the bottom
        if (TextUtils.isEmpty(tile.getTextValue())) {
            container = v.findViewById(R.id.container3);
            titleText = v.findViewById(R.id.titleTop3);
            descriptionText = null;

            imageBadge = v.findViewById(R.id.imageBottom);
            numberTextView = v.findViewById(R.id.numItemTextBottom);

            // The badge's parent is re-anchored: passing 0 to addRule clears the top alignment,
            // and the bottom alignment is then set.
            RelativeLayout parent = (RelativeLayout) imageBadge.getParent();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            parent.setLayoutParams(params);
        }

        container.setVisibility(View.VISIBLE);
        container.setBackgroundColor(colorOverlay);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tile.getFontSize());
        titleText.setTextColor(tile.getColor());

        Utils.generateTextWithCalligraphy(titleText, tile.getTitle(), tile.getFontList());

        if (descriptionText != null) {
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tile.getTextFontSize());
            descriptionText.setTextColor(tile.getTextColor());
            Utils.generateTextWithCalligraphy(descriptionText, tile.getTextValue(), tile.getTextFontList());
        }

        if (tile.getShowNumberOfItems()) {
            imageBadge.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + badgeImage, imageBadge);
            numberTextView.setText(tile.getNumberOfItems());
        }

        CardView cardView = v.findViewById(R.id.cardView);

        if (!tile.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TWRTileRequests(mContext, DashboardFragment.this, tile, utils);
                }
            });
        }

        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return v;
    }

    /**
     * Has no text and no overlay colour, so only the background, the optional badge and the click
     * and corner handling apply. The count view is null-checked before use.
     */
    private View createTile2x2(View v, final Tile tile) {
        ImageView image = v.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + tile.getImage(), image);

        ImageView imageBadge;
        TextView numberTextView;

        imageBadge = v.findViewById(R.id.imageTop);
        numberTextView = v.findViewById(R.id.numItemTextTop);

        if (tile.getShowNumberOfItems()) {
            imageBadge.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + badgeImage, imageBadge);
            if (numberTextView != null) {
                numberTextView.setText(tile.getNumberOfItems());
            }
        }

        CardView cardView = v.findViewById(R.id.cardView);

        if (!tile.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TWRTileRequests(mContext, DashboardFragment.this, tile, utils);
                }
            });
        }

        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Call the menu inflation
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the refresh menu only if this fragment has an options menu
        if (hasOptionsMenu()) {
            inflater.inflate(R.menu.refresh_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Behaves the same as the disabled pull gesture: the spinner is shown and then refreshTile
        // runs.
        if (item.getItemId() == R.id.refreshDashboard) {
            Log.d("TWRLog", "refresh");
            swipeRefreshLayout.setRefreshing(true);
            refreshTile();
        }

        // The result of super is returned even when the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void exec(Object val) {
        // On failure an error is shown and the spinner is stopped, because createPager, which
        // normally stops it, is never reached.
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // A tile refresh is rebuilt entirely from the server's JSON, which replaces the
            // setup's showSlider value.
            if (asyncTask.requestType.equalsIgnoreCase("LoyaltyApp_RefreshTile")) {
                JSONObject jsonObject = ((JSONObject) asyncTask.finalValue);
                try {
                    // Row 0 matches the grid that refreshTile cleared before sending the request.
                    globalRow = 0;
                    globalNumber = 0;
                    skipFirstCol = false;
                    skipSecondCol = false;

                    // If the key is missing, the slider defaults to shown.
                    showSlider = Boolean.parseBoolean(jsonObject.optString("showSlider", "true"));

                    createTiles(jsonObject.optJSONArray("tiles"));
                    // Tiles are built before the slider. A missing sliderTiles array makes
                    // getJSONArray throw after the tiles are already placed, and the catch block
                    // then stops the spinner.
                    createPager(jsonObject.getJSONArray("sliderTiles"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
                    swipeRefreshLayout.setRefreshing(false);
                }

            } else if (utils.getStringFromKeyInSetup("homePageType").equals("tile")) {
                try {
                    createTiles(utils.getJSONArrayFromKeyInSetup("tiles"));
                    createPager(utils.getJSONArrayFromKeyInSetup("sliderTiles"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
                }
            }

            // Posting defers the scroll until the newly added views have been queued for layout,
            // so the page opens at the top.
            dashboardScrollView.post(new Runnable() {
                @Override
                public void run() {
                    dashboardScrollView.scrollTo(0, 0);
                }
            });
            viewPager.requestFocus();
        }
    }
}

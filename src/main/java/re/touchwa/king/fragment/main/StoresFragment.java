/*
 * Shows nearby stores as pins on a Google map and in an expandable list, with a search dialog that
 * filters them by description and a detail request for the one picked. When the map is ready, it
 * centres on the last location (or a fixed fallback point) and sends the proximity request; exec
 * receives each answer and, for proximity, downloads the two pin images one after the other before
 * refreshView draws markers, fits the camera and fills the list. A list click, a marker info
 * window or a search pick calls getStoreDetails, whose answer exec hands to the host activity
 * through Callbacks. The asyncTask field always holds the latest request, and both exec and
 * refreshView read their result from it.
 */
package re.touchwa.king.fragment.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.StoresActivity;
import re.touchwa.king.adapter.StoresListAdapter;
import re.touchwa.king.adapter.StoresSearchAdapter;
import re.touchwa.king.cache.BitmapMemCache;
import re.touchwa.king.common.TWRLocationFragment;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.customclass.TWRButtonAsCardView;
import re.touchwa.king.customclass.WorkaroundMapFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.Store;
import re.touchwa.king.model.StoreDetail;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRRequestQueue;
import re.touchwa.king.util.Utils;

/**
 * Implements Closure so request tasks report back through exec, and acts as the map's ready and
 * info-window listener.
 */
public class StoresFragment extends TWRLocationFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, Closure {

    /**
     * Built in onViewCreated, shown when the proximity result arrives and dismissed once the pin
     * downloads settle; refreshView runs only at that point.
     */
    private MaterialDialog mProgressBar;
    LayoutInflater layoutInflater;
    Context mContext;
    View rootView;
    /**
     * Replaced by every new request; exec and refreshView read requestType, mError and finalValue
     * from whichever task is stored here.
     */
    TWRAsyncTask asyncTask;
    /**
     * Stores from the last proximity result; refreshView treats index 0 as the nearest store and
     * it also seeds the search dialog.
     */
    ArrayList<Store> list = new ArrayList<>();
    /**
     * Source the search filter reads; beforeTextChanged resets it to list before each edit.
     */
    ArrayList<Store> mStores = new ArrayList<>();
    Store nearestStore;
    /**
     * Pin image URLs resolved in onCreate, either endpoint plus attachment url or a public map
     * icon.
     */
    private String normalPin, nearestPin;
    /**
     * Scaled pin bitmaps; while one is null, refreshView uses the bundled drawable for that kind
     * of pin.
     */
    private Bitmap nearestBitmap, normalBitmap;
    GoogleMap mMap;

    Store mStore;
    /**
     * Makes the normal pin download start once per instance, however often the nearest-pin
     * listener fires.
     */
    private Boolean normalRequest = false;
    /**
     * Fallback position as {latitude, longitude}, used by onMapReady when no last location is
     * known.
     */
    private static final float[] MILANO = new float[]{
            45.453964f, 8.8479805f
    };

    /**
     * Starts as the no-op sCallbacks and points at the activity only between onAttach and
     * onDetach.
     */
    private Callbacks mCallbacks = sCallbacks;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when the details of a store have been loaded.
         */
        void showStoreDetail(Store store, StoreDetail storeDetail);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        // Ignores the call, so a detail result arriving while detached is dropped.
        @Override
        public void showStoreDetail(Store store, StoreDetail storeDetail) {

        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public StoresFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps list, bitmaps and pin URLs across configuration changes,
        // which is why onAttach refreshes mContext.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        try {
            // optString gives an empty string for a missing url, so the pin URL then equals the
            // endpoint alone, and the checks below swap in a public map icon.
            JSONObject nearestPinObject = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", getString(R.string.ATTACHMENT_PinNearestStoreImage));
            nearestPin = ((TWRMainActivity) getActivity()).getEndpoint() + nearestPinObject.optString("url");
            JSONObject normalPinObject = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", getString(R.string.ATTACHMENT_PinStoreImage));
            normalPin = ((TWRMainActivity) getActivity()).getEndpoint() + normalPinObject.optString("url");
            if (nearestPin.equals(((TWRMainActivity) getActivity()).getEndpoint())) {
                nearestPin = "http://maps.google.com/mapfiles/ms/icons/blue-dot.png";
            }
            if (normalPin.equals(((TWRMainActivity) getActivity()).getEndpoint())) {
                normalPin = "http://maps.google.com/mapfiles/ms/icons/red-dot.png";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails fast at attach time instead of failing later when a detail result is
            // delivered.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        // The activity receives showStoreDetail from exec.
        mCallbacks = (Callbacks) activity;
        // Set on each attach: the retained instance outlives the activity it was created with.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the sCallbacks implementation
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        final View v = inflater.inflate(R.layout.fragment_stores, container, false);

        layoutInflater = inflater;
        rootView = v;

        WorkaroundMapFragment f = (WorkaroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.storesMap);

        // onMapReady is called later with the map; the store request starts only from there.
        f.getMapAsync(this);

        final ScrollView scrollView = v.findViewById(R.id.scrollView);
        // Each touch on the map stops the enclosing ScrollView from taking the gesture, so drags
        // pan the map instead of scrolling the page.
        f.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        sendObservation("StoresList", "StoresList");

        ((TWRMainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.TAB_shop));

        // Indeterminate and not cancelable, so it stays up until a pin callback dismisses it.
        mProgressBar = new MaterialDialog.Builder(getActivity())
                .title(null)
                .content(R.string.loading)
                .progress(true, 0)
                .theme(Theme.LIGHT).build();
        mProgressBar.setCancelable(false);


        TWRButtonAsCardView openOnTheMap = v.findViewById(R.id.openOnTheMap);
        openOnTheMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nearestStore == null) {
                    Toast.makeText(getActivity(), "No nearest store found.", Toast.LENGTH_SHORT).show();
                } else {
                    // With 0,0 and a q query, map apps place the pin at the given coordinates,
                    // with the encoded text in parentheses as its label. For example:
                    // geo:0,0?q=45.46,9.19(Main%20St%20-%20City).
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + nearestStore.getLat() + "," + nearestStore.getLng() + "(" + Uri.encode(nearestStore.getAddress() + " - " + nearestStore.getCity()) + ")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // When no installed app handles geo URIs, resolveActivity is null and the tap
                    // does nothing.
                    if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                }
            }
        });
    }

    /**
     * Sends latitude, longitude, a fixed third value and the session token, in that order; the
     * answer arrives in exec as LoyaltyApp_GetProximityStores.
     */
    private void getNearStores(double latitude, double longitude) {
        ArrayList<Request> requestsList = new ArrayList<>();
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add(String.valueOf(latitude));
        parameters.add(String.valueOf(longitude));
        parameters.add("800000");
        parameters.add(SessionManager.getUser().getmToken());
        requestsList.add(new Request("LoyaltyApp_GetProximityStores", parameters));
        asyncTask = new TWRAsyncTask(getActivity(), requestsList, this);
    }

    /**
     * Draws the markers, moves the camera to fit the nearest stores and fills the list from a
     * proximity result.
     */
    private void refreshView(TWRAsyncTask asyncTask) {
        ExpandableHeightListView listView = rootView.findViewById(R.id.storesList);
        // A null result (a newer request still on its way) returns before the list click listener
        // is set, leaving the map, the list and the stores that search reads unchanged.
        if (asyncTask.finalValue == null) {
            return;
        }
        this.list = (ArrayList<Store>) asyncTask.finalValue;

        if (this.list.size() > 0) {
            for (Store store : this.list) {
                // A store with latitude 0 gets no marker but still appears in the list.
                if (store.getLat() != 0)//check if it has coord, else skip
                {
                    BitmapDescriptor pinIcon;
                    String address = store.getAddress();
                    // Position 0 is the nearest store: it gets the big pin and becomes
                    // nearestStore for the open-on-map button.
                    int index = this.list.indexOf(store);
                    if (index == 0) {//Store is the nearest one
                        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pinbig_tekio);
                        if (nearestBitmap != null) {
                            pinIcon = BitmapDescriptorFactory.fromBitmap(nearestBitmap);
                        }
                        nearestStore = store;
                    } else {
                        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_tekio);
                        if (normalBitmap != null) {
                            pinIcon = BitmapDescriptorFactory.fromBitmap(normalBitmap);
                        }
                    }
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(store.getLat(), store.getLng()))
                            .title(address).icon(pinIcon)
                    );
                    // The tag lets onInfoWindowClick recover the store behind a marker.
                    marker.setTag(store);
                }
            }

            // The bounds cover the user's position plus at most the first five stores; with eight
            // stores, indices 0 to 4 and the current location are included.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (mLastLocation != null) {
                builder.include(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())); // Current
            }
            if (this.list.size() > 5) {
                ArrayList<Store> top5Stores = new ArrayList<>(this.list.subList(0, 5));
                for (Store store : top5Stores) {
                    builder.include(new LatLng(store.getLat(), store.getLng()));
                }
            } else {
                for (Store store : this.list) {
                    builder.include(new LatLng(store.getLat(), store.getLng()));
                }
            }
            LatLngBounds bounds = builder.build();
            int padding = 10;
            // The 10-pixel padding adds to the 50-pixel map padding set in onMapReady.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);

            StoresListAdapter adapter = new StoresListAdapter(mContext, this.list);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Expanding lets the list take its full height inside the ScrollView instead of
            // scrolling on its own.
            listView.setExpanded(true);
        }
        // A tapped row requests that store's details; exec then passes them to the activity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Store store = ((StoresListAdapter) parent.getAdapter()).getItem(position);
                getStoreDetails(store);
            }
        });
    }

    /**
     * Stores the chosen store and requests its details with the store token and session token;
     * exec handles the LoyaltyApp_GetStoreDetails answer.
     */
    private void getStoreDetails(Store store) {
        this.mStore = store;
        ArrayList<Request> requestsList = new ArrayList<>();
        ArrayList<String> parameters = new ArrayList<>();
        parameters.add(store.getStoreToken());
        parameters.add(SessionManager.getUser().getmToken());
        requestsList.add(new Request("LoyaltyApp_GetStoreDetails", parameters));
        asyncTask = new TWRAsyncTask(getActivity(), requestsList, this);
    }

    /**
     * Opens a full-screen search dialog over the stores loaded so far.
     */
    private void loadToolBarSearch() {
        // Captured when the dialog opens; the adapter starts from this list.
        final ArrayList<Store> finalList = this.list;
        View searchLayout = layoutInflater.inflate(R.layout.inflate_toolbar_search, null);
        final ImageView img_tool_back = searchLayout.findViewById(R.id.img_tool_back);
        final EditText edt_tool_search = searchLayout.findViewById(R.id.edt_tool_search);
        final ListView list_search = searchLayout.findViewById(R.id.list_search);
        final TextView txt_empty = searchLayout.findViewById(R.id.txt_empty);
        View twr_divider = searchLayout.findViewById(R.id.twr_divider);

        Utils.setListViewHeightBasedOnChildren(list_search, 1f);

        final Dialog toolbarSearchDialog = new Dialog(getActivity(), R.style.MaterialSearch);
        toolbarSearchDialog.setContentView(searchLayout);
        // Back press does not close the dialog; only the back image dismisses it.
        toolbarSearchDialog.setCancelable(false);
        toolbarSearchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        toolbarSearchDialog.getWindow().setGravity(Gravity.BOTTOM);
        toolbarSearchDialog.show();
        try {
            // The divider takes the setup's background colour; if the setup lookup fails, it keeps
            // its layout colour.
            JSONObject backgroundColorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            twr_divider.setBackgroundColor(utils.calculateColorInBaseOfObject(backgroundColorObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        toolbarSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ArrayList<Store> storeList;
        // With no stores loaded yet, the adapter starts empty.
        if (finalList != null && finalList.size() > 0) {
            storeList = finalList;
        } else {
            storeList = new ArrayList<>();
        }

        final StoresSearchAdapter searchAdapter = new StoresSearchAdapter(getActivity(), storeList, false);
        list_search.setVisibility(View.VISIBLE);
        list_search.setAdapter(searchAdapter);
        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Store store = ((StoresSearchAdapter) parent.getAdapter()).getItem(position);
                // Requests details for the picked store, as a list tap does.
                getStoreDetails(store);
                // setText fires the TextWatcher, and the store's own description matches itself as
                // a prefix, which shows the list again; hiding it on the next line must come after
                // this call.
                edt_tool_search.setText(store.getDescription());
                list_search.setVisibility(View.GONE);
            }
        });

        edt_tool_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before every edit, the search source is reset to the current full list and all
                // of it is shown, without the no-data message. Filtering then starts again from
                // the whole set.
                mStores = list;
                list_search.setVisibility(View.VISIBLE);
                txt_empty.setVisibility(View.GONE);
                searchAdapter.updateList(mStores, true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Collects stores whose lower-cased description starts with the trimmed,
                // lower-cased query; for example, typing "  ab" matches "Abbey Road" but not
                // "Grab".
                ArrayList<Store> arrayList = new ArrayList<>();


                boolean isPresent = false;
                if (s.length() > 0) {
                    for (int i = 0; i < mStores.size(); i++) {
                        if (mStores.get(i).getDescription().toLowerCase().startsWith(s.toString().trim().toLowerCase())) {
                            arrayList.add(mStores.get(i));
                            list_search.setVisibility(View.VISIBLE);
                            // The adapter is updated after each match, so once the loop ends it
                            // shows every matching store.
                            searchAdapter.updateList(arrayList, true);
                            isPresent = true;
                        }
                    }
                    // With no match, the list is hidden and the no-data text replaces it.
                    if (!isPresent) {
                        list_search.setVisibility(View.GONE);
                        txt_empty.setVisibility(View.VISIBLE);
                        txt_empty.setText(getString(R.string.STORES_no_data_found));
                    }

                } else {
                    // Clearing the field hides both the results and the message.
                    list_search.setVisibility(View.GONE);
                    txt_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        img_tool_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarSearchDialog.dismiss();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search action opens the dialog; the result still comes from the superclass.
            case R.id.actionSearch:
                loadToolBarSearch();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field because refreshView adds markers and moves the camera later.
        mMap = googleMap;
        mMap.setPadding(50, 50, 50, 50);
        // Tapping a marker's info window opens that store's details.
        mMap.setOnInfoWindowClickListener(this);
        // An empty provider string leaves the my-location layer off.
        if (!provider.equalsIgnoreCase("")) {
            mMap.setMyLocationEnabled(true);
        }
        // The map starts at zoom 8 on the last location, or on Milan when none is known, before
        // the store fetch.
        double latitude = mLastLocation != null ? mLastLocation.getLatitude() : MILANO[0];
        double longitude = mLastLocation != null ? mLastLocation.getLongitude() : MILANO[1];
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 8.0f));

        // The proximity request uses the same point as the camera, so the fallback point is
        // searched when no location is known.
        getNearStores(latitude, longitude);
    }

    @Override
    public void exec(Object result) {
        // Nothing is shown while detached.
        if (!isAdded()) return;
        // The task's own error text is preferred; an empty one falls back to the generic message.
        if (asyncTask.mError) {
            if (TextUtils.isEmpty(asyncTask.errorDescription)) {
                ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
            } else {
                ((TWRMainActivity) getActivity()).showError(getActivity(), asyncTask.errorDescription);
            }

        } else {
            switch (asyncTask.requestType) {
                case "LoyaltyApp_GetProximityStores":
                    // The list is not drawn yet: the pins load first, and a pin callback calls
                    // refreshView.
                    mProgressBar.show();
                    getPin(nearestPin);
                    break;
                case "LoyaltyApp_GetStoreDetails":
                    // The detail answer carries STORE and STORE_DETAIL; any failure to read or
                    // cast them shows the no-detail error instead.
                    JSONObject res = (JSONObject) asyncTask.finalValue;
                    try {
                        Store store = (Store) res.get("STORE");
                        StoreDetail storeDetail = (StoreDetail) res.get("STORE_DETAIL");
                        // Goes to the host activity, which isAdded above ensures is still
                        // attached.
                        mCallbacks.showStoreDetail(store, storeDetail);
                    } catch (Exception e) {
                        ((StoresActivity) getActivity()).showError(getActivity(), getString(R.string.STORES_no_detail_error));
                    }
                    break;
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag set in refreshView is the Store for this marker.
        getStoreDetails((Store) marker.getTag());
    }

    /**
     * Loads the nearest-store pin first and starts the normal pin only from its callback, so the
     * two downloads run one after the other. Each call builds its own memory cache on the app's
     * request queue, so no bitmap is shared between the two loads.
     */
    private void getPin(final String url) {
        RequestQueue queue = TWRRequestQueue.getInstance(getActivity()).getRequestQueue();
        // The cache is built on each call, so the two downloads share only the request queue.
        ImageLoader imageLoader = new ImageLoader(queue, new BitmapMemCache());
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // The URL this listener was created for decides which pin it is, compared
                // case-insensitively with nearestPin.
                if (url.equalsIgnoreCase(nearestPin)) {
                    if (bitmap != null) {
                        setBitmapDimension("nearest", bitmap);
                    }
                    // Volley can call onResponse more than once for one request, first immediately
                    // with a null bitmap when nothing is cached; the flag makes only the first
                    // call start the normal pin.
                    if (!normalRequest) {
                        normalRequest = true;
                        getPin(normalPin);
                    }
                    // Whichever pin arrives second finds the other bitmap set and draws the
                    // stores.
                    if (normalBitmap != null) {
                        mProgressBar.dismiss();
                        refreshView(asyncTask);
                    }

                } else {
                    if (bitmap != null) {
                        setBitmapDimension("normal", bitmap);
                    }
                    if (nearestBitmap != null) {
                        mProgressBar.dismiss();
                        refreshView(asyncTask);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed pin keeps the bundled drawable. The stores are drawn here unless a
                // callback already drew them and closed the progress.
                if (mProgressBar.isShowing()) {
                    mProgressBar.dismiss();
                    refreshView(asyncTask);
                }
            }
        };
        imageLoader.get(url, listener);
    }

    /**
     * Any id other than "nearest" sets the normal pin; nearest pins are scaled to 160 by 160 and
     * normal ones to 80 by 80, whatever the source aspect ratio.
     */
    private void setBitmapDimension(String id, Bitmap bitmap) {
        if (id.equalsIgnoreCase("nearest")) {
            nearestBitmap = Bitmap.createScaledBitmap(bitmap, 160, 160, true);
        } else {
            normalBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
        }
    }
}

/*
 * Shows the signed-in user's coupons in a list, first from the copy cached on the application
 * object and then from a fresh "LoyaltyApp_GetCoupons" request. onViewCreated fills the list from
 * that cache, binds the adapter and click listener, then sends the request. exec receives the
 * task's result and, when attached and error-free, rebinds through the two-argument bindView,
 * which also writes the new list back to the application cache. Taps go to the host activity's
 * Callbacks, and a successful return from the add-coupon screen sends a new request. The instance
 * is retained across configuration changes, so context and callbacks are reset on each attach.
 */
package re.touchwa.king.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.activity.main.AddCouponActivity;
import re.touchwa.king.adapter.CouponsListAdapter;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.TWRTextView;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Coupon;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

public class CouponsFragment extends TWRMainFragment implements Closure {
    /**
     * Request code matched in onActivityResult; only a RESULT_OK reply carrying this code reloads
     * the list.
     */
    private static final int ADD_COUPON_REQUEST = 101;
    /**
     * No-op callbacks installed while detached, so a row tap after onDetach goes nowhere instead
     * of into the old activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {

        public void showCouponDetails(Coupon coupon) {

        }

        public void addCoupon() {

        }
    };
    CouponsListAdapter adapter;
    /**
     * One list instance is shared with every adapter built here; it is cleared and refilled in
     * place rather than replaced, and after a successful load it becomes the application cache.
     */
    List<Coupon> couponList = new ArrayList<>();
    Context mContext;
    View rootView;
    /**
     * Replaced on every onPrepareData call; exec reads its error flag and result from this field,
     * not from its own argument.
     */
    TWRAsyncTask asyncTask;
    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps couponList, adapter and asyncTask across rotation; only the views are
        // inflated again.
        setRetainInstance(true);

        setHasOptionsMenu(true);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time, because item taps cast nothing later and call mCallbacks
        // directly.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // Set on each attach: the retained instance outlives the activity it was created with.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Falls back to the no-op callbacks so mCallbacks is never left pointing at a detached
        // activity.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_coupons, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        sendObservation("CouponsList", "CouponsList");

        // Cleared first because the retained list survives view recreation; without it the cached
        // coupons would be appended a second time.
        couponList.clear();
        couponList.addAll(((TWRApplication) getActivity().getApplication()).getCouponList());

        // A failure while binding is only logged, and the finally block still sends the request,
        // so a broken view does not stop the data load.
        try {
            bindView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try
            {
                onPrepareData();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void bindView(View view) {
        ListView listView = view.findViewById(R.id.listView);
        RelativeLayout relativeLayout = view.findViewById(R.id.emptyView);
        ImageView imageView = view.findViewById(R.id.emptyImage);

        adapter = new CouponsListAdapter(getActivity(), couponList, mImageLoader);

        // The placeholder image for the empty state is loaded only when the setup has a non-empty
        // value for "ListPlaceholderImage".
        String placeholderURL = utils.getAttachmentByCode("ListPlaceholderImage", getActivity());
        if (!TextUtils.isEmpty(placeholderURL))
            setImageFromCacheOrLoad(imageView, placeholderURL);
        // With an empty adapter, for example a first launch with nothing cached, the list shows
        // this layout instead of rows.
        listView.setEmptyView(relativeLayout);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's coupon is looked up by position in the current adapter.
                mCallbacks.showCouponDetails(adapter.getItem(position));
            }
        });


    }

    /**
     * Applies a finished task's result: an empty or null result hides the list and shows a
     * message, anything else replaces couponList and rebinds the list.
     */
    private void bindView(View view, TWRAsyncTask asyncTask) {
        ListView listView = view.findViewById(R.id.listView);
        // For this request the result is expected to be an ArrayList of Coupon; any other type
        // fails the cast.
        List<Coupon> resultList = (ArrayList<Coupon>) asyncTask.finalValue;
        String emptyMessage;
        RelativeLayout relativeLayout = rootView.findViewById(R.id.emptyView);
        if (resultList == null || resultList.size() <= 0) {
            // The message comes from the setup key "NoCouponMessage"; an empty value falls back to
            // the bundled string resource.
            emptyMessage = utils.getStringFromKeyInSetup("NoCouponMessage");
            if (emptyMessage.equalsIgnoreCase(""))
                emptyMessage = getString(R.string.OTHERS_coupons_no_coupon_available);

            listView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);

            TWRTextView textView = rootView.findViewById(R.id.noCoupons);
            textView.setText(emptyMessage);
        } else {
            listView.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            couponList.clear();
            couponList.addAll(resultList);
            // A new adapter over the same couponList, built with mContext, which onAttach
            // refreshed for the current activity.
            adapter = new CouponsListAdapter(mContext, couponList, mImageLoader);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCallbacks.showCouponDetails(adapter.getItem(position));
                }
            });
            // After this notify, the list is stored as the application cache that the next
            // onViewCreated shows before its own request returns.
            adapter.notifyDataSetChanged();

            ((TWRApplication) getActivity().getApplication()).setCouponList(couponList);
        }
    }

    private void onPrepareData() {

        ArrayList<Request> requestList = new ArrayList<>();
        ArrayList<String> paramsList = new ArrayList<>();
        // The only parameter is the session user's token.
        paramsList.add(SessionManager.getUser().getmToken());
        requestList.add(new Request("LoyaltyApp_GetCoupons", paramsList));
        // Passing this fragment as the Closure is how the response comes back to exec.
        asyncTask = new TWRAsyncTask(getActivity(), requestList, this);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.coupons_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Opens the add-coupon screen for a result; every item still falls through to the
            // superclass call below.
            case R.id.addCoupon:
                Intent intent = new Intent(getActivity(), AddCouponActivity.class);
                startActivityForResult(intent, ADD_COUPON_REQUEST);
                break;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void exec(Object object) throws JSONException {
        // On error nothing is shown and the cached list stays on screen, as while detached.
        // asyncTask is the latest task: while it has no result yet (a rotation sent it during an
        // earlier load), its own exec binds it.
        if (!asyncTask.mError && asyncTask.finalValue != null && isAdded()) {
            bindView(rootView, asyncTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed add leaves the current list untouched; only success sends a new
        // request.
        if (requestCode == ADD_COUPON_REQUEST && resultCode == Activity.RESULT_OK) {
            onPrepareData();
        }
    }

    /**
     * Contract the host activity must implement; onAttach rejects any activity that does not.
     */
    public interface Callbacks {

        void showCouponDetails(Coupon coupon);

        void addCoupon();
    }


}

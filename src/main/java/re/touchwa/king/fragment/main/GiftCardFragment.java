/*
 * Loads the user's gift card balances and shows them as swipeable pages with a dot indicator, or a
 * message when there are none. onViewCreated calls onPrepareData, which sends
 * LoyaltyApp_GetGiftBalance, and exec passes the reply to bindView. The options menu opens
 * AddGiftCardActivity, and a successful return from it repeats the request.
 */
package re.touchwa.king.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.AddGiftCardActivity;
import re.touchwa.king.adapter.GiftCardAdapter;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.CirclePageIndicator;
import re.touchwa.king.customclass.TWRTextView;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.GiftCard;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

public class GiftCardFragment extends TWRMainFragment implements Closure {

    private Context mContext;
    private View mView;
    private ViewPager viewPager;
    private CirclePageIndicator circleIndicator;
    private TWRAsyncTask asyncTask;

    /**
     * Request code that ties onActivityResult to the add-gift-card screen; other results are
     * ignored.
     */
    private static final int ADD_GIFT_CARD_REQUEST = 101;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the add button never appears.
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_giftcard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("GiftList", "GiftList");
        mContext = getActivity();
        mView = view;

        TWRMainActivity mainActivity = (TWRMainActivity) getActivity();
        mainActivity.setToolbarTitle(getString(R.string.GIFT_title));

        viewPager = view.findViewById(R.id.giftViewPager);
        circleIndicator = view.findViewById(R.id.circleIndicator);


        onPrepareData();
    }

    /**
     * The parameters are the session user's token and an empty second value. This runs on view
     * creation and again after a card is added.
     */
    private void onPrepareData(){
        ArrayList<Request> requests = new ArrayList<>();

        ArrayList<String> mStrings = new ArrayList<String>();
        mStrings.add(SessionManager.getUser().getmToken());
        mStrings.add("");

        Request req = new Request("LoyaltyApp_GetGiftBalance",mStrings);
        requests.add(req);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * A null or empty list shows the NoGiftMessage setup text, or the built-in string if that text
     * is empty.
     */
    private void bindView(ArrayList<GiftCard> mList) {

        RelativeLayout emptyView = mView.findViewById(R.id.emptyView);
        RelativeLayout content = mView.findViewById(R.id.content);

        if(mList != null && mList.size() > 0) {
            content.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            GiftCardAdapter adapter = new GiftCardAdapter(getChildFragmentManager(), mContext, mList);
            viewPager.setAdapter(adapter);

            // Attached after setAdapter so the indicator can read the page count.
            circleIndicator.setViewPager(viewPager);
            // Keeps every page alive: with 4 cards, 4 pages on each side stay created, so swiping
            // never rebuilds a card.
            viewPager.setOffscreenPageLimit(adapter.getCount());
        } else {
            String text = utils.getStringFromKeyInSetup("NoGiftMessage");

            if (text.equalsIgnoreCase("")){
                text = getString(R.string.OTHERS_coupons_no_gift_available);
            }

            content.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            TWRTextView noCoupons = mView.findViewById(R.id.noCoupons);
            noCoupons.setText(text);
        }
    }

    /**
     * A String reply is shown as an empty list. On error nothing changes on screen, nor while
     * detached (a rotation replaced this fragment).
     */
    @Override
    public void exec(Object o) throws JSONException {
        if (!asyncTask.mError && isAdded()) {
            if(asyncTask.finalValue instanceof String){
                ArrayList<GiftCard> mList = new ArrayList<>();
                bindView(mList);
            } else {
                bindView((ArrayList<GiftCard>) asyncTask.finalValue);
            }
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.coupons_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the add item starts an activity; the superclass result is returned in every case.
        switch (item.getItemId()) {
            case R.id.addCoupon:
                Intent intent = new Intent(getActivity(), AddGiftCardActivity.class);
                startActivityForResult(intent, ADD_GIFT_CARD_REQUEST);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the add screen reports RESULT_OK; a cancelled add leaves the current
        // pages in place.
        if (requestCode == ADD_GIFT_CARD_REQUEST && resultCode == Activity.RESULT_OK) {
            onPrepareData();
        }

    }
}

/*
 * Shows promotions as swipeable pages in a ViewPager with a circle page indicator. Each view
 * creation first binds the list cached on TWRApplication, then sends a LoyaltyApp_GetContents
 * request for content type Promotion. The answer comes back through exec and replaces the list,
 * the adapter and the application cache. The fragment is retained, so promotionList and asyncTask
 * survive rotation, while mContext and rootView follow the current activity and view.
 */
package re.touchwa.king.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.adapter.PromotionsPagerAdapter;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.CirclePageIndicator;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.News;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

public class PromotionsFragment extends TWRMainFragment implements Closure {

    View rootView;
    Context mContext;

    List<News> promotionList = new ArrayList<>();
    PromotionsPagerAdapter adapter;
    TWRAsyncTask asyncTask;
    /**
     * Set only through setArguments and sent with every content request.
     */
    String contentToken;

    public PromotionsFragment()
    {

    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        this.contentToken = args.getString("contentToken");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TWRMainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.TAB_promotions));
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions, container, false);
        this.rootView = view;
        // Set with each view: the retained instance outlives the activity it was created with.
        this.mContext = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("PromotionList", "PromotionList");

        this.promotionList.clear();
        // Starts from the cached list so pages show before the network answers; clearing first
        // avoids duplicates on a rebuilt view.
        this.promotionList.addAll(((TWRApplication)getActivity().getApplication()).getPromotionArrayList());

        try {
            this.bindView(view);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally, so the refresh is sent even when binding the cached list fails.
                this.onPrepareData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindView(View view)
    {
        // bind view pager
        final ViewPager viewPager = view.findViewById(R.id.viewPager);
        final CirclePageIndicator circlePageIndicator = view.findViewById(R.id.circleIndicator);

        // Pages are fragments inside this one, so they go through the child fragment manager.
        this.adapter = new PromotionsPagerAdapter(getChildFragmentManager(), mContext, promotionList);

        viewPager.setAdapter(adapter);
        circlePageIndicator.setViewPager(viewPager);
        // Keeps every page alive: with 3 promotions the limit is 3, more than the 2 pages on
        // either side that can exist. For an empty list the ViewPager raises the value to its
        // minimum of 1.
        viewPager.setOffscreenPageLimit(promotionList.size());

        // The indicator is hidden for zero or one page, when there is nothing to swipe between.
        if(promotionList.size() <= 1) circlePageIndicator.setVisibility(View.GONE);
        else circlePageIndicator.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    private void bindView(View view, TWRAsyncTask task){
        final ViewPager viewPager = view.findViewById(R.id.viewPager);
        final CirclePageIndicator circlePageIndicator = view.findViewById(R.id.circleIndicator);

        this.promotionList.clear();
        // Unlike the news list, an empty result here does clear the pages; exec also binds on
        // error, when a null result leaves the list empty.
        if(task.finalValue != null) this.promotionList.addAll((ArrayList<News>) task.finalValue);

        this.adapter = new PromotionsPagerAdapter(getChildFragmentManager(), mContext, promotionList);

        viewPager.setAdapter(adapter);
        circlePageIndicator.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(promotionList.size());

        if(promotionList.size() <= 1) circlePageIndicator.setVisibility(View.GONE);
        else circlePageIndicator.setVisibility(View.VISIBLE);

        // The new list, even when empty, becomes the application cache for the next view creation.
        this.adapter.notifyDataSetChanged();
        ((TWRApplication)getActivity().getApplication()).setPromotionArrayList(promotionList);
    }

    /**
     * Request values are, in order, the content type, contentToken and the session user's token;
     * the new task replaces asyncTask and reports back through exec. SessionManager.getUser() must
     * be non-null.
     */
    private void onPrepareData()
    {
        // get promotions
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> values = new ArrayList<String>();
        values.add("Promotion");
        values.add(this.contentToken);
        values.add(SessionManager.getUser().getmToken());

        Request request = new Request("LoyaltyApp_GetContents", values);
        request.setContentType("Promotion");
        requests.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object data) {
        // Nothing is shown while detached. asyncTask is the latest task: while it has no result
        // yet (a rotation sent it during an earlier load), its own exec binds it.
        if (!isAdded() || (!asyncTask.mError && asyncTask.finalValue == null)) return;
        // No error message is shown here; an error with no result rebinds to an empty pager.
        this.bindView(this.rootView, asyncTask);
    }
}

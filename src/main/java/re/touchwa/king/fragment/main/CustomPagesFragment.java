/*
 * Lists custom content pages selected by the "contentToken" argument, showing the application's
 * cached copy first and then reloading from "LoyaltyApp_GetContents". onViewCreated fills the list
 * from the cache, binds the adapter and swipe-to-refresh, and sends the request; each pull sends
 * it again. exec ignores results that arrive while detached or before the latest task finishes,
 * shows a generic error on failure, and otherwise hands the task to the two-argument bindView,
 * which replaces the list, installs the click listener and writes the list back to the cache. Taps
 * pass the page and its image view to the host Callbacks.
 */
package re.touchwa.king.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.adapter.NewsListAdapter;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.News;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

public class CustomPagesFragment extends TWRMainFragment implements Closure {

    /**
     * No-op callbacks used while detached, so a tap then does not reach the old activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {

        public void showCustomPageDetail(News n, View sharedElement) {

        }
    };

    NewsListAdapter adapter;
    List<News> newsList = new ArrayList<>();
    Context mContext;
    View rootView;
    TWRAsyncTask asyncTask;
    /**
     * Empty until setArguments supplies a token; it is sent as the second request parameter.
     */
    String contentToken = "";
    private Callbacks mCallbacks = sCallbacks;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        contentToken = args.getString("contentToken");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TWRMainActivity) getActivity()).setToolbarTitle("");
        setRetainInstance(true);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_news, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Colors the refresh spinner cycles through.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.material_yellow_600, R.color.colorAccent, R.color.material_pink_600);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        super.onViewCreated(view, savedInstanceState);
        // Cleared first because the retained list survives view recreation; otherwise cached pages
        // would be added twice.
        newsList.clear();
        newsList.addAll(((TWRApplication) getActivity().getApplication()).getCustomPagesArrayList());

        try {
            bindView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // Runs even when binding threw, so the data request is always sent from here.
                onPrepareData();
            }catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Binds the cached pages and the pull-to-refresh handler; it sets no item click listener, so
     * cached rows respond to taps only after a load has gone through the other bindView.
     */
    private void bindView(View view) {

        ListView listView = view.findViewById(R.id.listView);

        adapter = new NewsListAdapter(mContext, newsList, utils, setupTextColor);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull sends a new request that replaces asyncTask.
                onPrepareData();
            }
        });

    }

    private void bindView(View view, TWRAsyncTask asyncTask) {
        try {
            // The spinner is stopped before the empty check, so an empty result still ends the
            // refresh.
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {

        }
        ListView listView = view.findViewById(R.id.listView);
        List<News> resultList = (ArrayList<News>) asyncTask.finalValue;

        // An empty result returns early and keeps the rows already on screen.
        if (resultList.size() <= 0)
            return;

        newsList.clear();
        newsList.addAll((ArrayList<News>) asyncTask.finalValue);
        adapter = new NewsListAdapter(mContext, newsList, utils, setupTextColor);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View sharedElement;

                    // The row's image view is passed along as the shared element for the detail
                    // transition.
                    sharedElement = view.findViewById(R.id.newsImage);
                    mCallbacks.showCustomPageDetail(adapter.getItem(position), sharedElement);

            }
        });
        // After this notify, the list is stored as the application cache read by the next
        // onViewCreated.
        adapter.notifyDataSetChanged();
        ((TWRApplication) getActivity().getApplication()).setCustomPagesArrayList(newsList);
    }

    private void onPrepareData() {


        ArrayList<Request> requestList = new ArrayList<>();


        ArrayList<String> paramsList = new ArrayList<>();
        // Parameter order: content type "CustomPages", then the content token, then the session
        // user's token.
        paramsList.add("CustomPages");
        paramsList.add(contentToken);
        paramsList.add(SessionManager.getUser().getmToken());
        Request request = new Request("LoyaltyApp_GetContents", paramsList);
        request.setContentType("CustomPages");
requestList.add(request);

        // This fragment is the Closure, so the response arrives in exec.
        asyncTask = new TWRAsyncTask(getActivity(), requestList, this);

    }

    @Override
    public void exec(Object object) {
        // Nothing is shown while detached. asyncTask is the latest task: while it has no result
        // yet (a refresh or a rotation sent it during an earlier load), its own exec binds it.
        if (!isAdded() || (!asyncTask.mError && asyncTask.finalValue == null)) return;

        // On error a generic message is shown, the spinner stops and the list on screen is kept.
        if (asyncTask.mError) {
            swipeRefreshLayout.setRefreshing(false);
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        } else {
            bindView(rootView, asyncTask);
        }
    }

    public interface Callbacks {

        void showCustomPageDetail(News n, View sharedElement);

    }
}

/*
 * Lists news items in a ListView with pull-to-refresh. Each time a view is created it first shows
 * the list cached on TWRApplication, then sends a LoyaltyApp_GetContents request for content type
 * News. The result comes back through exec, which either shows an error or replaces the list,
 * rebinds the adapter with an item click handler and writes the new list back to the application
 * cache. The fragment is retained, so the list, adapter and task survive rotation, while the host
 * activity held in mContext and mCallbacks is swapped on each attach. Item taps reach the host
 * through the Callbacks interface.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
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

public class NewsFragment extends TWRMainFragment implements Closure{

    View rootView;
    Context mContext;

    List<News> newsList = new ArrayList<>();
    NewsListAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TWRAsyncTask asyncTask;

    /**
     * Token sent with every content request; it becomes whatever setArguments supplies.
     */
    String contentToken = "";

    /**
     * No-op callbacks used while no activity is attached, keeping mCallbacks non-null.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void showNewsDetail(News news, View sharedImageView) {
        }
    };
    private Callbacks mCallbacks = sCallbacks;

    public interface Callbacks {
        public void showNewsDetail(News news, View sharedImageView);
    }

    public NewsFragment()
    {
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A missing key gives null, which is then sent as the token.
        this.contentToken = args.getString("contentToken");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TWRMainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.TAB_news));
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        this.mCallbacks = (Callbacks) activity;
        // Set on each attach: the retained instance outlives the activity it was created with.
        this.mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the old activity so the retained fragment does not keep it past
        // detach.
        this.mCallbacks = sCallbacks;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        this.rootView = view;

        this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.material_yellow_600,
                R.color.colorAccent, R.color.material_pink_600);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("NewsList", "NewsList");

        this.newsList.clear();
        // Shows the cached list at once, before the network answers; clearing first avoids
        // duplicates when the retained fragment builds a new view.
        this.newsList.addAll(((TWRApplication)getActivity().getApplication()).getNewsArrayList());

        try {
            this.bindView(view);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally, so the refresh request is sent even when binding the cached
                // list failed.
                this.onPrepareData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindView(View view)
    {
        // bind list view
        final ListView listView = view.findViewById(R.id.listView);
        this.adapter = new NewsListAdapter(this.mContext,  this.newsList, this.utils, this.setupTextColor);
        listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();

        // A pull sends a fresh request through onPrepareData; the spinner is stopped in the result
        // path, on success in bindView and on error in exec.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NewsFragment.this.onPrepareData();
            }
        });
    }

    private void bindView(View view, TWRAsyncTask task){

        try {
            // Any exception from the toast or the spinner is swallowed so the list still gets
            // rebound.
            Toast.makeText(getActivity(), getString(R.string.NEWS_updated), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }catch (Exception e) {
        }

        // bind list view
        final ListView listView = view.findViewById(R.id.listView);

        // validate sync
        if(((ArrayList<News>)task.finalValue).size() <= 0) return;

        // An empty result returns before this point, leaving the current list and adapter as they
        // are; exec has already ruled out a null result.
        this.newsList.clear();
        this.newsList.addAll((ArrayList<News>) task.finalValue);

        // set adapter
        this.adapter = new NewsListAdapter(this.mContext, this.newsList, this.utils, this.setupTextColor);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // image view shared with the detail transition
                View sharedImageView = view.findViewById(R.id.newsImage);
                // Takes the item from the adapter by position and hands the row's newsImage view
                // to the host for the shared-element transition.
                mCallbacks.showNewsDetail(adapter.getItem(position), sharedImageView);
            }
        });


        // The fresh list then becomes the application cache, so the next view creation starts from
        // it.
        this.adapter.notifyDataSetChanged();
        ((TWRApplication)getActivity().getApplication()).setNewsArrayList(newsList);
    }

    /**
     * Builds one request whose values are, in order, the content type, contentToken and the
     * session user's token, and hands it to a new TWRAsyncTask with this fragment as the Closure
     * whose exec receives the result. The new task replaces any earlier one in asyncTask.
     * SessionManager.getUser() must be non-null here, since it is dereferenced directly.
     */
    private void onPrepareData()
    {
        // get news
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> values = new ArrayList<String>();
        values.add("News");
        values.add(this.contentToken);
        values.add(SessionManager.getUser().getmToken());

        Request request = new Request("LoyaltyApp_GetContents", values);
        request.setContentType("News");
        requests.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object data) {

        // Nothing is shown while detached. asyncTask is the latest task: while it has no result
        // yet (a refresh or a rotation sent it during an earlier load), its own exec binds it.
        if(!isAdded() || (!asyncTask.mError && asyncTask.finalValue == null)) return;

        // On error the message is shown, the spinner stops and the current list stays as it is.
        if(asyncTask.mError){
            swipeRefreshLayout.setRefreshing(false);
            ((TWRMainActivity)getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        }else{
            // Binds from the field rather than data, so the rows shown always come from the most
            // recent request.
            this.bindView(this.rootView, asyncTask);
        }
    }
}

/*
 * Shows a swipeable set of main pages with a dot indicator and a continue button that hands
 * control back to the host activity through the Callbacks interface. Pages normally arrive through
 * setArguments before any view exists. When none arrive, onViewCreated builds a contents request
 * and hands it to a TWRAsyncTask with this fragment as its Closure, and exec rebuilds the pager
 * through refreshView. An optional deep message from the arguments is shown as a snackbar, with
 * its color and icon chosen by a success flag.
 */
package re.touchwa.king.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import re.touchwa.king.R;
import re.touchwa.king.adapter.MainPagerAdapter;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.CirclePageIndicator;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.MainPage;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.Utils;

public class MainFragment extends TWRMainFragment implements Closure {

    CardView continueButton;
    ViewPager viewPager;
    CirclePageIndicator circleIndicator;
    Context mContext;
    MainPagerAdapter adapter;
    Utils utils;
    ArrayList<MainPage> mainPages = new ArrayList<>();
    TWRAsyncTask asyncTask;
    String deepMessage;
    boolean deepMessageStatus;

    public interface Callbacks {
        void onContinue();
    }

    @Override

    public void setArguments(Bundle args) {

        super.setArguments(args);

        // The list can be null when the key is absent, so the code up to onViewCreated has to
        // tolerate null.
        mainPages = (ArrayList<MainPage>) args.getSerializable("MainPageList");
        deepMessage = args.getString("DEEP_MESSAGE", "");
        deepMessageStatus = args.getBoolean("DEEP_MESSAGE_STATUS", false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host has to implement Callbacks; any other activity fails fast here instead of
        // failing later on a button click.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Swapping back to the no-op callback means a click arriving after detach does nothing
        // instead of reaching a detached activity.
        mCallbacks = sCallbacks;
    }

    /**
     * Shared no-op instance used whenever no activity is attached, so mCallbacks is never null.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onContinue() {
        }
    };

    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getBaseContext();
        utils = Utils.getInstance(mContext);
        // Retaining the instance keeps mainPages and the task across configuration changes, so
        // pages are not fetched again.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        viewPager = rootView.findViewById(R.id.viewPager);
        circleIndicator = rootView.findViewById(R.id.circleIndicator);
        continueButton = rootView.findViewById(R.id.continueButton);

        adapter = new MainPagerAdapter(getChildFragmentManager(), mainPages, mContext);
        viewPager.setAdapter(adapter);
        // Setting the limit to the page count keeps every page alive instead of recreating pages
        // while the user swipes.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        circleIndicator.setViewPager(viewPager);

        // mainPages may still be null here, because onViewCreated replaces null with an empty list
        // only after this method returns. With zero or one page the indicator is hidden.
        if(mainPages != null && mainPages.size() <= 1) {
            circleIndicator.setVisibility(View.GONE);
        }

        utils.setButtonBackgroundColor(continueButton, "button", "buttonText");

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCallbacks.onContinue();

            }
        });

        if (!TextUtils.isEmpty(deepMessage)) {
            // Status is always 0 here; only the color and the icon vary with deepMessageStatus.
            int status = 0;
            Resources r = getResources();
            int bgColor = deepMessageStatus ? r.getColor(R.color.notification_background_success) : r.getColor(R.color.notification_background_error);
            int icon = deepMessageStatus ? R.drawable.notification_icon_success : R.drawable.notification_icon_error;
            Utils.createSnackBar(getActivity(), deepMessage, status, bgColor, icon);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mainPages == null) {
            mainPages = new ArrayList<>();
        }
        // An empty list triggers a remote fetch. The request asks for "MainPage" content with two
        // empty parameters, and its content type is also set to "MainPage".
        if (mainPages.size() == 0) {
            ArrayList<Request> requests = new ArrayList<>();
            ArrayList<String> params = new ArrayList<>();
            params.add("MainPage");
            params.add("");
            params.add("");
            requests.add(new Request("LoyaltyApp_GetContents", params));
            requests.get(0).setContentType("MainPage");
            asyncTask = new TWRAsyncTask(getActivity(), requests, this);
        } else {
            refreshView(false);
        }
    }

    /**
     * When executedTask is true the page list is first replaced with the task's result; when it is
     * false the current list is used as it is.
     */
    private void refreshView(Boolean executedTask){

        if(executedTask){
            mainPages = (ArrayList<MainPage>) asyncTask.finalValue;
        }

        adapter = new MainPagerAdapter(getChildFragmentManager(), mainPages, mContext);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);

        // With no pages there is nothing to show, so the continue click is simulated and the
        // host's onContinue runs at once.
        if(mainPages.size() == 0){
            continueButton.performClick();
        }else if(mainPages.size() == 1){
            circleIndicator.setVisibility(View.GONE);
        }else{
            circleIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void exec(Object returnValue) {

        // The error message is shown, but the code still goes on below, so a non-null result is
        // still displayed and a null result still continues.
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        }

        if (asyncTask.finalValue != null) {
            refreshView(true);
        } else {
            continueButton.performClick();
        }
    }
}

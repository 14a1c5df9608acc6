package re.touchwa.king.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import re.touchwa.king.R;
import re.touchwa.king.adapter.FidelityCardPagerAdapter;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.CirclePageIndicator;
import re.touchwa.king.dialog.UserCardCodeDialog;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

/**
 * The loyalty card: a pager with the points balance and the statements of the session user. The
 * pages first show what Realm holds, then are rebuilt once RefreshPoints and GetAccountStatement
 * have stored the server's programs and statements.
 */
public class FidelityCardFragment extends TWRMainFragment implements Closure {

    private FidelityCardPagerAdapter adapter;
    private TWRAsyncTask asyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fidelity_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendObservation("Points", "Points");
        ((TWRMainActivity) getActivity()).setToolbarTitle(getString(R.string.CARD_title));

        ViewPager viewPager = view.findViewById(R.id.fidelityViewPager);
        adapter = new FidelityCardPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        CirclePageIndicator circleIndicator = view.findViewById(R.id.circleIndicator);
        circleIndicator.setViewPager(viewPager);

        view.findViewById(R.id.cardButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardCode();
            }
        });

        onPrepareData();
    }

    private void showCardCode() {
        UserCardCodeDialog userCardCodeDialog = new UserCardCodeDialog();
        userCardCodeDialog.setmContext(getActivity());
        userCardCodeDialog.setParentActivity(getActivity());
        userCardCodeDialog.setParentFragment(this);
        userCardCodeDialog.setUser(SessionManager.getUser());
        userCardCodeDialog.show(getChildFragmentManager(), "CARD");
    }

    /**
     * Both requests carry only the session user's token; their handlers write into the stored User.
     */
    private void onPrepareData() {
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        requests.add(new Request("LoyaltyApp_RefreshPoints", params));
        requests.add(new Request("LoyaltyApp_GetAccountStatement", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object object) {
        // The adapter answers POSITION_NONE, so both pages are built again from the stored User.
        // On error the pages keep what they showed. A tab switch may have removed this fragment
        // while the requests ran.
        if (!asyncTask.mError && isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }
}

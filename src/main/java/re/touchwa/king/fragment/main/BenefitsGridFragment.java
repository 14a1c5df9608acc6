/*
 * Requests the benefits for the user's token when the view is created, and fills the grid in exec,
 * which TWRAsyncTask calls back with the answer. The adapter is built only then, with the Program
 * that Program.getProgramFromList picks from the user's programs. The click handler reads its
 * items from that adapter.
 */
package re.touchwa.king.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.BenefitDetailActivity;
import re.touchwa.king.adapter.BenefitsGridAdapter;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Benefit;
import re.touchwa.king.model.Program;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

/**
 * The benefits catalogue: a grid of the benefits LoyaltyApp_GetBenefits returns, each marked
 * against the points balance of the user's first program. A tap opens the benefit's detail.
 */
public class BenefitsGridFragment extends TWRMainFragment implements Closure {

    private GridView gridView;
    private BenefitsGridAdapter adapter;
    private TWRAsyncTask asyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_benefits_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendObservation("BenefitsList", "BenefitsList");

        gridView = view.findViewById(R.id.benefitsGrid);
        // The grid has no items until exec sets the adapter, so a click can only come once adapter
        // is set.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // BenefitDetailFragment, and LaunchWebView after it, read the benefit from this extra.
                Intent intent = new Intent(getActivity(), BenefitDetailActivity.class);
                intent.putExtra("benefit", adapter.getItem(position));
                startActivity(intent);
            }
        });

        onPrepareData();
    }

    private void onPrepareData() {
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        // The only parameter is the session user's token.
        params.add(SessionManager.getUser().getmToken());
        requests.add(new Request("LoyaltyApp_GetBenefits", params));
        // The task is kept in a field so that exec can read its mError flag and finalValue when it
        // calls back.
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object object) {
        // On error the grid stays empty, as it does while detached (a rotation replaced it).
        if (!asyncTask.mError && isAdded()) {
            // The user's programs are copied into a new ArrayList for getProgramFromList, and the
            // chosen program goes to the adapter together with the benefits.
            Program program = Program.getProgramFromList(new ArrayList<>(SessionManager.getUser().getPrograms()));
            // finalValue is cast without a check to the Benefit list that the adapter takes; each
            // answer builds a new adapter, which replaces the previous one.
            adapter = new BenefitsGridAdapter(getActivity(), (ArrayList<Benefit>) asyncTask.finalValue, program);
            gridView.setAdapter(adapter);
        }
    }
}

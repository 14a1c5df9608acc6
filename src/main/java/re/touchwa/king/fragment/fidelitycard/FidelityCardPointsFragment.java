/*
 * Lists the logged-in user's point statements. onCreate loads the setup data and the session User.
 * onCreateView inflates the layout and binds a StatementsListAdapter over user.getStatements().
 */
package re.touchwa.king.fragment.fidelitycard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.adapter.StatementsListAdapter;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.model.User;
import re.touchwa.king.util.SessionManager;

public class FidelityCardPointsFragment extends TWRMainFragment {

    /**
     * @var Context mContext
     * */
    Context mContext;

    /**
     * @var Realm realm
     * */
    Realm realm;

    /**
     * @var User user
     * */
    User user;

    /**
     * @var StatementsListAdapter
     * */
    StatementsListAdapter adapter;

    /**
     * @var ListView listView
     * */
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        utils.initJSONSetup();
        realm = TWRApplication.realm;
        user = SessionManager.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fidelity_card_points, container, false);

        try {
            // Any exception while binding, including one from a null session User, is printed, and
            // the inflated view is still returned with the list unbound.
            bindView(rootView);
        }catch(Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Bind data to view
     * @param view
     * */
    private void bindView(View view) {
        listView = view.findViewById(R.id.listView);
        TextView title = view.findViewById(R.id.viewTitle);

        title.setTextColor(setupTextColor);

        View emptyView = view.findViewById(R.id.emptyView);

        // The empty view is displayed instead of the list whenever the adapter has no rows.
        listView.setEmptyView(emptyView);

        // setupTextColor is passed to the adapter so the rows match the title colour set above.
        adapter = new StatementsListAdapter(mContext, user.getStatements(), setupTextColor);

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

}

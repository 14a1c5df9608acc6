/*
 * Shows the signed-in user's purchase statement in a list. Each new view is first bound to
 * whatever purchasesList holds. Then a statement request for the user's token is built with this
 * fragment as its Closure. exec receives the result and rebinds the list, or shows an empty layout
 * with a message when no purchases come back. Because the instance is retained, purchasesList and
 * asyncTask survive rotation, so a recreated view shows the last loaded purchases until the new
 * request answers.
 */
package re.touchwa.king.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.king.R;
import re.touchwa.king.adapter.PurchasesAdapter;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.TWRTextView;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Purchase;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

public class PurchasesFragment extends TWRMainFragment implements Closure {

	TWRAsyncTask asyncTask;
	Context mContext;
	
	/**
	 * Starts empty and is replaced by the task's result list in the two-argument bindView, so
	 * after a load it holds the last statement for the next view.
	 */
	ArrayList<Purchase> purchasesList = new ArrayList<>();
	View rootView;

	PurchasesAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		sendObservation("PurchasesList", "PurchasesList");
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_purchases_list, container, false);
		// Set with each view: the retained instance outlives the activity it was created with.
		mContext = getActivity();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The finally block sends the request even when binding the list fails.
		try {
			bindView(view);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				onPrepareData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void bindView(View view) {
		adapter = new PurchasesAdapter(mContext, purchasesList, mImageLoader, this,utils);

		ListView listView = view.findViewById(R.id.purchasesList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void bindView(View view, TWRAsyncTask task) {
		ListView listView = view.findViewById(R.id.purchasesList);
		// Unchecked cast: the result of this request is taken to be the purchase list. A null
		// result goes to the empty branch below.
		purchasesList = ((ArrayList<Purchase>) task.finalValue);

		final RelativeLayout emptyView = rootView.findViewById(R.id.emptyView);

		if (purchasesList != null && purchasesList.size() > 0) {

			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			adapter = new PurchasesAdapter(mContext, purchasesList, mImageLoader, this,utils);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} else {

			//show empty layout
			String empty = utils.getStringFromKeyInSetup("NoStatementMessage");
			// A blank setup message falls back to the bundled string resource.
			if(empty.equalsIgnoreCase("")){
				empty = getString(R.string.OTHERS_coupons_no_purchase_available);
			}
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);

			TWRTextView emptyText = rootView.findViewById(R.id.noCoupons);
			emptyText.setText(empty);

		}
	}

	private void onPrepareData() {

		ArrayList<Request> requests = new ArrayList<>();

		ArrayList<String> params = new ArrayList<>();
		// The token of the user held by SessionManager is the only parameter of the statement
		// request.
		params.add(SessionManager.getUser().getmToken());

		requests.add(new Request("LoyaltyApp_GetAccountProductStatement", params));
		// Replaces any earlier task, and exec reads the result back through this field.
		asyncTask = new TWRAsyncTask(getActivity(), requests, this);

	}

	@Override
	public void exec(Object object) throws JSONException {
		// On error nothing is rebound, so the screen keeps whatever it showed before, as while
		// detached. asyncTask is the latest task: while it has no result yet (a rotation sent it
		// during an earlier load), its own exec binds it.
		if (!asyncTask.mError && asyncTask.finalValue != null && isAdded()) {
			bindView(rootView, asyncTask);
		}
	}
}

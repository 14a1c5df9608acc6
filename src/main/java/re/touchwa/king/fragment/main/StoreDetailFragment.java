/*
 * Shows the details of one store: a collapsing toolbar titled with the store name, a pager of
 * attachment images, the address and the opening hours. It also offers actions to contact the
 * store, open the address in a maps app, share the details and make the store the user's favorite.
 * The Store and StoreDetail come from the arguments bundle and are bound in onCreateView, the
 * toolbar first and then the body. Contact taps go to the host through Callbacks. The favorite
 * change is sent as a request with this fragment as its Closure, and exec updates the menu icon
 * when it answers.
 */
package re.touchwa.king.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.StoreDetailActivity;
import re.touchwa.king.adapter.StoreAttachmentsPagerAdapter;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.CirclePageIndicator;
import re.touchwa.king.customclass.TWRAppBarLayout;
import re.touchwa.king.customclass.TWRWebView;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.Store;
import re.touchwa.king.model.StoreDetail;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class StoreDetailFragment extends TWRMainFragment implements Closure {
	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sCallbacks = new Callbacks() {
		@Override
		public void showStoreContacts(StoreDetail storeDetail) {
		}
	};

	/**
	 * Implemented by the host activity; onAttach rejects any activity that does not implement it.
	 */
	public interface Callbacks {

		public void showStoreContacts(StoreDetail storeDetail);

	}

	/**
	 * Starts as the no-op dummy so a contact tap needs no null check. onAttach swaps in the host
	 * and onDetach restores the dummy.
	 */
	private Callbacks mCallbacks = sCallbacks;
	private ShareActionProvider mShareActionProvider;

	Toolbar toolbar;
	View rootView;
	TWRAsyncTask asyncTask;
	Context mContext;
	CollapsingToolbarLayout collapsingToolbarLayout;

	Store store;
	Store favoriteStore;
	StoreDetail storeDetail;
	MenuItem menuItem;
	/**
	 * Tint read from setup in onCreateOptionsMenu and reused by exec for the filled favorite icon.
	 */
	int color;

	@Override
	public void setArguments(Bundle args) {

		super.setArguments(args);
		store = (Store) args.getSerializable("STORE");
		storeDetail = (StoreDetail) args.getSerializable("STORE_DETAIL");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Retained, so store, storeDetail, color and asyncTask survive a configuration change,
		// while onAttach resets mCallbacks and mContext for the new activity.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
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

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sCallbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_store_detail, container, false);
		// bindToolbar must run first because it sets collapsingToolbarLayout, which bindView
		// titles. Any failure is logged and the partly bound view is still returned.
		try {
			bindToolbar();
			bindView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Restored values replace the argument ones only after onCreateView has bound the views.
		// They reach the menu, the click handlers and the observation, not the text already shown.
		if (savedInstanceState != null) {
			if (savedInstanceState.get("STORE") != null) {
				store = (Store) savedInstanceState.getSerializable("STORE");
			}
			if (savedInstanceState.get("STORE_DETAIL") != null) {
				storeDetail = (StoreDetail) savedInstanceState.getSerializable("STORE_DETAIL");
			}
		}

		if (store != null) {
			sendObservation("Store", store.getDescription());
		}
	}

	private void bindToolbar() {

		toolbar = rootView.findViewById(R.id.appToolbar);
		TWRAppBarLayout appBarLayout = rootView.findViewById(R.id.appBar);
		collapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbarLayout);

		((StoreDetailActivity) getActivity()).setSupportActionBar(toolbar);

		// Black remains the scrim color when reading the background color from setup throws
		// JSONException.
		int intColor = Color.BLACK;

		try {
			JSONObject jsonObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code","background");
			intColor = utils.calculateColorInBaseOfObject(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		collapsingToolbarLayout.setContentScrimColor(intColor);

		Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white);
		toolbar.setNavigationIcon(drawable);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		setAppBarDrawableBackground(appBarLayout);

	}

	private void bindView() {

		ViewPager viewPager = rootView.findViewById(R.id.viewPager);
		CirclePageIndicator circlePageIndicator = rootView.findViewById(R.id.circleIndicator);
		TextView address = rootView.findViewById(R.id.storeAddress);
		TWRWebView hours = rootView.findViewById(R.id.storeHours);
		TextView contact = rootView.findViewById(R.id.contactButton);

		collapsingToolbarLayout.setTitle(store.getDescription());

		StoreAttachmentsPagerAdapter pagerAdapter = new StoreAttachmentsPagerAdapter(getChildFragmentManager(), mContext, storeDetail.getAttachments());
		viewPager.setAdapter(pagerAdapter);
		circlePageIndicator.setViewPager(viewPager);
		// Keeps every attachment page loaded: with three attachments the limit is three, so all
		// three pages stay alive while swiping.
		viewPager.setOffscreenPageLimit(storeDetail.getAttachments().size());
		// The dots are hidden when there is at most one page to swipe.
		if(storeDetail.getAttachments().size() <= 1) {
			circlePageIndicator.setVisibility(View.GONE);
		}

		// The store's own province wins, and the detail's province is the fallback.
		String province = "";
		if(!TextUtils.isEmpty(store.getProvince())) {
			province = store.getProvince();
		} else if(!TextUtils.isEmpty(storeDetail.getProvince())) {
			province = storeDetail.getProvince();
		}

		// With address A, city B and province C the text reads "A, B - C"; with no province it
		// reads "A, B".
		if(TextUtils.isEmpty(province)) {
			address.setText(String.format("%1$s, %2$s", store.getAddress(), store.getCity()));
		} else {
			address.setText(String.format("%1$s, %2$s - %3$s", store.getAddress(), store.getCity(), province));
		}

		// Content from the detail, or else from the store, goes above the opening hours, joined by
		// an HTML line break. The whole string is rendered as HTML with no base URL.
		String hoursText = storeDetail.getOpeningHours();
		if(!TextUtils.isEmpty(storeDetail.getContent())) {
			hoursText = storeDetail.getContent() + "<br />" + hoursText;
		} else if(!TextUtils.isEmpty(store.getContent())) {
			hoursText = store.getContent() + "<br />" + hoursText;
		}
		hours.loadDataWithBaseURL(null, hoursText, "text/html; charset=UTF-8", "UTF-8", null);
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After detach this goes to the no-op dummy.
				mCallbacks.showStoreContacts(storeDetail);
			}
		});
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A geo URI at 0,0 with the encoded address as q asks the maps app to search for
				// that address.
				Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(store.getAddress()));
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Google Maps is targeted only when it is installed; otherwise any app that
				// handles the URI may open it.
				if(Utils.checkIfHasAppInstalled(getActivity(), "com.google.android.apps.maps")) {
					mapIntent.setPackage("com.google.android.apps.maps");
				}
				// Without a resolving activity, startActivity would throw
				// ActivityNotFoundException, so a toast is shown instead.
				if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					getActivity().startActivity(mapIntent);
				} else {
					Toast.makeText(getActivity().getApplicationContext(), "Nessun'app trovata per gestire la navigazione.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.menu_store_detail, menu);

		MenuItem shareItem = menu.findItem(R.id.menu_item_share);
		// May be null when the item has no provider, and setShareIntent checks for that.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

		color = utils.getParsedColorByCode("minorColor");

		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			if (menuItem.getIcon() != null) {
				Drawable d;
				// The favorite item swaps to the filled icon for a favorite store. Every item with
				// an icon is tinted with the minor color.
				if (menuItem.getItemId() == R.id.action_favorite) {
					if (store.isFavorite()) {
						d = getResources().getDrawable(R.drawable.preferiti_on);

					} else {
						d = menuItem.getIcon();
					}
				} else {
					d = menuItem.getIcon();
				}

				DrawableCompat.setTint(d, color);
				menuItem.setIcon(d);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_favorite:

			// Saved because inside the dialog callback, this refers to the callback and not the
			// fragment.
			final StoreDetailFragment mInstance = this;
			utils.createMaterialDialog(getActivity(), getString(R.string.STORE_DETAIL_favourite_title),
					String.format(getString(R.string.STORE_DETAIL_favourite_content), store.getDescription()),
					getString(R.string.BUTTON_yes), getString(R.string.BUTTON_no), new MaterialDialog.ButtonCallback() {

						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);

							// A store already marked favorite sends nothing. The request carries
							// the user token, then the store token.
							if (!store.isFavorite()) {
								// Kept so exec can set the filled icon on the item that was
								// tapped.
								menuItem = item;

								ArrayList<Request> storeRequest = new ArrayList<>();
								ArrayList<String> storeParams = new ArrayList<>();
								storeParams.add(SessionManager.getUser().getmToken());
								storeParams.add(store.getStoreToken());
								storeRequest.add(new Request("LoyaltyApp_ChangeFavoriteStore", storeParams));
								asyncTask = new TWRAsyncTask(getActivity(), storeRequest, mInstance);

							}
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							super.onNegative(dialog);

						}
					}).show();

			break;

		case R.id.menu_item_share:

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					store.getDescription() + "\n" +
							store.getAddress() + "\n" +
							storeDetail.getTelephone() + "\n" +
							storeDetail.getEmailAddress() + "\n" +
							storeDetail.getWebsite());
			shareIntent.setType("text/plain");
			// The intent goes to the share provider and also straight to startActivity. It holds
			// one store field per line.
			setShareIntent(shareIntent);
			startActivity(shareIntent);

			break;
		}

		// Both handled cases still return the base class's result.
		return super.onOptionsItemSelected(item);
	}

	private void setShareIntent(Intent shareIntent) {
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}

	/**
	 * On error, finalValue carries the message string. On success, the store becomes the favorite
	 * and the item saved in onPositive gets the filled icon; that item is assigned only on the
	 * favorite path. Nothing is shown while detached.
	 */
	@Override
	public void exec(Object object) throws JSONException {
		if (!isAdded()) return;
		if (asyncTask.mError) {
			((TWRMainActivity) getActivity()).showError(getActivity(), (String) asyncTask.finalValue);
		} else {

			// Marks the local store as favorite, so a recreated menu picks the filled icon.
			store.setFavorite(true);
			Drawable d = getResources().getDrawable(R.drawable.preferiti_on);

			DrawableCompat.setTint(d, color);
			menuItem.setIcon(d);
			Toast.makeText(getContext(), getString(R.string.STORES_change_favorite_success), Toast.LENGTH_SHORT).show();
		}
	}

}

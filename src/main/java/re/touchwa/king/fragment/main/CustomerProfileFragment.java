/*
 * Shows the signed-in user's name, surname, email and card code with a logout button, fetching
 * fresh data through "LoyaltyApp_GetEnrollmentData" on every resume. onCreate takes the session
 * user and works out the button text color; onResume sends the request; exec merges the response
 * into the user, saves it in Realm, updates SessionManager and then calls bindView to fill the
 * labels. Logout is handed to the host's Callbacks, and the menu opens the account screen in
 * update mode. The instance is retained across rotation, so callbacks and context are reset on
 * each attach.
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.registration.NewAccountActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.User;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

public class CustomerProfileFragment extends TWRMainFragment implements Closure {

    View rootView;
    Context mContext;
    TWRAsyncTask asyncTask;
    User user;
    /**
     * Color for the logout button's label, from the setup "background" color; it keeps its default
     * of 0 if parsing fails.
     */
    int buttonTextColor;
    /**
     * No-op callbacks used while detached, so a logout tap then goes nowhere.
     */
    private static Callbacks sCallbacks = new Callbacks() {

        public void onLogout() {

        }
    };
    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Taken once at creation; exec replaces it with each merged response, so later requests
        // use the latest saved user's token.
        user = SessionManager.getUser();
        setRetainInstance(true);

        try {
            JSONObject jsonObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            buttonTextColor = utils.calculateColorInBaseOfObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is fetched again whenever the screen returns to the foreground, for example
        // after the edit screen closes.
        getProfile();
    }

    private void getProfile() {
        ArrayList<Request> requestList = new ArrayList<>();


        ArrayList<String> paramsList = new ArrayList<>();
        paramsList.add(user.getmToken());
        requestList.add(new Request("LoyaltyApp_GetEnrollmentData", paramsList));
        asyncTask = new TWRAsyncTask(getActivity(), requestList, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendObservation("Profile", "Profile");
        CardView logoutButton = view.findViewById(R.id.logoutButton);
        // The button label is taken as the CardView's first child and colored here, before any
        // data arrives.
        TextView buttonText = (TextView) logoutButton.getChildAt(0);
        buttonText.setTextColor(buttonTextColor);
    }

    private void bindView() {

        TextView nameLabel = rootView.findViewById(R.id.labelName);
        TextView surnameLabel = rootView.findViewById(R.id.labelSurname);
        TextView emailLabel = rootView.findViewById(R.id.labelEmail);
        TextView codeLabel = rootView.findViewById(R.id.labelCardCode);
        TextView name = rootView.findViewById(R.id.customerName);
        TextView surname = rootView.findViewById(R.id.customerSurname);
        TextView email = rootView.findViewById(R.id.customerEmail);
        TextView code = rootView.findViewById(R.id.customerCardCode);
        CardView logoutButton = rootView.findViewById(R.id.logoutButton);
        // Labels and values all use the setup text color from the base class.
        nameLabel.setTextColor(setupTextColor);
        surnameLabel.setTextColor(setupTextColor);
        emailLabel.setTextColor(setupTextColor);
        codeLabel.setTextColor(setupTextColor);

        name.setTextColor(setupTextColor);
        surname.setTextColor(setupTextColor);
        email.setTextColor(setupTextColor);
        code.setTextColor(setupTextColor);
        TextView buttonText = (TextView) logoutButton.getChildAt(0);
        buttonText.setTextColor(buttonTextColor);
        name.setText(user.getName());
        surname.setText(user.getSurname());
        email.setText(user.getEmailAddress());
        code.setText(user.getCardCode());

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout itself is left to the host activity.
                mCallbacks.onLogout();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.modifyProfile) {
            Intent intent = new Intent(getActivity(), NewAccountActivity.class);
            // The "action" extra set to "update" opens the account screen for editing rather than
            // creating.
            intent.putExtra("action", "update");
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void exec(Object object) throws JSONException {
        // Nothing is shown while detached; the next resume fetches the profile again.
        if (!isAdded()) return;

        // On error the result is cast to String and shown as the message.
        if (asyncTask.mError)
            ((TWRMainActivity) getActivity()).showError(getActivity(), (String) asyncTask.finalValue);
        else {
            // A successful call with no result still shows the generic error and skips saving.
            if (asyncTask.finalValue == null) {
                ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
                return;
            }
            // The response is merged into the current user object rather than building a new one.
            user = User.fromGetEnrollmentRequest(user, (JSONObject) asyncTask.finalValue);
            // The merged user is written in a Realm transaction, replacing any stored record with
            // the same primary key, then set on SessionManager before the views are filled.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(user);
            realm.commitTransaction();
            SessionManager.setUser(user);
            bindView();
        }
    }

    public interface Callbacks {

        void onLogout();
    }
}

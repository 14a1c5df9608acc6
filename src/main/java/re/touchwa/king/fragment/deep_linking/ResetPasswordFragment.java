/*
 * Shows a form for choosing a new password from a deep link and sends it together with the token
 * carried in the fragment arguments. onClick either returns control straight to the host activity
 * through Callbacks.performSuccess, or builds a LoyaltyApp_MailPasswordReset request and starts a
 * TWRAsyncTask with this fragment as its Closure. exec then reads that task's mError flag. On
 * failure the host shows a generic error. On success a confirmation fades in and performSuccess
 * follows after a short delay. Both paths hand the args bundle kept by setArguments back to the
 * host.
 */
package re.touchwa.king.fragment.deep_linking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.Utils;

public class ResetPasswordFragment extends TWRMainFragment implements Closure, View.OnClickListener {

    /**
     * @var Context mContext
     * */
    Context mContext;

    /**
     * @var Bundle args
     * */
    Bundle args = null;

    /**
     * @var TextView titleLabel
     * */
    TextView titleLabel;

    /**
     * @var TextView errorReset
     * */
    TextView errorReset;

    /**
     * @var TextView closeButton
     * */
    TextView closeButton;

    /**
     * @var TextView recoveryButton
     * */
    TextView recoveryButton;

    /**
     * @var EditText newPassword
     * */
    EditText newPassword;

    /**
     * @var Callbacks mCallbacks
     * */
    private Callbacks mCallbacks = sCallbacks;

    /**
     * @var TWRAsyncTask asyncTask
     * */
    TWRAsyncTask asyncTask;

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * Callback for when the fragment is done.
         */
        public void performSuccess(Bundle args);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {

        // Does nothing, so a performSuccess call that arrives while the fragment is detached is
        // dropped, for example one from the delayed runnable in exec.
        @Override
        public void performSuccess(Bundle args) {
        }
    };

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Keeps its own reference to the bundle so onClick and exec can read the token and give
        // the same bundle back to the host.
        this.args = args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Retains this instance across configuration changes, so args and asyncTask are not
        // rebuilt when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing at attach time guarantees that every later mCallbacks call reaches either
            // the host or the dummy.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);

        errorReset = rootView.findViewById(R.id.errorReset);
        titleLabel = rootView.findViewById(R.id.titleLabel);
        newPassword = rootView.findViewById(R.id.newPassword);
        closeButton = rootView.findViewById(R.id.closeButton);
        recoveryButton = rootView.findViewById(R.id.recoveryButton);

        titleLabel.setTextColor(utils.getParsedColorByCode("redAlert"));
        closeButton.setTextColor(utils.getParsedColorByCode("buttonText"));
        recoveryButton.setTextColor(utils.getParsedColorByCode("buttonText"));

        closeButton.setOnClickListener(this);
        recoveryButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void exec(Object o) {
        // exec relies on asyncTask having been assigned in onClick. Its mError flag picks between
        // the error dialog and the success path.
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        } else{
            errorReset.setText(getString(R.string.DIALOG_ALERT_new_password_set));
            errorReset.setBackgroundColor(getResources().getColor(R.color.color_gift_credit));
            // Fades the confirmation from alpha 0 to 1 so it shows over the form before the screen
            // is dismissed.
            Utils.fadeFunction(errorReset, 0.0f, 1.0f);
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    mCallbacks.performSuccess(args);
                }
            };

            // 1350 ms after the fade starts, the host receives args. If the fragment was detached
            // in between, mCallbacks is the dummy and nothing happens.
            handler.postDelayed(runnable, 1350);

        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.closeButton:
                // Close skips the request and returns the original args to the host at once.
                mCallbacks.performSuccess(args);
                break;
            case R.id.recoveryButton:
                String password = newPassword.getText().toString();

                JSONObject parameters = new JSONObject();
                try {
                    // The token defaults to an empty string when the arguments lack it, and the
                    // password is sent exactly as typed. A failing put is only printed, which
                    // leaves the body partly filled.
                    parameters.put("token", args.getString("token", ""));
                    parameters.put("password", password);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<Request> requests = new ArrayList<>();
                ArrayList<String> params = new ArrayList<String>();
                // The request carries no URL parameters, so all of its data travels in the JSON
                // body set next.
                Request request = new Request("LoyaltyApp_MailPasswordReset", params);
                request.setBody(parameters);
                requests.add(request);

                // Keeping the task in asyncTask lets exec read its mError once this fragment,
                // passed as the Closure, is called back.
                asyncTask = new TWRAsyncTask(getActivity(), requests, this, true);
                break;
            default:
                break;
        }
    }
}

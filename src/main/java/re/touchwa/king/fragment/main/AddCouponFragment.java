package re.touchwa.king.fragment.main;

import android.app.Activity;

/**
 * The code of a coupon to add; the host activity, which must implement Callbacks, binds it to the
 * account.
 */
public class AddCouponFragment extends CodeEntryFragment {

    /**
     * No-op callbacks used while detached, so a tap after onDetach reaches no released activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        public void bindCoupon(String code) {
        }
    };
    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }

    @Override
    protected void onCodeEntered(String code) {
        mCallbacks.bindCoupon(code);
    }

    public interface Callbacks {

        void bindCoupon(String code);
    }
}

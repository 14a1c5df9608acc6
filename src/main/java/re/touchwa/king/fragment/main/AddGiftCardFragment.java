package re.touchwa.king.fragment.main;

import android.app.Activity;

import java.util.ArrayList;

import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

/**
 * The code of a gift card to add, sent as LoyaltyApp_BindGift. The handler, TWRBindGiftCard,
 * shows the server's answer itself.
 */
public class AddGiftCardFragment extends CodeEntryFragment implements Closure {

    private TWRAsyncTask asyncTask;

    /**
     * The parameters are the user token, then the code.
     */
    @Override
    protected void onCodeEntered(String code) {
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        params.add(code);
        requests.add(new Request("LoyaltyApp_BindGift", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object object) {
        // As in AddCouponActivity: TWRBindGiftCard shows the server's answer, success or error, on
        // this screen and returns true, which the task stores as mError, so the screen stays open
        // on it. A reply it could not read closes the screen and has the list reload, unless the
        // fragment is detached (a rotation replaced it).
        if (!asyncTask.mError && isAdded()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}

package re.touchwa.king.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.NewsDetailActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.News;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

/**
 * Reads a barcode through the camera and sends it as LoyaltyApp_Scanbarcode. The server answers
 * with the token of the code's page, which is loaded with LoyaltyApp_Getpage and opened as a News
 * tile's page is. An error is shown in a dialog, and the camera reads again once it is closed.
 */
public class BarcodeScanFragment extends CameraScanFragment implements Closure {

    private TWRAsyncTask asyncTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendObservation("BarcodeScan", "BarcodeScan");
    }

    @Override
    protected void onBarcodeRead(String code) {
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        params.add(code);
        requests.add(new Request("LoyaltyApp_Scanbarcode", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    private void loadPage(String pageToken) {
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(pageToken);
        Request request = new Request("LoyaltyApp_Getpage", params);
        request.setContentType("News");
        requests.add(request);
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * The scan's result is a JSONObject {page, error, status}, or TWRBarcodeScanRequest's error text
     * when the reply has no message; the page's result is a News. A failed connection leaves only
     * errorDescription. Nothing is shown while detached (a rotation replaced this fragment).
     */
    @Override
    public void exec(Object object) {
        if (!isAdded()) return;
        Object result = asyncTask.finalValue;
        if (asyncTask.mError) {
            String message = asyncTask.errorDescription;
            if (result instanceof JSONObject) {
                message = ((JSONObject) result).optString("error");
            } else if (result instanceof String) {
                message = (String) result;
            }
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.barcodescan_error);
            }
            // The camera reads again once the message is closed, not while it is shown.
            ((TWRMainActivity) getActivity()).showErrorWithCallback(getActivity(), message, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    resumeScan();
                }
            });
        } else if (result instanceof News) {
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("NEWS", (News) result);
            startActivity(intent);
        } else {
            loadPage(((JSONObject) result).optString("page"));
        }
    }
}

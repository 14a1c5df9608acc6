package re.touchwa.king.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.customclass.TWRWebView;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.SessionManager;

/**
 * Reads a barcode through the camera and sends it as LoyaltyApp_Scanbarcode. The page the server
 * returns for it (HTML) takes the place of the camera preview; an error is shown in a dialog, and
 * the camera reads again once it is closed.
 */
public class BarcodeScanFragment extends CameraScanFragment implements Closure {

    private View preview;
    private TWRWebView pageView;
    private TWRAsyncTask asyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_barcode_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendObservation("BarcodeScan", "BarcodeScan");
        preview = view.findViewById(R.id.cameraPreview);
        pageView = view.findViewById(R.id.scanPage);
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

    /**
     * TWRBarcodeScanRequest gives a JSONObject {page, error, status}, or its error text when the
     * reply has no message. A failed connection leaves only errorDescription.
     */
    @Override
    public void exec(Object object) {
        Object result = asyncTask.finalValue;
        if (asyncTask.mError) {
            String message = asyncTask.errorDescription;
            if (result instanceof JSONObject) {
                message = ((JSONObject) result).optString("error");
            } else if (result instanceof String) {
                message = (String) result;
            }
            // The camera reads again once the message is closed, not while it is shown.
            ((TWRMainActivity) getActivity()).showErrorWithCallback(getActivity(), message, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    resumeScan();
                }
            });
        } else {
            pageView.loadDataWithBaseURL(null, ((JSONObject) result).optString("page"), "text/html; charset=UTF-8", "ISO-8859-1", null);
            preview.setVisibility(View.GONE);
            pageView.setVisibility(View.VISIBLE);
        }
    }
}

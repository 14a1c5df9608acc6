package re.touchwa.king.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import re.touchwa.king.R;
import re.touchwa.king.dialog.UserAlreadyExistsDialogFragment;

/**
 * Reads a loyalty card's barcode through the camera for the existing-customer dialog, which
 * opened FidelityCardScanActivity: the code is put into the dialog's card field and the scan
 * screen closes, uncovering the dialog.
 */
public class FidelityCardScanFragment extends CameraScanFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_scan, container, false);
    }

    @Override
    protected void onBarcodeRead(String code) {
        UserAlreadyExistsDialogFragment.setBarCodeFromScan(code);
        getActivity().finish();
    }
}

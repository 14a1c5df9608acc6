package re.touchwa.king.fragment.main;

import re.touchwa.king.dialog.UserAlreadyExistsDialogFragment;

/**
 * Reads a loyalty card's barcode through the camera for the existing-customer dialog, which
 * opened FidelityCardScanActivity: the code is put into the dialog's card field and the scan
 * screen closes, uncovering the dialog.
 */
public class FidelityCardScanFragment extends CameraScanFragment {

    @Override
    protected void onBarcodeRead(String code) {
        UserAlreadyExistsDialogFragment.setBarCodeFromScan(code);
        getActivity().finish();
    }
}

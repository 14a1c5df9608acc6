/*
 * Shows the signed-in user's name, card number and a barcode image of the card code in a
 * cancelable dialog that uses the MODAL_FROM_TOP window animation style. Before building the view,
 * it reads the barcode type and format from the app setup. When analytics are enabled, it also
 * sends a "LoyaltyCard" observation through TWRSendObservation. The user must be set through
 * setUser before the dialog is shown, or the dialog closes at once.
 */
package re.touchwa.king.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;

import org.json.JSONException;

import re.touchwa.king.R;
import re.touchwa.king.fragment.main.FidelityCardFragment;
import re.touchwa.king.model.User;
import re.touchwa.king.request.TWRSendObservation;
import re.touchwa.king.util.BarcodeGenerator;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class UserCardCodeDialog extends DialogFragment {

    private Context mContext;
    Dialog dialog;
    private FragmentActivity parentActivity;
    private FidelityCardFragment parentFragment;
    private User user;
    Utils utils;
    BarcodeFormat barcodeFormat;
    /**
     * Stays -1 when the setup gives no barcode type, and is passed unchanged to BarcodeGenerator.
     */
    int barcodeType = -1;

    public UserCardCodeDialog() {
    }

    public void setmContext(Context c) {
        mContext = c;
    }
    public void setParentActivity(FragmentActivity activity) {
        parentActivity = activity;
    }
    public void setParentFragment(FidelityCardFragment fragment) {
        parentFragment = fragment;
    }
    public void setUser(User u) {
        user = u;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without the setters: the dialog closes
        if (user == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        utils = Utils.getInstance(mContext);
        // Loads the setup JSON that the barcode and analytics lookups below read.
        utils.initJSONSetup();

        try {
            Object objectType = utils.getBarcodeType();
            // Format and type are set together, and only when a type exists. Otherwise
            // barcodeFormat stays null, which the height calculation treats as a non-QR barcode.
            if (objectType != null) {
                barcodeFormat = utils.getBarcodeFormat();
                barcodeType = (int) objectType;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the value "1" (ignoring letter case) turns on the observation.
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")){
            // This local variable shadows the field, so the token comes from SessionManager and
            // not from the user passed to setUser.
            User user = SessionManager.getUser();
            String[][] observation = {{user.getmToken(), "LoyaltyCard", "LoyaltyCard"}};
            TWRSendObservation task = new TWRSendObservation(parentActivity);
            task.execute(observation);
        }

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_card_code);
        dialog.setTitle(null);
        // Cancelable, unlike the other two dialogs, so the back key closes it.
        dialog.setCancelable(true);

        int newWidth;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // fixed margin in raw pixels on each side
        int margin = 40;

        // With a margin of 40 px per side, a 1080 px screen gives a 1000 px wide dialog.
        newWidth = width - (margin * 2);

        WindowManager.LayoutParams layoutParms = new WindowManager.LayoutParams();
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);

        Window window = dialog.getWindow();

        window.setBackgroundDrawable(color);
        window.setWindowAnimations(R.style.MODAL_FROM_TOP);
        layoutParms.copyFrom(window.getAttributes());
        layoutParms.width = newWidth; //Width
        layoutParms.height = WindowManager.LayoutParams.WRAP_CONTENT; //height
        layoutParms.horizontalMargin = 0;
        layoutParms.verticalMargin = 0;
        window.setAttributes(layoutParms);


        // initialization
        TextView nameSurname  = dialog.findViewById(R.id.nameSurname);
        TextView cardNumber  = dialog.findViewById(R.id.cardNumber);
        ImageView cardImage = dialog.findViewById(R.id.cardImage);

        // stylize UI
        nameSurname.setText(String.format(getResources().getString(R.string.USER_fullname), user.getName(), user.getSurname()));
        cardNumber.setText(String.format(getResources().getString(R.string.USER_card_number), user.getCardCode()));

        // The barcode is drawn 180 px narrower than the dialog: 1000 px becomes 820 px, so a QR
        // code is 820 x 820 and any other format is 820 x 246.
        newWidth = newWidth - 180;
        // QR codes are square, other barcodes are drawn at 30% of their width
        int barcodeHeight = newWidth;
        if (barcodeFormat != BarcodeFormat.QR_CODE) {
            barcodeHeight = (int) (0.3 * newWidth);
        }

        try {
            // An encoding failure is only printed, and the image view keeps whatever the layout
            // set.
            Bitmap cardCodeImage = BarcodeGenerator.getInstance(mContext).encodeAsBitmap(user.getCardCode(), barcodeType, newWidth, barcodeHeight);
            cardImage.setImageBitmap(cardCodeImage);
            cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the dialog and return it
        return dialog;
    }
}

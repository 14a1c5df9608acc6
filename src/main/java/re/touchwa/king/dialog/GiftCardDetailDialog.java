/*
 * Shows a popup for one gift card with its description, its code and a barcode image. The caller
 * must call setmContext, setParentActivity and setGiftCard before the dialog is shown, because
 * onCreateDialog reads all three. The barcode type comes from Utils setup data, the window is
 * sized from the screen width, and BarcodeGenerator renders the image at a size that depends on
 * whether the format is QR.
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
import re.touchwa.king.model.GiftCard;
import re.touchwa.king.util.BarcodeGenerator;
import re.touchwa.king.util.Utils;

public class GiftCardDetailDialog extends DialogFragment {
    private Context mContext;
    private FragmentActivity parentActivity;
    private FidelityCardFragment parentFragment;
    Dialog dialog;
    Utils utils;
    private GiftCard giftCard;
    BarcodeFormat barcodeFormat;
    /**
     * Stays -1 when the setup lookup returns null or throws, and is then passed to encodeAsBitmap
     * as it is.
     */
    int barcodeType = -1;

    public GiftCardDetailDialog() {
        super();
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setParentFragment(FidelityCardFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setGiftCard(GiftCard inputGiftCard) {
        giftCard = inputGiftCard;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Recreated by the system (after a rotation) without the setters: the dialog closes
        if (giftCard == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        utils = Utils.getInstance(mContext);
        // Prepares setup data on the shared Utils instance before the barcode lookups below.
        utils.initJSONSetup();

        try {
            Object inputBarcodeType = utils.getBarcodeType(giftCard.getBarcodeType());
            if(inputBarcodeType != null) {
                // The format and the numeric type are taken only when the lookup returned a value.
                // A JSONException leaves them at null and -1.
                this.barcodeFormat = utils.getBarcodeFormat();
                barcodeType = (Integer) inputBarcodeType;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is built on parentActivity, so the dialog cannot be built without it. The
        // screen width is also read through parentActivity below.
        dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_card_code);
        dialog.setTitle(null);
        dialog.setCancelable(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;

        // The window is 80 px narrower than the screen, for example 1080 px wide becomes 1000 px,
        // and its height follows the content.
        deviceWidth = deviceWidth - 80;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_FROM_TOP);
        lp.copyFrom(window.getAttributes());
        lp.width = deviceWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;

        window.setAttributes(lp);

        TextView nameSurname = dialog.findViewById(R.id.nameSurname);
        TextView cardNumber = dialog.findViewById(R.id.cardNumber);
        ImageView cardImage = dialog.findViewById(R.id.cardImage);
        nameSurname.setText(String.format(getResources().getString(R.string.GIFT_detail_title), giftCard.getDescription()));
        cardNumber.setText(String.format(getResources().getString(R.string.GIFT_detail_code), giftCard.getBarcode()));

        // The barcode is 180 px narrower than the window, so a 1000 px window gives an 820×820 QR
        // code. Any other format gives an 820×246 image (820 × 0.3). A null barcodeFormat also
        // takes the flat branch.
        int width = deviceWidth - 180;
        int height = width;

        // Linear barcodes are drawn flatter than QR codes
        if(barcodeFormat != BarcodeFormat.QR_CODE)
            height = (int) (width * 0.3);

        try {
            // An encoding failure is caught and printed. The image view stays empty while the name
            // and code text still show.
            Bitmap bitmap = BarcodeGenerator.getInstance(mContext).encodeAsBitmap(giftCard.getBarcode(), barcodeType, width, height);
            cardImage.setImageBitmap(bitmap);
            cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }
}

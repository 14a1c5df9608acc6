/*
 * Dialog that shows one coupon: its description, its HTML text in a TWRWebView, a formatted code
 * line and a barcode image sized to the dialog. Before showing it, the caller sets the coupon, the
 * parent activity and the context, and may set Utils. onCreateDialog may send an analytics
 * observation, then sizes the window to the screen width minus 80 pixels. It then fills the views
 * and tints the borders and background with the setup's background color.
 */
package re.touchwa.king.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;

import re.touchwa.king.R;
import re.touchwa.king.customclass.TWRWebView;
import re.touchwa.king.model.Coupon;
import re.touchwa.king.request.TWRSendObservation;
import re.touchwa.king.util.BarcodeGenerator;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.Utils;

public class CouponCodeDialog extends DialogFragment {

    Dialog dialog;
    /**
     * Required: when it is null, onCreateDialog dismisses at once.
     */
    private Coupon coupon;
    private Context mContext;
    /**
     * Needed for the analytics request and the screen metrics, so it must be set before the dialog
     * is created.
     */
    private FragmentActivity parentActivity;
    /**
     * Optional. When it is not set, onCreateDialog uses the shared instance for the activity.
     */
    private Utils utils;
    int barcodeType = -1;


    //********************************************************************************************
    // Setters
    //********************************************************************************************
    public void setmContext(Context context) { this.mContext = context; }
    public void setUtils(Utils utils) { this.utils = utils; }
    public void setParentActivity(FragmentActivity parentActivity) { this.parentActivity = parentActivity; }
    public void setCoupon(Coupon coupon) { this.coupon = coupon; }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without the setters: the dialog closes
        if (coupon == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_coupon_detail);
        dialog.setTitle(null);
        dialog.setCancelable(true);


        if (utils == null) {
            utils = Utils.getInstance(getActivity());
        }

        int myColor = utils.getParsedColorByCode("background");

        //Send "Analytics" when user shows coupons
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            // Sent only when the setup's EnableAnalytics value equals "1", ignoring case. The
            // parameters are the session token, the fixed label "Coupon" and the coupon
            // description, so SessionManager must hold a user.
            String[] params = new String[] {

                    SessionManager.getUser().getmToken(), "Coupon",
                    coupon.getDescription()
            };

            new TWRSendObservation(parentActivity).execute(params);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        // 80 pixels narrower than the screen: a 1080 pixel wide screen gives a 1000 pixel wide
        // dialog.
        int dialogWidth = width - 80;


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_FROM_TOP);

        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = dialogWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        window.setAttributes(layoutParams);

        RelativeLayout rl = dialog.findViewById(R.id.relativeLayout);
        TextView nameSurnameTV = dialog.findViewById(R.id.nameSurname);
        TWRWebView web = dialog.findViewById(R.id.textContent);
        ImageView cardImage = dialog.findViewById(R.id.cardImage);
        TextView codeTV = dialog.findViewById(R.id.couponCode);
        TextView separator = dialog.findViewById(R.id.textView);

        View topBorder = dialog.findViewById(R.id.borderTop2);
        View bottomBorder = dialog.findViewById(R.id.borderBottom2);


        nameSurnameTV.setText(coupon.getDescription());
        String format = this.getString(R.string.OTHERS_coupons_coupon_decoded);
        // The format string takes the raw barcode value as its argument.
        String couponCodeStr = String.format(format, coupon.getBarcode());
        codeTV.setText(couponCodeStr);

        // TWRWebView wraps the coupon text in its own page with the configured text color, so
        // plain HTML fragments display as a full page.
        web.loadDataWithBaseURL(null, coupon.getText(), "text/html; charset=UTF-8", "UTF-8",
                null);

        // 180 pixels narrower than the dialog. QR codes stay square and other formats get 30
        // percent of that height. With a 1000 pixel dialog the width is 820, a QR code is 820
        // high, and a linear code is 246 high because the compound assignment truncates to int.
        int barcodeWidth = dialogWidth - 180;

        int height = barcodeWidth;
        if (coupon.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
            height *= 0.3;
        }
        Bitmap bitmap;
        try {
            bitmap = BarcodeGenerator.getInstance(mContext).encodeAsBitmap(coupon.getBarcode(),
                    coupon.getBarcodeFormat(), barcodeWidth, height);
            cardImage.setImageBitmap(bitmap);
            cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } catch (Exception e) {
            e.printStackTrace();
        }

        nameSurnameTV.setTextColor(myColor);
        separator.setTextColor(myColor);

        topBorder.setBackgroundColor(myColor);
        bottomBorder.setBackgroundColor(myColor);

        // The casts rely on the layout's background being a layer list with a shapeBorder shape
        // layer.
        LayerDrawable layerDrawable = (LayerDrawable) rl.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shapeBorder);
        gradientDrawable.setColor(myColor);

        return dialog;
    }
}

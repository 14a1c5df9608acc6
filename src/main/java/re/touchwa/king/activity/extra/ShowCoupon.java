/*
 * Presents a coupon in a modal window narrower than the screen, showing its description, its HTML
 * text in a web view, and a barcode drawn from its code. The window size is fixed first and the
 * barcode size is derived from that width: QR codes are drawn square and other formats wide and
 * short.
 */
package re.touchwa.king.activity.extra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.customclass.TWRWebView;
import re.touchwa.king.model.Coupon;
import re.touchwa.king.util.BarcodeGenerator;

/**
 * An activity that shows a coupon and its barcode in a modal window
 *
 */
public class ShowCoupon extends TWRMainActivity {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_coupon_detail);

		mContext = this;


		Intent intent = getIntent();
		// The "coupon" extra must hold a Coupon. Its description is also sent as the observation.
		Coupon coupon = (Coupon) intent.getExtras().getSerializable("coupon");
		sendObservation("Coupon", coupon.getDescription() );

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels - 80; //keep a gap at the screen edges

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWindowAnimations(R.style.MODAL_FROM_TOP);

		// Copying the current attributes keeps the window's other settings; only size and margins
		// are overwritten.
		params.copyFrom(window.getAttributes());
		// On a 1080-pixel-wide screen the window is 1000 pixels wide, and its height follows the
		// content.
		params.width = width;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.horizontalMargin = 0;
		params.verticalMargin = 0;
		window.setAttributes(params);


		TextView nameSurname = findViewById(R.id.nameSurname);
		TWRWebView htmlTextView = findViewById(R.id.textContent);
		ImageView image = findViewById(R.id.cardImage);

		nameSurname.setText(coupon.getDescription());
		// The coupon text is loaded as UTF-8 HTML with no base URL.
		htmlTextView.loadDataWithBaseURL(null, coupon.getText(), "text/html; charset=UTF-8", "UTF-8", null);

		//Barcode width
		int widthBarcode = width - 180;
		//qr code is square so height depends on width
		int height = widthBarcode;
		//normal barcode keeps the height proportional to the width
		if(coupon.getBarcodeFormat() != BarcodeFormat.QR_CODE){
			double ratio = 0.3;
			// For a 1000-pixel window the barcode is 820 wide. A QR code is 820 high; any other
			// format is 0.3 × 820 = 246 high after truncation.
			height = (int)(widthBarcode * ratio);
		}
		try {
			// If encoding fails, the stack trace is printed and the image view is left without a
			// barcode.
			Bitmap codeBitmap = BarcodeGenerator.getInstance(mContext).encodeAsBitmap(coupon.getCode(), coupon.getBarcodeFormat(), widthBarcode, height);
			image.setImageBitmap(codeBitmap);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

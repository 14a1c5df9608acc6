/*
 * Renders each coupon as a list row framed by four border views. The borders and both text views
 * are painted in the theme's "background" colour. The row's background image comes from the first
 * entry of the coupon's attachments and is loaded through an ImageLoader passed in by the caller,
 * with the hosting TWRMainActivity's endpoint prefixed. A subtitle is formatted from the coupon
 * type and its discount values, and the description is hidden when empty.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.king.R;
import re.touchwa.king.cache.ImageLoader;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.model.Coupon;
import re.touchwa.king.util.ColorPalette;
import re.touchwa.king.util.Utils;

/**
 * Show a coupon item in coupon detail page.
 */
public class CouponsListAdapter extends BaseAdapter {

	// Attributes
	Context mContext;
	/**
	 * Replaced by the constructor argument. getCount calls size() on it without a null check, so
	 * it must not be null.
	 */
	List<Coupon> couponList = new ArrayList<>();
	ColorPalette colorPalette;
	ImageLoader mImageLoader;
	Utils mUtils;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param arrayList
	 * @param imageLoader
	 */
	public CouponsListAdapter(Context context, List<Coupon> arrayList, ImageLoader imageLoader) {
		this.mContext = context;
		this.couponList = arrayList;
		this.colorPalette = ColorPalette.getInstance(context);
		this.mImageLoader = imageLoader;
		this.mUtils = Utils.getInstance(context);
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Coupon getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so a row's id changes when the list order changes.
		return position;
	}


	static class ViewHolder {
		View borderTop;
		View borderRight;
		View borderBottom;
		View borderLeft;
		LinearLayout contentLayout;
		TextView couponDescription;
		TextView couponSubtitle;
		ImageView backgroundImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Coupon coupon = getItem(position);
		ViewHolder holder;
		// Read once per row and applied below to all four borders and both texts.
		int color = mUtils.getParsedColorByCode("background");
		if (convertView != null) {
			// A recycled row already holds its ViewHolder as its tag, so the eight lookups happen
			// once per inflated row.
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_coupon_item, parent, false);
			holder = new ViewHolder();
			holder.borderTop = convertView.findViewById(R.id.borderTop);
			holder.borderRight = convertView.findViewById(R.id.borderRight);
			holder.borderBottom = convertView.findViewById(R.id.borderBottom);
			holder.borderLeft = convertView.findViewById(R.id.borderLeft);
			holder.contentLayout = convertView.findViewById(R.id.contentLayout);
			holder.couponDescription = convertView.findViewById(R.id.couponDescription);
			holder.couponSubtitle = convertView.findViewById(R.id.couponSubtitle);
			holder.backgroundImage = convertView.findViewById(R.id.backgroundImage);
			convertView.setTag(holder);
		}
		holder.borderTop.setBackgroundColor(color);
		holder.borderRight.setBackgroundColor(color);
		holder.borderBottom.setBackgroundColor(color);
		holder.borderLeft.setBackgroundColor(color);
		holder.couponDescription.setTextColor(color);
		holder.couponSubtitle.setTextColor(color);

		//set coupon image
		holder.backgroundImage.setImageDrawable(null);
		// The drawable was cleared just above, so when no attachment URL can be read the row shows
		// no image rather than one left over from a recycled coupon.
		try {
			// optJSONObject returns null for an empty array or a non-object entry. The next call
			// then throws, the catch below swallows it, and the image is left empty.
			JSONObject attachment = coupon.getAttachments().optJSONObject(0);
			String attachmentUrl = attachment.optString("attachmentUrl");
			if(attachmentUrl != null){
				// The attachment URL is relative, and the hosting activity's endpoint is put in
				// front of it. If mContext is not a TWRMainActivity, the cast throws and the catch
				// below leaves the image empty.
				mImageLoader.displayImage(((TWRMainActivity)mContext).getEndpoint() + attachmentUrl, holder.backgroundImage);
			}
		} catch (Exception e) {
			// no attachment: leave the image empty
		}

		holder.couponDescription.setText(coupon.getDescription());

		// Types are matched case-insensitively. For "DiscountAmount" with method M, amount A and
		// currency C the text reads "M A C". "DiscountPercentage" gives "M P%" with no space
		// before the sign. "PromoTrigger" clears the text, and any other type keeps whatever the
		// view last held.
		if(coupon.getType().equalsIgnoreCase("DiscountAmount")){
			holder.couponSubtitle.setText(String.format("%1$s %2$s %3$s", coupon.getDiscountMethod(), String.valueOf(coupon.getDiscountAmount()), coupon.getCurrency()));
		}else if(coupon.getType().equalsIgnoreCase("DiscountPercentage")){
			holder.couponSubtitle.setText(String.format("%1$s %2$s%3$s", coupon.getDiscountMethod(), String.valueOf(coupon.getDiscountPerc()), "%"));
		}else if(coupon.getType().equalsIgnoreCase("PromoTrigger")){
			holder.couponSubtitle.setText("");
		}

		// if coupon description is empty
		if (TextUtils.isEmpty(coupon.getDescription())) {
			// TextUtils.isEmpty also counts null as empty, so a coupon without a description
			// removes the view from the layout instead of leaving a blank line.
			holder.couponDescription.setVisibility(View.GONE);
		} else {
			holder.couponDescription.setVisibility(View.VISIBLE);
		}

		holder.couponSubtitle.setVisibility(View.GONE);

		return convertView;
	}

}

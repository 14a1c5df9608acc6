/*
 * Builds grid cells for a list of benefits measured against one loyalty program. getView inflates
 * or reuses a cell and loads its image through the adapter's ImageLoader, after Router turns the
 * stored path into a full URL. defineTargetContent then writes a label that depends on the benefit
 * type and on whether the program's point balance covers the benefit's cost. Last, theme colours
 * from Utils are applied to the overlay and the label.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.king.R;
import re.touchwa.king.cache.ImageLoader;
import re.touchwa.king.model.Benefit;
import re.touchwa.king.model.Program;
import re.touchwa.king.util.Router;
import re.touchwa.king.util.Utils;

/**
 * A list of benefits.
 */
public class BenefitsGridAdapter extends BaseAdapter {
    //Attributes
    Context mContext;
    /**
     * Replaced by the constructor argument, which may be null; getCount then reports zero cells.
     */
    List<Benefit> benefitList = new ArrayList<>();
    protected ImageLoader mImageLoader;
    Program program;
    /**
     * Both colours are looked up again on every getView call and only kept until the next one.
     */
    Integer benefitsOverlay = null;
    Integer benefitText = null;

    /**
     * Constructor
     *
     * @param context
     * @param benefitList
     * @param program
     */
    public BenefitsGridAdapter(Context context, List<Benefit> benefitList, Program program) {
        this.mContext = context;
        this.benefitList = benefitList;
        this.program = program;
        // One loader is created per adapter and reused for every cell.
        setImageLoader();
    }

    @Override
    public int getCount() {
        if (benefitList == null) {
            return 0;
        } else {
            return benefitList.size();
        }
    }

    @Override
    public Benefit getItem(int position) {
        return benefitList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Benefit benefit = getItem(position); // get the benefit's data
        // A recycled cell already carries its ViewHolder as its tag, so the findViewById lookups
        // run only once per inflated cell.
        if (convertView != null) {
            // recycled view: reuse its holder
            holder = (ViewHolder) convertView.getTag();
        } else {
            // if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_benefit_item, parent, false);
            holder = new ViewHolder();
            holder.targetContainer = convertView.findViewById(R.id.targetContainer);
            holder.benefitImage = convertView.findViewById(R.id.benefitImage);
            holder.benefitTarget = convertView.findViewById(R.id.benefitTarget);
            convertView.setTag(holder);
        }
        // set image from cache or load image
        if (!benefit.getImage().equalsIgnoreCase("")) {
            // Only a non-empty path reaches here. Router maps it to a full URL, and
            // setImageFromCacheOrLoad still skips the literal "null" or an empty result.
            String url = benefit.getImage();
            Router router = Router.getInstance(mContext);
            url = router.getImageUrl(url);
            setImageFromCacheOrLoad(holder.benefitImage, url);
        } else {
            // Clearing the drawable stops a recycled cell from keeping the previous benefit's
            // picture.
            holder.benefitImage.setImageDrawable(null);
        }
        // set target text
        defineTargetContent(holder, benefit);
        // set target color
        Utils utils = Utils.getInstance(parent.getContext());
        benefitsOverlay = utils.getParsedColorByCode("benefitsOverlay");
        benefitText = utils.getParsedColorByCode("benefitText");
        // This runs after defineTargetContent, so the themed overlay replaces the black or primary
        // tint chosen there; only the label text from that method stays in effect.
        holder.targetContainer.setBackgroundColor(benefitsOverlay);
        holder.benefitTarget.setTextColor(benefitText);
        return convertView;
    }

    /**
     * Write on the target the correct action based on the benefit type
     *
     * @param holder
     * @param benefit
     */
    private void defineTargetContent(ViewHolder holder, Benefit benefit) {
        // Types are matched case-insensitively. "Coupon" and "Discount" take identical branches,
        // and any other type leaves the label text and background as they were.
        if (benefit.getType().equalsIgnoreCase("Coupon")) {
            if (program.getPointsBalance() < benefit.getPoints()) {
                // missing points
                String myString = mContext.getResources().getString(R.string.BENEFIT_missing_points);
                // Example: a benefit costing 500 with a balance of 320 fills the string resource
                // with the target and "180", the points still missing.
                String formatted = String.format(myString, benefit.getTarget(), String.valueOf(benefit.getPoints() - program.getPointsBalance()));
                holder.benefitTarget.setText(formatted);
                holder.targetContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black_alpha_60));
            } else {
                //target on coupon
                String myString = mContext.getResources().getString(R.string.BENEFIT_to_use);
                // A balance at or above the cost, for example 500 of 500, takes this branch, and
                // only the target is formatted in.
                String formatted = String.format(myString, benefit.getTarget());
                holder.benefitTarget.setText(formatted);
                holder.targetContainer.setBackgroundColor(mContext.getResources().getColor(R.color.color_primary_alpha_60));
            }
        } else if (benefit.getType().equalsIgnoreCase("Discount")) {
            // benefit is a discount
            if (program.getPointsBalance() < benefit.getPoints()) {
                // missing points
                String myString = mContext.getResources().getString(R.string.BENEFIT_missing_points);
                String formatted = String.format(myString, benefit.getTarget(), String.valueOf(benefit.getPoints() - program.getPointsBalance()));
                holder.benefitTarget.setText(formatted);
                holder.targetContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black_alpha_60));
            } else {
                //target on discount
                String myString = mContext.getResources().getString(R.string.BENEFIT_to_use);
                String formatted = String.format(myString, benefit.getTarget());
                holder.benefitTarget.setText(formatted);
                holder.targetContainer.setBackgroundColor(mContext.getResources().getColor(R.color.color_primary_alpha_60));
            }
        }
    }

    /**
     * Holds the three child views of one cell so that recycled cells skip repeated lookups.
     */
    static class ViewHolder {
        public RelativeLayout targetContainer;
        public ImageView benefitImage;
        public TextView benefitTarget;
    }

    /**
     * Sets settings for imageLoader
     */
    protected void setImageLoader() {
        mImageLoader = new ImageLoader(mContext);
    }

    /**
     * Check if image is in cache
     * If not load image
     *
     * @param imageView
     * @param url
     */
    protected void setImageFromCacheOrLoad(ImageView imageView, String url) {
        // This is the normal case of image
        if (!url.equalsIgnoreCase("null") && !url.isEmpty()) {
            // The check is case-insensitive, so "NULL" or "Null" are skipped as well.
            mImageLoader.displayImage(url, imageView);
        }
    }

}

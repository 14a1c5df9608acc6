/*
 * Binds a list of purchases to rows showing the product name, a formatted purchase date, an image
 * or a placeholder, and an optional recipe link. getView reuses recycled rows through a ViewHolder
 * and attaches fresh click listeners to each row on every bind. Taps on the top area, separator,
 * image or date open the product details link. Taps on the recipe area open the recipe link.
 * openLink shows links in a Custom Tab tinted with the setup background color, and falls back to a
 * plain ACTION_VIEW intent when no Custom Tabs handler exists.
 */
package re.touchwa.king.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.extra.PdfViewerActivity;
import re.touchwa.king.cache.ImageLoader;
import re.touchwa.king.model.Purchase;
import re.touchwa.king.util.Utils;

public class PurchasesAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself, so the caller's later edits
     * show up after notifyDataSetChanged.
     */
    ArrayList<Purchase> list = new ArrayList<>();
    ImageLoader mImageLoader;
    Context mContext;
    /**
     * Supplies the activity and resources for opening links, so it must still be attached to an
     * activity when a row is tapped.
     */
    Fragment fragment;
    Utils utils;

    /**
     * Caches the row's child views in the row tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        RelativeLayout topContainer;
        ImageView productImage;
        View separator;
        TextView productName;
        TextView purchaseDate;
        LinearLayout recipeContainer;
        TextView recipeText;
        ImageView recipeArrow;
    }

    public PurchasesAdapter(Context context, ArrayList<Purchase> dataList, ImageLoader imageLoader, Fragment fragment, Utils utils) {
        super();
        mContext = context;
        list = dataList;
        mImageLoader = imageLoader;
        this.fragment = fragment;
        this.utils = utils;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Purchase getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers that need to tell rows apart must use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        final Purchase cell = getItem(position);

        int textColor;

        // The text color is recomputed on every bind but only used when a new row is inflated. If
        // the setup lookup throws a JSONException, the color falls back to black.
        try {
            JSONObject mJsonObjectColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            textColor = utils.calculateColorInBaseOfObject(mJsonObjectColor);
        } catch (JSONException e) {
            e.printStackTrace();
            textColor = Color.BLACK;
        }

        // A recycled row already carries its holder and its tinted text and arrow, so only the
        // data-dependent fields below are rebound.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            final LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_purchase_item, parent,
                    false);

            holder = new ViewHolder();

            holder.topContainer = convertView.findViewById(R.id.topContainer);
            holder.separator = convertView.findViewById(R.id.separator);
            holder.productName = convertView.findViewById(R.id.productName);
            holder.productImage = convertView.findViewById(R.id.productImage);
            holder.purchaseDate = convertView.findViewById(R.id.purchaseDate);
            holder.recipeContainer = convertView.findViewById(R.id.recipeContainer);
            holder.recipeText = convertView.findViewById(R.id.recipeText);
            holder.recipeArrow = convertView.findViewById(R.id.recipeArrow);

            // The color is applied once at inflation and stays with the view through later
            // recycling.
            holder.productName.setTextColor(textColor);
            holder.recipeText.setTextColor(textColor);
            holder.recipeArrow.setColorFilter(textColor);

            convertView.setTag(holder);
        }

        holder.productName.setText(cell.getProduct());
        holder.productName.setText(cell.getProduct());

        // The raw date string is reformatted to the dd/MM/yyyy pattern and placed into the
        // PURCHASES_date string resource.
        String formattedDate = Utils.formatDateFromStringByFormat(cell.getWhen(), "dd/MM/yyyy");
        holder.purchaseDate.setText(String.format(mContext.getString(R.string.PURCHASES_date), formattedDate));

        // Listeners are replaced on every bind because the row may be recycled. Each new listener
        // captures the current cell, so a tap opens the link of the purchase now shown. An empty
        // details string leaves the tap with no effect.
        holder.topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //WEB
                if (!cell.getProductDetails().equalsIgnoreCase("")) {
                    openLink(cell.getProductDetails());
                }
            }
        });

        holder.separator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //WEB
                if (!cell.getProductDetails().equalsIgnoreCase("")) {
                    openLink(cell.getProductDetails());
                }
            }
        });

        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //WEB
                if (!cell.getProductDetails().equalsIgnoreCase("")) {
                    openLink(cell.getProductDetails());
                }
            }
        });

        holder.purchaseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //WEB
                if (!cell.getProductDetails().equalsIgnoreCase("")) {
                    openLink(cell.getProductDetails());
                }
            }
        });

        // This listener does not check for an empty recipe. The visibility switch below hides the
        // container in that case.
        holder.recipeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(cell.getProductRecipe());
            }
        });

        // An empty recipe hides the container with INVISIBLE rather than GONE, so it keeps its
        // space in the layout. The visibility is set in both branches, so a recycled row never
        // keeps the previous row's state.
        if (cell.getProductRecipe().equalsIgnoreCase("")) {
            holder.recipeContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.recipeContainer.setVisibility(View.VISIBLE);
        }

        // An empty image string shows the bundled placeholder. Any other value is handed to the
        // ImageLoader as a complete URL.
        if (cell.getImage().equalsIgnoreCase("")) {
            holder.productImage.setImageResource(R.drawable.placeholder_saporedimare_black);
        } else {
            String url = cell.getImage();
            mImageLoader.displayImageCompleteUrl(url, holder.productImage);
        }

        return convertView;
    }

    private void showLink(String pdfUrl) {
        if (!pdfUrl.contains("http")) {
            pdfUrl = "http://" + pdfUrl;
        }

        String[] fileName = pdfUrl.split("/");
        Bundle mBundle = new Bundle();
        mBundle.putString("FILE_URL", pdfUrl);
        mBundle.putString("FILE_NAME", fileName[fileName.length - 1]);

        final Intent pdfViewer = new Intent(fragment.getActivity(), PdfViewerActivity.class);
        pdfViewer.putExtras(mBundle);
        fragment.getActivity().startActivity(pdfViewer);
    }

    private void openLink(String url) {

        if (!url.contains("http")) {
            url = "http://" + url;
        }

        //Custom tabs
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // The toolbar starts with the app's primary color. It is replaced only when the fetched
        // setup object really has code "background". A JSONException keeps the primary color.
        int colorToSet = fragment.getResources().getColor(R.color.colorPrimary);
        try {
            JSONObject mJsonObjectColor = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            if (mJsonObjectColor.optString("code").equalsIgnoreCase("background")) {
                colorToSet = utils.calculateColorInBaseOfObject(mJsonObjectColor);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        builder.setToolbarColor(colorToSet);
        builder.setShowTitle(true);
        builder.setStartAnimations(fragment.getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(fragment.getActivity(), R.anim.twr_slide_out_right, R.anim.twr_slide_in_left);

        // If no activity can handle the Custom Tab, the link is retried as a plain ACTION_VIEW
        // intent in a new task. Any failure there is swallowed, so the tap simply does nothing.
        try {
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(fragment.getActivity(), Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(intent);
            } catch (Exception ex) {
                //EMPTY BODY
            }
        }

    }

}

package re.touchwa.king.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.king.R;
import re.touchwa.king.cache.ImageLoader;
import re.touchwa.king.model.News;
import re.touchwa.king.util.Router;
import re.touchwa.king.util.Utils;

/**
 * A list of news.
 */
public class NewsListAdapter extends BaseAdapter {
    //Attributes
    Context mContext;
    Utils utils;
    List<News> newsList = new ArrayList<>();
    private int textColor;
    protected ImageLoader mImageLoader;

    /**
     * Constructor
     *
     * @param context
     * @param newsList
     * @param utils
     * @param textColor
     */
    public NewsListAdapter(Context context, List<News> newsList, Utils utils, int textColor) {
        this.mContext = context;
        this.newsList = newsList;
        this.utils = utils;
        this.textColor = textColor;
        setImageLoader();
    }

    @Override
    public int getCount() {
        if (newsList == null) {
            return 0;
        } else {
            return newsList.size();
        }
    }

    @Override
    public News getItem(int position) {
        // position must lie within 0..getCount()-1.
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        News news = getItem(position); // get the news' data
        if (convertView != null) {
            // recycled view: reuse its holder
            holder = (ViewHolder) convertView.getTag();
        } else {
            // if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_news_item, parent, false);
            holder = new ViewHolder();
            holder.newsImage = convertView.findViewById(R.id.newsImage);
            holder.newsTitle = convertView.findViewById(R.id.newsTitle);
            holder.titleContainer = convertView.findViewById(R.id.titleContainer);
            // Set once per inflated view, since the text color and the theme background are the
            // same for every row.
            holder.newsTitle.setTextColor(textColor);
            int themeBackgroundColor = utils.getParsedColorByCode("background");
            // An alpha of 78 out of 255 makes the theme background about 31% opaque behind the
            // title.
            holder.titleContainer.setBackgroundColor(ColorUtils.setAlphaComponent(themeBackgroundColor, 78));
            convertView.setTag(holder);
        }

        // set image from cache or load image
        holder.newsImage.setImageDrawable(null);
        if (!news.getListImageUrl().equalsIgnoreCase("")) {
            // Router resolves the stored path to a full URL before loading. An item with an empty
            // URL skips this block, and its row, recycled or not, shows no image.
            String url = news.getListImageUrl();
            Router router = Router.getInstance(mContext);
            url = router.getImageUrl(url);
            setImageFromCacheOrLoad(holder.newsImage, url);
        }

        // set title
        holder.newsTitle.setText(news.getTitle());
        return convertView;
    }

    static class ViewHolder {
        public ImageView newsImage;
        public TextView newsTitle;
        public RelativeLayout titleContainer;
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
            // Reached only when url is non-empty and is not the text "null" in any case. Otherwise
            // the view keeps its current image.
            mImageLoader.displayImage(url, imageView);
        }
    }

}

/*
 * Shows one news item full screen: a collapsing toolbar titled with the item, its HTML text in a
 * web view and, when it has a detail image, a header image sized to the screen width. The item
 * arrives through setArguments under the key "NEWS", is written back to saved state in
 * onSaveInstanceState and read from there again in onCreateView, so a rebuilt view still has it.
 * bindToolbar must run before bindView, because bindView uses the collapsing toolbar and app bar
 * that bindToolbar looks up. Any exception from either bind is printed and the inflated view is
 * still returned.
 */
package re.touchwa.king.fragment.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.NewsDetailActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.TWRAppBarLayout;
import re.touchwa.king.customclass.TWRWebView;
import re.touchwa.king.model.News;
import re.touchwa.king.util.Router;

public class NewsDetailFragment extends TWRMainFragment {

    View rootView;

    private News news;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Context mContext;

    private TWRAppBarLayout mAppBarLayout;

    public NewsDetailFragment()
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that setArguments reads, so onCreateView can take the item
        // back from saved state when the fragment is rebuilt.
        outState.putSerializable("NEWS", news);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null, since it is dereferenced directly, and must hold a News under
        // "NEWS"; the cast is unchecked.
        news = (News) args.getSerializable("NEWS");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its news field across configuration changes, so onCreateView
        // runs again on the same object with a new activity.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        this.rootView = rootView;
        // Set with each view: the retained instance outlives the activity it was created with.
        this.mContext = this.getActivity();

        // Saved state wins over the arguments only when it actually holds an item; on a first
        // creation the value from setArguments stays.
        if(savedInstanceState != null && savedInstanceState.get("NEWS") != null)
            this.news = (News) savedInstanceState.getSerializable("NEWS");

        sendObservation("News", this.news.getTitle());

        try {
            this.bindToolbar();
            this.bindView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void bindToolbar(){
        this.toolbar = this.rootView.findViewById(R.id.appToolbar);
        this.mAppBarLayout = this.rootView.findViewById(R.id.appBar);
        this.collapsingToolbarLayout = this.rootView.findViewById(R.id.collapsingToolbarLayout);

        ((NewsDetailActivity) getActivity()).setSupportActionBar(this.toolbar);

        // Stays black when reading the background colour from the setup throws a JSONException.
        int color = Color.BLACK;

        try {
            JSONObject jsonObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            color = utils.calculateColorInBaseOfObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same colour fills the collapsed toolbar and the status bar area.
        this.collapsingToolbarLayout.setContentScrimColor(color);
        this.collapsingToolbarLayout.setStatusBarScrimColor(color);

        // back arrow navigation button
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white);

        this.toolbar.setNavigationIcon(drawable);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation goes through the activity, so the arrow behaves like the system
                // back key.
                getActivity().onBackPressed();
            }
        });

        this.setAppBarDrawableBackground(this.mAppBarLayout);
    }

    private void bindView(){

        final ImageView newsImage = this.rootView.findViewById(R.id.newsImage);
        final TWRWebView twrWebView = this.rootView.findViewById(R.id.twrWebView);
        this.collapsingToolbarLayout.setTitle(news.getTitle());

        // html
        twrWebView.loadDataWithBaseURL(null, news.getText(), "text/html; charset=UTF-8", "UTF-8", null);

        // big image
        if(!TextUtils.isEmpty(news.getDetailImageUrl()) && !news.getDetailImageUrl().equalsIgnoreCase("null")) {
            // Runs only when the URL is neither empty nor the literal text "null" in any letter
            // case; the stored value goes through Router.getImageUrl first. A bitmap is requested
            // so its pixel size is known in onResourceReady, and dontAnimate sets it without a
            // fade.
            Glide.with(this).asBitmap().apply(new RequestOptions().dontAnimate()).load(Router.getInstance(mContext).getImageUrl(news.getDetailImageUrl())).into(new BitmapImageViewTarget(newsImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
                {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Keeps the bitmap's aspect ratio at full screen width: an 800 by 400 bitmap
                    // on a 1080-pixel-wide screen gives 400/800*1080 = 540. The float cast stops
                    // integer division from turning the ratio into 0.
                    int imageHeight = (int) (((float) bitmap.getHeight()/bitmap.getWidth())*screenWidth);

                    ViewGroup.LayoutParams layoutParams =
                            newsImage.getLayoutParams();
                    layoutParams.height = imageHeight;
                    newsImage.setLayoutParams(layoutParams);

                    // The app bar gets the same height as the image view, keeping the header and
                    // the image in step.
                    mAppBarLayout.setMaxHeight(imageHeight);

                    // Called after the resize, so the bitmap is set on a view that already has its
                    // final height.
                    super.onResourceReady(bitmap, transition);
                }
            });
        }
    }

}

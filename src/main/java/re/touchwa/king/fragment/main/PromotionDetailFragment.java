/*
 * Shows one promotion, held as a News item, full screen: a collapsing toolbar with its title, its
 * HTML text in a web view and an optional header image sized to the screen width. The item arrives
 * through setArguments under "PROMOTION" and, with the instance retained, stays in the field
 * across rotation. The view is inflated in onCreateView and bound in onViewCreated, where
 * bindToolbar runs before bindView because bindView uses the toolbar views that bindToolbar looks
 * up. Any exception from either is printed and the view stays as inflated.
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
import re.touchwa.king.activity.main.PromotionDetailActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.TWRAppBarLayout;
import re.touchwa.king.customclass.TWRWebView;
import re.touchwa.king.model.News;
import re.touchwa.king.util.Router;

public class PromotionDetailFragment extends TWRMainFragment {

    private News news;

    private View rootView;

    private Context mContext;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    private TWRAppBarLayout mAppBarLayout;

    public PromotionDetailFragment()
    {

    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null and hold a News under "PROMOTION"; the cast is unchecked.
        this.news = (News) args.getSerializable("PROMOTION");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps news across configuration changes; nothing is written to saved state, so this
        // retained field is the only copy of the item.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_detail, container, false);
        // Set with each view: the retained instance outlives the activity it was created with.
        this.mContext = this.getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dereferences news, so setArguments must have run before the view is created.
        sendObservation("Promotion", this.news.getTitle());

        // Set before the binds, which look up every view through rootView.
        this.rootView = view;

        try {
            this.bindToolbar();
            this.bindView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindToolbar(){
        this.toolbar = this.rootView.findViewById(R.id.appToolbar);
        this.mAppBarLayout = this.rootView.findViewById(R.id.appBar);
        this.collapsingToolbarLayout = this.rootView.findViewById(R.id.collapsingToolbarLayout);

        ((PromotionDetailActivity) getActivity()).setSupportActionBar(this.toolbar);

        // Stays black when reading the background colour from the setup throws a JSONException.
        int color = Color.BLACK;

        try {
            JSONObject jsonObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            color = utils.calculateColorInBaseOfObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The collapsed toolbar and the status bar area share the one colour.
        this.collapsingToolbarLayout.setContentScrimColor(color);
        this.collapsingToolbarLayout.setStatusBarScrimColor(color);

        // back arrow navigation button
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white);

        this.toolbar.setNavigationIcon(drawable);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is routed through the activity's own back handling.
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

        // Skips the image when the URL is empty or the literal text "null" in any letter case,
        // leaving newsImage as the layout defines it.
        if(!TextUtils.isEmpty(news.getDetailImageUrl()) && !news.getDetailImageUrl().equalsIgnoreCase("null")) {
            // Loads a bitmap so its pixel size is known when it arrives; dontAnimate sets it
            // without a fade, and the stored value goes through Router.getImageUrl first.
            Glide.with(this).asBitmap().apply(new RequestOptions().dontAnimate()).load(Router.getInstance(mContext).getImageUrl(news.getDetailImageUrl())).into(new BitmapImageViewTarget(newsImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
                {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Height for full screen width at the bitmap's aspect ratio: a 600 by 900
                    // bitmap on a 720-pixel-wide screen gives 900/600*720 = 1080. The float cast
                    // keeps integer division from rounding the ratio down.
                    int imageHeight = (int) (((float) bitmap.getHeight()/bitmap.getWidth())*screenWidth);

                    ViewGroup.LayoutParams layoutParams =
                            newsImage.getLayoutParams();
                    layoutParams.height = imageHeight;
                    newsImage.setLayoutParams(layoutParams);

                    // The app bar limit follows the image height, so the two stay the same size.
                    mAppBarLayout.setMaxHeight(imageHeight);

                    // Runs after the resize, so the image lands in a view that already has its
                    // final height.
                    super.onResourceReady(bitmap, transition);
                }
            });
        }
    }


}

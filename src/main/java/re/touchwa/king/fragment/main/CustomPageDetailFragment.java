/*
 * Displays one custom page, a News passed as a Serializable under "NEWS", in a collapsing-toolbar
 * layout with the title in the toolbar, the HTML body in a web view and an optional header image.
 * setArguments extracts the News before the fragment is created; onCreateView inflates the layout,
 * then runs bindToolbar and bindView in that order, because bindView sets the title on the
 * collapsingToolbarLayout that bindToolbar looks up. The host must be a CustomPageDetailActivity,
 * since the toolbar is installed through a cast to it.
 */
package re.touchwa.king.fragment.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.CustomPageDetailActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.TWRAppBarLayout;
import re.touchwa.king.customclass.TWRWebView;
import re.touchwa.king.model.News;
import re.touchwa.king.util.Router;

public class CustomPageDetailFragment extends TWRMainFragment{
    Context mContext;

    News news;
    CollapsingToolbarLayout collapsingToolbarLayout;
    Toolbar toolbar;
    View rootView;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Read as soon as arguments are set, so news is ready before onCreateView; a bundle
        // without "NEWS" leaves it null.
        news = (News)args.getSerializable("NEWS");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across rotation, so news survives while the views are rebuilt.
        setRetainInstance(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_news_detail, container, false);
        // Set with each view: the retained instance outlives the activity it was created with.
        mContext = getActivity();

        // An exception in either bind step is logged and the partly bound view is still returned
        // instead of crashing.
        try {
            bindToolbar();
            bindView();
        } catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }


    private void bindToolbar(){

        toolbar = rootView.findViewById(R.id.appToolbar);
        TWRAppBarLayout twrAppBarLayout = rootView.findViewById(R.id.appBar);
        collapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbarLayout);

        ((CustomPageDetailActivity) getActivity()).setSupportActionBar(toolbar);
        // Black is kept when the setup "colors" entry with code "background" cannot be turned into
        // a color.
        int color = Color.BLACK;
        try {
            JSONObject jsonObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","background");
            color = utils.calculateColorInBaseOfObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same color fills the collapsed toolbar and the status bar scrim.
        collapsingToolbarLayout.setContentScrimColor(color);
        collapsingToolbarLayout.setStatusBarScrimColor(color);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow follows the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });

        setAppBarDrawableBackground(twrAppBarLayout);

    }

    private void bindView(){

        ImageView imageView = rootView.findViewById(R.id.newsImage);
        TWRWebView twrWebView = rootView.findViewById(R.id.twrWebView);

        collapsingToolbarLayout.setTitle(news.getTitle());

        // No base URL or history URL; the body is treated as UTF-8 HTML.
        twrWebView.loadDataWithBaseURL( null, news.getText(),  "text/html; charset=UTF-8", "UTF-8", null);

        // An empty detail image path skips loading; otherwise the path is turned into a full URL
        // through Router before the cache-or-load call.
        if(!news.getDetailImageUrl().equalsIgnoreCase("")) {
            setImageFromCacheOrLoad(imageView, Router.getInstance(mContext).getImageUrl(news.getDetailImageUrl()));
        }
    }

}

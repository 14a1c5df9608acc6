/*
 * Builds one page of the promotions pager: the promotion's list image with its title on a
 * translucent strip in the setup's background colour, with the whole page clickable. A tap passes
 * the News item and the page's root view to the host through Callbacks. The host is taken as the
 * callback target on attach and replaced by no-op callbacks on detach, so mCallbacks is never
 * null.
 */
package re.touchwa.king.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.model.News;
import re.touchwa.king.util.Router;

public class PromotionPagerItemFragment extends TWRMainFragment {

    Context mContext;
    View rootView;

    News news;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void showPromotionDetail(News news, View sharedImageView) {
        }
    };
    private Callbacks mCallbacks = sCallbacks;

    public interface Callbacks {
        public void showPromotionDetail(News news, View sharedImageView);
    }


    public PromotionPagerItemFragment()
    {

    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null; the item is read here, before onCreateView builds the page from
        // it.
        this.news = (News) args.getSerializable("PROMOTION");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mContext is used only to reach Router when the image URL is built.
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_promotion_pager_item, container, false);

        this.rootView = rootView;

        final ImageView newsImage = this.rootView.findViewById(R.id.newsImage);
        TextView newsTitle = this.rootView.findViewById(R.id.newsTitle);
        RelativeLayout titleContainer = this.rootView.findViewById(R.id.titleContainer);

        newsTitle.setTextColor(this.setupTextColor);
        // Alpha 78 of 255, about 31 percent opaque, so the image shows through behind the title.
        titleContainer.setBackgroundColor(ColorUtils.setAlphaComponent(this.utils.getParsedColorByCode("background"), 78));

        // The image view starts empty; any picture comes only from setImageFromCacheOrLoad below.
        newsImage.setImageDrawable(null);

        // An empty URL skips loading and leaves the image blank; getListImageUrl must not return
        // null, since it is dereferenced directly.
        if(!this.news.getListImageUrl().equalsIgnoreCase("")) {
            this.setImageFromCacheOrLoad(newsImage, Router.getInstance(this.mContext).getImageUrl(this.news.getListImageUrl()));
        }

        newsTitle.setText(this.news.getTitle());

        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page's root view, not the image, is what the host receives as the shared
                // view.
                mCallbacks.showPromotionDetail(news, PromotionPagerItemFragment.this.rootView);
            }
        });

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        this.mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Taps after detach go to the no-op callbacks rather than to the old activity.
        this.mCallbacks = sCallbacks;
    }


}

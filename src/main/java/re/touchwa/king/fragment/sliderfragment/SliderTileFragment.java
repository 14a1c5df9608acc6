package re.touchwa.king.fragment.sliderfragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.model.Tile;
import re.touchwa.king.request.TWRTileRequests;
import re.touchwa.king.util.Utils;

/**
 * One slide of the dashboard's slider: the tile's image with its title. A tap runs the tile's
 * command, as a tap on a dashboard tile does. The tile comes in the arguments under "tile".
 */
public class SliderTileFragment extends TWRMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slider_tile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Tile tile = (Tile) getArguments().getSerializable("tile");

        ImageView image = view.findViewById(R.id.tileImage);
        TextView title = view.findViewById(R.id.tileTitle);

        // Image paths are relative and are prefixed with the activity's endpoint.
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + tile.getImage(), image);

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, tile.getFontSize());
        title.setTextColor(tile.getColor());
        Utils.generateTextWithCalligraphy(title, tile.getTitle(), tile.getFontList());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TWRTileRequests(getActivity(), SliderTileFragment.this, tile, utils);
            }
        });
    }
}

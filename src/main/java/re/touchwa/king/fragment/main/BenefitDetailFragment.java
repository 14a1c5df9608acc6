/*
 * Inflates the detail layout, then in onViewCreated reads the Benefit, titles the toolbar and
 * fills the views. The image is loaded only when the benefit has an image path, every text takes
 * setupTextColor, and the link button is hidden when the web URL is empty. A click on that button
 * passes the same benefit on to LaunchWebView under the key "benefit".
 */
package re.touchwa.king.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import re.touchwa.king.R;
import re.touchwa.king.activity.extra.LaunchWebView;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.model.Benefit;
import re.touchwa.king.util.Router;

/**
 * One benefit: image, title, target, cost in points and description. It takes no arguments: the
 * benefit is the host activity's extra "benefit". A benefit with a link gets a button that opens
 * it through LaunchWebView.
 */
public class BenefitDetailFragment extends TWRMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_benefit_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The benefit comes from the activity's intent and not from fragment arguments, so the
        // activity must be started with a Serializable Benefit under "benefit", as the grid does.
        final Benefit benefit = (Benefit) getActivity().getIntent().getSerializableExtra("benefit");

        ((TWRMainActivity) getActivity()).setToolbarTitle(benefit.getTitle());

        ImageView image = view.findViewById(R.id.benefitImage);
        TextView title = view.findViewById(R.id.benefitTitle);
        TextView target = view.findViewById(R.id.benefitTarget);
        TextView points = view.findViewById(R.id.benefitPoints);
        TextView description = view.findViewById(R.id.benefitDescription);
        TextView linkButton = view.findViewById(R.id.benefitLinkButton);

        // Image paths are relative to the endpoint, as in the grid.
        if (!benefit.getImage().equalsIgnoreCase("")) {
            setImageFromCacheOrLoad(image, Router.getInstance(getActivity()).getImageUrl(benefit.getImage()));
        }

        title.setTextColor(setupTextColor);
        target.setTextColor(setupTextColor);
        points.setTextColor(setupTextColor);
        description.setTextColor(setupTextColor);

        title.setText(benefit.getTitle());
        // String.valueOf turns the target into text; an int passed straight to setText would be
        // looked up as a string resource id.
        target.setText(String.valueOf(benefit.getTarget()));
        // The points are the format argument of the BENEFIT_points string resource.
        points.setText(getString(R.string.BENEFIT_points, benefit.getPoints()));
        description.setText(benefit.getDescription());

        // GONE hides the button so that it also takes no space in the layout when there is no
        // link.
        if (benefit.getWebUrl().equalsIgnoreCase("")) {
            linkButton.setVisibility(View.GONE);
        } else {
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LaunchWebView.class);
                    intent.putExtra("benefit", benefit);
                    startActivity(intent);
                }
            });
        }
    }
}

/*
 * Shows one store attachment as an image. The attachment is read from the arguments bundle under
 * ATTACHMENT. onCreateView clears the image view, then passes the attachment's URL, resolved
 * through Router, to the base class's setImageFromCacheOrLoad.
 */
package re.touchwa.king.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.model.StoreDetail;
import re.touchwa.king.util.Router;

public class StoreAttachmentFragment extends TWRMainFragment {

	StoreDetail.Attachment attachment;
	Context mContext;
	View rootView;
	
	@Override
	public void setArguments(Bundle args) {
	
		super.setArguments(args);
		// Read here rather than in onCreate, so the attachment is set as soon as arguments are
		// given.
		attachment = (StoreDetail.Attachment) args.getSerializable("ATTACHMENT");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		mContext = getActivity();	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		rootView = inflater.inflate(R.layout.fragment_store_attachment, container, false);
		ImageView imageView = rootView.findViewById(R.id.imageView);

		// Cleared first, so with an empty URL the view shows no image.
		imageView.setImageDrawable(null);

		if(!attachment.getAttachmentUrl().equalsIgnoreCase("")){
			setImageFromCacheOrLoad(imageView, Router.getInstance(mContext).getImageUrl(attachment.getAttachmentUrl()));
		}
		
		return rootView;
	}
	
}

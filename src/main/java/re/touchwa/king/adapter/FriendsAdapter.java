/*
 * Shows a ranked list of friends. Each row has the friend's Facebook profile picture, name, a
 * formatted points label and a rank counted from one. The showPoints flag chosen at construction
 * decides whether rank and points appear. A colour given by the caller is applied to the three
 * text views when a row is first inflated.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import re.touchwa.king.R;
import re.touchwa.king.cache.ImageLoader;
import re.touchwa.king.model.Friend;

/**
 * Show a list of a user's friends.
 */
public class FriendsAdapter extends BaseAdapter {

	// Attributes
	private Context mContext;
	private ArrayList<Friend> list;
	/**
	 * Unboxed in getView, so it must not be null.
	 */
	private Boolean showPoints;
	private ImageLoader imageLoader;
	/**
	 * The default is always overwritten by the constructor argument.
	 */
	private int textColor = Color.BLACK;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param array
	 * @param showPoints
	 * @param textColor
	 */
	public FriendsAdapter(Context context, ArrayList<Friend> array, Boolean showPoints, int textColor) {
		super();
		this.mContext = context;
		this.list = array;
		this.showPoints = showPoints;
		this.imageLoader= new ImageLoader(mContext);
		this.textColor = textColor;

	}

	@Override
	public int getCount() {
		// The list must be non-null; no null check is made.
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Friend friend = (Friend) getItem(position);
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_friend_item, parent, false);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.friendImage);
			holder.position = convertView.findViewById(R.id.position);
			holder.name = convertView.findViewById(R.id.friendName);
			holder.points = convertView.findViewById(R.id.friendPoints);
			// set alternative color
			holder.position.setTextColor(textColor);
			holder.name.setTextColor(textColor);
			holder.points.setTextColor(textColor);
			convertView.setTag(holder);
		}

		// set image
		String facebookImageUrlFormat = mContext.getString(R.string.facebook_image);
		// The friend's Facebook id fills the URL pattern from the string resource, and the loader
		// receives the result as a complete URL.
		String facebookImageUrl = String.format(facebookImageUrlFormat, friend.getFacebookid());
		imageLoader.displayImageCompleteUrl(facebookImageUrl, holder.image);
		
		// set name
		holder.name.setText(friend.getName());

		// set points
		String friendPointsFormat = mContext.getString(R.string.FRIENDS_ranking_points);
		String formatedPoints = String.format(friendPointsFormat, String.valueOf(friend.getPoints()));
		holder.points.setText(formatedPoints);

		// set position
		holder.position.setText(String.valueOf(position + 1));
		// The rank is position + 1, so the first row shows 1. When showPoints is false, the points
		// view becomes INVISIBLE and keeps its space, while the rank becomes GONE and frees its
		// space.
		if (showPoints) {
			holder.points.setVisibility(View.VISIBLE);
			holder.position.setVisibility(View.VISIBLE);
		} else {
			holder.points.setVisibility(View.INVISIBLE);
			holder.position.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public CircleImageView image;
		public TextView name;
		public TextView position;
		public TextView points;
	}

}

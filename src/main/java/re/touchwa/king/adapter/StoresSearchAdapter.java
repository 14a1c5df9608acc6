/*
 * Shows store search results as single-line rows reading "description - city". updateList swaps in
 * a new result list and refreshes the view, and rows are recycled through a one-field ViewHolder.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import re.touchwa.king.R;
import re.touchwa.king.model.Store;

public class StoresSearchAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Store> mStores = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Stored by the constructor and updateList, and read when choosing the row layout at
     * inflation.
     */
    private boolean mIsFilterList;

    public StoresSearchAdapter(Context context, ArrayList<Store> storeList, boolean isFilterList) {
        mContext = context;
        mStores = storeList;
        mIsFilterList = isFilterList;
    }

    /**
     * Replaces the whole result list by reference and calls notifyDataSetChanged so the attached
     * list view redraws. The new list must not be null, since getCount calls size() on it
     * directly.
     */
    public void updateList(ArrayList<Store> list, boolean isFilterList) {
        mStores = list;
        mIsFilterList = isFilterList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStores.size();
    }

    @Override
    public Store getItem(int position) {
        return mStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Store current = getItem(position);
        final ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // The inflater is fetched again each time a new row is needed and kept in the field.
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate((mIsFilterList ? R.layout.list_store_search_item : R.layout.list_store_search_item), parent, false);
            holder = new ViewHolder();
            holder.storeDescription = convertView.findViewById(R.id.storeDescription);
            convertView.setTag(holder);
        }

        String store = current.getDescription();
        String city = current.getCity();

        // The description and city are joined with a spaced dash. For example, "Centro" and
        // "Lecce" give "Centro - Lecce".
        holder.storeDescription.setText(String.format("%1$s - %2$s", store, city));

        return convertView;
    }

    static class ViewHolder {
        public TextView storeDescription;
    }

}

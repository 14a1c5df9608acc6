/*
 * Lists stores in rows showing the name, an address line "address, city", and whether the store is
 * open today. Rows are reused through a ViewHolder kept in the view tag, and every field is
 * rebound on each call.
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

public class StoresListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Store> storeArrayList = new ArrayList<>();

    /**
     * The caller's list is referenced directly, so edits to it appear after notifyDataSetChanged.
     * A null list makes getCount report zero rows.
     */
    public StoresListAdapter(Context context, ArrayList<Store> storeArrayList) {
        super();
        this.mContext = context;
        this.storeArrayList = storeArrayList;
    }

    @Override
    public int getCount() {
        return storeArrayList == null ? 0 : storeArrayList.size();
    }

    @Override
    public Store getItem(int position) {
        return storeArrayList.get(position);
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
            // The row is inflated without attaching it to the parent. The list view adds it
            // itself.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_store_item, parent, false);
            holder = new ViewHolder();
            holder.storeName = convertView.findViewById(R.id.storeName);
            holder.storeAddress = convertView.findViewById(R.id.storeAddress);
            holder.storeHours = convertView.findViewById(R.id.storeHours);
            convertView.setTag(holder);
        }

        holder.storeName.setText(current.getDescription());
        // The address and city are joined with a comma. For example, "Via Roma 1" and "Bari" give
        // "Via Roma 1, Bari".
        holder.storeAddress.setText(String.format("%1$s, %2$s", current.getAddress(), current.getCity()));
        // isOpen picks one of two string resources, so the wording follows the device locale.
        holder.storeHours.setText(current.isOpen() ? mContext.getResources().getString(R.string.STORES_today_open) : mContext.getResources().getString(R.string.STORES_today_closed));

        return convertView;
    }

    private static class ViewHolder {
        public TextView storeName;
        public TextView storeAddress;
        public TextView storeHours;
    }

}

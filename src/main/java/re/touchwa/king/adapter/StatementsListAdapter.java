/*
 * Shows loyalty statement entries in a list, one row each with the signed points, the date and the
 * store or operation description. Rows are recycled through a ViewHolder. The text color passed to
 * the constructor is applied once, when a row is first inflated.
 */
package re.touchwa.king.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.realm.RealmList;

import re.touchwa.king.R;
import re.touchwa.king.model.Statement;
import re.touchwa.king.util.Utils;

public class StatementsListAdapter extends BaseAdapter {

    RealmList<Statement> statementList = new RealmList<>();
    Context mContext;
    /**
     * Defaults to black, but the constructor always overwrites it with the caller's color.
     */
    int textColor = Color.BLACK;

    public StatementsListAdapter(Context mcontext, RealmList<Statement> list, int textColor) {
        super();
        mContext = mcontext;
        statementList = list;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of throwing. getItem
        // has no such guard.
        return statementList == null ? 0 : statementList.size();
    }

    @Override
    public Statement getItem(int position) {
        return statementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Statement cell = getItem(position);

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            final LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_statement_item, parent,
                    false);
            holder = new ViewHolder();
            holder.statementPoints = convertView.findViewById(R.id.statementPoints);
            holder.statementDate = convertView.findViewById(R.id.statementDate);
            holder.statementStore = convertView.findViewById(R.id.statementStore);

            //Set text color
            holder.statementPoints.setTextColor(textColor);
            holder.statementDate.setTextColor(textColor);
            holder.statementStore.setTextColor(textColor);

            convertView.setTag(holder);
        }

        // Entries with an empty store name show the operation description instead.
        String store = cell.getStore();
        if (store.equalsIgnoreCase("")) {
            store = cell.getOperationDescription();
        }

        String segno = "";

        // A points string with no minus sign gets a "+" prefix. For example, "25" shows as "+25",
        // "0" as "+0", and "-10" stays "-10".
        if (!cell.getPoints().contains("-")) {
            segno = "+";
        }

        holder.statementPoints.setText(String.format("%1$s%2$s", segno, cell.getPoints()));
        // The raw date is reformatted to the dd-MM-yyyy pattern.
        holder.statementDate.setText(Utils.formatDateFromStringByFormat(cell.getWhen(), "dd-MM-yyyy"));
        holder.statementStore.setText(store);

        return convertView;
    }

    static class ViewHolder {
        public TextView statementPoints;
        public TextView statementDate;
        public TextView statementStore;
    }

}

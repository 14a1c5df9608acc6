/*
 * Displays gift-card transactions in a list, one row each with the amount followed by a euro sign,
 * the date, and the store. Rows are recycled through a ViewHolder. The text color given to the
 * constructor is applied only when a row is inflated, and recycled rows keep it.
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
import re.touchwa.king.model.Transaction;
import re.touchwa.king.util.Utils;

public class TransactionsAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Transaction> transactions = new ArrayList<>();
    /**
     * Kept from the constructor but not read in this class. The date is formatted through the
     * static Utils method.
     */
    Utils utils;
    int textColor;

    /**
     * The list is kept by reference and must not be null, because getCount calls size() on it
     * directly.
     */
    public TransactionsAdapter(Context mContext, ArrayList<Transaction> transactions, Utils utils, int textColor) {
        this.mContext = mContext;
        this.transactions = transactions;
        this.utils = utils;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Transaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Transaction current = getItem(position);
        final ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // The row is inflated without attaching it to the parent, since the list view adds it
            // itself.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_giftcard_transaction, parent, false);
            holder = new ViewHolder();

            holder.amount = convertView.findViewById(R.id.amount);
            holder.date = convertView.findViewById(R.id.date);
            holder.store = convertView.findViewById(R.id.store);

            //Set text color
            holder.amount.setTextColor(textColor);
            holder.date.setTextColor(textColor);
            holder.store.setTextColor(textColor);

            convertView.setTag(holder);
        }

        // The amount is printed with String.valueOf, so its formatting depends on its type, and a
        // space and the euro sign are appended. For example, an amount of 12.5 would show as "12.5
        // €".
        holder.amount.setText(String.format("%1$s %2$s", String.valueOf(current.getTransactionamount()), "€"));
        // The raw date is reformatted to the dd-MM-yyyy pattern, matching the statements list.
        holder.date.setText(Utils.formatDateFromStringByFormat(current.getWhen(), "dd-MM-yyyy"));
        holder.store.setText(current.getStore());

        return convertView;
    }

    static class ViewHolder {
        public TextView amount;
        public TextView date;
        public TextView store;
    }

}

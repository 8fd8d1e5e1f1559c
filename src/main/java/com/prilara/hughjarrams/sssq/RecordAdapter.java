/*
 * Supplies list rows that show licence counts. Each row is inflated once, and its four text views
 * are cached in a RecordViewHolder stored as the row's tag. A reused row gets the holder back from
 * the tag instead of searching the layout again. getView fills each row from the Account at that
 * position.
 */
package com.prilara.hughjarrams.sssq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class RecordAdapter extends BaseAdapter {
    private List<Account> recordList;
    private Context recordContext;

    public RecordAdapter(Context context, List<Account> recordList) {
        this.recordList = recordList;
        this.recordContext = context;
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int i) {
        return recordList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The position is used twice: to pick the Account and to pick the licence within that
     * Account's licenceList, so the Account at position p needs at least p+1 licences. Remaining
     * is purchased minus redeemed; for example, 10 purchased and 3 redeemed shows 7.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RecordViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)recordContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.record, null);
            holder = new RecordViewHolder();
            holder.licence = convertView.findViewById(R.id.licence_view);
            holder.purchased = convertView.findViewById(R.id.purchased_view);
            holder.redeemed = convertView.findViewById(R.id.redeemed_view);
            holder.remaining = convertView.findViewById(R.id.remaining_view);
            convertView.setTag(holder);
        }else {
            holder = (RecordViewHolder)convertView.getTag();
        }
        Account record = (Account) getItem(position);
        // This is where we associate the data for display in the View

        holder.licence.setText(record.licenceList.get(position).Code);

        holder.purchased.setText(Long.toString(record.licenceList.get(position).NumberPurchased));
        holder.redeemed.setText(Long.toString(record.licenceList.get(position).NumberRedeemed));
        holder.remaining.setText(Long.toString(record.licenceList.get(position).NumberPurchased -
                record.licenceList.get(position).NumberRedeemed));
        return convertView;
    }

    /**
     * Appends to the same list object that was given to the constructor.
     */
    public void add(Account record) {
        recordList.add(record);
    }

    /**
     * Holds the row's text views so they are looked up only when the row is first inflated.
     */
    private static class RecordViewHolder {
        public TextView licence;
        public TextView purchased;
        public TextView redeemed;
        public TextView remaining;
    }
}

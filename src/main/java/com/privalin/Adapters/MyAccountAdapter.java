/*
 * Binds MyAccountData items to rows with the view-holder pattern: the first inflation looks up the
 * child views once and keeps them in the row's tag, and recycled rows reuse them. Because a
 * recycled row still shows its last item, every call sets every field and sets visibility both
 * ways. Whether a row shows its day header depends on the previous item, so the list must keep
 * transactions of the same day next to each other.
 */
package com.privalin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalin.Models.MyAccountData;
import com.privalin.R;

import java.util.ArrayList;

/**
 * List adapter for the My Account transactions (newest first); the day header is shown above the
 * first row of each day.
 */
public class MyAccountAdapter extends ArrayAdapter<MyAccountData> {

    Context context;
    int resource;
    /**
     * Held by reference and read directly in getView, including the previous item for the header
     * check.
     */
    ArrayList<MyAccountData> MyList;
    LayoutInflater mInflater;

    public MyAccountAdapter(Context context, int resource, ArrayList<MyAccountData> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.MyList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(resource, parent, false);
            holder.line_date = (LinearLayout) convertView.findViewById(R.id.line_date);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_shope_name = (TextView) convertView.findViewById(R.id.txt_shope_name);
            holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
            holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
            holder.txt_by = (TextView) convertView.findViewById(R.id.txt_by);
            holder.txt_amount = (TextView) convertView.findViewById(R.id.txt_amount);
            holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyAccountData data = MyList.get(position);
        holder.txt_name.setText(data.getFullname());
        holder.txt_shope_name.setText(data.getBusiness_name());
        holder.txt_address.setText(data.getAddress());
        holder.txt_phone.setText(data.getPhoneNumber());
        String by = data.getSubUserName();
        // A recycled row may come from one that showed a sub user, so the label is hidden
        // explicitly when this item has none.
        holder.txt_by.setVisibility(by != null && by.length() > 0 ? View.VISIBLE : View.GONE);
        holder.txt_by.setText("By: " + by);
        holder.txt_amount.setText(data.getBalance());

        // type "1" is a purchase, "0" a sale
        if ("1".equals(data.getType()))
            holder.txt_type.setText(R.string.my_account_purchase);
        else if ("0".equals(data.getType()))
            holder.txt_type.setText(R.string.my_account_sale);
        else
            holder.txt_type.setText("");

        String day = data.getCurrentdate();
        // The header shows on the first row, on any row with no date, and where the date differs
        // from the row above; for days A, A, B at positions 0, 1, 2 the headers show at 0 and 2
        // only.
        boolean firstOfDay = position == 0 || day == null || !day.equals(MyList.get(position - 1).getCurrentdate());
        holder.line_date.setVisibility(firstOfDay ? View.VISIBLE : View.GONE);
        // The date text is set even when the header is hidden, so the row is complete when it next
        // becomes a header.
        holder.txt_date.setText(day);

        return convertView;
    }

    class ViewHolder {
        LinearLayout line_date;
        TextView txt_date;
        TextView txt_name;
        TextView txt_shope_name;
        TextView txt_address;
        TextView txt_phone;
        TextView txt_by;
        TextView txt_amount;
        TextView txt_type;
    }
}

package com.privalin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privalin.Activity.AddLimitSubuserActivity;
import com.privalin.Activity.AddSubUserActivity;
import com.privalin.Fragments.SubUser;
import com.privalin.Models.SubUserModel;
import com.privalin.R;

import java.util.ArrayList;

/**
 * Rows of the sub-user list: name, number, purchase limit and sales right, with an edit control
 * (AddSubUserActivity in update mode) and an add-limit control (AddLimitSubuserActivity). Both are
 * started through the fragment under request code 100, so SubUser.onActivityResult puts the
 * returned sub user back at its position.
 */
public class SubUserListAdapter extends ArrayAdapter<SubUserModel> {

    Context context;
    int resource;
    ArrayList<SubUserModel> list;
    SubUser fragment;
    LayoutInflater mInflater;

    /**
     * The list is held by reference; the fragment edits it and calls notifyDataSetChanged.
     */
    public SubUserListAdapter(Context context, int resource, ArrayList<SubUserModel> list, SubUser fragment) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.fragment = fragment;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(resource, parent, false);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_subuser_name);
            holder.txt_number = (TextView) convertView.findViewById(R.id.txt_subuser_number);
            holder.txt_limit = (TextView) convertView.findViewById(R.id.txt_subuser_limit);
            holder.txt_sales_right = (TextView) convertView.findViewById(R.id.txt_sales_right);
            holder.btn_edit = convertView.findViewById(R.id.btn_edit);
            holder.btn_add_limit = convertView.findViewById(R.id.btn_add_limit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SubUserModel subUser = list.get(position);
        holder.txt_name.setText(subUser.getName());
        holder.txt_number.setText(subUser.getNumber());
        holder.txt_limit.setText("\u20B9 " + subUser.getCredit_balance());
        // debit_balance carries the sales-right flag: any non-zero value means the sub user may sell.
        holder.txt_sales_right.setText(subUser.getDebit_balance() != 0 ? "Yes" : "No");

        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddSubUserActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("pos", position);
                intent.putExtra("SubUserData", subUser);
                fragment.startActivityForResult(intent, 100);
            }
        });

        holder.btn_add_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddLimitSubuserActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("SubUserData", subUser);
                fragment.startActivityForResult(intent, 100);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView txt_name, txt_number, txt_limit, txt_sales_right;
        View btn_edit, btn_add_limit;
    }
}

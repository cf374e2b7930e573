/*
 * Feeds a ListView with one row per driver from a list it holds by reference, so a caller that
 * changes that list and calls notifyDataSetChanged sees the new rows. Each row shows number, name
 * and origin, and a recycled view is reused when one is passed in.
 */
package com.solriria.android.stox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class RegisteredAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private Context context;
    private int layoutId;
    List<Driver> items;

    public RegisteredAdapter(List<Driver> items, int layoutId, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        if (items != null) {
            if (items.size() > 0) {
                return items.size();
            }
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, not the driver's id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, viewGroup, false);
        }

        Driver item = items.get(i);

        TextView numberText = convertView.findViewById(R.id.driverNumber);
        // Numbers below 9999 are shown as digits, so 42 gives "42". A null number, or one of 9999
        // and above, shows numberText instead.
        numberText.setText((item.getNumber() != null && item.getNumber() < 9999) ? "" + item.getNumber() : item.getNumberText() + "");

        TextView nameText = convertView.findViewById(R.id.driverName);
        nameText.setText(item.getName());

        TextView fromText = convertView.findViewById(R.id.driverFrom);
        String fromString = item.getFrom();
        // A null or blank origin leaves the field empty; any other value is wrapped, so "North"
        // becomes "(North)".
        fromText.setText((fromString == null || fromString.trim().length() == 0) ? "" : "(" + item.getFrom() + ")");


        return convertView;
    }
}

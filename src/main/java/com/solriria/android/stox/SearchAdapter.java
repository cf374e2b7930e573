/*
 * Turns a driver list into ListView rows that show name and origin only. It holds the list by
 * reference, so its owner can refill the list and call notifyDataSetChanged. Views handed back for
 * recycling are reused instead of being inflated again.
 */
package com.solriria.android.stox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private int layoutId;
    List<Driver> items;

    public SearchAdapter(List<Driver> items, int layoutId, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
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
        // Ids are positions, not driver ids, so clicks read the Driver through getItemAtPosition
        // instead.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, viewGroup, false);
        }

        Driver item = items.get(i);

        TextView nameText = convertView.findViewById(R.id.driverName);
        nameText.setText(item.getName());

        TextView fromText = convertView.findViewById(R.id.driverFrom);
        String fromString = item.getFrom();
        // A null or blank origin shows nothing; any other value is put in parentheses.
        fromText.setText((fromString == null || fromString.trim().length() == 0 ) ? "" : "(" + item.getFrom() + ")");


        return convertView;
    }
}

/*
 * Shows a popup for a list of driver entries. MainActivity passes the list in through setDrivers
 * and then calls populate, which adds one number-and-years row per entry. The views are looked up
 * in onCreate, so populate needs the dialog to have been created first.
 */
package com.solriria.android.stox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

public class DriverDialog extends Dialog {

    private Context context;
    private LinkedList<Driver> drivers;
    private LinearLayout numbersFrame;
    private TextView nameView;
    private TextView fromView;
    LayoutInflater inflater;

    public DriverDialog(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
    }

    public void populate() {
        // Clearing first stops rows from an earlier showing from staying on screen when populate
        // runs again on the same dialog.
        numbersFrame.removeAllViews();

        // A null list leaves the frame empty.
        if (drivers != null) {
            for (Driver d : drivers) {
                // Each entry writes these same two views, so they end up showing the last entry's
                // name and origin.
                nameView.setText(d.getName());
                fromView.setText(d.getFrom());
                View v = inflater.inflate(R.layout.include_number, null);
                TextView numberText = v.findViewById(R.id.number);
                TextView yearText = v.findViewById(R.id.years);
                numberText.setText("No." + d.getNumberText());
                yearText.setText(d.getYears());
                numbersFrame.addView(v);
            }
        }
    }

    public void setDrivers(LinkedList<Driver> drivers) {
        this.drivers = drivers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_dialog);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        nameView = findViewById(R.id.nameText);
        fromView = findViewById(R.id.fromText);
        numbersFrame = findViewById(R.id.numberFrame);

    }
}

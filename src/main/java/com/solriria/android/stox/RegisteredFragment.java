/*
 * Lists the drivers registered in a chosen year, picked from a spinner of years. onCreateView
 * loads the current year into drivers and hands that same list to RegisteredAdapter. Each later
 * spinner choice clears and refills the list in place, then notifies the adapter and updates the
 * total. Tapping a row opens MainActivity's popup for that driver's id.
 */
package com.solriria.android.stox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.LinkedList;

public class RegisteredFragment extends android.support.v4.app.Fragment {

    public static String TAG = "RegisteredFragment";
    RegisteredAdapter adapter;
    /**
     * Shared with the adapter by reference, so later loads refill it in place rather than
     * assigning a new list.
     */
    LinkedList<Driver> drivers;
    /**
     * Sized in onCreateView to run from the current year down to 1954, since the spinner shows
     * every entry.
     */
    String years[];
    ListView driversList;
    TextView headerText;
    TextView totalText;

    private void loadDriversForYear(String year) {
        // Show search result
        drivers.clear();
        // clear and addAll keep the adapter's list object. Assigning the query result to drivers
        // instead would leave the adapter showing the old rows.
        drivers.addAll(MainActivity.getSharedDatabase().getDriversByYear(year));
        adapter.notifyDataSetChanged();

        // reset list position
        driversList.setSelection(0);

        // For example, 12 results show "(Total 12 drivers)".
        totalText.setText((drivers != null) ? "(Total " + drivers.size()  + " drivers)" : "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registered, container, false);

        headerText = v.findViewById(R.id.textView);
        driversList = v.findViewById(R.id.listView);
        totalText = v.findViewById(R.id.totalText);

        // Set years for filtering
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        // The length is the current year minus 1953, one slot per year with both ends counted.
        years = new String[startYear - 1953];
        // Fills newest first: index 0 is the current year and the last index is 1954.
        for (int i=0; i<years.length; i++) {
            years[i] = "" + startYear;
            startYear--;
        }
        // Index 0, the current year, is shown on first load.
        String defaultYear = "" + years[0];

        headerText.setText("Drivers registered in year:");
        drivers = MainActivity.getSharedDatabase().getDriversByYear(defaultYear);

        totalText.setText((drivers != null) ? "(Total " + drivers.size()  + " drivers)" : "");

        adapter = new RegisteredAdapter(drivers, R.layout.registered_list_row, getActivity());
        driversList.setAdapter(adapter);

        // The Driver is read back through the list view, so it comes from the adapter's list at
        // the clicked position.
        driversList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get clicked item
                Driver driver = (Driver)driversList.getItemAtPosition(position);
                // Show popup for the clicked driver
                MainActivity.showDrivers(MainActivity.getSharedDatabase().getDriversById(driver.getId()));
            }
        });


        Spinner spinner = v.findViewById(R.id.spinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_heading, years);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions index straight into years because the spinner adapter was
                // built from that same array.
                String year = years[position];
                loadDriversForYear(year);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        return v;
    }
}

/*
 * Looks up drivers by a number of up to three characters and lists them as clickable rows. The
 * search button is the single entry point: the keyboard search action and the next and previous
 * buttons all set the input text and click it. Every path therefore goes through the same length
 * check and parsing before number is stored and loadDrivers queries the shared database.
 * showDrivers then rebuilds the rows, updates the shown number and the neighbour buttons, and
 * scrolls back to the top. Clicking a row opens MainActivity's popup for that driver's id.
 */
package com.solriria.android.stox;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.LinkedList;

public class NumberFragment extends android.support.v4.app.Fragment {

    public static String TAG = "NumberFragment";
    InputMethodManager inputMethodManager;
    public LayoutInflater inflater;

    EditText numberInput;
    ImageButton searchButton;
    ImageButton nextButton;
    ImageButton prevButton;
    LinearLayout resultsFrame;
    ScrollView scrollView;
    TextView resultText;
    public static String adjacentNumber;
    LinkedList<Driver> drivers;
    /**
     * The last number that parsed. showDrivers and the next and previous handlers read it, so they
     * rely on a first successful search having set it.
     */
    Integer number;

    private void loadDrivers(Integer number) {
        // Show search result
        drivers = MainActivity.getSharedDatabase().getDriversByNumber(number.toString());

        showDrivers();

    }

    public static String currentYear;
    void showDrivers() {
        resultsFrame.removeAllViews();

        for (int i = 0; i < drivers.size(); i++) {
            View v = inflater.inflate(R.layout.include_driver, null);
            TextView nameText = v.findViewById(R.id.driverText);
            nameText.setText(drivers.get(i).getName());
            // Copied to a final local so each row's click listener keeps its own driver's id.
            final Integer id = drivers.get(i).getId();

            // Changes color of top name if it is registered for current year
            if (i == 0) {
                // The year is compared as text: the Integer from getYear is turned into a string
                // and matched against the calendar year. A null year throws inside the try and
                // leaves the default color.
                currentYear = Calendar.getInstance().get(Calendar.YEAR) + "";
                try {
                    if (drivers.get(i).getYear().toString().equals(currentYear)) {
                        nameText.setTextColor(getResources().getColor(R.color.colorListRowDriver));
                    }
                } catch (Exception ex) {}
            }

            TextView yearsText = v.findViewById(R.id.yearsText);
            yearsText.setText(drivers.get(i).getYears());
            resultsFrame.addView(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.showDrivers(MainActivity.getSharedDatabase().getDriversById(id));
                }
            });
        }



        // An empty result still gets one row, with the message in its years field, so the list
        // never shows blank.
        if (drivers.size() == 0) {
            View v = inflater.inflate(R.layout.include_driver, null);

            TextView yearsText = v.findViewById(R.id.yearsText);
            yearsText.setText("No drivers found for " + number);
            resultsFrame.addView(v);
        }

        resultText.setText(number.toString());
        // Previous is hidden at 0, so stepping down stops there. For example, at 1 it shows and
        // leads to 0, where it hides.
        if (number > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }

        // Next shows only below 999, the largest number a search accepts.
        if (number < 999) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }

        // reset scrollview
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        inflater = inflate;
        View v = inflater.inflate(R.layout.fragment_number, container, false);

        searchButton = v.findViewById(R.id.searchButton);
        numberInput = v.findViewById(R.id.numberText);
        resultsFrame = v.findViewById(R.id.resultsFrame);
        scrollView = v.findViewById(R.id.scrollView);
        resultText = v.findViewById(R.id.resultText);
        prevButton = v.findViewById(R.id.prevButton);
        nextButton = v.findViewById(R.id.nextButton);

        // Both stay hidden until a first search sets number, because their handlers add to it or
        // subtract from it.
        prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);

        numberInput.setTransformationMethod(null);
        // Replaces the inflater passed in; the rows built in showDrivers use this one.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
                String numberString = numberInput.getText().toString();

                // Only input of one to three characters reaches parsing. Empty input, longer input
                // or text that fails to parse falls through to the toast.
                if (numberString != null && numberString.length() > 0 && numberString.length() < 4) {
                    try {
                        number = Integer.valueOf(numberString);
                        loadDrivers(number);
                        return;
                    } catch (Exception ex) {
                        Log.e("TAG", "Not a valid number: " + numberString);
                    }
                }

                Toast.makeText(getActivity(), "Please enter a valid number", Toast.LENGTH_SHORT).show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, number 41 gives "42", which is written to the input and searched
                // through the normal click path. At 998 it gives "999", still three characters.
                adjacentNumber = "" + (number + 1);
                numberInput.setText(adjacentNumber);
                searchButton.performClick();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjacentNumber = "" + (number - 1);
                numberInput.setText(adjacentNumber);
                searchButton.performClick();
            }
        });

        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for any other
                // action lets the field treat it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });

        numberInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field empties it so a new number can be typed straight away.
                numberInput.setText("");
            }
        });


        return v;
    }



    @Override
    public void onResume() {
        // Only the input is cleared; the last results and number stay as they were.
        super.onResume();

        // Reset number input text and also hide virtual keyboard
        numberInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
    }
}

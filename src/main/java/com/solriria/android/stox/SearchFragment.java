/*
 * Searches drivers by name as the user types and lists the matches, refreshing on every text
 * change. results is one list shared by reference with SearchAdapter; search and clearResults
 * empty it and refill it in place, then notify the adapter. The first character, upper-cased, is
 * kept in initial and passed to the database query alongside the full text. Tapping a match opens
 * MainActivity's popup for that driver's id.
 */
package com.solriria.android.stox;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.LinkedList;

public class SearchFragment extends android.support.v4.app.Fragment {

    public static String TAG = "SearchFragment";

    SearchAdapter adapter;
    /**
     * Static but recreated in each onCreateView, so the adapter built right after it always wraps
     * the current list.
     */
    static LinkedList<Driver> results;
    InputMethodManager inputMethodManager;
    EditText searchInput;
    ImageButton clearButton;
    ListView resultsList;
    /**
     * Set only by the text watcher, which updates it before it calls search.
     */
    String initial = "";

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void clearResults() {
        results.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Has to exist before the adapter so that both hold the same object.
        results = new LinkedList<>();
        searchInput = v.findViewById(R.id.nameText);
        resultsList = v.findViewById(R.id.listView);
        adapter = new SearchAdapter(results, R.layout.search_list_row, getActivity());

        resultsList.setAdapter(adapter);

        clearButton = v.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires the watcher below, which clears the list on its
                // own before clearResults runs.
                searchInput.setText("");
                clearResults();
            }
        });

        // Listen for text change in search box
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the results, as a single character does.
                if (s != null) {
                    int length = s.length();

                    // The initial is the text's first character, so pasted or edited text keeps it
                    // current.
                    if (length > 0) {
                        // For example, "jo" gives the initial "J". Empty text leaves the old
                        // initial, which does no harm because no search runs until there are two
                        // characters, and by then it has been set again.
                        initial = s.toString().substring(0, 1).toUpperCase();
                    }

                    // Up to one character only clears the list. Searching starts at two characters,
                    // such as "Jo".
                    if (length > 1) {
                        search(s.toString());
                    } else {
                        clearResults();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Driver driver = (Driver) resultsList.getItemAtPosition(position);
                MainActivity.showDrivers(MainActivity.getSharedDatabase().getDriversById(driver.getId()));
            }
        });

        return v;
    }

    private void search(String text) {
        results.clear();
        // The query gets both the typed text and its upper-cased first letter, and the results
        // refill the shared list in place.
        results.addAll(MainActivity.getSharedDatabase().searchDriversByName(text, initial));
        refreshAdapter();

    }


}

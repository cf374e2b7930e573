/*
 * Hosts three search tabs on a ViewPager and owns the shared database handle and the driver popup.
 * Fragments reach both through static members: getSharedDatabase goes through the stored activity
 * instance, and showDrivers stores a list in pendingDrivers before asking for dialog 11. Its
 * onPrepareDialog then hands that list to the DriverDialog and fills it. A tab listener and a
 * pager listener keep the selected tab and the shown page in step in both directions, and each
 * selection change swaps the tab's icon or text color.
 */
package com.solriria.android.stox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solriria.android.stox.database.DriverRepository;

import java.util.LinkedList;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    public static String TAG = "MainActivity";
    /**
     * Built on first request and kept in a static, so it outlives any single activity instance.
     */
    public static DriverRepository database;
    static LinkedList<Driver> pendingDrivers;
    /**
     * Both static entry points dereference this, so they need onCreate to have run first.
     */
    private static MainActivity instance;
    DriverDialog driverDialog;

    /**
     * The list has to be stored before showDialog, because the framework calls onPrepareDialog,
     * which reads pendingDrivers, before the dialog appears.
     */
    static void showDrivers(LinkedList<Driver> entry) {
        pendingDrivers = entry;
        instance.showDialog(11);
    }

    public static DriverRepository getSharedDatabase() {
        return instance.getDatabase();
    }

    /**
     * The first call builds the repository with the base context, and later calls return that same
     * object.
     */
    public DriverRepository getDatabase() {
        if (database == null) {
            Log.d(TAG, "SETUP: create database ref");
            database = new DriverRepository(getBaseContext());
        }
        return database;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before the getSharedDatabase call at the end of onCreate, which depends on it.
        instance = this;
        //Crittercism
        com.crittercism.app.Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The starting looks treat position 0 as the selected tab: only it gets the lit icon,
        // while the others start with the off icon or the unselected color.
        View tab123 = getLayoutInflater().inflate(R.layout.tab_custom_view, null);
        tab123.findViewById(R.id.icon).setBackgroundResource(R.drawable.search_123);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tab123));

        View tabABC = getLayoutInflater().inflate(R.layout.tab_custom_view, null);
        tabABC.findViewById(R.id.icon).setBackgroundResource(R.drawable.search_abc_off);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabABC));

        View yearTab = getLayoutInflater().inflate(R.layout.tab_custom_text_view, null);
        TextView text = yearTab.findViewById(R.id.text);
        text.setText("Year");
        text.setTextColor(getResources().getColor(R.color.tabUnselectedIconColor));
        tabLayout.addTab(tabLayout.newTab().setCustomView(yearTab));

        final ViewPager viewPager = findViewById(R.id.pager);
        // With three pages, a limit of 3 keeps every page's fragment alive, so each tab's results
        // survive switching away.
        viewPager.setOffscreenPageLimit(3);
        // The page count comes from the tabs, so TabPagerAdapter positions 0 to 2 line up with the
        // three tabs added above.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard on every tab change, so a keyboard left open by one page's
                // input field does not cover the next page.
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);

                // Position 2 is a text tab, so its label color changes instead of an icon.
                if (tab.getPosition() == 0) {
                    tab.getCustomView().findViewById(R.id.icon).setBackgroundResource(R.drawable.search_123);
                } else if (tab.getPosition() == 1) {
                    tab.getCustomView().findViewById(R.id.icon).setBackgroundResource(R.drawable.search_abc);
                } else if (tab.getPosition() == 2) {
                    ((TextView) tab.getCustomView().findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.tabSelectedIconColor));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    tab.getCustomView().findViewById(R.id.icon).setBackgroundResource(R.drawable.search_123_off);
                } else if (tab.getPosition() == 1) {
                    tab.getCustomView().findViewById(R.id.icon).setBackgroundResource(R.drawable.search_abc_off);
                } else if (tab.getPosition() == 2) {
                    ((TextView) tab.getCustomView().findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.tabUnselectedIconColor));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Create the database reference up front
        getSharedDatabase();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 11) {
            // Built only on the first showDialog(11) and reused afterwards; the field keeps the
            // reference for onPause.
            driverDialog = new DriverDialog(this, R.style.CustomDialogTheme);
            return driverDialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPause() {
        // Cancel driver dialog
        super.onPause();

        // Null until the popup has been shown once.
        if (driverDialog != null) {
            if (driverDialog.isShowing()) {
                driverDialog.cancel();
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs on every showDialog(11) after the dialog's own onCreate has found its views, so
        // populate can fill them with the list just stored.
        if (id == 11) {
            DriverDialog dialogObj = (DriverDialog) dialog;
            dialogObj.setDrivers(pendingDrivers);
            dialogObj.populate();
        }
    }

    @Override
    protected void onResume() {
        // Set activity instance for database reference
        super.onResume();
        instance = this;
    }

}

/*
 * Drives MainActivity under Robolectric through its three tabs (number lookup, name search and
 * year list) and checks what each shows from the bundled driver database. Every test starts from
 * launch(), which resets the static database and builds a fresh, resumed activity. It then idles
 * the main looper so posted work is done before any check. The helpers find a page by its fragment
 * class, read a TextView by id and compare a view's background with a drawable resource. Tests
 * that change the spinner or pager idle the looper again, so the resulting selection callbacks
 * have run before the assertions.
 */
package com.solriria.android.stox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can drive the lifecycle later, for example pause() to dismiss the popup or
     * pause().resume() to clear the number field.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Each test has a fresh app data folder, so the shared repository is made again there.
        MainActivity.database = null;
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        activity = controller.get();
    }

    /**
     * Returns the view of the first fragment of the given class held by the support fragment
     * manager. Throwing AssertionError makes a missing page fail the test with the class named.
     */
    private <T extends Fragment> View page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tab_layout);
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so equality shows the
     * view's background came from drawableId. The view must have a background.
     */
    private boolean looksLike(View view, int drawableId) {
        Drawable expected = activity.getResources().getDrawable(drawableId);
        return view.getBackground().getConstantState().equals(expected.getConstantState());
    }

    @Test
    public void startShowsToolbarThreeTabsAndNumberPageOverCopiedDatabase() {
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertEquals("Stox", activity.getSupportActionBar().getTitle());
        assertEquals(3, tabs().getTabCount());
        assertTrue(looksLike(tabs().getTabAt(0).getCustomView().findViewById(R.id.icon), R.drawable.search_123));
        assertTrue(looksLike(tabs().getTabAt(1).getCustomView().findViewById(R.id.icon), R.drawable.search_abc_off));
        assertEquals("Year", text(tabs().getTabAt(2).getCustomView(), R.id.text));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(page(NumberFragment.class).findViewById(R.id.numberText).isShown());
        // The database file sitting in the app's database folder after start shows the repository
        // was set up there.
        assertTrue(activity.getDatabasePath("f1stox_2019.db").exists());
    }

    @Test
    public void numberLookupListsDriversNewestFirstAndHandlesBadInput() {
        View page = page(NumberFragment.class);
        EditText input = page.findViewById(R.id.numberText);
        LinearLayout rows = page.findViewById(R.id.resultsFrame);

        input.setText("7");
        page.findViewById(R.id.searchButton).performClick();
        // Number 7 gives one row per driver, newest first: 2019, then 2010 to 2011, then the 2001
        // to 2006 driver.
        assertEquals(3, rows.getChildCount());
        assertEquals("Carla Mendes", text(rows.getChildAt(0), R.id.driverText));
        assertEquals("2019", text(rows.getChildAt(0), R.id.yearsText));
        assertEquals("Bruno Castell", text(rows.getChildAt(1), R.id.driverText));
        assertEquals("2010 to 2011", text(rows.getChildAt(1), R.id.yearsText));
        assertEquals("Ari Lahtinen", text(rows.getChildAt(2), R.id.driverText));
        // Consecutive years join as "first to last", and separate runs are joined by ", ".
        assertEquals("2001 to 2003, 2006", text(rows.getChildAt(2), R.id.yearsText));
        assertEquals("7", text(page, R.id.resultText));
        int colour = activity.getResources().getColor(R.color.colorListRowDriver);
        // None of these rows is a current-year registration, so none takes the highlight colour
        // that the next test expects for one.
        assertNotEquals(colour, ((TextView) rows.getChildAt(0).findViewById(R.id.driverText)).getCurrentTextColor());

        // The keyboard's search action searches too.
        input.setText("99");
        // Fires the keyboard's search action directly, without the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows.getChildCount());
        // A number with no match still yields one row, whose years text carries the message.
        assertEquals("No drivers found for 99", text(rows.getChildAt(0), R.id.yearsText));

        // Both an empty field and a four-digit entry are rejected with the same toast.
        for (String bad : new String[]{"", "1234"}) {
            ShadowToast.reset();
            input.setText(bad);
            page.findViewById(R.id.searchButton).performClick();
            assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
        }

        // Stepping: prev from 1 reaches 0, where prev hides; next steps back up.
        input.setText("1");
        page.findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.prevButton).getVisibility());
        page.findViewById(R.id.prevButton).performClick();
        assertEquals("0", text(page, R.id.resultText));
        // Zero is the lowest number reached by stepping, and the prev button goes invisible there
        // instead of stepping below it.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.prevButton).getVisibility());
        page.findViewById(R.id.nextButton).performClick();
        assertEquals("1", text(page, R.id.resultText));

        // Tapping the field clears it, and so does coming back to the page.
        input.performClick();
        assertEquals("", input.getText().toString());
        input.setText("5");
        // Pausing and resuming the activity is enough to empty the field.
        controller.pause().resume();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void numberLookupColoursADriverRegisteredThisYear() {
        // Writes straight into the app's copied database file. A registration for the current year
        // is added with driver_number_id 7, and the search for 3 below expects Felix Brandt's row
        // to show in the highlight colour.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("f1stox_2019.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO driver_year (driver_number_id, year) VALUES (?, ?)",
                new Object[]{7, Calendar.getInstance().get(Calendar.YEAR)});
        // Closing finishes the write before the app's own query runs.
        db.close();

        View page = page(NumberFragment.class);
        ((EditText) page.findViewById(R.id.numberText)).setText("3");
        page.findViewById(R.id.searchButton).performClick();
        TextView name = ((LinearLayout) page.findViewById(R.id.resultsFrame)).getChildAt(0).findViewById(R.id.driverText);
        assertEquals("Felix Brandt", name.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorListRowDriver), name.getCurrentTextColor());
    }

    @Test
    public void nameSearchListsNonForeignDriversFromTwoCharacters() {
        View page = page(SearchFragment.class);
        EditText input = page.findViewById(R.id.nameText);
        ListView list = page.findViewById(R.id.listView);

        // Name search reacts to text changes alone, with no button press.
        input.setText("ar");
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row order for "ar" is not fixed by the test, so either match is accepted at position 0.
        assertTrue(text(row, R.id.driverName).equals("Ari Lahtinen") || text(row, R.id.driverName).equals("Carla Mendes"));
        assertTrue(text(row, R.id.driverFrom).matches("\\((Tampere|Porto)\\)"));

        // Eva Lindqvist carries only a foreign number; Felix Brandt has no town.
        input.setText("li");
        assertEquals(1, list.getAdapter().getCount());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Felix Brandt", text(row, R.id.driverName));
        // A driver with no town gets an empty field rather than empty parentheses.
        assertEquals("", text(row, R.id.driverFrom));

        input.setText("l");
        // One character lists nothing, so the search starts at two characters.
        assertEquals(0, list.getAdapter().getCount());

        input.setText("ar");
        page.findViewById(R.id.clearButton).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void yearListShowsDriversRegisteredInChosenYearByNumber() {
        View page = page(RegisteredFragment.class);
        ListView list = page.findViewById(R.id.listView);
        Spinner spinner = page.findViewById(R.id.spinner);
        // The spinner runs from the current year, its default, down to 1954.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Counting from this year down to 1954 inclusive gives thisYear - 1953 entries: in 2024
        // that is 71.
        assertEquals(thisYear - 1953, spinner.getAdapter().getCount());
        assertEquals("" + thisYear, spinner.getSelectedItem());
        assertEquals("1954", spinner.getAdapter().getItem(thisYear - 1954));

        // Index thisYear - 2019 selects 2019, for example index 5 in 2024.
        spinner.setSelection(thisYear - 2019);
        shadowOf(getMainLooper()).idle();
        assertEquals("(Total 4 drivers)", text(page, R.id.totalText));
        // Rows follow number order, with the lettered H12 after the plain numbers.
        String[] numbers = {"3", "7", "21", "H12"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], text(list.getAdapter().getView(i, null, list), R.id.driverNumber));
        }
        assertEquals("Dan Okafor", text(list.getAdapter().getView(3, null, list), R.id.driverName));
        assertEquals("(Leeds)", text(list.getAdapter().getView(3, null, list), R.id.driverFrom));

        // One index lower than 2019's, so this selects 2018.
        spinner.setSelection(thisYear - 2018);
        shadowOf(getMainLooper()).idle();
        assertEquals("(Total 2 drivers)", text(page, R.id.totalText));
        assertEquals("21", text(list.getAdapter().getView(0, null, list), R.id.driverNumber));
    }

    /**
     * numberAndYears alternates a number label and its years, so six strings mean three rows. The
     * check reads the latest dialog, cast to DriverDialog.
     */
    private void assertPopupShows(String name, String from, String... numberAndYears) {
        DriverDialog dialog = (DriverDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(name, text(dialog.getWindow().getDecorView(), R.id.nameText));
        assertEquals(from, text(dialog.getWindow().getDecorView(), R.id.fromText));
        LinearLayout numbers = dialog.findViewById(R.id.numberFrame);
        assertEquals(numberAndYears.length / 2, numbers.getChildCount());
        for (int i = 0; i < numbers.getChildCount(); i++) {
            assertEquals(numberAndYears[2 * i], text(numbers.getChildAt(i), R.id.number));
            assertEquals(numberAndYears[2 * i + 1], text(numbers.getChildAt(i), R.id.years));
        }
    }

    @Test
    public void tappingARowOnAnyTabOpensTheDriverPopupUntilPause() {
        View numberPage = page(NumberFragment.class);
        ((EditText) numberPage.findViewById(R.id.numberText)).setText("7");
        numberPage.findViewById(R.id.searchButton).performClick();
        ((LinearLayout) numberPage.findViewById(R.id.resultsFrame)).getChildAt(1).performClick();
        // Row 1 of the number-7 list is Bruno Castell. The popup lists every number he held,
        // newest first, not just No.7.
        assertPopupShows("Bruno Castell", "Girona", "No.21", "2017 to 2019", "No.7", "2010 to 2011");

        View searchPage = page(SearchFragment.class);
        ((EditText) searchPage.findViewById(R.id.nameText)).setText("Dan");
        ListView results = searchPage.findViewById(R.id.listView);
        // Clicks position 0 without a row view, which is enough to fire the list's item-click
        // handler.
        results.performItemClick(null, 0, 0);
        assertPopupShows("Dan Okafor", "Leeds", "No.H12", "2018 to 2019");

        View yearPage = page(RegisteredFragment.class);
        ((Spinner) yearPage.findViewById(R.id.spinner)).setSelection(Calendar.getInstance().get(Calendar.YEAR) - 2019);
        shadowOf(getMainLooper()).idle();
        ((ListView) yearPage.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertPopupShows("Felix Brandt", "", "No.3", "2019");

        // Pausing the activity must dismiss the popup, whichever tab opened it.
        controller.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void choosingATabShowsItsPageWithOnAndOffLooksAndHidesKeyboard() {
        ViewPager pager = activity.findViewById(R.id.pager);
        View number = page(NumberFragment.class).findViewById(R.id.numberText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        number.requestFocus();
        // Focus and a shown keyboard come first, so that hiding it on a tab change can be
        // observed.
        imm.showSoftInput(number, 0);

        tabs().getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        // The chosen tab switches to its "on" icon while the other icon tab switches to its "off"
        // variant.
        assertTrue(looksLike(tabs().getTabAt(1).getCustomView().findViewById(R.id.icon), R.drawable.search_abc));
        assertTrue(looksLike(tabs().getTabAt(0).getCustomView().findViewById(R.id.icon), R.drawable.search_123_off));
        // Changing tab hides the soft keyboard.
        assertFalse(shadowOf(imm).isSoftInputVisible());

        tabs().getTabAt(2).select();
        // The year tab has no icon, so its on and off states show as text colours.
        int on = activity.getResources().getColor(R.color.tabSelectedIconColor);
        assertEquals(on, ((TextView) tabs().getTabAt(2).getCustomView().findViewById(R.id.text)).getCurrentTextColor());
        assertTrue(looksLike(tabs().getTabAt(1).getCustomView().findViewById(R.id.icon), R.drawable.search_abc_off));

        // Swiping the pager selects the tab, which turns the year tab off again.
        pager.setCurrentItem(0);
        // Idling lets the pager's page change reach the tab layout before the selected tab is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, tabs().getSelectedTabPosition());
        int off = activity.getResources().getColor(R.color.tabUnselectedIconColor);
        assertEquals(off, ((TextView) tabs().getTabAt(2).getCustomView().findViewById(R.id.text)).getCurrentTextColor());
    }
}

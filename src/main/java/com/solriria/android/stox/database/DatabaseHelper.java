/*
 * Serves driver records from a prebuilt SQLite file that ships in the app's assets.
 * createDatabaseIfMissing probes the device copy, and if it cannot be opened, lets
 * SQLiteOpenHelper create an empty file and then overwrites it byte for byte with the asset.
 * openDatabase then opens that file read-write into the database field, which every query method
 * uses directly, so it must run before any query. The query methods join driver, driver_number and
 * driver_year, fold the rows into Driver objects and, in two of them, compress each driver's years
 * into ranges before sorting.
 */
package com.solriria.android.stox.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solriria.android.stox.Driver;
import com.solriria.android.stox.NumberComparator;
import com.solriria.android.stox.YearComparator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper
{
    // Name of the database file, both in the assets and on the device
    private static final String DB_NAME = "f1stox_2019.db";
    /**
     * Absolute device path of the database file. It is static, so each new instance overwrites it
     * from its own Context, and every method here reads the path from this field rather than
     * asking SQLiteOpenHelper.
     */
    private static String path;

    /**
     * Kept after construction only to reach the asset manager when the file is copied.
     */
    private final Context context;
    /**
     * Connection set by openDatabase and null until then; the query methods call it without a null
     * check.
     */
    private SQLiteDatabase database;

    public DatabaseHelper(Context context)
    {
        // With version 1 and empty onCreate and onUpgrade, the helper never builds or migrates the
        // schema itself; the tables come only from the copied asset.
        super(context, DB_NAME, null, 1 /*db version*/);
        this.context = context;
        path = context.getDatabasePath(DB_NAME).getAbsolutePath();
        Log.w("StoxDBHelper", "PATH= " + path);
    }

    /**
     * Check if the database exists and is accessible, return true or false
     */
    private boolean databaseExists()
    {
        // Opening read-only serves as the existence test: a missing or unreadable file makes
        // openDatabase throw SQLiteException, which is logged and leaves checkDB null.
        SQLiteDatabase checkDB = null;
        try
        {
            // Open the database if it exists
            // SQLiteDatabase.OPEN_READONLY Open the database for reading only.
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e)
        {
            Log.w("StoxDBHelper", "SQLiteException: " + e.toString());
        }
        // The probe connection is closed at once so it is not still open when the file is created
        // or overwritten.
        if (checkDB != null)
        {
            checkDB.close();
        }
        return (checkDB != null);
    }

    /**
     * If the database does not exist, copy it from the assets. Also, create it into disk
     */
    public void createDatabaseIfMissing()
    {
        // A file that exists but cannot be opened also counts as missing here and is replaced by
        // the asset copy.
        if (databaseExists())
        {
            // Database exists, do nothing
            Log.d("StoxDBHelper", "Database exists, doing nothing");
        }
        else
        {
            // Database doesn't exist, copy it from the assets
            Log.d("StoxDBHelper", "Creating database");
            // create empty database
            this.getWritableDatabase();
            // The getWritableDatabase call above creates the database folder and an empty file, so
            // the FileOutputStream has a parent directory. Its handle is closed first, so no open
            // connection or log file is left over when the asset bytes overwrite that file.
            this.close();
            try
            {
                // Copy the file from assets
                copyDatabaseFromAssets();
            }
            catch (IOException e)
            {
                // Wrapping the checked IOException in an Error lets the failure pass up through
                // callers that declare no exceptions, such as the DriverRepository constructor.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Copies your database from the assets-folder, and stores it in the system. This method should only be executed only if the database has not been created yet.
     */
    private void copyDatabaseFromAssets() throws IOException
    {
        // Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(path);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns the number of bytes it filled, or -1 at end of stream; the loop stops on
        // any non-positive value and writes only the filled part of the buffer, so a short final
        // chunk is not padded.
        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDatabase()
    {
        // Opened by path rather than through getWritableDatabase, so this connection lives in the
        // database field and SQLiteOpenHelper does not track it.
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close()
    {
        // createDatabaseIfMissing calls close before openDatabase has run, when database is still
        // null, so the check is needed there; super.close then releases whatever SQLiteOpenHelper
        // itself holds.
        if (database != null)
        {
            database.close();
        }
        super.close();
    }

    /**
     * Left empty because the schema and data arrive with the asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Returns one Driver per racing number the given driver has used. Rows are grouped in a map
     * keyed by the number text, and each number's years are collected as a comma list. Each list
     * is then rewritten as ranges, and the highest year is stored with setYear.
     */
    public LinkedList<Driver> getDriversById(Integer driverId)
    {
        LinkedList<Driver> data = new LinkedList<Driver>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT driver.id, driver.name, driver.lives, driver_number.number, driver_year.year");
        query.append(" FROM driver, driver_number, driver_year");
        // The id is concatenated into the SQL text; a null driverId renders as null, which matches
        // no row and yields an empty list.
        query.append(" WHERE driver.id = driver_number.driver_id AND driver_number.driver_id = " + driverId + " AND driver_number.driver_number_id = driver_year.driver_number_id");
        // There is no ORDER BY, so years arrive in whatever order SQLite returns them, and the
        // range compression below works on that order as given.
        Cursor cursor = database.rawQuery(query.toString(), new String[]{});
        Map<String, Driver> driverData = new HashMap<String, Driver>();
        while (cursor.moveToNext())
        {
            Driver d;
            String number = cursor.getString(cursor.getColumnIndex("number"));
            // A repeat row for a number appends its year to the existing entry, e.g. rows 2010 and
            // 2011 for number 5 give years "2010,2011".
            if (driverData.containsKey(number))
            {
                d = driverData.get(number);
                StringBuilder years = new StringBuilder(d.getYears());
                years.append("," + cursor.getString(cursor.getColumnIndex("year")));
                d.setYears(years.toString());
            }
            else
            {
                d = new Driver();
                d.setNumberText(cursor.getString(cursor.getColumnIndex("number")));
                d.setName(cursor.getString(cursor.getColumnIndex("name")));
                d.setFrom(cursor.getString(cursor.getColumnIndex("lives")));
                d.setYears(cursor.getString(cursor.getColumnIndex("year")));
                driverData.put(number, d);
            }
        }
        cursor.close();

        LinkedList<String> keys = new LinkedList<String>(driverData.keySet());
        for (int i = 0; i < keys.size(); i++)
        {
            String number = keys.get(i);
            Driver d = driverData.get(number);
            // convert years to be abbreviated
            int year = 0;
            String years = d.getYears();
            String[] yearsArray = years.split(",");
            // split never returns null; a single year gives length 1 and goes to the else branch.
            if (yearsArray != null && yearsArray.length > 1)
            {
                StringBuilder yearStr = new StringBuilder();
                int previousY = 0;
                boolean spanOn = false;
                for (int j = 0; j < yearsArray.length; j++)
                {
                    String aYear = yearsArray[j];
                    int y = Integer.parseInt(aYear);
                    if (j == 0)
                    {
                        yearStr.append(y);
                    }
                    else
                    {
                        // A consecutive year only extends the current run, and the run's end is
                        // written when a gap or the end of the list is reached. For example,
                        // 2001,2002,2003,2005,2006 gives "2001", then 2002 and 2003 set spanOn,
                        // 2005 appends " to 2003" and ", 2005", 2006 sets spanOn, and the end
                        // appends " to 2006", giving "2001 to 2003, 2005 to 2006".
                        if (y == (previousY + 1))
                        {
                            spanOn = true;
                        }
                        else
                        {
                            if (spanOn)
                            {
                                yearStr.append(" to " + previousY);
                            }
                            yearStr.append(", " + y);
                            spanOn = false;
                        }
                    }
                    // The maximum is tracked separately, so it is correct whatever order the years
                    // came in.
                    if (y > year)
                    {
                        year = y;
                    }
                    previousY = y;
                }
                if (spanOn)
                {
                    yearStr.append(" to " + previousY);
                }
                // This stores the last year in the list, but setYear is called again below with
                // the maximum, and that value is what remains.
                d.setYear(previousY);
                d.setYears(yearStr.toString());
            }
            else
            {
                // A single year is parsed as is and values of zero or below become 0; text that is
                // not a number throws NumberFormatException out of this method.
                year = Integer.parseInt(d.getYears());
                if (year <= 0)
                {
                    year = 0;
                }
            }
            d.setYear(year);
            data.add(d);
            try
            {
                // The whole list is sorted with YearComparator and reversed after every addition.
                // Each pass sorts from scratch, so the reversals do not accumulate, and the
                // returned order is that of the last pass. A sorting failure is only logged, and
                // the list keeps its current order.
                Collections.sort(data, new YearComparator());
                Collections.reverse(data);
            }
            catch (Exception e)
            {
                Log.e("TAG", "Error sorting data: " + e.toString());
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Returns one Driver per person who has used the given number, with the id set in place of the
     * number text. The map is keyed by driver id, and the ORDER BY on id and year delivers each
     * driver's years in ascending order to the range compression.
     */
    @SuppressLint("UseSparseArrays")
    public LinkedList<Driver> getDriversByNumber(String number)
    {
        LinkedList<Driver> data = new LinkedList<Driver>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT driver.id, driver.name, driver.lives, driver_year.year");
        query.append(" FROM driver, driver_number, driver_year");
        query.append(" WHERE driver.id=driver_number.driver_id AND driver_year.driver_number_id=driver_number.driver_number_id AND driver_number.number = ?");
        query.append(" ORDER BY driver.id, driver_year.year");
        Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(number)});
        Map<Integer, Driver> driverData = new HashMap<Integer, Driver>();
        while (cursor.moveToNext())
        {
            Driver d;
            Integer driverId = cursor.getInt(cursor.getColumnIndex("id"));
            if (driverData.containsKey(driverId))
            {
                d = driverData.get(driverId);
                StringBuilder years = new StringBuilder(d.getYears());
                years.append("," + cursor.getString(cursor.getColumnIndex("year")));
                d.setYears(years.toString());
            }
            else
            {
                d = new Driver();
                d.setId(cursor.getInt(cursor.getColumnIndex("id")));
                d.setName(cursor.getString(cursor.getColumnIndex("name")));
                d.setFrom(cursor.getString(cursor.getColumnIndex("lives")));
                d.setYears(cursor.getString(cursor.getColumnIndex("year")));
                driverData.put(driverId, d);
            }
        }
        cursor.close();

        LinkedList<Integer> keys = new LinkedList<Integer>(driverData.keySet());
        for (int i = 0; i < keys.size(); i++)
        {
            Integer id = keys.get(i);
            Driver d = driverData.get(id);
            // convert years to be abbreviated
            int year = 0;
            String years = d.getYears();
            String[] yearsArray = years.split(",");
            // Same range compression and maximum-year rules as in getDriversById.
            if (yearsArray != null && yearsArray.length > 1)
            {
                StringBuilder yearStr = new StringBuilder();
                int previousY = 0;
                boolean spanOn = false;
                for (int j = 0; j < yearsArray.length; j++)
                {
                    String aYear = yearsArray[j];
                    int y = Integer.parseInt(aYear);
                    if (j == 0)
                    {
                        yearStr.append(y);
                    }
                    else
                    {
                        if (y == (previousY + 1))
                        {
                            spanOn = true;
                        }
                        else
                        {
                            if (spanOn)
                            {
                                yearStr.append(" to " + previousY);
                            }
                            yearStr.append(", " + y);
                            spanOn = false;
                        }
                    }
                    if (y > year)
                    {
                        year = y;
                    }
                    previousY = y;
                }
                if (spanOn)
                {
                    yearStr.append(" to " + previousY);
                }
                d.setYear(previousY);
                d.setYears(yearStr.toString());
            }
            else
            {
                year = Integer.parseInt(d.getYears());
                if (year <= 0)
                {
                    year = 0;
                }
            }
            d.setYear(year);
            data.add(d);
            try
            {
                // Same sort-then-reverse after each addition as in getDriversById.
                Collections.sort(data, new YearComparator());
                Collections.reverse(data);
            }
            catch (Exception e)
            {
                Log.e("TAG", "Error sorting data: " + e.toString());
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Returns drivers whose name contains the given text and who have at least one driver_number
     * row with isForeign 'N'. DISTINCT collapses the repeat rows the join produces for a driver
     * with several such numbers.
     */
    public LinkedList<Driver> searchDriversByName(String name, String initial)
    {
        LinkedList<Driver> data = new LinkedList<Driver>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT driver.id, driver.name, driver.initial, driver.lives");
        query.append(" FROM driver, driver_number");
        query.append(" WHERE driver.name like ? AND driver.id = driver_number.driver_id AND driver_number.isForeign = 'N'");
        // The name is wrapped in % for a substring match; SQLite's LIKE ignores case for ASCII
        // letters, and any % or _ inside name also acts as a wildcard.
        Cursor cursor = database.rawQuery(query.toString(), new String[]{"%" + name + "%"});
        Map<Integer, Driver> driverData = new HashMap<Integer, Driver>();
        while (cursor.moveToNext())
        {
            // One Driver per row, left unsorted, with no number or years set.
            Driver d = new Driver();
            d.setName(cursor.getString(cursor.getColumnIndex("name")));
            d.setFrom(cursor.getString(cursor.getColumnIndex("lives")));
            d.setId(cursor.getInt(cursor.getColumnIndex("id")));
            data.add(d);
        }
        cursor.close();
        return data;
    }

    /**
     * Returns one Driver per number row used in the given year, excluding rows not marked
     * isForeign 'N'; a driver with two such numbers in that year appears twice.
     */
    @SuppressLint("UseSparseArrays")
    public LinkedList<Driver> getDriversByYear(String year)
    {
        LinkedList<Driver> data = new LinkedList<Driver>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT driver.id, driver.name, driver.lives, driver_number.number");
        query.append(" FROM driver, driver_number, driver_year");
        query.append(" WHERE driver.id=driver_number.driver_id AND driver_year.driver_number_id=driver_number.driver_number_id AND driver_year.year = ?");
        query.append(" AND driver_number.isForeign = 'N'");
        Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(year)});
        Map<Integer, Driver> driverData = new HashMap<Integer, Driver>();
        while (cursor.moveToNext())
        {
            Driver d = new Driver();
            d.setId(cursor.getInt(cursor.getColumnIndex("id")));
            d.setName(cursor.getString(cursor.getColumnIndex("name")));
            d.setFrom(cursor.getString(cursor.getColumnIndex("lives")));
            d.setNumberText(cursor.getString(cursor.getColumnIndex("number")));
            try
            {
                // The number text is parsed for the numeric sort; any text that does not parse
                // gets 10000, so all such entries share one sort key.
                d.setNumber(Integer.parseInt(d.getNumberText()));
            }
            catch (Exception e)
            {
                Log.i("StoxDBHelper", "Can't get numeric number for " + d.getNumberText());
                d.setNumber(10000);
            }

            data.add(d);
        }
        cursor.close();

        try
        {
            // Sorted once after all rows are read; a failure is logged and the order stays as
            // read.
            Collections.sort(data, new NumberComparator());
        }
        catch (Exception e)
        {
            Log.e("TAG", "Error sorting data: " + e.toString());
            e.printStackTrace();
        }
        return data;
    }
}

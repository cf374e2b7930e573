/*
 * Opens the bundled driver database once, at construction, and forwards each query unchanged to
 * DatabaseHelper. The constructor ensures the file exists, copying it from assets when needed, and
 * then opens it, so every method can query at once.
 */
package com.solriria.android.stox.database;

import android.content.Context;
import android.database.SQLException;

import com.solriria.android.stox.Driver;

import java.util.LinkedList;

public class DriverRepository
{
    private Context context;
    private DatabaseHelper helper;

    public DriverRepository(Context con)
    {

        context = con;

        // Create an instance of the database access
        helper = new DatabaseHelper(context);
        // Create the database if it does not exist.
        helper.createDatabaseIfMissing();
        // The catch rethrows the same exception, so a failed open propagates out of the
        // constructor.
        try
        {
            // Open a writable database for use.
            helper.openDatabase();
        }
        catch (SQLException sqle)
        {
            throw sqle;
        }
    }

    public LinkedList<Driver> getDriversById(Integer driverId)
    {
        return helper.getDriversById(driverId);
    }

    public LinkedList<Driver> getDriversByNumber(String number)
    {
        return helper.getDriversByNumber(number);
    }

    public LinkedList<Driver> searchDriversByName(String name, String initial)
    {
        return helper.searchDriversByName(name, initial);
    }

    public LinkedList<Driver> getDriversByYear(String year)
    {
        return helper.getDriversByYear(year);
    }
}

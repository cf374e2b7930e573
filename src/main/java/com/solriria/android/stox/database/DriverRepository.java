package com.solriria.android.stox.database;

import android.content.Context;
import android.database.SQLException;

import com.solriria.android.stox.Driver;

import java.util.LinkedList;

/**
 * Construction copies the asset database on first run and opens it, so it does disk I/O. It can
 * throw Error or SQLException.
 */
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
        try
        {
            // Open a writable database for use.
            helper.openDatabase();
        }
        catch (SQLException sqle)
        {
            // Rethrown unchanged, so the caller sees the original SQLException.
            throw sqle;
        }
    }

    public LinkedList<Driver> getDriversById(Integer driverId)
    {
        LinkedList<Driver> data = helper.getDriversById(driverId);
        return data;
    }

    public LinkedList<Driver> getDriversByNumber(String number)
    {
        LinkedList<Driver> data = helper.getDriversByNumber(number);
        return data;
    }

    public LinkedList<Driver> searchDriversByName(String name, String initial)
    {
        LinkedList<Driver> data = helper.searchDriversByName(name, initial);
        return data;
    }

    public LinkedList<Driver> getDriversByYear(String year)
    {
        LinkedList<Driver> data = helper.getDriversByYear(year);
        return data;
    }
}

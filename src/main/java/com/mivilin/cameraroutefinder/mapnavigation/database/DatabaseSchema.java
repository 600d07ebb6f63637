/*
 * Holds the SQL CREATE TABLE statements for three SQLite tables: place markers with category,
 * name, address, location and icon text; searches holding a result string and an integer count;
 * and errors holding two text fields. Each table has its own autoincrementing integer key.
 */
package com.mivilin.cameraroutefinder.mapnavigation.database;

import android.provider.BaseColumns;

public class DatabaseSchema implements BaseColumns {
    /**
     * The key columns are named id, id_search and id_error rather than the _id column that
     * BaseColumns defines.
     */
    public static String SQL_CREATE_PLACES_MARKERS =
            "CREATE TABLE " + "placesMarkers" + "(" +
                    "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "category" + "  TEXT," +
                    "name" + " TEXT," +
                    "address" + " TEXT," +
                    "location" + " TEXT," +
                    "placesicon" + " TEXT" + ")";
    public static String SQL_CREATE_SEARCH =
            "CREATE TABLE " + "search" + "(" +
                    "id_search" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "search_result" + "  TEXT," +
                    "count" + " INTEGER" + ")";
    public static String SQL_CREATE_ERRORS =
            "CREATE TABLE " + "errors" + "(" +
                    "id_error" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "trackerror" + "  TEXT," +
                    "errormessage" + "  TEXT" + ")";

}

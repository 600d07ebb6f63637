/*
 * Creates and migrates the SQLite file used by TrackDao at schema version 6. onCreate builds every
 * table at once for a fresh install, while onUpgrade moves an older database forward through
 * cumulative version checks. Downgrades are sent through the same checks.
 */
package com.mivilin.cameraroutefinder.mapnavigation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrackDatabaseHelper extends SQLiteOpenHelper {

    public TrackDatabaseHelper(Context context){

        // Opening a file with a lower stored version calls onUpgrade, and one with a higher stored
        // version calls onDowngrade.
        super(context,"FeedReader.db",null,6);
    }

    public void onCreate(SQLiteDatabase db) {

        // PointsTable and debugPointsTable share one column layout, with every measurement stored
        // as TEXT.
        db.execSQL("CREATE TABLE TrackTable (_id INTEGER PRIMARY KEY,TrackName TEXT,subtitle TEXT,trackstatus TEXT)");
        db.execSQL("CREATE TABLE PointsTable (_id INTEGER PRIMARY KEY,trackid INTEGER NOT NULL,lat TEXT,pointspeed TEXT,pointdirection TEXT,pointelevation TEXT,pointtime TEXT,pointdistance TEXT,pointreason TEXT,long TEXT)");
        db.execSQL("CREATE TABLE waitingtimeTable (_id INTEGER PRIMARY KEY,trackid INTEGER NOT NULL,startpointid INTEGER NOT NULL,endpointid INTEGER NOT NULL)");

        db.execSQL(DatabaseSchema.SQL_CREATE_PLACES_MARKERS);
        db.execSQL(DatabaseSchema.SQL_CREATE_SEARCH);
        db.execSQL(DatabaseSchema.SQL_CREATE_ERRORS);
        db.execSQL("CREATE TABLE debugPointsTable (_id INTEGER PRIMARY KEY,trackid INTEGER NOT NULL,lat TEXT,pointspeed TEXT,pointdirection TEXT,pointelevation TEXT,pointtime TEXT,pointdistance TEXT,pointreason TEXT,long TEXT)");


    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This replaces the default downgrade behavior, which throws. A version 7 file, for
        // example, gives oldVersion 7, no branch matches, and the schema is left unchanged.
        onUpgrade(db, oldVersion, newVersion);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        if (oldVersion == 1) {

           // Dropping and recreating the table discards any waiting-time rows from a version 1
           // database.
           db.execSQL("DROP TABLE IF EXISTS waitingtimeTable");
            db.execSQL("CREATE TABLE waitingtimeTable (_id INTEGER PRIMARY KEY,trackid INTEGER NOT NULL,startpointid INTEGER NOT NULL,endpointid INTEGER NOT NULL)");
            // Point rows already present get "no reason" as their pointreason.
            db.execSQL("ALTER TABLE PointsTable ADD COLUMN pointreason TEXT DEFAULT 'no reason'");

        }
        else if(oldVersion == 2){

          db.execSQL("ALTER TABLE PointsTable ADD COLUMN pointreason TEXT DEFAULT 'no reason'");

        }


        // Each later step runs as well, so an old install reaches the current schema.
        if(oldVersion <= 3){

            db.execSQL(DatabaseSchema.SQL_CREATE_PLACES_MARKERS);
            db.execSQL(DatabaseSchema.SQL_CREATE_SEARCH);

        }

        if(oldVersion <= 4){

            db.execSQL(DatabaseSchema.SQL_CREATE_ERRORS);
            db.execSQL("CREATE TABLE debugPointsTable (_id INTEGER PRIMARY KEY,trackid INTEGER NOT NULL,lat TEXT,pointspeed TEXT,pointdirection TEXT,pointelevation TEXT,pointtime TEXT,pointdistance TEXT,pointreason TEXT,long TEXT)");

        }

        // Step 3 creates placesMarkers with placesicon already, so only version 5 adds it.
        if(oldVersion == 5){

            db.execSQL("ALTER TABLE placesMarkers ADD COLUMN placesicon TEXT DEFAULT null");

        }


    }
}

package com.norbevia.mahboob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Ships a prebuilt SQLite file from assets under "v2/" and copies it over the app's database file
 * on first run and on every version increase.
 */
public class SQLi_DBHelper extends SQLiteOpenHelper {
    /**
     * The folder where SQLiteOpenHelper opens DATABASE_NAME, taken from the context in the
     * constructor.
     */
    public static String DB_PATH = "/data/data/com.norbevia.mahboob/databases/";


    public static final String DATABASE_NAME = "mahboobu.sqlite";
    public static final int DB_VERSION = 2;
    public Context myContext = null;
    public String Tag = "Sqlite DB Helper : ";
    private HashMap hp;
    private SQLiteDatabase myDataBase;
    private boolean upgraded = false;


    public SQLi_DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        try {
            // The copy happens in the constructor, before any query opens the database.
            createDataBase();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every version increase overwrites the whole file with the bundled copy, so rows added or
        // changed on the device are lost; createDataBase copies it once this connection is closed.
        if (newVersion > oldVersion) {
            upgraded = true;
        }
    }

    /**
     * Only tests that the file exists; a truncated or empty file still counts as present.
     */
    private boolean checkDataBase() {
        try {

            String myPath = DB_PATH + DATABASE_NAME;
            File f = new File(myPath);
            if (f.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            ShowMessage("Can Not Chack DataBase :" + e.getMessage());
            Log.e(Tag, e.getMessage());
        }
        return false;
    }

    public void copyDataBase() throws IOException {


        try {

            //Open your local db as the input stream
            InputStream myInput = myContext.getAssets().open("v2/"+DATABASE_NAME);
            // Path to the just created empty db
            String outputFileName = DB_PATH + DATABASE_NAME;
            //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outputFileName);
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns no more data.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (Exception e) {
            // Errors are swallowed here, so the IOException declared by this method is never
            // actually thrown and callers' catch blocks do not run; the partial file is removed so
            // that the next start copies again.
            SQLiteDatabase.deleteDatabase(new File(DB_PATH + DATABASE_NAME));
            ShowMessage("Can Not Copy Data Base :" + e.getMessage());
        }

    }

    //Creates a empty database on the system and rewrites it with your own database.
    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();
        // Opening first makes the system create the databases folder, so the FileOutputStream
        // below has a directory to write into, and runs onUpgrade on an older file; closing lets
        // the copy replace the file and later queries see it.
        this.getReadableDatabase();
        this.close();
        if (!dbExist || upgraded) {
            // the empty or old file goes with its journal and log, so none of them is read over the copy
            SQLiteDatabase.deleteDatabase(new File(DB_PATH + DATABASE_NAME));
            try {
                copyDataBase();
            } catch (IOException e) {
                ShowMessage("Can Not Create DataBase :" + e.getMessage());
                Log.e("tle99 - create", e.getMessage());
            }
        }
    }

    /**
     * Returns the stored base64 text for the id, or an empty string when no row matches, because
     * the exception from reading an empty cursor is swallowed.
     */
    public String SelectSound(String id) {
        String SoundBase64 = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor c = db.rawQuery("select sound from sounds where id = ?", new String[]{id});
            c.moveToFirst();
            SoundBase64 = c.getString(0);
            c.close();
        }
        catch (Exception e){

        }
        db.close();
        return SoundBase64;
    }


    /**
     * Runs a raw query, binding args to its "?" placeholders, and returns one string per row with
     * columns joined by "#", e.g. (5, "x") gives "5#x"; returns null for no rows or on error.
     */
    public List<String> Select(String query, String... args) {

        List<String> rows = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor c = db.rawQuery(query, args);
            if (c == null) {
                return null;
            }
            String row = "";
            c.moveToFirst();
            do {
                if (c.getCount() <= 0) {
                    c.close();
                    db.close();
                    return null;
                }

                for (int i = 0; i < c.getColumnCount(); i++) {
                    row += c.getString(i) + "#";
                }
                // Drops the trailing "#" after the last column.
                int x = row.lastIndexOf('#');
                row = new StringBuilder(row).deleteCharAt(x).toString();
                rows.add(row);
                row = "";
            } while (c.moveToNext());
            c.close();

        } catch (Exception e) {
            ShowMessage("Can not load  name" + e.getMessage());
            Log.e("SelectReqeust r=err", e.getMessage());
            db.close();
            return null;
        }
        db.close();

        // Rows are sorted as whole strings in Persian collation order, so the first column
        // dominates and SQL ORDER BY has no effect on the result.
        Collator farsiCollator = Collator.getInstance( new Locale("fa"));
        Collections.sort(rows, farsiCollator);

        return rows;

    }

    /**
     * Same row format as Select, matching "subject like ?"; the distinct query is ordered by
     * sounds.priority, but the final Persian sort replaces that order.
     */
    public List<String> SelectSoundBySubject(String TableName, String[] Cols, String[] whereArg) {
        List<String> rows = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            Cursor c = db.query(true,TableName,Cols,"subject like ?",whereArg, null, null, "sounds.priority", null);
            if (c == null) {
                return null;
            }
            String row = "";
            c.moveToFirst();
            do {
                if (c.getCount() <= 0) {
                    c.close();
                    db.close();
                    return null;
                }

                for (int i = 0; i < c.getColumnCount(); i++) {
                    row += c.getString(i) + "#";
                }
                int x = row.lastIndexOf('#');
                row = new StringBuilder(row).deleteCharAt(x).toString();
                rows.add(row);
                row = "";
            } while (c.moveToNext());
            c.close();

        } catch (Exception e) {
            ShowMessage("Can not load  name" + e.getMessage());
            Log.e("SelectReqeust r=err", e.getMessage());
            db.close();
            return null;
        }
        db.close();

        Collator farsiCollator = Collator.getInstance( new Locale("fa"));
        Collections.sort(rows, farsiCollator);

        return rows;

    }

    /**
     * Returns true only if a row was inserted; on success the database is left open because the
     * method returns before close.
     */
    public boolean Insert(String TableName, HashMap<String, String> parms) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            for(String k : parms.keySet()){

                contentValues.put(k, parms.get(k));
            }
            // insert returns -1 on failure instead of throwing, so both that case and exceptions
            // fall through to false.
            if (db.insert(TableName, null, contentValues) != -1)
                return true;
        } catch (Exception e) {
            Log.e("InsertComment-err", e.getMessage());
        }
        db.close();
        return false;
    }

    public int Update(String TableName, HashMap<String, String> parms,
                      String Where, String[] WhereValues) {

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            for(String k : parms.keySet()){
                contentValues.put(k, parms.get(k));
            }

            // Returns the number of rows changed, or 0 on any error.
            int temp = db.update(TableName, contentValues, Where, WhereValues);
            db.close();
            return temp;
        } catch (Exception e) {
            Log.e("UpdateStar", e.getMessage());
            db.close();
            return 0;
        }
    }

    public int Delete(String TableName, String Where, String[] WhereValues) {

        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        try {

            // A null Where deletes every row in the table.
            i = db.delete(TableName, Where, WhereValues);


        } catch (Exception e) {
            Log.e("Delete :", e.getMessage());
        }
        db.close();
        return i;
    }

    private void ShowMessage(String s) {
    }


}

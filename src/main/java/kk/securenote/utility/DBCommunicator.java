/*
 * Wraps one SQLite helper for notes.db, whose onCreate makes the notesdata and noteslogin tables
 * on first open. Each write method opens the writable database, makes one change and closes it
 * again, so calls never share an open handle.
 */
package kk.securenote.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes database. notesdata holds one row a note, keyed by the path of its text file; callers
 * read its columns by index: 0 filepath, 1 title, 2 dateandtime, 3 favorite (0 = starred),
 * 4 serverid.
 */
public class DBCommunicator {
    public SQLiteOpenHelper dbhelper;

    public DBCommunicator(Context context) {
        dbhelper = new SQLiteOpenHelper(context, "notes.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table notesdata (filepath text primary key, title text, "
                        + "dateandtime text, favorite integer, serverid text)");
                db.execSQL("create table noteslogin (password text, passwordtime text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void insertValues(ContentValues values, String table) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // filepath is the primary key, so inserting a second row with the same path fails; insert
        // returns -1 rather than throwing, and the old row is kept.
        db.insert(table, null, values);
        db.close();
    }

    public void updateValues(ContentValues values, String table, String filepath) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // Matches on the filepath column, so update and delete work on notesdata; noteslogin has
        // no such column.
        db.update(table, values, "filepath = ?", new String[]{filepath});
        db.close();
    }

    public void deleteRow(String table, String filepath) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete(table, "filepath = ?", new String[]{filepath});
        db.close();
    }
}

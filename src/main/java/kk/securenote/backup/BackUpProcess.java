/*
 * Builds a numbered zip backup of the notes folder in one pass, run entirely from the constructor.
 * It loads every row of the notesdata table into listData and serializes them in a BackUpObject as
 * a config file inside the notes folder. It then zips every file in that folder into the
 * EasyNoteBackup folder on external storage and deletes the config file. The config must be
 * written before the folder is listed, or it would be missing from the archive.
 */
package kk.securenote.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kk.securenote.ui.NotesListBean;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;

public class BackUpProcess {

    ArrayList<NotesListBean> listData = new ArrayList<>();
    DBCommunicator dbcom;

    public BackUpProcess(Context context) {
        dbcom = new DBCommunicator(context);
        getListData("title");
        BackUpObject backUpObject = new BackUpObject();
        backUpObject.setNotesList(listData);

        String configFileName = "EasyNoteBackup" + ".config";
        writeBackUpConfig(backUpObject, configFileName);

        File[] files = new File(Common.systemPath).listFiles();

        File backupFolder = new File(Environment.getExternalStorageDirectory() + "/EasyNoteBackup/");
        backupFolder.mkdirs();

        File[] backupFiles = backupFolder.listFiles();

        // Example: with three files in the folder the search starts at 4; if EasyNoteBackup4.zip
        // exists it tries 5, and the archive becomes EasyNoteBackup5.zip.
        int fileCount = backupFiles.length;
        // the next number that no backup holds yet, so that none is overwritten
        while (new File(backupFolder + "/EasyNoteBackup" + (fileCount + 1) + ".zip").exists()) {
            fileCount++;
        }

        String zipFileName = backupFolder + "/EasyNoteBackup" + (fileCount + 1) + ".zip";

        zipFiles(files, zipFileName);

        // The config only needs to live in the notes folder long enough to be zipped.
        File file = new File(Common.systemPath + "/" + configFileName);
        file.delete();

    }

    /**
     * Reads all notes ordered by the given column: ascending for title, descending for any other
     * column. Columns are read by position: 0 file path, 1 title, 2 date-time, 3 favorite flag.
     */
    private void getListData(String selectionParam) {
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        Cursor dbCursor = null;
        String query = "";
        try {
            listData.clear();
            if (selectionParam.equals("title")) {
                query = "select * from notesdata order by " + selectionParam;
            } else {
                query = "select * from notesdata order by " + selectionParam + " desc";
            }
            dbCursor = db.rawQuery(query, null);
            if (dbCursor.getCount() > 0) {
                dbCursor.moveToFirst();
                do {
                    NotesListBean aData = new NotesListBean();
                    aData.setFilepath(dbCursor.getString(0));
                    // Upper-cases only the first character of the title, so "groceries list"
                    // becomes "Groceries list".
                    aData.setTitle(("" + dbCursor.getString(1).charAt(0))
                            .toUpperCase() + dbCursor.getString(1).substring(1, dbCursor.getString(1).length()));
                    aData.setDatetime(dbCursor.getString(2));
                    // A stored 0 marks a favourite and any other value does not, matching what
                    // RestoreProcess writes back.
                    if (dbCursor.getInt(3) == 0) {
                        aData.setFavorite(true);
                    } else {
                        aData.setFavorite(false);
                    }
                    listData.add(aData);
                } while (dbCursor.moveToNext());

            }
            dbCursor.close();
            db.close();
        } catch (Exception e) {
            Log.i("Error", e.toString());
            if (dbCursor != null) dbCursor.close();
            db.close();
        }
    }

    private void writeBackUpConfig(BackUpObject backUpObject, String fileName) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(Common.systemPath + "/" + fileName));
            oos.writeObject(backUpObject);
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each file as one entry named by its bare file name, so the archive is flat and
     * RestoreProcess finds each note by that name. Data is copied in 4096-byte chunks, and any
     * exception is printed and not rethrown.
     */
    public static void zipFiles(File[] files, String zipFileName) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));

            byte data[] = new byte[4096];

            for (File file : files) {
                FileInputStream fi = new FileInputStream(file);
                origin = new BufferedInputStream(fi);

                ZipEntry entry = new ZipEntry(file.getName());
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data)) != -1) {
                    out.write(data, 0, count);
                }
                out.flush();
                origin.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

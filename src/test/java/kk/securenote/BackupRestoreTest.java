/*
 * Robolectric tests of backup and restore, driven through the settings screen. Each test clicks
 * the backupNotes or restoreNotes preference and checks the toast, the zip files under
 * EasyNoteBackup on external storage, the notesdata rows and the note files. Backups are numbered
 * EasyNoteBackup1.zip, 2 and so on. Restore asks which zip to use when there are several and skips
 * notes whose rows already exist.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.preference.Preference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kk.securenote.backup.BackUpObject;
import kk.securenote.backup.BackUpProcess;
import kk.securenote.fileutils.ReadFile;
import kk.securenote.ui.NotesListBean;
import kk.securenote.ui.PreferencePage;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;

public class BackupRestoreTest extends NotesTestBase {

    /**
     * Calls the preference's click listener directly instead of tapping the screen, then idle()
     * runs the queued work so toasts and dialogs exist before the assertions.
     */
    private static void click(PreferencePage page, String key) {
        Preference preference = page.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    /**
     * A fresh query each time, so a count reflects the database after the last click.
     */
    private Cursor rows() {
        return new DBCommunicator(app).dbhelper.getReadableDatabase().rawQuery("select filepath from notesdata", null);
    }

    @Test
    public void restoreWithoutBackupSaysSo() throws Exception {
        click(start(PreferencePage.class), "restoreNotes");
        assertEquals("There is no backup file(zip) in /sdcard/EasyNoteBackup/", ShadowToast.getTextOfLatestToast());

        // a plain file where the backup folder should be cannot be listed
        Files.write(new File(Environment.getExternalStorageDirectory(), "EasyNoteBackup").toPath(), new byte[0]);
        // Clears the first toast, so the next assertion must come from the second restore.
        ShadowToast.reset();
        click(start(PreferencePage.class), "restoreNotes");
        assertEquals("There is no backup file(zip) in /sdcard/EasyNoteBackup/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupThenRestoreBringsDeletedNotesBackOnce() throws Exception {
        saveNote("first note");
        saveNote("second note");
        PreferencePage page = start(PreferencePage.class);
        click(page, "backupNotes");
        assertEquals("Backup saved in /sdcard/EasyNoteBackup/", ShadowToast.getTextOfLatestToast());
        File zip = new File(Environment.getExternalStorageDirectory(), "EasyNoteBackup/EasyNoteBackup1.zip");
        List<String> entries = Collections.list(new ZipFile(zip).entries()).stream().map(e -> e.getName()).toList();
        // Two note files plus the config file make three entries.
        assertEquals(3, entries.size());
        assertTrue(entries.contains("EasyNoteBackup.config"));

        DBCommunicator dbcom = new DBCommunicator(app);
        Cursor c = rows();
        // Removes each note's row and text file, leaving only the zip to restore from.
        while (c.moveToNext()) {
            dbcom.deleteRow("notesdata", c.getString(0));
            new File(c.getString(0)).delete();
        }
        click(page, "restoreNotes");
        assertEquals("Restore succeeded", ShadowToast.getTextOfLatestToast());
        c = rows();
        assertEquals(2, c.getCount());
        while (c.moveToNext())
            assertTrue(new File(c.getString(0)).exists());

        click(page, "restoreNotes");
        // Both rows exist again, so this restore adds nothing and reports the two it skipped.
        assertEquals("Restore succeeded, 2 already exist(s)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows().getCount());
    }

    @Test
    public void severalBackupsOfferAChoice() throws Exception {
        saveNote("kept");
        PreferencePage page = start(PreferencePage.class);
        click(page, "backupNotes");
        click(page, "backupNotes");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EasyNoteBackup/EasyNoteBackup2.zip").exists());
        click(page, "restoreNotes");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // There is one list entry per zip. The positive button confirms whichever entry is chosen
        // by default; either zip holds only the kept note, which already exists.
        assertEquals(2, choice.getListView().getCount());
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Restore succeeded, 1 already exist(s)", ShadowToast.getTextOfLatestToast());

        // with the first backup deleted, the next one still gets a name of its own
        File second = new File(Environment.getExternalStorageDirectory(), "EasyNoteBackup/EasyNoteBackup2.zip");
        long secondSize = second.length();
        new File(Environment.getExternalStorageDirectory(), "EasyNoteBackup/EasyNoteBackup1.zip").delete();
        saveNote("added later");
        click(page, "backupNotes");
        // An unchanged size shows the second zip was not overwritten; a name taken from the count
        // of zips left, one, would have been 2 again.
        assertEquals(secondSize, second.length());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EasyNoteBackup/EasyNoteBackup3.zip").exists());
    }

    @Test
    public void restorePutsNotesInTheNotesFolder() throws Exception {
        // a backup made where the notes were kept in another folder
        File made = new File(app.getFilesDir(), "made");
        made.mkdirs();
        NotesListBean note = new NotesListBean();
        // The stored path points into OldNotes, while the text file enters the zip under its bare
        // name 1.txt.
        note.setFilepath(Environment.getExternalStorageDirectory() + "/OldNotes/1.txt");
        note.setTitle("old note");
        note.setDatetime("2026-01-02 03:04:05");
        BackUpObject backup = new BackUpObject();
        backup.getNotesList().add(note);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(made, "EasyNoteBackup.config")))) {
            out.writeObject(backup);
        }
        Files.write(new File(made, "1.txt").toPath(), "old note text".getBytes());
        File folder = new File(Environment.getExternalStorageDirectory(), "EasyNoteBackup");
        folder.mkdirs();
        // Zips the config and the text file together as backup number 1.
        BackUpProcess.zipFiles(made.listFiles(), folder + "/EasyNoteBackup1.zip");

        click(start(PreferencePage.class), "restoreNotes");
        assertEquals("Restore succeeded", ShadowToast.getTextOfLatestToast());
        Cursor c = rows();
        c.moveToFirst();
        // Restore keeps only the file name and puts the note under Common.systemPath, so the row's
        // key changes and nothing is written at the old path.
        assertEquals(Common.systemPath + "/1.txt", c.getString(0));
        assertEquals("old note text", new ReadFile().getFileContent(c.getString(0)));
        assertFalse(new File(note.getFilepath()).exists());
    }
}

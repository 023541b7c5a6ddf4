/*
 * Robolectric tests of the note editor: creating, showing, editing, starring, deleting, sharing
 * and copying notes, how reader settings reach it, and saving a file opened from outside. Each
 * test drives the screens through menu items and list clicks. It then checks the toast, whether
 * the activity is finishing, the notesdata rows read by column index, and the text files through
 * ReadFile.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import inno.easynotes.R;
import kk.securenote.fileutils.ReadFile;
import kk.securenote.ui.EditorPage;
import kk.securenote.ui.NotesListPage;
import kk.securenote.ui.OpenWithEditorPage;
import kk.securenote.utility.DBCommunicator;

public class EditorTest extends NotesTestBase {

    /**
     * Columns come back in table order, which the index reads below rely on.
     */
    private Cursor rows() {
        return new DBCommunicator(app).dbhelper.getReadableDatabase().rawQuery("select * from notesdata", null);
    }

    @Test
    public void fabOpensEditorAndSaveStoresRowAndFile() throws Exception {
        NotesListPage page = start(NotesListPage.class);
        page.findViewById(R.id.fab).performClick();
        // Robolectric records the started activity instead of showing it, so the test then starts
        // EditorPage itself.
        assertEquals(EditorPage.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        EditorPage editor = start(EditorPage.class);
        ((EditText) editor.findViewById(R.id.notes)).setText("Thirty characters of note txt");
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        Thread.sleep(5);
        editor.onBackPressed(); // Back before the save has finished saves no second note
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        Cursor c = rows();
        c.moveToFirst();
        assertEquals(1, c.getCount());
        // Here the title is the text lowercased, cut to its first 20 characters and followed by "
        // ..."; favorite 1 means not starred, since 0 marks a star.
        assertEquals("thirty characters of ...", c.getString(1));
        assertEquals(1, c.getInt(3));
        assertEquals("Thirty characters of note txt", new ReadFile().getFileContent(c.getString(0)));
    }

    @Test
    public void emptyNoteIsRefusedFromSaveAndDroppedOnBack() {
        EditorPage editor = start(EditorPage.class);
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        assertEquals(app.getString(R.string.notes_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(0, rows().getCount());
    }

    /** Opens the first row of a fresh list screen in the editor, as a tap on it does. */
    private EditorPage openFirstNote() {
        NotesListPage page = start(NotesListPage.class);
        ListView list = page.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        return start(EditorPage.class, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void savedNoteOpensReadOnlyWithDateThenEditSaveUpdates() throws Exception {
        saveNote("first words");
        EditorPage editor = openFirstNote();
        EditText notes = editor.findViewById(R.id.notes);
        assertEquals("first words", notes.getText().toString());
        // A saved note opens read-only, shown by the field not taking focus, with the date line
        // visible.
        assertTrue(!notes.isFocusable());
        TextView date = editor.findViewById(R.id.date_text);
        assertEquals(View.VISIBLE, date.getVisibility());
        // The pattern wants a 12-hour time with AM or PM, a weekday name, three two-digit parts
        // split by slashes, and a trailing space.
        assertTrue(date.getText().toString().matches("\\d\\d:\\d\\d [AP]M, \\w+day, \\d\\d/\\d\\d/\\d\\d "));

        shadowOf(editor).clickMenuItem(R.id.edit_menu);
        // The edit item makes the field focusable again; saving an existing note then reports
        // Updated and keeps one row.
        assertTrue(notes.isFocusable());
        notes.setText("second words");
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        idle();
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        Cursor c = rows();
        c.moveToFirst();
        assertEquals(1, c.getCount());
        // Short text becomes the title unchanged, without " ...", and the row's file holds the new
        // text.
        assertEquals("second words", c.getString(1));
        assertEquals("second words", new ReadFile().getFileContent(c.getString(0)));
    }

    @Test
    public void starFromViewModeIsStoredAtOnce() throws Exception {
        saveNote("star me");
        EditorPage editor = openFirstNote();
        shadowOf(editor).clickMenuItem(R.id.favorite_menu);
        assertEquals("Marked as important", ShadowToast.getTextOfLatestToast());
        Cursor c = rows();
        c.moveToFirst();
        // Starring in view mode writes favorite 0 at once, with no save step.
        assertEquals(0, c.getInt(3));
    }

    @Test
    public void deleteAsksThenRemovesRowAndFile() throws Exception {
        saveNote("delete me");
        EditorPage editor = openFirstNote();
        shadowOf(editor).clickMenuItem(R.id.delete_menu);
        Cursor c = rows();
        c.moveToFirst();
        // The path is read before confirming, since the row is gone afterwards and the file could
        // no longer be found from it.
        File file = new File(c.getString(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows().getCount());
        assertTrue(!file.exists());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareSendsTheTextAndCopyFillsTheClipboard() throws Exception {
        saveNote("share me");
        EditorPage editor = openFirstNote();
        shadowOf(editor).clickMenuItem(R.id.share_menu);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // The share goes out as a chooser, and the send intent with the text travels inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(editor).clickMenuItem(R.id.copy_menu);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("share me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.notes_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsFontSizeAndRuledPaperReachTheEditor() throws Exception {
        saveNote("ruled");
        // fontsize is stored as a string; isRuledText makes the editor hide the plain field and
        // show the ruled one.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("fontsize", "22").putBoolean("isRuledText", true).commit();
        EditorPage editor = openFirstNote();
        TextView ruled = editor.findViewById(R.id.ruled_notes);
        assertEquals(View.GONE, editor.findViewById(R.id.notes).getVisibility());
        assertEquals(View.VISIBLE, ruled.getVisibility());
        assertEquals("ruled", ruled.getText().toString());
        // The 22 is in sp, so the expected pixel size is converted with the display metrics and
        // compared within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                app.getResources().getDisplayMetrics()), ruled.getTextSize(), 0.01);
    }

    @Test
    public void openWithSavesTheFileAsANote() throws Exception {
        File text = new File(app.getFilesDir(), "shopping list.txt");
        Files.write(text.toPath(), "Milk and bread".getBytes());
        // An ACTION_VIEW intent with a file URI, as another app sends when it opens a text file
        // with this one.
        OpenWithEditorPage editor = start(OpenWithEditorPage.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(text)));
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // After saving, the editor starts the notes list; the title is the lowercased text, since
        // text this short is not cut.
        assertEquals(NotesListPage.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Cursor c = rows();
        c.moveToFirst();
        assertEquals("milk and bread", c.getString(1));
        assertEquals("Milk and bread", new ReadFile().getFileContent(c.getString(0)));
    }
}

/*
 * Shows one note for reading or editing, switching the action bar and the two editors between a
 * view mode and an edit mode. onCreate loads an existing note from the NotesListBean in the
 * "notes" intent extra, or starts empty for a new note. onCreateOptionsMenu then picks the
 * starting mode: edit for a new note, view otherwise. Only one of two editors, plain or ruled, is
 * visible, chosen by the "isRuledText" preference, and every read of the text makes the same
 * choice. Saving runs in SaveTask, which writes the text file and the "notesdata" row, hands the
 * note to ServerSyncUtils and closes the page; deleting removes the row, the file and the server
 * copy.
 */
package kk.securenote.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import inno.easynotes.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.backup.ServerSyncUtils;
import kk.securenote.fileutils.ReadFile;
import kk.securenote.fileutils.WriteFile;
import kk.securenote.utility.AdsUtils;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.LinedEditText;
import kk.securenote.utility.TypefaceHelper;

public class EditorPage extends BaseActivity {
    private EditText notes;
    private LinedEditText ruled_notes;
    private DBCommunicator dbcom;
    private NotesListBean bean;
    private MenuItem save_menu;
    private MenuItem edit_menu;
    private MenuItem delete_menu;
    private MenuItem share_menu;
    private MenuItem favorite_menu;
    private MenuItem copy_menu;
    private WriteFile wf;
    private ReadFile rf;
    private TextView date_text;
    /**
     * True until onCreate finds a "notes" extra; it decides insert versus update in SaveTask and
     * whether the page opens in edit or view mode.
     */
    private boolean newfile = true;
    private Typeface tf;
    private SharedPreferences prefs;
    /**
     * Text read from the note's file when an existing note is opened, shown in the visible editor.
     */
    private String oldFileContent;
    /**
     * Starts from the bean for an existing note and is toggled by the favorite menu; it is stored
     * on save or, in view mode, at once.
     */
    private boolean isFavorite = false;
    /**
     * Set only by changeForEditView (and cleared when a save starts); true makes Back save instead
     * of leave and defers favorite changes to the save.
     */
    private boolean isEditMode = false;
    private ClipboardManager clipboard;
    private AdView adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.editiorpage);

            Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
            setSupportActionBar(myToolbar);
            ActionBar actionBar = getSupportActionBar();
            setActionBarIconGone(actionBar);

            dbcom = new DBCommunicator(EditorPage.this);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            tf = TypefaceHelper.getRobotoLight(EditorPage.this);
            wf = new WriteFile();
            rf = new ReadFile();

            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            date_text = findViewById(R.id.date_text);
            notes = findViewById(R.id.notes);
            notes.setTextSize(18);
            ruled_notes = findViewById(R.id.ruled_notes);
            ruled_notes.setTextSize(18);

            adView = findViewById(R.id.adView);

            AdsUtils.loadBanner(adView, this);

            notes.setTypeface(tf, Typeface.NORMAL);
            ruled_notes.setTypeface(tf, Typeface.NORMAL);
            // The font size is kept as a string preference whose default "18" matches the size set
            // above; a stored value that is not an integer makes parseInt throw here.
            int fontsize = Integer.parseInt(prefs.getString("fontsize", "18"));

            notes.setTextSize(fontsize);
            ruled_notes.setTextSize(fontsize);

            // Both editors are in the layout; the other one is hidden so that only the one the
            // preference names is shown, edited and read.
            if (prefs.getBoolean("isRuledText", false)) {
                notes.setVisibility(View.GONE);
            } else {
                ruled_notes.setVisibility(View.GONE);
            }

            // An existing note arrives as a serialized bean; its file is read once here and its
            // text put into whichever editor is visible.
            if (getIntent().hasExtra("notes")) {
                newfile = false;
                bean = (NotesListBean) getIntent().getSerializableExtra("notes");
                setTitle("");

                oldFileContent = rf.getFileContent(bean.getFilepath());

                // Shows the note's stored time as a 12-hour clock with AM/PM, then the weekday,
                // then day/month/two-digit year.
                date_text.setText(new SimpleDateFormat("hh:mm a, EEEE, dd/MM/yy ", Locale.ENGLISH).format(bean.getJavadateObject()));

                date_text.setVisibility(View.VISIBLE);
                isFavorite = bean.isFavorite();
                if (prefs.getBoolean("isRuledText", false)) {
                    ruled_notes.setText(oldFileContent);
                } else {
                    notes.setText(oldFileContent);
                }
            } else {

                newfile = true;
                date_text.setVisibility(View.GONE);
                setTitle("New Note");

            }


        }

    }

    @Override
    public void onBackPressed() {
        // In edit mode Back saves instead of leaving; save_process(true) closes at once when the
        // text is empty, otherwise SaveTask closes the page after writing.
        if (isEditMode) {
            save_process(true);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editor_page_menu, menu);

        // The items are kept in fields because changeForEditView and the favorite toggle change
        // them later, so changeForEditView can only run after this method has filled them.
        share_menu = menu.findItem(R.id.share_menu);
        favorite_menu = menu.findItem(R.id.favorite_menu);
        edit_menu = menu.findItem(R.id.edit_menu);
        delete_menu = menu.findItem(R.id.delete_menu);
        save_menu = menu.findItem(R.id.save_menu);
        copy_menu = menu.findItem(R.id.copy_menu);


        if (!newfile) {
            if (isFavorite) {
                favorite_menu.setIcon(R.drawable.top_bar_favorite_active);
            }

        }

        // A new note opens in edit mode with the editor focused; an existing note opens read-only
        // in view mode.
        changeForEditView(newfile);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorite_menu:

                if (isFavorite) {
                    isFavorite = false;
                    favorite_menu.setIcon(R.drawable.top_bar_favorite_deactive);
                    Toast.makeText(this, "Unmarked as important",
                            Toast.LENGTH_LONG).show();
                } else {
                    isFavorite = true;
                    favorite_menu.setIcon(R.drawable.top_bar_favorite_active);
                    Toast.makeText(this, "Marked as important",
                            Toast.LENGTH_LONG).show();
                }

                // Outside edit mode the change is stored now: the row's favorite column gets 0
                // when marked and 1 when not, the same mapping SaveTask uses, and the note with
                // its file text goes to the server. In edit mode it waits for the save.
                if (!isEditMode) {
                    if (bean != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("favorite", isFavorite ? 0 : 1);
                        dbcom.updateValues(cv, "notesdata", bean.getFilepath());

                        // Reformats the bean's own date rather than the current time, so the sync
                        // sends the note's saved timestamp.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        bean.setDatetime(dateFormat.format(bean.getJavadateObject()));
                        bean.setFavorite(isFavorite);
                        ServerSyncUtils.getThis().insertDataToServer(bean,
                                rf.getFileContent(bean.getFilepath()),
                                prefs.getString("server_user_id", ""), this, dbcom);

                    }
                }


                break;
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.save_menu:
                save_process(false);
                break;
            case R.id.copy_menu:
                // Copies the text of whichever editor the preference makes visible.
                ClipData clip = ClipData.newPlainText("label", prefs.getBoolean("isRuledText", false) ? ruled_notes.getText().toString() : notes.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(EditorPage.this, getString(R.string.notes_copied), Toast.LENGTH_SHORT).show();
                break;

            case R.id.share_menu:
                share_process();
                break;
            case R.id.delete_menu:
                delete_process();
                break;
            case R.id.edit_menu:
                doEditProcess();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True gives edit mode: only save and favorite are shown, the editors become focusable, the
     * cursor goes to the end of the text, and the date and banner are hidden. False gives view
     * mode: every action but save is shown, the editors lose focusability so they can't be typed
     * in, and date and banner return.
     */
    private void changeForEditView(boolean view) {
        if (view) {
            isEditMode = true;
            save_menu.setVisible(true);
            favorite_menu.setVisible(true);
            share_menu.setVisible(false);
            edit_menu.setVisible(false);
            delete_menu.setVisible(false);
            copy_menu.setVisible(false);


            notes.setFocusable(true);
            ruled_notes.setFocusable(true);

            notes.setFocusableInTouchMode(true);
            ruled_notes.setFocusableInTouchMode(true);
            // The visible editor takes the focus.
            (prefs.getBoolean("isRuledText", false) ? ruled_notes : notes).requestFocus();
            if (prefs.getBoolean("isRuledText", false)) {
                // Moving the cursor to the end lets typing continue after the existing text.
                ruled_notes.setSelection(ruled_notes.getText().length());
            } else {
                notes.setSelection(notes.getText().length());
            }

            date_text.setVisibility(View.GONE);


            adView.setVisibility(View.GONE);


        } else {
            isEditMode = false;
            save_menu.setVisible(false);
            favorite_menu.setVisible(true);
            share_menu.setVisible(true);
            edit_menu.setVisible(true);
            delete_menu.setVisible(true);
            copy_menu.setVisible(true);


            notes.setFocusable(false);
            ruled_notes.setFocusable(false);
            notes.setFocusableInTouchMode(false);
            ruled_notes.setFocusableInTouchMode(false);
            date_text.setVisibility(View.VISIBLE);


            adView.setVisibility(View.VISIBLE);


        }
    }


    private void save_process(boolean finishKill) {
        String notes_text;
        if (prefs.getBoolean("isRuledText", false)) {
            notes_text = ruled_notes.getText().toString();
        } else {
            notes_text = notes.getText().toString();
        }

        // Empty text from Back leaves without saving; empty text from the save menu falls through
        // to the toast below.
        if (TextUtils.isEmpty(notes_text)) {
            if (finishKill) {
                finish();
                return;
            }
        }
        if (notes_text.length() != 0) {

            // One save at a time: Back and the save menu start no second one.
            isEditMode = false;
            save_menu.setEnabled(false);
            new SaveTask().execute();

        } else {
            Toast.makeText(EditorPage.this, getString(R.string.notes_empty), Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Writes the note on a background thread and then closes the page; both branches build
     * toHitBean, the copy of the note handed to the sync call.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            NotesListBean toHitBean = new NotesListBean();
            String notes_text;
            if (prefs.getBoolean("isRuledText", false)) {
                notes_text = ruled_notes.getText().toString();
            } else {
                notes_text = notes.getText().toString();
            }
            // The current time in milliseconds names a new note's file as systemPath/ms.txt.
            long ms = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String dateTime = dateFormat.format(Calendar.getInstance().getTime());
            if (newfile) {

                ContentValues cv = new ContentValues();
                cv.put("filepath", Common.systemPath + "/" + ms + ".txt");
                // Titles longer than 24 characters become the first 21 lowercased plus "...", so a
                // 30-character note gets a 24-character title; text of 24 characters or fewer is
                // only lowercased.
                if (notes_text.length() > 24) {
                    cv.put("title", notes_text.substring(0, 21)
                            .toLowerCase() + "...");
                } else {
                    cv.put("title", notes_text.toLowerCase());
                }
                cv.put("dateandtime", dateTime);
                // Stores 0 when the note is marked important and 1 when it is not.
                cv.put("favorite", isFavorite ? 0 : 1);

                // The row is inserted first; mkdirs then makes sure the folder exists before the
                // first file is written into it.
                dbcom.insertValues(cv, "notesdata");
                new File(Common.systemPath).mkdirs();
                wf.WriteFileContent(Common.systemPath + "/" + ms + ".txt",
                        notes_text);

                // A new note is sent with an empty server id; an existing one below keeps the
                // bean's.
                toHitBean.setServerId("");
                toHitBean.setDatetime(dateTime);
                toHitBean.setFavorite(isFavorite);
                toHitBean.setFilepath(cv.getAsString("filepath"));
                toHitBean.setTitle(cv.getAsString("title"));


            } else {

                ContentValues cv = new ContentValues();
                if (notes_text.length() > 24) {
                    cv.put("title", notes_text.substring(0, 21)
                            .toLowerCase() + "...");
                } else {
                    cv.put("title", notes_text.toLowerCase());
                }

                cv.put("dateandtime", dateTime);
                cv.put("favorite", isFavorite ? 0 : 1);

                // The row is found by the note's file path, which stays the same across updates,
                // so the file is overwritten in place.
                dbcom.updateValues(cv, "notesdata", bean.getFilepath());
                wf.WriteFileContent(bean.getFilepath(), notes_text);


                toHitBean.setServerId(bean.getServerId());
                toHitBean.setDatetime(dateTime);
                toHitBean.setFavorite(isFavorite);
                toHitBean.setFilepath(bean.getFilepath());
                toHitBean.setTitle(cv.getAsString("title"));
            }

            // The sync call runs on the same background thread, after the local row and file are
            // written.
            ServerSyncUtils.getThis().insertDataToServer(toHitBean, notes_text,
                    prefs.getString("server_user_id", ""), EditorPage.this, dbcom);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both branches close the page; only the toast text differs.
            if (newfile) {
                Toast.makeText(EditorPage.this, "Saved", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(EditorPage.this, "Updated", Toast.LENGTH_LONG).show();
                finish();
            }

        }


    }


    private void share_process() {
        String notes_text;
        if (prefs.getBoolean("isRuledText", false)) {
            notes_text = ruled_notes.getText().toString();
        } else {
            notes_text = notes.getText().toString();
        }

        StoreUtils.shareText(EditorPage.this, notes_text);


    }

    private void doEditProcess() {
        changeForEditView(true);

    }

    /**
     * Asks for confirmation first; on Yes it removes the row by file path, the file itself and the
     * server copy, then closes. bean is set here because the delete action shows only in view
     * mode, which only existing notes start in.
     */
    private void delete_process() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditorPage.this);
        builder.setTitle("Delete note");
        builder.setMessage("Are you sure? you want to delete this note?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbcom.deleteRow("notesdata", bean.getFilepath());
                        new File(bean.getFilepath()).delete();

                        ServerSyncUtils.getThis().deleteNote(EditorPage.this, prefs.getString("server_user_id", ""), bean);
                        EditorPage.this.finish();

                    }
                });
        // A null listener means No only dismisses the dialog.
        builder.setNegativeButton("No", null);
        builder.show();

    }


}

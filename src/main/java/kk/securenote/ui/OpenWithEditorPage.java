/*
 * Opens a text document passed in as an intent's data URI and shows it in one of two editors. The
 * user can then save it as a new note, copy it, share it or delete it. onCreate picks the plain or
 * ruled editor from the isRuledText preference and loads the whole stream into it, and every later
 * read of the text uses that same preference to pick the same view. onCreateOptionsMenu caches the
 * menu items and then calls changeForEditView, so that method must not run before the menu exists.
 * Saving runs SaveTask, which writes a database row and a text file that share one timestamp-based
 * path, then returns to NotesListPage.
 */
package kk.securenote.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import inno.easynotes.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import kk.securenote.fileutils.WriteFile;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.LinedEditText;
import kk.securenote.utility.TypefaceHelper;

public class OpenWithEditorPage extends BaseActivity{

	private ClipboardManager clipboard;
	private EditText notes;
	private LinedEditText ruled_notes;
	private DBCommunicator dbcom = null;
	private SharedPreferences prefs;
	/**
	 * Chooses in SaveTask between inserting a new row and file or updating the bean's existing
	 * ones, and sets the starting menu mode; it starts true.
	 */
	private boolean newfile = true;
	/**
	 * Toggled by the favorite menu item and written to the favorite column, with true stored as 0
	 * and false as 1.
	 */
	private boolean isFavorite = false;
	/**
	 * Supplies the title and file path used by delete_process and by the update branch of
	 * SaveTask.
	 */
	private NotesListBean bean;
	private WriteFile wf;
	private Typeface tf;
	private TextView date_text;
	private String oldFileContent;
	/**
	 * These menu items stay null until onCreateOptionsMenu fills them, and changeForEditView uses
	 * all six.
	 */
	private MenuItem share_menu;
	private MenuItem delete_menu;
	private MenuItem edit_menu;
	private MenuItem favorite_menu;
	private MenuItem save_menu;
	private MenuItem copy_menu;
	private boolean isEditMode = false;
	private AdView adView;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editiorpage);
        
        Toolbar tb = findViewById(R.id.my_awesome_toolbar);
   	    setSupportActionBar(tb);
   	    setActionBarIconGone(getSupportActionBar());
        dbcom = new DBCommunicator(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        tf = TypefaceHelper.getRobotoLight(this);
        
        wf = new WriteFile();
        
        clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        
        date_text = findViewById(R.id.date_text);
        
        notes = findViewById(R.id.notes);
        notes.setTextSize(18.0f);
        ruled_notes = findViewById(R.id.ruled_notes);
        ruled_notes.setTextSize(18.0f);
        
        adView = findViewById(R.id.adView);
    	// The ad view is made visible only once an ad has loaded, so a failed load leaves it as
    	// the layout set it.
    	adView.setAdListener(new AdListener(){
    		@Override
    		public void onAdLoaded() {
    			super.onAdLoaded();
    			adView.setVisibility(View.VISIBLE);
    		}
    	});
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        notes.setTypeface(tf, Typeface.NORMAL);
        ruled_notes.setTypeface(tf, Typeface.NORMAL);
        // The font size preference is stored as a string and parsed here, replacing the 18 set
        // above; "18" is used when the preference is unset.
        int fontsize = Integer.parseInt(prefs.getString("fontsize", "18"));
        notes.setTextSize(fontsize);
        ruled_notes.setTextSize(fontsize);
        // Both editors exist in the layout, and only the one matching isRuledText stays visible.
        if(prefs.getBoolean("isRuledText", false)){
        	notes.setVisibility(View.GONE);
        } else{
        	ruled_notes.setVisibility(View.GONE);
        }
        
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String str = "";
        // the content resolver opens file and content URIs alike, with the path decoded
        try (Scanner scanner = new Scanner(getContentResolver().openInputStream(uri), "UTF-8")) {
        	// The \A delimiter matches only at the start of input, so the next token is the whole
        	// stream; an empty stream has no token and leaves str empty. Any exception, including
        	// one from a missing URI, is caught and the editor opens empty.
        	str = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if(prefs.getBoolean("isRuledText", false)){
        	ruled_notes.setText(str);
        } else{
        	notes.setText(str);
        }
        setTitle("");
    }
    
	@Override
    public void onBackPressed() {
		super.onBackPressed();
    }   
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.editor_page_menu, menu);
		share_menu = menu.findItem(R.id.share_menu);
		favorite_menu = menu.findItem(R.id.favorite_menu);
		edit_menu = menu.findItem(R.id.edit_menu);
		delete_menu = menu.findItem(R.id.delete_menu);
		save_menu = menu.findItem(R.id.save_menu);
		copy_menu = menu.findItem(R.id.copy_menu);
		// The active favorite icon is shown at start only for an existing note that is already a
		// favorite.
		if(!newfile && isFavorite){
			favorite_menu.setIcon(R.drawable.top_bar_favorite_active);
		}
		// With newfile true the page opens in edit mode, showing save and favorite and hiding the
		// other items.
		changeForEditView(newfile);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.favorite_menu:
			if(!isFavorite){
				isFavorite = true;
				favorite_menu.setIcon(R.drawable.top_bar_favorite_active);
			} else{
				isFavorite = false;
				favorite_menu.setIcon(R.drawable.top_bar_favorite_deactive);
			}
			break;
		case R.id.save_menu:
			save_process(false);
			break;
		case R.id.edit_menu:
			changeForEditView(true);
			break;
		case R.id.share_menu:
			share_process();
			break;			
		case R.id.delete_menu:
			delete_process();
			break;
		case R.id.copy_menu:
			// Copies the text of whichever editor is visible, as plain text.
			ClipData clip = ClipData.newPlainText("label",prefs.getBoolean("isRuledText", false)?ruled_notes.getText().toString():notes.getText().toString());
			clipboard.setPrimaryClip(clip);
			Toast.makeText(OpenWithEditorPage.this, getString(R.string.notes_copied), Toast.LENGTH_SHORT).show();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Edit mode shows only save and favorite and gives the editor focus. View mode hides save,
	 * shows the date, and keeps favorite visible but disabled so it cannot be toggled.
	 */
	private void changeForEditView(boolean isEditable){
		if(isEditable){
			isEditMode = true;
			date_text.setVisibility(View.GONE);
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
			(prefs.getBoolean("isRuledText", false)?ruled_notes:notes).requestFocus();
			favorite_menu.setEnabled(true);
		} else{
			isEditMode = false;
			date_text.setVisibility(View.VISIBLE);
			save_menu.setVisible(false);
			favorite_menu.setVisible(true);
			share_menu.setVisible(true);
			edit_menu.setVisible(true);
			delete_menu.setVisible(true);
			copy_menu.setVisible(true);
			notes.setFocusable(false);
			ruled_notes.setFocusable(false);
			favorite_menu.setEnabled(false);
		}
	}
	
	private void share_process(){
		String str =prefs.getBoolean("isRuledText", false)?ruled_notes.getText().toString():notes.getText().toString();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// The text is sent as text/html through a chooser; if no app can take it, a toast is shown
		// instead.
		sendIntent.setType("text/html");
		sendIntent.putExtra(Intent.EXTRA_TEXT, str);
		try {
		    startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(OpenWithEditorPage.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doEditProcess(){
		changeForEditView(true);
	}
	
	private void save_process(boolean isClose){
		String str = prefs.getBoolean("isRuledText", false)?ruled_notes.getText().toString():notes.getText().toString();
		// Empty text with isClose set closes the page without saving. From the menu isClose is
		// false, so empty text only shows a toast.
		if(TextUtils.isEmpty(str) && isClose){
			finish();
		} 
		else if(str.length()!=0){
			// Save is disabled before the task starts, so a second tap cannot queue a second save;
			// the task closes the page when it ends.
			save_menu.setEnabled(false);
			new SaveTask().execute();
		}else{
			Toast.makeText(OpenWithEditorPage.this, getString(R.string.notes_empty), Toast.LENGTH_LONG).show();
		}			
	}
	
	private void delete_process(){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Warning");
        adb.setMessage("Are you sure? you want to delete " + bean.getTitle() +"?");
        
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
        	// The row is found by the bean's file path, then the file at that path is removed and
        	// the page closes; No just dismisses the dialog.
        	dbcom.deleteRow("notesdata",bean.getFilepath());
			File file = new File(bean.getFilepath());
			file.delete();
			finish();
        } });
        adb.setNegativeButton("No", null);
        adb.show();
	}
	
	class SaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Reads the text from the same editor that save_process chose.
			String str=prefs.getBoolean("isRuledText", false)?ruled_notes.getText().toString():notes.getText().toString();
			// One millisecond timestamp names both the database filepath and the file written
			// below, so the row and the file stay paired.
			long time = System.currentTimeMillis();
			// Locale.ENGLISH keeps the stored date in ASCII digits whatever the device locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			String dateTime = dateFormat.format(Calendar.getInstance().getTime());
			if(newfile){
				ContentValues values = new ContentValues();
				values.put("filepath", Common.systemPath+"/"+time+".txt");
				// Titles are capped at 24 characters. A 30-character note becomes its first 21
				// characters, lowercased, plus three dots, while a 24-character note is kept whole
				// and lowercased.
				if(str.length()>24){
					values.put("title", str.substring(0, 21).toLowerCase()+"...");
				} else {
					values.put("title", str.toLowerCase());
				}
				values.put("dateandtime", dateTime);
				values.put("favorite", isFavorite?0:1);
				dbcom.insertValues(values,"notesdata");
				// The row is inserted first, and the notes folder is created if needed before the
				// file is written.
				new File(Common.systemPath).mkdirs();
				wf.WriteFileContent(Common.systemPath+"/"+time+".txt", str);
			} else{
				ContentValues values = new ContentValues();
				if(str.length()>24){
					values.put("title", str.substring(0, 21).toLowerCase()+"...");
				} else{
					values.put("title", str.toLowerCase());
				}
				values.put("dateandtime", dateTime);
				values.put("favorite", isFavorite?0:1);
				// The update is keyed by the bean's existing file path, and the file at that path
				// is overwritten with the new text.
				dbcom.updateValues(values,"notesdata",bean.getFilepath());
				wf.WriteFileContent(bean.getFilepath(), str);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			// Both branches return to NotesListPage and close this page; only the toast differs.
			if(newfile)	{
				Toast.makeText(OpenWithEditorPage.this, "Saved", Toast.LENGTH_LONG).show();			
				Intent newintent = new Intent(OpenWithEditorPage.this, NotesListPage.class);
				startActivity(newintent);				
				finish();
			} else{
				Toast.makeText(OpenWithEditorPage.this, "Updated", Toast.LENGTH_LONG).show();			
				Intent newintent = new Intent(OpenWithEditorPage.this, NotesListPage.class);
				startActivity(newintent);
				finish();
			}
		}
	}
}

/*
 * Shows the settings screen built from the preferences XML and wires three entries to actions:
 * backing up notes, restoring a chosen backup, and opening the more-apps link through StoreUtils.
 * Backup and restore each run in an AsyncTask. The task shows a progress dialog while the work
 * runs off the UI thread and a toast when it ends. On creation the page also loads the stored
 * login row into password and passwordtime.
 */
package kk.securenote.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import inno.easynotes.R;

import java.io.File;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.backup.BackUpProcess;
import kk.securenote.backup.RestoreProcess;
import kk.securenote.utility.DBCommunicator;

public class PreferencePage extends PreferenceActivity
{
	/**
	 * Filled from the first column of the noteslogin row by getPasswordFromDB; passwordtime takes
	 * the second column.
	 */
	private String password;
	private DBCommunicator dbcom;
	private String passwordtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// A window feature must be requested before any content view exists, so this comes before
		// super.onCreate and addPreferencesFromResource.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		dbcom = new DBCommunicator(this);
		
		getPasswordFromDB();

		Preference myPref = findPreference("backupNotes");
		myPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// Returning true marks the click as handled while the backup runs in the
				// background.
				new BackUpTask().execute();
				return true;
			}
		});
		

		myPref = findPreference("restoreNotes");
		myPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// Backups are looked for in the EasyNoteBackup folder at the external storage
				// root, and every entry name in it is offered, whatever its type.
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyNoteBackup");
				String[] items = folder.list();
				// null when the folder is missing or cannot be listed
				if(items != null){
    				// Two or more entries open a single-choice list with the first one
    				// preselected. With three names and the second tapped, getCheckedItemPosition
    				// gives 1 and that name is restored. Exactly one entry is restored without
    				// asking, and none shows a toast.
    				if(items.length>1){
    					AlertDialog.Builder builder = new AlertDialog.Builder(PreferencePage.this);
    					builder.setTitle("Sort");
    					builder.setSingleChoiceItems(items, 0, null);
    					builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int whichButton) {
    						ListView lw = ((AlertDialog)dialog).getListView();
    						int position = lw.getCheckedItemPosition();
    						doRestoreProcess(items[position]);
    					}});
    					builder.setNegativeButton("Cancel", null);
    					AlertDialog alert = builder.create();
    					alert.show();
    				}  else if(items.length==1) {
    					doRestoreProcess(items[0]);
    				} else {
    					Toast.makeText(PreferencePage.this, "There is no backup file(zip) in /sdcard/EasyNoteBackup/",Toast.LENGTH_LONG).show();
    				}
				}else {
					Toast.makeText(PreferencePage.this, "There is no backup file(zip) in /sdcard/EasyNoteBackup/",Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		
		myPref = findPreference("moreapps");
		myPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				StoreUtils.openMoreApps(PreferencePage.this);
				return true;
			}
		});
	}

	private void doRestoreProcess(String str){
		new RestoreTask().execute(str);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Reads the first row of noteslogin and returns true only when a row exists. Any exception is
	 * logged and the method returns false; the database is closed after a successful read.
	 */
	private boolean getPasswordFromDB()
	{
		boolean ispass = false;
		SQLiteDatabase sqldb = dbcom.dbhelper.getReadableDatabase();
		try
		{
			Cursor cursor =sqldb.rawQuery("select * from noteslogin", null);
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				password = cursor.getString(0);
				passwordtime = cursor.getString(1);
				ispass = true;
			}
			else ispass = false;
			cursor.close();
			sqldb.close();
		}catch(Exception e)
		{
			Log.i("Error", e.toString());
		}
		return ispass;
	}

	private class BackUpTask extends AsyncTask<String, String, Void> {
		ProgressDialog progressDialog_pre;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog_pre = ProgressDialog.show(PreferencePage.this, "", "Processing");
		}
		@Override
		protected Void doInBackground(String... params) {
			// Constructs a BackUpProcess for this activity off the UI thread and keeps no result.
			// onPostExecute then dismisses the dialog and shows the backup folder in a toast.
			new BackUpProcess(PreferencePage.this);
			return null;
		}	
		@Override
		protected void onPostExecute(Void result) {
			progressDialog_pre.dismiss();
			Toast.makeText(PreferencePage.this, "Backup saved in /sdcard/EasyNoteBackup/",Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}

	private class RestoreTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog_pre;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog_pre = ProgressDialog.show(PreferencePage.this, "", "Processing");
		}
		@Override
		protected String doInBackground(String... params) {
			// The chosen file name is params[0], and the message string returned by RestoreProcess
			// is shown as the toast.
			return new RestoreProcess(PreferencePage.this).doRestoreProcess(params[0]);
		}	
		@Override
		protected void onPostExecute(String result) {
			progressDialog_pre.dismiss();
			Toast.makeText(PreferencePage.this,result,Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}
}

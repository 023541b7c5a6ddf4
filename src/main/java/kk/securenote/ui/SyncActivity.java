/*
 * Lets the user register or log in with an email and password, or ask for a recovery mail. Both
 * account buttons go through accountProcess, which checks the fields and hands them to
 * AccountTask. The task calls the server off the main thread. Back on the main thread it either
 * shows the server's error or a network error, or stores the id, starts the three sync calls and
 * closes the screen.
 */
package kk.securenote.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import inno.easynotes.R;

import org.json.JSONObject;

import kk.securenote.backup.InnCloudRecoveryMailSendingTask;
import kk.securenote.backup.ServerSyncUtils;
import kk.securenote.utility.DBCommunicator;

/**
 * Account screen: register or log in with the sync server. On success the user's id is stored in
 * prefs "server_user_id" and the first sync starts.
 */
public class SyncActivity extends BaseActivity {
    private EditText email;
    private EditText password;
    private SharedPreferences prefs;
    private DBCommunicator dbCommunicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_page);
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));
        setActionBarIconGone(getSupportActionBar());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dbCommunicator = new DBCommunicator(this);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountProcess(true);
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountProcess(false);
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery needs only the email; the password field is not checked here.
                if (TextUtils.isEmpty(email.getText()))
                    Toast.makeText(SyncActivity.this, getString(R.string.enter_email), Toast.LENGTH_LONG).show();
                else
                    new InnCloudRecoveryMailSendingTask(SyncActivity.this, email.getText().toString()).execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the bar, which BaseActivity enabled, closes this screen; the event still reaches
        // the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void accountProcess(boolean register) {
        // Both fields must be non-empty; a blank field shows one toast and no request is made.
        if (TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(password.getText())) {
            Toast.makeText(this, getString(R.string.enter_email_password), Toast.LENGTH_LONG).show();
            return;
        }
        // The task receives params[0] as the email and params[1] as the password.
        new AccountTask(register).execute(email.getText().toString(), password.getText().toString());
    }

    /** Registers or logs in off the main thread; answers the user id, or null with errorMessage set. */
    class AccountTask extends AsyncTask<String, Void, String> {
        private final boolean register;
        /**
         * Set only on failure, on the background thread, and read in onPostExecute after it.
         */
        private String errorMessage;

        AccountTask(boolean register) {
            this.register = register;
        }

        /**
         * Expects an answer shaped like {"Output":{"Result":{"Status":"success","UserId":"42"}}},
         * which yields "42". Any other Status returns null with the server's ErrorMessage. An
         * answer that won't parse, or a failed Result lacking ErrorMessage, ends in the catch and
         * shows the network message instead.
         */
        @Override
        protected String doInBackground(String... params) {
            String output = register ? ServerSyncUtils.getThis().registerUser(params[0], params[1])
                    : ServerSyncUtils.getThis().loginUser(params[0], params[1]);
            try {
                JSONObject resultObj = new JSONObject(output).getJSONObject("Output").getJSONObject("Result");
                if (resultObj.getString("Status").equals("success"))
                    return resultObj.getString("UserId");
                errorMessage = resultObj.getString("ErrorMessage");
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = getString(R.string.check_network_connection);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String userId) {
            super.onPostExecute(userId);
            if (userId == null) {
                Toast.makeText(SyncActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            // commit writes synchronously, so the id is stored before the sync calls below run;
            // those three run in this order with the same database communicator, and then the
            // screen closes.
            prefs.edit().putString("server_user_id", userId).commit();
            Toast.makeText(SyncActivity.this, getString(R.string.logged_in), Toast.LENGTH_LONG).show();
            ServerSyncUtils.getThis().detectFirstTimeSyncData(SyncActivity.this, dbCommunicator);
            ServerSyncUtils.getThis().downloadingPreviousData(SyncActivity.this, userId, dbCommunicator);
            ServerSyncUtils.getThis().checkAnyDataHaveToSync(SyncActivity.this, dbCommunicator, userId);
            finish();
        }
    }
}

/*
 * Sends a password-recovery request for one email address on a background thread and reports the
 * result to the user. onPreExecute shows a progress dialog, and doInBackground calls the server
 * and reduces its JSON reply to a status string. onPostExecute then shows either a confirmation
 * dialog or a toast and dismisses the progress dialog, which it relies on onPreExecute having
 * created.
 */
package kk.securenote.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import inno.easynotes.R;

import kk.securenote.utility.Common;

import org.json.JSONObject;

public class InnCloudRecoveryMailSendingTask extends AsyncTask<Void, String, String> {

    private ProgressDialog progressDialog;
    private String email;
    private Activity activity;

    public InnCloudRecoveryMailSendingTask(Activity activity, String email) {
        super();
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... voids) {
        // what the user is told when the request or its answer fails
        String status = activity.getString(R.string.check_network_connection);
        try {
            Common.logI("TAG", "@@@@@@@@@ email :: " + email);
            String output = ServerSyncUtils.getThis().sendForgetPassword(email);
            Common.logI("TAG", "@@@@@@@@@ output :: " + output);
            JSONObject outputObj = new JSONObject(output);
            outputObj = outputObj.getJSONObject("Output");
            JSONObject resultObj = outputObj.getJSONObject("Result");
            if (resultObj.getString("Status").equals("success")) {
                status = "success";
            } else {
                status = resultObj.getString("ErrorMessage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onPostExecute(String status) {
        super.onPostExecute(status);
        if (status.equalsIgnoreCase("success")) {
            showMessage(activity.getString(R.string.password_sent_to_your_mailid));
        } else {
            Toast.makeText(activity, status, Toast.LENGTH_LONG).show();
        }
        progressDialog.dismiss();
    }

    /**
     * Shows msg in a dialog whose single OK button only closes it.
     */
    private void showMessage(String msg) {
        AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(activity);
        messageDialogBuilder.setTitle(activity.getString(R.string.info));
        messageDialogBuilder.setMessage(msg);
        messageDialogBuilder.setPositiveButton(activity.getString(R.string.ok), null);
        AlertDialog messageDialog = messageDialogBuilder.create();
        messageDialog.show();
    }
}

/*
 * Shows a centred text view, built in code rather than from a layout, with the app name above a
 * version line.
 */
package kk.securenote.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import inno.easynotes.R;

/** The info screen: the app's name and version. */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        // If the package lookup fails, the version stays empty and the formatted version line
        // appears with nothing filled in.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, version));
        setContentView(text);
    }
}

package kk.securenote.utility;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

public class Common {
    /** The folder of the note files. */
    public static String systemPath = Environment.getExternalStorageDirectory() + "/EasyNotes";
    /** The sync server that ServerSyncUtils posts to: by default the stand-in on this machine. */
    public static String serverUrl = "http://localhost:8080/";

    public enum CurrentList {
        NOTES_LIST, STARRED_LIST
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** The recorded state of the remove-ads purchase: "Success" once bought, else empty. */
    public static String readInAppData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("inAppData", "");
    }
}

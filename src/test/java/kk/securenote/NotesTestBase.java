/*
 * Base for the Robolectric tests. Before each test it grants both storage permissions, runs
 * AsyncTask work on the calling thread and points Common.systemPath at the emulated external
 * storage. Its helpers start an activity to its resumed, visible state and drain the main looper,
 * so work the app posted has run before a test asserts.
 */
package kk.securenote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import inno.easynotes.R;
import kk.securenote.ui.EditorPage;
import kk.securenote.utility.Common;

/** Shared set-up: storage granted, AsyncTask work run in place, notes under this test's storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class NotesTestBase {
    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With Runnable::run, the task body runs inside the call that starts it; what it posts to
        // the main thread still needs idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Common.systemPath = Environment.getExternalStorageDirectory() + "/EasyNotes";
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the whole start-up sequence through resume, and the idle then runs what
        // those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Writes a new note in the editor and saves it from the menu. */
    protected static EditorPage saveNote(String text) throws InterruptedException {
        Thread.sleep(5); // notes are named after the time in milliseconds
        EditorPage editor = start(EditorPage.class);
        ((EditText) editor.findViewById(R.id.notes)).setText(text);
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        idle();
        return editor;
    }
}

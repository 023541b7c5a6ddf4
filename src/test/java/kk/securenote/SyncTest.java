/*
 * Robolectric tests of accounts and note sync against a NotesSyncServer started on port 0 before
 * each test and stopped after it; its real port goes into Common.serverUrl. Tests drive the
 * account, list and editor screens and check both sides. On the app side they read the sync and
 * delete queues through ServerSyncUtils and the notesdata table. On the server side they post a
 * UserSync request directly with OkHttp. Going offline clears the shadow ConnectivityManager's
 * active network, while losing the server stops it mid-test with the network still up.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import inno.easynotes.R;
import kk.securenote.backup.ServerSyncUtils;
import kk.securenote.fileutils.ReadFile;
import kk.securenote.ui.EditorPage;
import kk.securenote.ui.NotesListBean;
import kk.securenote.ui.NotesListPage;
import kk.securenote.ui.SyncActivity;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import syncserver.NotesSyncServer;

public class SyncTest extends NotesTestBase {
    private NotesSyncServer server;
    private SharedPreferences prefs;
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        server = NotesSyncServer.start(0);
        Common.serverUrl = "http://localhost:" + server.getPort() + "/";
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fills in the account screen and taps the button. */
    private SyncActivity account(String email, String password, int button) {
        // Each call starts a new SyncActivity, so the fields begin empty. The idle lets the
        // request's result post its toast, dialog or finish before the caller looks.
        SyncActivity activity = start(SyncActivity.class);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(button).performClick();
        idle();
        return activity;
    }

    /** The notes that the server holds for the user, as its UserSync answers. */
    private JSONObject serverNotes(String userId) throws Exception {
        // Asks for page 1 with up to 50 notes. The returned output holds Result.TotalCount and the
        // Notes array the tests read.
        FormBody body = new FormBody.Builder().add("Method", "UserSync").add("userId", userId)
                .add("Page", "1").add("Limit", "50").build();
        String answer = new OkHttpClient().newCall(new Request.Builder().url(Common.serverUrl).post(body).build())
                .execute().body().string();
        return new JSONObject(answer).getJSONObject("output");
    }

    private Cursor rows() {
        return new DBCommunicator(app).dbhelper.getReadableDatabase().rawQuery("select * from notesdata", null);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cached on first use, because getActiveNetworkInfo gives null once it has
        // been cleared; going back online then restores that same NetworkInfo.
        if (network == null)
            network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void registerLoginAndForgotPassword() {
        // Empty email and password are refused with the enter-details toast.
        account("", "", R.id.register);
        assertEquals(app.getString(R.string.enter_email_password), ShadowToast.getTextOfLatestToast());

        SyncActivity activity = account("ann@example.com", "secret", R.id.register);
        // A successful register finishes the screen and stores the server's user id.
        assertTrue(activity.isFinishing());
        String userId = prefs.getString("server_user_id", null);
        assertNotNull(userId);

        // Clearing preferences removes the stored id, so the logins below show whether they write
        // it: a wrong password leaves it unset, and the right one stores the same id again.
        prefs.edit().clear().commit();
        account("ann@example.com", "wrong", R.id.login);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("server_user_id"));
        account("ann@example.com", "secret", R.id.login);
        assertEquals(userId, prefs.getString("server_user_id", null));

        // Forgot password answers an unknown email with a toast and a known one with a dialog.
        account("nobody@example.com", "", R.id.forgot_password);
        assertEquals("Email not registered", ShadowToast.getTextOfLatestToast());
        account("ann@example.com", "", R.id.forgot_password);
        assertEquals(app.getString(R.string.password_sent_to_your_mailid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noteSavedLoggedOutIsQueuedThenUploadedAfterLoginAndStarDeleteReachServer() throws Exception {
        saveNote("written before login");
        // A note saved before any login waits in the sync queue.
        assertEquals(1, ServerSyncUtils.getThis().readSyncData(app).size());

        // Registering uploads the queue and empties it. The server then holds one note, whose Id
        // matches column 4 of the local row.
        account("bob@example.com", "pw", R.id.register);
        String userId = prefs.getString("server_user_id", "");
        assertTrue(ServerSyncUtils.getThis().readSyncData(app).isEmpty());
        JSONObject notes = serverNotes(userId);
        assertEquals("1", notes.getJSONObject("Result").getString("TotalCount"));
        String noteId = notes.getJSONArray("Notes").getJSONObject(0).getString("Id");
        Cursor c = rows();
        c.moveToFirst();
        assertEquals(noteId, c.getString(4));

        // star it in the editor: the server's copy is updated
        NotesListPage page = start(NotesListPage.class);
        ((ListView) page.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Started with the intent the list click produced, the editor opens that same note.
        EditorPage editor = start(EditorPage.class, shadowOf(page).getNextStartedActivity());
        shadowOf(editor).clickMenuItem(R.id.favorite_menu);
        idle();
        // The server keeps the note as a JSON string in Description, where starring must have set
        // isFavorite.
        String description = serverNotes(userId).getJSONArray("Notes").getJSONObject(0).getString("Description");
        assertTrue(new JSONObject(description).getBoolean("isFavorite"));

        // delete it in the editor: the server's copy goes too
        shadowOf(editor).clickMenuItem(R.id.delete_menu);
        // Confirming the delete dialog must also remove the note from the server's list for this
        // user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, serverNotes(userId).getJSONArray("Notes").length());
    }

    @Test
    public void syncMenuDownloadsTheServersNotes() throws Exception {
        account("cat@example.com", "pw", R.id.register);
        saveNote("from another device");
        Cursor c = rows();
        c.moveToFirst();
        // Column 0 holds the note's file path. Removing the row and the file leaves the server's
        // copy as the only one.
        String path = c.getString(0);
        // this device forgets the note; the server still holds it
        new DBCommunicator(app).deleteRow("notesdata", path);
        new File(path).delete();

        NotesListPage page = start(NotesListPage.class);
        // The sync menu downloads the note back: one row again, the same text at the same path,
        // and one row in the list.
        shadowOf(page).clickMenuItem(R.id.menu_sync);
        idle();
        assertEquals("Notes synced successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().getCount());
        assertEquals("from another device", new ReadFile().getFileContent(path));
        assertEquals(1, ((ListView) page.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void offlineSaveAndDeleteAreQueuedAndClearedByTheNextSync() throws Exception {
        account("dan@example.com", "pw", R.id.register);
        String userId = prefs.getString("server_user_id", "");
        saveNote("synced");
        setOnline(false);
        // Only the note saved offline stays in the sync queue, because the first one was uploaded
        // at once.
        saveNote("offline");
        assertEquals(1, ServerSyncUtils.getThis().readSyncData(app).size());

        NotesListPage page = start(NotesListPage.class);
        shadowOf(page).clickMenuItem(R.id.menu_sync);
        assertEquals(app.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
        Cursor c = new DBCommunicator(app).dbhelper.getReadableDatabase()
                .rawQuery("select * from notesdata where title = ?", new String[]{"synced"});
        c.moveToFirst();
        NotesListBean bean = new NotesListBean();
        bean.setServerId(c.getString(4));
        // deleteNote is called directly for the uploaded note; while offline, its server id is
        // queued for deletion instead.
        ServerSyncUtils.getThis().deleteNote(page, userId, bean);
        assertTrue(ServerSyncUtils.getThis().readDeleteData(app).contains(c.getString(4)));

        setOnline(true);
        shadowOf(page).clickMenuItem(R.id.menu_sync);
        // Back online, one sync empties both queues. The server drops the deleted note and gains
        // the offline one, leaving a single note titled offline.
        idle();
        assertTrue(ServerSyncUtils.getThis().readSyncData(app).isEmpty());
        assertTrue(ServerSyncUtils.getThis().readDeleteData(app).isEmpty());
        JSONObject notes = serverNotes(userId);
        assertEquals(1, notes.getJSONArray("Notes").length());
        assertEquals("offline", new JSONObject(notes.getJSONArray("Notes").getJSONObject(0)
                .getString("Description")).getString("title"));
    }

    @Test
    public void workThatCannotReachTheServerStaysQueued() throws Exception {
        account("eve@example.com", "pw", R.id.register);
        saveNote("kept");
        Cursor c = rows();
        c.moveToFirst();
        // The server is stopped while the network still reports online, so requests get no answer.
        server.stop();

        NotesListPage page = start(NotesListPage.class);
        ((ListView) page.findViewById(R.id.list)).performItemClick(null, 0, 0);
        EditorPage editor = start(EditorPage.class, shadowOf(page).getNextStartedActivity());
        shadowOf(editor).clickMenuItem(R.id.favorite_menu);
        idle();
        // A star that cannot reach the server leaves the note's path (column 0) in the sync queue.
        assertTrue(ServerSyncUtils.getThis().readSyncData(app).contains(c.getString(0)));
        shadowOf(page).clickMenuItem(R.id.menu_sync);
        idle();
        assertEquals(app.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
        // A failed manual sync shows the same connection toast as offline and keeps the path
        // queued.
        assertTrue(ServerSyncUtils.getThis().readSyncData(app).contains(c.getString(0)));

        shadowOf(editor).clickMenuItem(R.id.delete_menu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A delete that cannot reach the server queues the server id (column 4), and the failed
        // sync keeps it there.
        assertTrue(ServerSyncUtils.getThis().readDeleteData(app).contains(c.getString(4)));
        shadowOf(page).clickMenuItem(R.id.menu_sync);
        idle();
        assertTrue(ServerSyncUtils.getThis().readDeleteData(app).contains(c.getString(4)));
    }
}

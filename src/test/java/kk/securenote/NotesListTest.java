/*
 * Robolectric tests of the notes list screen: empty state, row contents, swipe-menu star and
 * delete, prefix search, sorting, the launch-count rating prompt and the storage permission
 * request. Notes are made through the base class's saveNote, which drives the real editor. The
 * list is read back through its adapter's beans and freshly built row views, and swipe menus are
 * opened with smoothOpenMenu rather than touch events.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import inno.easynotes.R;
import kk.securenote.ui.NotesListBean;
import kk.securenote.ui.NotesListPage;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.DateUtils;

public class NotesListTest extends NotesTestBase {

    private static SwipeMenuListView list(NotesListPage page) {
        return page.findViewById(R.id.list);
    }

    private static String title(NotesListPage page, int position) {
        // Reads the bean, not the row view. Saved titles come back capitalised, so saving
        // "groceries" gives "Groceries".
        return ((NotesListBean) list(page).getAdapter().getItem(position)).getTitle();
    }

    /** Opens the row's swipe menu and taps its item, as a left swipe and a tap do. */
    private static void swipeItem(NotesListPage page, int position, int index) {
        SwipeMenuListView list = list(page);
        list.smoothOpenMenu(position);
        // A fresh row view is built for the opened position. Its child 1 is the menu container,
        // and index picks a button in the order the screen's menu creator added them (0 stars and
        // 2 deletes, in these tests).
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void listScreenStartsEmpty() {
        NotesListPage page = start(NotesListPage.class);
        assertEquals("All notes", page.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_txt).getVisibility());
        assertNotNull(page.findViewById(R.id.fab));
        assertEquals(0, list(page).getAdapter().getCount());
    }

    @Test
    public void rowsShowCapitalisedTitleAndDate() throws Exception {
        saveNote("groceries");
        NotesListPage page = start(NotesListPage.class);
        SwipeMenuListView list = list(page);
        assertEquals(View.GONE, page.findViewById(R.id.empty_txt).getVisibility());
        // The row's date text must equal DateUtils' display format of the bean's own date, so the
        // check holds whatever time the note was saved.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Groceries", ((TextView) row.findViewById(R.id.title)).getText().toString());
        NotesListBean bean = (NotesListBean) list.getAdapter().getItem(0);
        assertEquals(DateUtils.formatDisplayDate(bean.getJavadateObject()),
                ((TextView) row.findViewById(R.id.datetime)).getText().toString());
    }

    @Test
    public void swipeStarShowsInStarredDrawerList() throws Exception {
        saveNote("plain");
        saveNote("important");
        NotesListPage page = start(NotesListPage.class);
        // Row order is not fixed here, so the important note's position is found by its title.
        int position = title(page, 0).equals("Important") ? 0 : 1;
        swipeItem(page, position, 0);
        assertEquals("Marked as important", ShadowToast.getTextOfLatestToast());

        ListView drawer = page.findViewById(R.id.drawer_list);
        // Drawer row 2 filters the same page in place: its title becomes Starred and only the
        // starred note is left.
        drawer.performItemClick(null, 2, 2);
        idle();
        assertEquals("Starred", page.getSupportActionBar().getTitle());
        assertEquals(1, list(page).getAdapter().getCount());
        assertEquals("Important", title(page, 0));
    }

    @Test
    public void swipeDeleteAsksThenRemovesRowAndFile() throws Exception {
        saveNote("to delete");
        NotesListPage page = start(NotesListPage.class);
        File file = new File(((NotesListBean) list(page).getAdapter().getItem(0)).getFilepath());
        swipeItem(page, 0, 2);
        // The delete item opens a confirmation dialog, and its positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The note must be gone from storage, from the adapter and from the notesdata table alike.
        assertFalse(file.exists());
        assertEquals(0, list(page).getAdapter().getCount());
        Cursor c = new DBCommunicator(app).dbhelper.getReadableDatabase().rawQuery("select * from notesdata", null);
        assertEquals(0, c.getCount());
    }

    @Test
    public void searchKeepsTitlesStartingWithTheTerm() throws Exception {
        saveNote("groceries");
        saveNote("my groceries");
        NotesListPage page = start(NotesListPage.class);
        Toolbar toolbar = page.findViewById(R.id.my_awesome_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(0).getActionView();
        search.setQuery("gro", false);
        // Matching is by title prefix: "gro" keeps "Groceries" but drops "My groceries", which
        // only contains it. The query filters without being submitted.
        assertEquals(1, list(page).getAdapter().getCount());
        assertEquals("Groceries", title(page, 0));
        search.setQuery("", false);
        assertEquals(2, list(page).getAdapter().getCount());
    }

    @Test
    public void sortByNameIsAppliedAndRemembered() throws Exception {
        saveNote("banana");
        saveNote("apple");
        saveNote("cherry");
        NotesListPage page = start(NotesListPage.class);
        shadowOf(page).clickMenuItem(R.id.sort);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choice 0 of the sort dialog, by name, is picked and then confirmed.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Apple", title(page, 0));
        assertEquals("Cherry", title(page, 2));
        // The choice is stored as sortingType 0; the default 1 here makes a missing key fail.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("sortingType", 1));
        page = start(NotesListPage.class);
        // A new page applies the remembered order, so Banana sits between Apple and Cherry.
        assertEquals("Banana", title(page, 1));
    }

    @Test
    public void ratingPromptOnFifthLaunchAndNotNowResets() {
        // Four launches show no dialog; the fifth shows the rating prompt.
        for (int i = 0; i < 4; i++)
            start(NotesListPage.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start(NotesListPage.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button sets the stored "value" count back to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("value", 0));
    }

    @Test
    public void missingStoragePermissionIsAskedAndDenialExplained() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotesListPage page = start(NotesListPage.class);
        // With both storage permissions denied, the page requests them with code 2909.
        assertEquals(2909, shadowOf(page).getLastRequestedPermission().requestCode);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The "value" preference used by the rating prompt is not yet written.
        assertFalse(prefs.contains("value"));
        // The denial is delivered by calling the result callback directly with two denied results;
        // the page must then explain with a dialog.
        page.onRequestPermissionsResult(2909, new String[0],
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("This permissions are must"));
    }
}

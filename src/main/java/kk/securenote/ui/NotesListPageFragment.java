/*
 * Loads notes from the notesdata table, turns each row into a list bean, and shows them in a
 * swipe-menu list with a floating add button. refreshList is the reload path: it derives the SQL
 * sort column from sortType, runs getListData with the current starred and search filters, and
 * feeds the adapter. Category changes, sorting, deletes, star toggles and sync updates all end in
 * it. Typing a search filters the already loaded rows in memory by title prefix, while a reload
 * filters in SQL by substring. The latest instance sits in a static field that getThis returns.
 */
package kk.securenote.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import inno.easynotes.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.backup.ServerSyncUtils;
import kk.securenote.fileutils.ReadFile;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.SwipeListMenuComponents;

public class NotesListPageFragment extends Fragment {
    private NotesListAdapter adapter;
    private NotesListPage activity;
    private Handler handler = new Handler();
    private SwipeMenuListView list;
    /**
     * Pending choice while the sort dialog is open: 0 sorts by title, any other value by date.
     * sortIndicator holds the confirmed choice. Both start from the "sortingType" preference,
     * which defaults to 1 (by date).
     */
    private int sortType = 0;
    private int sortIndicator = 0;
    /**
     * Column appended to the ORDER BY clause. refreshList sets it to "title" or "dateandtime"
     * before each load.
     */
    private String sortString = "";
    private TextView no_notes;
    /**
     * Rows from the last database load. While searching, the adapter may hold a filtered copy
     * instead.
     */
    private ArrayList<NotesListBean> listData = new ArrayList<NotesListBean>();
    private SQLiteDatabase dbw;
    private DBCommunicator dbcom;
    /**
     * Last search text. getListData also uses it as a SQL substring filter on the next reload.
     */
    private String searchString = "";
    /**
     * When true, loads keep only starred rows.
     */
    private boolean isStarred = false;
    /**
     * Set to the newest instance in onCreateView. It is null until a view has been created.
     */
    private static NotesListPageFragment notesListPageFragment;
    private ReadFile readFile;
    private SharedPreferences prefs;
    private RelativeLayout sync_indicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // activity is assigned inside this call, and every later step in this method uses it.
        final RelativeLayout layout = (RelativeLayout) View.inflate(
                (activity = (NotesListPage) getActivity()), R.layout.noteslistpage,
                null);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        notesListPageFragment = this;
        readFile = new ReadFile();
        sortType = sortIndicator = prefs.getInt("sortingType", 1);
        list = layout.findViewById(R.id.list);
        list.setOnItemClickListener(new list_click());
        list.setOnItemLongClickListener(new list_long_click());
        SwipeListMenuComponents.applySwipeMenu(activity, list);
        no_notes = layout.findViewById(R.id.empty_txt);
        sync_indicator = layout.findViewById(R.id.sync_indicator);
        final FloatingActionButton fab = layout.findViewById(R.id.fab);
        // The button starts hidden and is shown 300 ms later. The slide animations are attached
        // only after that first show, so later scroll-driven hides and shows use them.
        fab.hide(false);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                fab.show(true);
                fab.setShowAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.show_from_bottom));
                fab.setHideAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.hide_to_bottom));

            }
        }, 300);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No extra is passed, so the editor opens without an existing note.
                Intent intent = new Intent(activity, EditorPage.class);
                startActivityForResult(intent, 0);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Compares the first visible row with the last one seen. Moving from row 3 to row
                // 5 hides the button, moving back shows it, and no change leaves it as is.
                if (firstVisibleItem > mPreviousVisibleItem)
                    fab.hide(true);
                else if (firstVisibleItem < mPreviousVisibleItem)
                    fab.show(true);

                mPreviousVisibleItem = firstVisibleItem;
            }
        });

        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // the adapter may hold a filtered list while searching
                NotesListBean item = (NotesListBean) adapter.getItem(position);
                switch (index) {
                    case 0:
                        // Swipe button 0 toggles the star: it flips the bean, writes the stored
                        // flag keyed by file path, then sends the note to the server again.
                        item.setFavorite(!item.isFavorite());
                        if (item.isFavorite())
                            Toast.makeText(activity, "Marked as important", Toast.LENGTH_LONG).show();
                        else Toast.makeText(activity, "Unmarked as important", Toast.LENGTH_LONG).show();
                        ContentValues values = new ContentValues();
                        // stored inverted: 0 means starred
                        values.put("favorite", !item.isFavorite() ? 1 : 0);
                        dbcom.updateValues(values, "notesdata",
                                item.getFilepath());

                        // getListData replaced the bean's date with a locale display format, so it
                        // is rewritten in the stored pattern before the note is sent.
                        item.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(item.getJavadateObject()));
                        ServerSyncUtils.getThis().insertDataToServer(item, readFile.getFileContent(item.getFilepath())
                                , prefs.getString("server_user_id", ""), activity, dbcom);

                        refreshList();
                        break;
                    case 1:
                        shareProcess(item);
                        break;
                    case 2:
                        deleteProcess(item);
                        break;
                }

                return false;
            }
        });


        // Created here, before onStart posts the first refreshList and before the sync check below
        // uses it.
        dbcom = new DBCommunicator(activity);

        activity.getSupportActionBar().setTitle(getString(R.string.all_notes));
        ServerSyncUtils.getThis().checkAnyDataHaveToSync(activity, dbcom, prefs.getString("server_user_id", ""));
        return layout;
    }

    /**
     * First visible row from the previous scroll callback; it starts at 0.
     */
    private int mPreviousVisibleItem;

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads through the posted refresh, which also creates the adapter on the
        // first start.
        updateSyncUI();
    }

    public static NotesListPageFragment getThis() {
        return notesListPageFragment;
    }

    class list_click implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The position indexes the adapter's data, so during a search it picks from the
            // filtered rows. The putExtra overload used needs the bean to be Serializable or
            // Parcelable.
            NotesListBean item = (NotesListBean) adapter.getItem(position);
            Intent intent = new Intent(activity, EditorPage.class);

            intent.putExtra("notes", item);
            startActivityForResult(intent, 0);

        }

    }

    class list_long_click implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {

            list.smoothOpenMenu(position);
            // Returning true consumes the long press, so the item click does not also open the
            // editor.
            return true;
        }
    }


    public void updateCategory(Common.CurrentList category) {
        // A category other than these two leaves isStarred and the title unchanged but still
        // reloads.
        if (category == Common.CurrentList.NOTES_LIST) {
            isStarred = false;
            activity.getSupportActionBar().setTitle(getString(R.string.all_notes));
        } else if (category == Common.CurrentList.STARRED_LIST) {
            isStarred = true;
            activity.getSupportActionBar().setTitle(getString(R.string.starred));

        }
        refreshList();
    }

    public void updateSyncUI() {
        // Posting runs the reload on the handler's thread, the one that created the fragment. A
        // caller on another thread can therefore request a refresh without touching views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    private void shareProcess(NotesListBean item) {
        StoreUtils.shareText(activity, readFile.getFileContent(item.getFilepath()));
    }

    private void deleteProcess(final NotesListBean item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Delete note");
        builder.setMessage("Are you sure? you want to delete this note?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Removes the row, then the file, refreshes the list, and only then asks the
                // server to delete the note.
                dbcom.deleteRow("notesdata", item.getFilepath());
                File file = new File(item.getFilepath());
                file.delete();
                refreshList();
                ServerSyncUtils.getThis().deleteNote(activity, prefs.getString("server_user_id", ""), item);
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Case-insensitive prefix match on titles: for "Groceries", "gro" matches and "cer" does not.
     * The candidates come from listData as it was last loaded, which may already be narrowed by
     * the previous search text. An empty string reloads from the database instead. If no adapter
     * exists yet, the filtered list is not shown.
     */
    public void searchNotesProcess(String str) {
        searchString = str;
        ArrayList<NotesListBean> filterList = new ArrayList<NotesListBean>();
        if (searchString.length() > 0) {
            for (int i = 0; i < listData.size(); i++) {

                if (listData.get(i).getTitle().toLowerCase()
                        .startsWith(searchString.toLowerCase()))
                    filterList.add(listData.get(i));
            }
            if (adapter != null) {
                adapter.setData(filterList);
                adapter.notifyDataSetChanged();
            }
        } else
            refreshList();

    }

    /**
     * Builds and runs the query, reading columns by position: 0 file path, 1 title, 2 stored date,
     * 3 inverted star flag, 4 server id. With the starred list and search "abc", it runs "select *
     * from notesdata where favorite = 0 and title like ? order by dateandtime desc" with the
     * argument "%abc%". The search text is bound as a parameter, while the sort column is appended
     * as text. A readable database is opened for each load and closed afterwards.
     */
    private void getListData() {

        dbw = dbcom.dbhelper.getReadableDatabase();
        listData.clear();
        try {
            String whereQuery = "";
            ArrayList<String> whereArgs = new ArrayList<String>();
            if (isStarred)
                whereQuery += " where favorite = 0";
            if (!TextUtils.isEmpty(searchString)) {
                if (whereQuery.length() > 0)
                    whereQuery += " and title like ? ";
                else
                    whereQuery += " where title like ? ";
                whereArgs.add("%" + searchString + "%");
            }
            String query = "select * from notesdata" + whereQuery;
            if (sortString.equals("title"))
                query += " order by " + sortString;
            else
                query += " order by " + sortString + " desc";
            Cursor c = dbw.rawQuery(query, whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]));
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    NotesListBean item = new NotesListBean();
                    item.setFilepath(c.getString(0));
                    // Upper-cases the first character of the stored title, so "shopping list"
                    // shows as "Shopping list".
                    String firstLetter = c.getString(1).substring(0, 1).toUpperCase();
                    item.setTitle(firstLetter + c.getString(1).substring(1));
                    String dateStr = c.getString(2);
                    SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    // The stored text uses the same "yyyy-MM-dd HH:mm:ss" English pattern that the
                    // star toggle writes back. The parsed Date is kept so it can be formatted
                    // again.
                    Date resultdate = storedFormat.parse(dateStr);
                    item.setJavadateObject(resultdate);
                    // The shown date uses the device's default locale date-time format.
                    item.setDatetime(DateFormat.getDateTimeInstance().format(resultdate));
                    item.setFavorite(c.getInt(3) == 0);
                    item.setServerId(c.getString(4));
                    listData.add(item);

                } while (c.moveToNext());
            }
            c.close();
            dbw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void refreshList() {
        // sortType 0 orders by title ascending. Any other value orders by dateandtime, newest
        // first.
        if (sortType == 0) {
            sortString = "title";
            getListData();
        } else {
            sortString = "dateandtime";

            getListData();


        }
        // Reuses the adapter when the list already has one. Otherwise it creates and attaches a
        // new one over listData.
        if (adapter != null && list.getAdapter() != null) {
            adapter.setData(listData);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NotesListAdapter(activity, listData);
            list.setAdapter(adapter);
        }

        // The empty-state text shows only when the load returned no rows.
        if (listData.size() == 0)
            no_notes.setVisibility(View.VISIBLE);
        else
            no_notes.setVisibility(View.GONE);

    }

    public void doSortProcess() {
        // Index 0 is by name and index 1 by date, preselected from sortIndicator. Tapping an
        // option only changes sortType. "Sort" confirms it into sortIndicator, stores it under
        // "sortingType" and reloads.
        CharSequence[] items = {"By Name", "By Date"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select to sort");
        builder.setSingleChoiceItems(items, sortIndicator, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (item == 0)
                    sortType = 0;
                else
                    sortType = 1;

            }
        });
        builder.setPositiveButton("Sort", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (sortType == 0) {
                    sortIndicator = 0;
                    prefs.edit().putInt("sortingType", 0).commit();
                    refreshList();
                } else {
                    sortIndicator = 1;
                    prefs.edit().putInt("sortingType", 1).commit();
                    refreshList();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        // Cancel, Back or Sort: sortType goes back to the confirmed choice.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                sortType = sortIndicator;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}

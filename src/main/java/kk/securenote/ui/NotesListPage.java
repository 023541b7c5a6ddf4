/*
 * Hosts the notes list screen: onCreate sets up the toolbar, the database helper, the list
 * fragment, the banner ad and the billing helper, then either asks for storage permissions or
 * advances the rating-prompt counter. Menu, drawer and search events become calls on the fragment
 * (category, sort, search), calls on the sync helper, or new activities. currentList is shared
 * state that picks the drawer selection in onStart and the toolbar title in onUpdateCurrentTitle.
 * isInAppSuccess is read once in onCreate and decides whether the remove-ad item is shown and
 * whether the billing helper is created up front.
 */
package kk.securenote.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdView;

import inno.easynotes.R;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.backup.ServerSyncUtils;
import kk.securenote.utility.AdsUtils;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.IAPLocalHelper;

public class NotesListPage extends BaseActivityWithDrawer {

    private NotesListPageFragment notesListPageFragment;
    private AdView adView;
    /**
     * Which list the fragment shows. Only drawer positions 1 and 2 change it, and onStart and
     * onUpdateCurrentTitle read it.
     */
    private Common.CurrentList currentList = Common.CurrentList.NOTES_LIST;
    /**
     * True only when the stored in-app purchase value equals "Success". It is set only in
     * onCreate.
     */
    private boolean isInAppSuccess;
    /**
     * Created in onCreate when nothing is purchased, or later by removeAdProcess. Otherwise it
     * stays null, which onActivityResult checks before delegating.
     */
    private IAPLocalHelper iapLocalHelper;
    private DBCommunicator dbCommunicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        dbCommunicator = new DBCommunicator(this);

        notesListPageFragment = new NotesListPageFragment();
        setCurrentFragment(notesListPageFragment);

        adView = findViewById(R.id.adView);

        AdsUtils.loadBanner(adView, this);

        isInAppSuccess = Common.readInAppData(this).equals("Success");

        if (!isInAppSuccess)
            iapLocalHelper = new IAPLocalHelper(this);
        // checkPermission returns true when it has just issued a permission request. The rating
        // counter is then not advanced on this launch.
        if (checkPermission())
            return;
        manualRating();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On every start, the base class's drawer setup gets whether ads are still active, plus
        // index 1 for the starred list or 0 otherwise.
        if (currentList == Common.CurrentList.STARRED_LIST)
            setNavigationAdapterValues(!isInAppSuccess, 1);
        else setNavigationAdapterValues(!isInAppSuccess, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes_list_page_menu, menu);
        // The search field is built in code from the action bar's themed context and added as an
        // extra item (id 0, order 1). The item always shows its icon and expands into the field.
        final SearchView searchView = new SearchView(getSupportActionBar()
                .getThemedContext());
        searchView.setQueryHint("");
        MenuItem item = menu.add(0, 0, 1, getString(R.string.search));
        item.setActionView(searchView);
        item.setIcon(R.drawable.search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                // Losing focus clears the search. An empty string makes the fragment reload the
                // list from the database.
                if (!hasFocus)
                    notesListPageFragment.searchNotesProcess("");
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submitting only hides the keyboard and shows the toolbar progress indicator for
                // one second. Filtering has already happened in onQueryTextChange.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                setSupportProgressBarIndeterminateVisibility(true);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        setSupportProgressBarIndeterminateVisibility(false);
                    }
                }, 1000);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Filters on every keystroke. Returning false leaves the default handling to the
                // SearchView.
                notesListPageFragment.searchNotesProcess(s);

                return false;
            }
        });
        // Remove-ad is hidden once purchased. Sync is hidden until a "server_user_id" entry exists
        // in preferences.
        if (isInAppSuccess) {
            menu.findItem(R.id.menu_removead).setVisible(false);
        }
        if (!prefs.contains("server_user_id")) {
            menu.findItem(R.id.menu_sync).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the event first, so the home icon opens the drawer instead of
        // reaching the switch.
        if (getDrawerToggle().onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case R.id.menu_removead:
                removeAdProcess();
                break;
            case R.id.menu_sync:
                // With a network, the three sync-helper calls run in this order with the same
                // stored server user id. Without one, only a toast is shown.
                if (ServerSyncUtils.getThis().isNetworkAvailable(this)) {
                    ServerSyncUtils.getThis().detectFirstTimeSyncData(this, dbCommunicator);
                    ServerSyncUtils.getThis().downloadingPreviousData(this, prefs.getString("server_user_id", ""), dbCommunicator);
                    ServerSyncUtils.getThis().checkAnyDataHaveToSync(this, dbCommunicator, prefs.getString("server_user_id", ""));
                } else
                    Toast.makeText(this, getString(R.string.check_network_connection), Toast.LENGTH_LONG).show();
                break;
            case R.id.sort:
                notesListPageFragment.doSortProcess();
                break;

            case R.id.action_follow_us:
                StoreUtils.twitterFollowUs(this, "https://twitter.com/examplenotes");
                break;

            case R.id.action_like_us:
                StoreUtils.facebookLikeUs(this, "https://www.facebook.com/examplenotes");
                break;
            case R.id.settings:
                startActivityForResult(new Intent(this, PreferencePage.class), 0);
                break;
            default:
                break;
        }

        // Returns true for every item, unknown ids included, so no selection reaches the base
        // class.
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (iapLocalHelper != null && !iapLocalHelper.onActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Common.logI("TAG", "@@@@@@@@@@ onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Counts launches in the "value" preference, starting from 1, and prompts when the count
     * reaches 5. Four launches store 2, 3, 4 and 5, and the fifth launch shows the dialog. "Not
     * Now" resets the count to 1. "Yes" stores nothing, so the prompt reappears on each later
     * launch until "status" becomes true through drawer position 5.
     */
    private void manualRating() {

        if (!prefs.getBoolean("status", false)) {
            int value = prefs.getInt("value", 1);
            if (value == 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("If you like Easy Notes, Share your comments for our reference. Thanks for your support!");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        prefs.edit().putInt("value", 1).commit();
                    }
                });
                builder.show();

            } else {
                prefs.edit().putInt("value", value + 1).commit();
            }
        }
    }

    /**
     * Starts the purchase flow when nothing is purchased, creating the billing helper if onCreate
     * did not. Otherwise it only reports that the purchase already exists.
     */
    private void removeAdProcess() {
        if (!isInAppSuccess) {
            if (iapLocalHelper == null)
                iapLocalHelper = new IAPLocalHelper(this);
            iapLocalHelper.doPurchaseProcess();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.info));
            builder.setMessage(getString(R.string.you_have_already_purchase));
            builder.setNeutralButton(getString(R.string.ok), null);
            builder.create().show();
        }
    }

    /**
     * Info dialog with a single OK button, used for the permission-denied message.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.info));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.create().show();
    }

    @Override
    public void onSideItemClick(int position) {
        // Positions 1 and 2 switch the shown list. Positions with no case, such as 7, do nothing.
        switch (position) {
            case 1:
                currentList = Common.CurrentList.NOTES_LIST;
                notesListPageFragment.updateCategory(Common.CurrentList.NOTES_LIST);
                break;
            case 2:
                currentList = Common.CurrentList.STARRED_LIST;
                notesListPageFragment.updateCategory(Common.CurrentList.STARRED_LIST);
                break;
            case 3:
                startActivity(new Intent(this, SyncActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case 5:
                StoreUtils.rateToStore(this);
                // Marking "status" stops manualRating from counting or prompting on later
                // launches.
                prefs.edit().putBoolean("status", true).commit();
                break;
            case 6:
                StoreUtils.shareThisAppLink(this, getString(R.string.share_us_msg));
                break;
            case 8:
                removeAdProcess();
                break;
            case 9:
                startActivityForResult(new Intent(this, PreferencePage.class), 0);
                break;

        }
    }

    @Override
    public void onUpdateCurrentTitle() {
        // The title follows currentList, so it matches the last list chosen in the drawer.
        if (currentList == Common.CurrentList.STARRED_LIST)
            getSupportActionBar().setTitle(getString(R.string.starred));
        else getSupportActionBar().setTitle(getString(R.string.all_notes));
    }

    /**
     * On API 23 and later, requests both storage permissions together when either is missing, and
     * returns true. It returns false when both are granted, or on older versions where there is no
     * runtime request. Request code 2909 must match the case in onRequestPermissionsResult.
     */
    private boolean checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsRead = false, needsWrite = false;
            if ((ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                needsRead = true;
            }
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needsWrite = true;
            }
            Common.logI("TAG", "@@@@@@@@@@ needsRead, needsWrite :: " + needsRead + ", " + needsWrite);
            if (needsRead || needsWrite) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        2909);
                return true;
            }
        }
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2909: {

                // Only the first result is checked, which belongs to the write permission given
                // the order of the request array.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Common.logI("Permission", "Granted");
                } else {
                    Common.logI("Permission", "Denied");
                    showMessage("This permissions are must to run this app, so please allow this permissions");
                }
            }
            break;

        }
    }

}

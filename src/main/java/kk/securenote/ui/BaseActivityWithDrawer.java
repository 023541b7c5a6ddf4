/*
 * Base for screens with the side drawer. onCreate builds the drawer layout, loads the shared
 * preferences and wires the toolbar toggle. Subclasses supply onSideItemClick for a tapped row and
 * onUpdateCurrentTitle for the title after the drawer closes. A subclass fills the rows with
 * setNavigationAdapterValues and swaps the page with setCurrentFragment, and onPostCreate then
 * syncs the toggle's icon with the drawer's state.
 */
package kk.securenote.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import inno.easynotes.R;

/**
 * A screen with the side drawer: the toolbar, the fragment container, the banner and the drawer's
 * rows. Rows: 0 heading, 1 All notes, 2 Starred, 3 Sync, 4 Info, 5 Rate us, 6 Share us,
 * 7 heading, 8 Remove ads, 9 Settings.
 */
public abstract class BaseActivityWithDrawer extends BaseActivity {
    protected SharedPreferences prefs;
    protected Handler handler = new Handler();
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_page);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.drawer_list);
        // Both description arguments are the app name; the toggle ties the toolbar's button to
        // opening and closing the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                findViewById(R.id.my_awesome_toolbar), R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Once the drawer is shut, the subclass puts back the title for the page now
                // shown.
                onUpdateCurrentTitle();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before the row is handled, so any screen or fragment the
                // handler opens appears with the drawer already shutting.
                drawerLayout.closeDrawers();
                onSideItemClick(position);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity's state is restored, so the toolbar icon matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public void setCurrentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Fills the drawer and marks selected: 0 All notes, 1 Starred. Without the remove-ads offer,
     * row 8 says the ads are removed, so the rows keep their positions.
     */
    public void setNavigationAdapterValues(boolean showRemoveAd, int selected) {
        String[] items = getResources().getStringArray(R.array.drawer_items);
        if (!showRemoveAd)
            items[8] = getString(R.string.ads_removed);
        drawerList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_activated_1, items));
        // The drawer's row 0 is a heading, so selected is shifted by one: selected 1 (Starred)
        // checks row 2.
        drawerList.setItemChecked(selected + 1, true);
    }

    public abstract void onSideItemClick(int position);

    public abstract void onUpdateCurrentTitle();
}

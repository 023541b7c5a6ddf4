/*
 * Robolectric tests of the list screen's ad-removal purchase, its drawer rows and toolbar links,
 * and the settings screen's more-apps entry. Tests drive the drawer by row position or the toolbar
 * by menu id. They then read the next started intent, the latest toast or dialog, or the in-app
 * data that Common stores. BillingStandIn's paid flag is static, so the @After method resets it to
 * unpaid after every test.
 */
package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import billing.BillingStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import inno.easynotes.R;
import kk.securenote.ui.InfoActivity;
import kk.securenote.ui.NotesListPage;
import kk.securenote.ui.PreferencePage;
import kk.securenote.ui.SyncActivity;
import kk.securenote.utility.Common;

public class ExtrasTest extends NotesTestBase {

    @After
    public void unpaid() {
        BillingStandIn.setPaid(false);
    }

    /**
     * Clicks the row, idles so its posted work runs, then pops the next started activity, or null
     * if none was started. Each call consumes one intent, so the calls must follow the order in
     * which rows are clicked.
     */
    private static Intent drawer(NotesListPage page, int position) {
        ((ListView) page.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
        idle();
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * findItem gives null if the toolbar menu lacks menu_removead, and this line then throws.
     */
    private static boolean removeAdShown(NotesListPage page) {
        Toolbar toolbar = page.findViewById(R.id.my_awesome_toolbar);
        return toolbar.getMenu().findItem(R.id.menu_removead).isVisible();
    }

    @Test
    public void unpaidPurchaseLeavesAdsOn() {
        NotesListPage page = start(NotesListPage.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.adView).getVisibility());
        shadowOf(page).clickMenuItem(R.id.menu_removead);
        assertEquals(app.getString(R.string.purchase_not_done), ShadowToast.getTextOfLatestToast());
        // A refused purchase must leave the stored in-app data empty.
        assertEquals("", Common.readInAppData(app));
        assertTrue(removeAdShown(start(NotesListPage.class)));
    }

    @Test
    public void paidPurchaseHidesAdsAndSaysAlreadyPurchased() {
        BillingStandIn.setPaid(true);
        // Drawer row 8 runs the purchase, and its success is checked through the stored in-app
        // data rather than the returned intent.
        drawer(start(NotesListPage.class), 8);
        assertEquals("Success", Common.readInAppData(app));

        // A new page reads the stored purchase on start, which hides both the banner and the
        // remove-ads item.
        NotesListPage page = start(NotesListPage.class);
        assertEquals(View.GONE, page.findViewById(R.id.adView).getVisibility());
        assertFalse(removeAdShown(page));
        drawer(page, 8);
        assertEquals(app.getString(R.string.you_have_already_purchase),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void drawerMenuAndSettingsOpenTheirScreensAndLinks() {
        NotesListPage page = start(NotesListPage.class);
        assertEquals(SyncActivity.class.getName(), drawer(page, 3).getComponent().getClassName());
        Intent info = drawer(page, 4);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        ViewGroup content = start(InfoActivity.class, info).findViewById(android.R.id.content);
        assertEquals("Easy Notes\nVersion 1.0", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("market://details?id=inno.easynotes", drawer(page, 5).getDataString());
        // Opening the store page must also store status as true; the false default makes a missing
        // key fail.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("status", false));
        // Row 6's intent wraps the share intent under EXTRA_INTENT.
        Intent share = drawer(page, 6).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_us_msg)));
        assertEquals(PreferencePage.class.getName(), drawer(page, 9).getComponent().getClassName());

        shadowOf(page).clickMenuItem(R.id.action_follow_us);
        assertEquals("https://twitter.com/examplenotes", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(page).clickMenuItem(R.id.action_like_us);
        assertEquals("https://www.facebook.com/examplenotes", shadowOf(page).getNextStartedActivity().getDataString());

        PreferencePage settings = start(PreferencePage.class);
        Preference moreApps = settings.findPreference("moreapps");
        // The listener is called directly, so a preference without one fails here with a null
        // pointer.
        moreApps.getOnPreferenceClickListener().onPreferenceClick(moreApps);
        assertEquals(app.getString(R.string.more_apps_url), shadowOf(settings).getNextStartedActivity().getDataString());
    }
}

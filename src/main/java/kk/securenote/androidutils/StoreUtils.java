/*
 * Opens outside screens for the app: a text share through the system chooser, web or store links
 * through ACTION_VIEW intents, and rating, which tries the store app's market: link first and
 * falls back to the store's web page. Every link goes through openUrl. Both the rating fallback
 * and the app-link share build the web address with storeLink from the package name.
 */
package kk.securenote.androidutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import inno.easynotes.R;

/** Sharing, and links to the app store and the social pages. */
public class StoreUtils {

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void twitterFollowUs(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void facebookLikeUs(Activity activity, String url) {
        openUrl(activity, url);
    }

    /** The store app's page of this app, or the store's web page when there is no store app. */
    public static void rateToStore(Activity activity) {
        try {
            openUrl(activity, "market://details?id=" + activity.getPackageName());
        } catch (ActivityNotFoundException e) {
            openUrl(activity, storeLink(activity));
        }
    }

    public static void shareThisAppLink(Activity activity, String message) {
        shareText(activity, message + "\n" + storeLink(activity));
    }

    public static void openMoreApps(Activity activity) {
        openUrl(activity, activity.getString(R.string.more_apps_url));
    }

    private static String storeLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    private static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

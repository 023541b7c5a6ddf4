/*
 * Installs a swipe menu on a notes list so every row reveals the same three items.
 */
package kk.securenote.utility;

import android.app.Activity;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

public class SwipeListMenuComponents {

    /** Gives each row the swipe items 0 star, 1 share, 2 delete. */
    public static void applySwipeMenu(final Activity activity, SwipeMenuListView list) {
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The order of adding sets each item's index, 0, 1 and 2, so a handler that acts
                // by index depends on this order.
                menu.addMenuItem(new SwipeMenuItem(activity, "Star", 0xFFF9A825));
                menu.addMenuItem(new SwipeMenuItem(activity, "Share", 0xFF1565C0));
                menu.addMenuItem(new SwipeMenuItem(activity, "Delete", 0xFFC62828));
            }
        });
    }
}

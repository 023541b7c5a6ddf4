// Stand-in for the swipe-menu list library (served nowhere reachable): one item of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    final String title;
    final int color;

    public SwipeMenuItem(Context context, String title, int color) {
        this.title = title;
        this.color = color;
    }
}

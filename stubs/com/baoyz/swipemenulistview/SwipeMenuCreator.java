// Stand-in for the swipe-menu list library (served nowhere reachable): fills each row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

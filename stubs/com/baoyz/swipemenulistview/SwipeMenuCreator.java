// Stand-in for com.baoyz.swipemenulistview (not served by any registry), written from its callers:
// fills the swipe menu of each list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

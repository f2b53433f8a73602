// Stand-in for com.baoyz.swipemenulistview (not served by any registry), written from its callers:
// the buttons shown when a list row is swiped.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final Context context;
    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}

// Stand-in for SwipeMenuListView, written for this project: fills the menu of each list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

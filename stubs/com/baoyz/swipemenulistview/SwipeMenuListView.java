// Stand-in for com.baoyz.swipemenulistview (not served by any registry), written from its callers:
// a ListView whose rows each carry a menu built by the SwipeMenuCreator. The menu's buttons are
// real clickable views placed beside the row's content, hidden until the row is swiped in the
// set direction; clicking one calls onMenuItemClick(position, menu, index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private int direction = DIRECTION_LEFT;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;
    private OnSwipeListener onSwipeListener;

    private Row openRow;
    private float downX;
    private float downY;
    private int touchPosition = INVALID_POSITION;
    private boolean swiping;
    private final int touchSlop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        onMenuStateChangeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    // --- swipe gesture ---

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (swiping || startSwipe(ev)) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                Row row = rowAt(touchPosition);
                if (row != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Any release past the touch slop in the swipe direction opens the menu, e.g.
                    // with DIRECTION_LEFT a finger that ends 30 px left of where it went down
                    // gives -30 * 1 < 0. The library instead opens only on a fling or a drag
                    // beyond half the menu's width, and otherwise scrolls the row back closed.
                    if ((ev.getX() - downX) * direction < 0) {
                        openMenu(row);
                    } else if (row == openRow) {
                        closeMenu();
                    }
                }
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipeEnd(touchPosition);
                }
                // the list itself forgets the gesture
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        touchPosition = pointToPosition((int) downX, (int) downY);
        if (openRow != null && openRow != rowAt(touchPosition)) {
            closeMenu();
        }
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!swiping && menuCreator != null && rowAt(touchPosition) != null
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeStart(touchPosition);
            }
        }
        return swiping;
    }

    private Row rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof Row ? (Row) child : null;
    }

    private void openMenu(Row row) {
        if (row.menu == null || row == openRow) {
            return;
        }
        closeMenu();
        // The menu appears at once by turning visible; the library slides the row over to it with
        // an animation.
        row.menuView.setVisibility(View.VISIBLE);
        openRow = row;
        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onMenuOpen(row.position);
        }
    }

    private void closeMenu() {
        Row row = openRow;
        if (row == null) {
            return;
        }
        openRow = null;
        row.menuView.setVisibility(View.GONE);
        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onMenuClose(row.position);
        }
    }

    // --- rows: the adapter's view plus the menu ---

    private class Row extends LinearLayout {

        View content;
        SwipeMenu menu;
        final LinearLayout menuView;
        int position;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
            menuView.setVisibility(View.GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            if (menuCreator != null) {
                menu = new SwipeMenu(context);
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    menuView.addView(itemView(menu.items.get(i), i));
                }
            }
        }

        private View itemView(SwipeMenuItem item, final int index) {
            ImageView button = new ImageView(getContext());
            button.setBackgroundDrawable(item.background);
            if (item.icon != 0) {
                button.setImageResource(item.icon);
            }
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setLayoutParams(new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            button.setClickable(true);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen && openRow == Row.this) {
                        closeMenu();
                    }
                }
            });
            return button;
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            // the content fills the row; the menu sits on the side the row is swiped from
            addView(view, direction == DIRECTION_RIGHT ? 1 : 0, new LayoutParams(0, height, 1f));
        }
    }

    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            if (row == openRow) {
                closeMenu();
            }
            View content = adapter.getView(position, row.content, parent);
            if (content != row.content) {
                row.setContent(content);
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}

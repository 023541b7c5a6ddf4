// Stand-in for the swipe-menu list library (served nowhere reachable): a ListView whose row shows
// its menu items beside it after a left swipe or smoothOpenMenu(position); tapping an item calls
// the listener with (position, menu, index), and the menu closes when the listener returns false.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = -1;
    private float downX;
    private float downY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * This stub only records the position and redraws, with no animation and no check that the row
     * is on screen. The library's smoothOpenMenu acts only on a row that is visible.
     */
    public void smoothOpenMenu(int position) {
        openPosition = position;
        invalidateViews();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float slop = 2 * ViewConfiguration.get(getContext()).getScaledTouchSlop();
            int position = pointToPosition((int) downX, (int) downY);
            // Here a swipe counts only on release, judged from the down and up points alone. The
            // library follows the finger on each move and slides the menu along with it.
            if (downX - ev.getX() > slop && Math.abs(ev.getY() - downY) < slop && position != INVALID_POSITION) {
                // a left swipe opens the row's menu instead of clicking the row
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                smoothOpenMenu(position);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** Puts each row of the given adapter beside its menu, which shows on the open row only. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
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
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.addView(adapter.getView(position, null, row),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.addView(new LinearLayout(getContext()), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                adapter.getView(position, row.getChildAt(0), row);
            }
            LinearLayout menuLayout = (LinearLayout) row.getChildAt(1);
            menuLayout.removeAllViews();
            menuLayout.setVisibility(position == openPosition ? VISIBLE : GONE);
            if (position == openPosition && menuCreator != null) {
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    final int index = i;
                    TextView button = new TextView(getContext());
                    button.setText(menu.items.get(i).title);
                    button.setBackgroundColor(menu.items.get(i).color);
                    button.setTextColor(Color.WHITE);
                    button.setGravity(Gravity.CENTER);
                    button.setPadding(30, 0, 30, 0);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuItemClickListener == null
                                    || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                                openPosition = -1;
                                invalidateViews();
                            }
                        }
                    });
                    menuLayout.addView(button, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}

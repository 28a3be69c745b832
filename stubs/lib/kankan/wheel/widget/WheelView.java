/*
 * Stand-in for kankan.wheel.widget.WheelView of the android-wheel library (not served by any
 * registry). A small replacement: it shows the current item between its two neighbours, and a
 * vertical drag or a tap on a neighbour moves to another item. Only what LanguageChooserActivity
 * calls: setViewAdapter, getViewAdapter, setCurrentItem and getCurrentItem.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel of items: the previous item, the current item and the next item, top to
 * bottom. Dragging up by one row moves to the next item, dragging down to the previous one.
 */
public class WheelView extends LinearLayout {

	/** Rows shown: the current item in the middle. */
	private static final int VISIBLE_ITEMS = 3;
	/** Neighbours are drawn faded so that the current item stands out. */
	private static final float NEIGHBOUR_ALPHA = 0.4f;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int touchSlop;
	private float downY;
	private float lastY;
	/** The row height when the touch began; rebuilt rows are not measured until the next layout. */
	private int rowHeight;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		showItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's items (e.g. -1 for an item not found) is ignored, and the
	 * current item stays.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		showItems();
	}

	/**
	 * Rebuilds the rows. A row without an item (before the first or after the last) holds an
	 * invisible copy of the current item, so every row keeps the same height.
	 */
	private void showItems() {
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			View item;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				item = viewAdapter.getItem(i, this);
				item.setAlpha(i == currentItem ? 1f : NEIGHBOUR_ALPHA);
			} else {
				item = viewAdapter.getItem(currentItem, this);
				item.setVisibility(INVISIBLE);
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				lastY = downY;
				rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				// One item per row height dragged.
				if (rowHeight > 0 && Math.abs(event.getY() - lastY) >= rowHeight) {
					setCurrentItem(currentItem + (event.getY() < lastY ? 1 : -1));
					lastY = event.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				// A tap, not a drag: the tapped row's item becomes current.
				if (Math.abs(event.getY() - downY) < touchSlop) {
					for (int row = 0; row < getChildCount(); row++) {
						View child = getChildAt(row);
						if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
							setCurrentItem(currentItem + row - VISIBLE_ITEMS / 2);
							break;
						}
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}

/*
 * Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter of the android-wheel library (not
 * served by any registry). Only what WheelView and AbstractWheelTextAdapter need.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a WheelView its items.
 */
public interface WheelViewAdapter {

	public int getItemsCount();

	/**
	 * @return a new view showing the item at index, for parent
	 */
	public View getItem(int index, ViewGroup parent);
}

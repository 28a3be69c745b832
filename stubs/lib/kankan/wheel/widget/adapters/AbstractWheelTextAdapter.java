/*
 * Stand-in for kankan.wheel.widget.adapters.AbstractWheelTextAdapter of the android-wheel library
 * (not served by any registry). Only what LanguageChooserActivity calls: the protected constructor
 * (Context, itemResource, itemTextResource), setItemTextResource, getItemsCount and getItemText.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are text: each item inflates itemResource and shows
 * getItemText(index) in its TextView itemTextResource.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private LayoutInflater inflater;
	private int itemResource;
	private int itemTextResource;

	/**
	 * @param itemResource the item's layout
	 * @param itemTextResource the id of the TextView in that layout that shows the text
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, ViewGroup parent) {
		View view = inflater.inflate(itemResource, parent, false);
		TextView text = (TextView) view.findViewById(itemTextResource);
		text.setText(getItemText(index));
		return view;
	}
}

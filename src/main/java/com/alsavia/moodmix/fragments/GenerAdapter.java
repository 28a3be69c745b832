/*
 * Shows a filterable list of genres with checkboxes, where tapping a row adds or removes that
 * genre's id in a selection list shared with the genre dialog, up to five entries. The full list
 * is drawn through filteredData, which ItemFilter replaces with the matching subset while storing
 * the lowercased query so getView can highlight the match. Each toggle changes tempGenreArrayList
 * in place and redraws, then setIndicators recounts the selections and, while the genre dialog is
 * showing, asks the fragment to refresh its indicators. The no-result label is shown or hidden
 * after each filter pass.
 */
package com.alsavia.moodmix.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.Gener;
import com.alsavia.moodmix.model.GenerAttribute;
import com.alsavia.moodmix.model.LocalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenerAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, Filterable {

	private static final String TAG = GenerAdapter.class.getSimpleName();
	/**
	 * Full, unfiltered list; filtering and setIndicators always read from this one.
	 */
	private List<Gener> mGenerList;
	/**
	 * Number of shared selections that match a genre in mGenerList, recomputed by setIndicators;
	 * onItemClick refuses new picks once it reaches 5.
	 */
	public byte selectionCounter = 0;
	private Context mContext;
	private GenreDailogFragment genreDailogFragment;
	/**
	 * Selection list owned by the caller; onItemClick adds and removes entries in this same
	 * object, so the caller sees every change.
	 */
	private ArrayList<GenerAttribute> tempGenreArrayList;
	private TextView noResultFoundTextView;
	public boolean programType = false;
	/**
	 * Rows currently shown; starts as the same list object as mGenerList and is swapped for the
	 * filtered subset by publishResults.
	 */
	private List<Gener> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();
	/**
	 * Lowercased query from the last filter pass, used by getView to highlight the matching part
	 * of each name.
	 */
	private String filterText = "";

	public GenerAdapter(ArrayList<Gener> list, Context context,
			GenreDailogFragment genreDailogFragment,
			ArrayList<GenerAttribute> tempGenreArrayList,
			TextView noResultFoundTextView) {
		this.mGenerList = list;
		this.filteredData = list;
		this.mContext = context;
		this.genreDailogFragment = genreDailogFragment;
		this.tempGenreArrayList = tempGenreArrayList;
		this.noResultFoundTextView = noResultFoundTextView;
		selectionCounter = 0;
	}

	public void resetFilterArrayList() {
		this.filteredData = null;
		// Points the visible rows back at the full list; filterText is left as it was.
		this.filteredData = mGenerList;
	}
	public String getFilterText() {
		return this.filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public boolean isProgramType() {
		return programType;
	}

	public void setProgramType(boolean programType) {
		this.programType = programType;
	}

	public byte getSelectionCounter() {
		return selectionCounter;
	}

	public void setSelectionCounter(byte selectionCounter) {
		this.selectionCounter = selectionCounter;
	}

	// view holder class
	static class ViewHolder {
		TextView generNameTextView;
		CheckBox generCheckBox;
		RelativeLayout genreLayout;
	}

	@Override
	public int getCount() {

		return filteredData.size();

	}

	private void checkForNoResultFoundOnFilter() {
		if (filteredData.size() == 0)
			noResultFoundTextView.setVisibility(View.VISIBLE);
		else
			noResultFoundTextView.setVisibility(View.GONE);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Gener; rows are read from filteredData by index
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.mix_program_list, null);

			holder = new ViewHolder();

			holder.generNameTextView = (TextView) view
					.findViewById(R.id.generTextView);
			holder.generCheckBox = (CheckBox) view
					.findViewById(R.id.generCheckBox);
			holder.genreLayout = (RelativeLayout) view
					.findViewById(R.id.genreLayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Rows are recycled, so the text, background and checkbox are all set again here before
		// the selection check, or a row would keep the previous genre's state.
		setTextColorOnFilterAction(holder.generNameTextView, filteredData
				.get(position).getName());
		holder.genreLayout.setBackgroundColor(mContext.getResources().getColor(
				android.R.color.white));

		holder.generCheckBox.setChecked(false);
		// A row counts as selected when any entry's genre id equals this genre's id as text,
		// ignoring case; the first match marks it and ends the loop.
		if (tempGenreArrayList != null)
			for (int counter = 0; counter < tempGenreArrayList.size(); counter++) {

				if (tempGenreArrayList.get(counter).getGenre_id()
						.equalsIgnoreCase(
						 String.valueOf(filteredData.get(position).getId()))) {
					holder.genreLayout.setBackgroundColor(mContext
							.getResources().getColor(
									R.color.color_genre_list_selected));

					holder.generCheckBox.setChecked(true);
					break;
				}
			}
		if (GenreDailogFragment.animateListView)
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.listview_item_animate));

		return view;

	}
	/**
	 * Highlights the first case-insensitive match of filterText in bold green, e.g. name "Jazz
	 * Fusion" with filter "fus" gives startPos 5 and endPos 8, so "Fus" is styled; no filter or no
	 * match sets plain text.
	 */
	private void setTextColorOnFilterAction(TextView textView, String name) {
		int startPos;
		if (filterText != null&&!filterText.equals(""))
			startPos = name.toLowerCase(Locale.US).indexOf(
					filterText.toLowerCase(Locale.US));
		else {
			textView.setText(name);
			return;
		}

		int endPos = startPos + filterText.length();
		if (startPos != -1) {
			Spannable spannable = new SpannableString(name);
			ColorStateList clrGreen = new ColorStateList(new int[][] {
					new int[] {} }, new int[] { Color.GREEN });
			TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null,
					Typeface.BOLD, -1, clrGreen, null);
			spannable.setSpan(highlightSpan, startPos, endPos,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			textView.setText(spannable);
		} else
			textView.setText(name);
	}

	public void setIndicators(boolean animate) {

		selectionCounter = 0;

		// Each shared entry is counted at most once, and only if its id belongs to a genre in the
		// full list, so entries from other sources are not counted.
		for (int counter = 0; counter < tempGenreArrayList.size(); counter++) {
			for (int generIndex = 0; generIndex < mGenerList.size(); generIndex++) {

				if (tempGenreArrayList.get(counter).getGenre_id()
						.equalsIgnoreCase(
								String.valueOf(mGenerList.get(generIndex)
										.getId()))) {
					selectionCounter++;
					break;
				}

			}
		}
		if (LocalModel.getInstance().isSelectGenreDialogShowing())
			genreDailogFragment.setUpGenreSelectorIndicators(animate);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RelativeLayout genreLayout;
		CheckBox generCheckBox;
		genreLayout = (RelativeLayout) view.findViewById(R.id.genreLayout);
		generCheckBox = (CheckBox) genreLayout.findViewById(R.id.generCheckBox);
		// The checkbox state of the tapped row, set in getView from the shared list, decides
		// whether this tap removes or adds.
		if (generCheckBox.isChecked()) {
			for (int counterPos = 0; counterPos < tempGenreArrayList.size(); counterPos++) {

				if (tempGenreArrayList.get(counterPos).getGenre_id()
						.equalsIgnoreCase(String.valueOf(filteredData.get(position).getId()))) {
					// Removes only the first entry with this genre id.
					tempGenreArrayList.remove(counterPos);
					break;
				}

			}

			notifyDataSetChanged();

			setIndicators(false);

		} else {
			// With 5 selections already counted, the tap is refused, an alert names the limit, and
			// the box is unticked.
			if (selectionCounter < 5) {
				GenerAttribute genreObj = new GenerAttribute();
				genreObj.setGenre_id(String.valueOf(filteredData.get(position).getId()));
				tempGenreArrayList.add(genreObj);

				notifyDataSetChanged();
				setIndicators(true);

			} else {
				if (isProgramType())

					MainActivity
							.getInstance()
							.showAleartDailog(
									mContext.getString(R.string.at_most_5_programs_can_be_added));

				else
					MainActivity
							.getInstance()
							.showAleartDailog(
									mContext.getString(R.string.at_most_5_elements_can_be_added));
				generCheckBox.setChecked(false);
			}
		}

	}
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Runs on the filter's worker thread; an empty query is contained in every name, so it
			// keeps the whole list.
			String filterString = constraint.toString().toLowerCase();
			filterText=filterString;

			FilterResults results = new FilterResults();

			final List<Gener> list = mGenerList;

			int count = list.size();
			final List<Gener> nlist = new ArrayList<Gener>(count);

			Gener gener;

			for (int i = 0; i < count; i++) {
				gener = list.get(i);
				String name = gener.getName()
						.toLowerCase();
				if (name.contains(filterString)) {
					nlist.add(list.get(i));
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			filteredData = (List<Gener>) results.values;
			notifyDataSetChanged();
			// Run after the redraw so the label reflects the new filteredData size, e.g. visible
			// when nothing matched.
			checkForNoResultFoundOnFilter();
		}

	}


}

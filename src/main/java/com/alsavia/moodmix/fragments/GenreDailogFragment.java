/*
 * Lets the user choose programs or elements from MainActivity's static lists, shown as one or two
 * ViewPager pages that are each backed by a GenerAdapter. The constructor copies the caller's
 * editGenreArray into a separate working list for each page. onCreateView then builds the views,
 * the pager and the listeners, in an order that matters because the listeners and the indicator
 * dots read the adapters the pager creates. Tab buttons and page swipes both set
 * currentTabSelected, which picks the adapter used for filtering, indicator dots and submit
 * checks. On submit the current page's selection is checked against count limits, confirmed if the
 * other page also has picks, and then written back into editGenreArray and the caller's TextView.
 */
package com.alsavia.moodmix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import androidx.viewpager.widget.ViewPager.PageTransformer;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.Gener;
import com.alsavia.moodmix.model.GenerAttribute;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.utility.Logger;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The no-argument constructor leaves the caller's list, TextView and working lists null and the
 * two-page flag false. The two-argument constructor is the one that feeds results back to a
 * caller.
 */
public class GenreDailogFragment extends DialogFragment{

	private View dailogView;
	private ViewPager genreViewPager;
	private Button programsButton;
	private Button elementsButton;
	private Button submitButton;
	private ImageView indicatorImageView1;
	private ImageView indicatorImageView2;
	private ImageView indicatorImageView3;
	private ImageView indicatorImageView4;
	private ImageView indicatorImageView5;
	/**
	 * The caller's own list, held by reference. confirmMixCreation clears and refills it, so the
	 * caller sees the new selection in the same object.
	 */
	ArrayList<GenerAttribute> editGenreArray;
	/**
	 * The caller's label, which receives the chosen names joined with ", " on submit.
	 */
	private TextView mSelectedMusic;
	private ListView listViewGenre;
	private GenerAdapter mProgramsAdapter;
	private GenerAdapter mElementsAdapter;
	/**
	 * Working lists handed to the two GenerAdapters. Both start as copies of editGenreArray, so an
	 * existing selection is passed to both pages until submit.
	 */
	private ArrayList<GenerAttribute> tempProgramsArrayList;
	private ArrayList<GenerAttribute> tempElementsArrayList;
	/**
	 * These values equal the ViewPager page positions 0 and 1, so a page position can be cast
	 * straight into currentTabSelected and currentTabSelected can be passed to setCurrentItem.
	 */
	private final byte PROGRAM_TAB = 0;
	private final byte ELEMENT_TAB = 1;
	/**
	 * Static, so it is shared by every instance. The list scroll listener sets it true while a
	 * finger drags a list and false once scrolling goes idle.
	 */
	public static boolean animateListView;
	private byte currentTabSelected =  PROGRAM_TAB; 
	private View tabSeprator;
	private TextView topInfoTextView;
	private TextView bottomInforTextView;
	private TextView noResultFoundTextView;
	private EditText searchGenreEditText;
	private ImageView  searchImageView;
	private ImageView clearTextImageView;
	private RelativeLayout searchContainerBar;
	/**
	 * Fixed when the object is built. Later changes to MainActivity's lists do not switch a live
	 * dialog between one-tab and two-tab mode.
	 */
	private boolean bothElementAndGenrePresent = false;
	
	public GenreDailogFragment(){}
	AlertDialog alertDialog;
	public GenreDailogFragment(ArrayList<GenerAttribute> editGenreArray, TextView mSelectedMusic){
		this.editGenreArray = editGenreArray;
		this.mSelectedMusic = mSelectedMusic;
		// The flag is computed first, but neither call reads the other's result, so the order of
		// these two calls carries no dependency.
		checkIfBothProgramAndElementExist();
		setTempArrayList();
	}
	
	/**
	 * Builds two independent lists so that selections on one page do not change the other page's
	 * list. A null or empty editGenreArray leaves both lists empty rather than null.
	 */
	private void setTempArrayList() {
		tempProgramsArrayList = new ArrayList<GenerAttribute>();
		tempElementsArrayList = new ArrayList<GenerAttribute>();
		if(editGenreArray != null && editGenreArray.size() > 0){
		tempProgramsArrayList.addAll(editGenreArray);
		tempElementsArrayList.addAll(editGenreArray);
		}
		
	}
	
	/**
	 * Check if both Programs and Elements are present.
	 * */
	private void checkIfBothProgramAndElementExist() {
		// True only when both static lists exist and each holds at least one item. For example, 3
		// programs and an empty element list give false, which selects the single-tab layout.
		if (MainActivity.mProgramList != null && MainActivity.mElementList != null) {
			if (MainActivity.mProgramList.size() > 0 && MainActivity.mElementList.size() > 0) {
				bothElementAndGenrePresent = true;

			} else {
				bothElementAndGenrePresent = false;
			}
		} else {
			bothElementAndGenrePresent = false;
		}

	}
	public ArrayList<GenerAttribute> getTempProgramsArrayList() {
		return tempProgramsArrayList;
	}

	public void setTempProgramsArrayList(
			ArrayList<GenerAttribute> tempProgramsArrayList) {
		this.tempProgramsArrayList = tempProgramsArrayList;
	}

	public ArrayList<GenerAttribute> getTempElementsArrayList() {
		return tempElementsArrayList;
	}

	public void setTempElementsArrayList(
			ArrayList<GenerAttribute> tempElementsArrayList) {
		this.tempElementsArrayList = tempElementsArrayList;
	}


	public void onStart() {
		super.onStart();
		// Makes the dialog window resize when the soft keyboard opens for the filter box, instead
		// of being covered by it.
		getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	}

	/**
	 * Builds the dialog's content. The steps run in a fixed order: views first, then the pager,
	 * which creates the adapters, then listeners and indicator dots, which read those adapters.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setCancelable(true);
		// Back and cancel still close the dialog, but a tap outside it does not.
		getDialog().setCanceledOnTouchOutside(false);
		// Registers this fragment in LocalModel and raises the showing flag. The delayed
		// page-change task checks this flag before it touches any views.
		LocalModel.getInstance().setGenreDailogFragment(this);
		LocalModel.getInstance().setSelectGenreDialogShowing(true);
		dailogView = inflater.inflate(
				R.layout.new_genre_layout, container, false);
		initDailogViews();
		// Must run before registerEvents and setUpGenreSelectorIndicators, because creating the
		// page adapter builds mProgramsAdapter and mElementsAdapter.
		setupViewPager();
		registerEvents();
		// currentTabSelected is still PROGRAM_TAB here, so the dialog always opens on the programs
		// page.
		genreViewPager.setCurrentItem(currentTabSelected, true);
		setUpGenreSelectorIndicators(false);
		// Asked for while the view is still being built, before it becomes the dialog's content,
		// which is when requestFeature has to be called.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dailogView;
	}
	
	/*
	 * Init dailog views
	 * */
	private void initDailogViews(){
		
		// Looks up every child view. setUpFilterBox can only run after the search views are found,
		// and the pager lookup comes last.
		programsButton = (Button)dailogView.findViewById(R.id.programButton); 
		elementsButton = (Button)dailogView.findViewById(R.id.elementButton);
		submitButton = (Button)dailogView.findViewById(R.id.submitButton);
		topInfoTextView = (TextView)dailogView.findViewById(R.id.infotextTop);
		bottomInforTextView = (TextView)dailogView.findViewById(R.id.infotextBottom);
		tabSeprator = dailogView.findViewById(R.id.tabSeprator);
		indicatorImageView1 = (ImageView)dailogView.findViewById(R.id.hudimageView1);
		indicatorImageView2 = (ImageView)dailogView.findViewById(R.id.hudimageView2);
		indicatorImageView3 = (ImageView)dailogView.findViewById(R.id.hudimageView3);
		indicatorImageView4 = (ImageView)dailogView.findViewById(R.id.hudimageView4);
		indicatorImageView5 = (ImageView)dailogView.findViewById(R.id.hudimageView5);
		searchGenreEditText = (EditText)dailogView.findViewById(R.id.searchGenreEditText);
		searchImageView = (ImageView)dailogView.findViewById(R.id.searchGenerButton);
		clearTextImageView = (ImageView)dailogView.findViewById(R.id.clearEditTextButton);
		searchContainerBar = (RelativeLayout)dailogView.findViewById(R.id.searchContainerBar);
		noResultFoundTextView = (TextView)dailogView.findViewById(R.id.noResultFoundTextView);
		setUpFilterBox();
		// Default hint for the programs tab. The submit check also reuses this text, with " !"
		// added, as its alert when too few items are chosen.
		bottomInforTextView.setText(getActivity().getResources().getString(R.string.select_at_least_1_programs));
		genreViewPager = (ViewPager) dailogView.findViewById(R.id.genreViewPager);
		// The true argument tells ViewPager to draw pages in reverse order while
		// ZoomOutPageTransformer scales and fades them.
		genreViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
	}
	
	/*
	 * Set up Filter Edit Text Box
	 * */
	private void setUpFilterBox(){
		// In two-tab mode the filter box starts collapsed behind the search icon. In one-tab mode
		// the text box is always shown, and the clear icon appears only once text has been typed.
		if(bothElementAndGenrePresent){
			searchGenreEditText.setVisibility(View.GONE);
			clearTextImageView.setVisibility(View.GONE);
			searchImageView.setVisibility(View.VISIBLE);
		}else{
			searchGenreEditText.setVisibility(View.VISIBLE);
			clearTextImageView.setVisibility(View.GONE);
			searchImageView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The showing flag is cleared here as well as in onDismiss, so a delayed page-change task
		// that runs after teardown finds it false and does nothing.
		LocalModel.getInstance().setSelectGenreDialogShowing(false);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		LocalModel.getInstance().setSelectGenreDialogShowing(false);
	}
	
	/**
	 * Wires tab buttons, submit, page swipes, search, clear and text changes. In two-tab mode it
	 * also styles the initial tab at once.
	 */
	private void registerEvents(){
		
		if(bothElementAndGenrePresent){
			elementsButton.setVisibility(View.VISIBLE);
			topInfoTextView.setVisibility(View.VISIBLE);
			setUpTabAndViewPager();
			programsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tab button records the tab first, because setUpTabAndViewPager styles
					// whatever currentTabSelected holds. It then jumps to that page without
					// animation.
					currentTabSelected = PROGRAM_TAB;
					setUpTabAndViewPager();
					genreViewPager.setCurrentItem(currentTabSelected, false);
					
				}
			});
			
		
			elementsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentTabSelected = ELEMENT_TAB;
					setUpTabAndViewPager();
					genreViewPager.setCurrentItem(currentTabSelected, false);
					
				
				}
			});
			
		}else if (!bothElementAndGenrePresent) {
			// One-tab mode hides the element button and separator. Tab styling never runs in this
			// mode, so the program button's text colour is set here directly.
			elementsButton.setVisibility(View.GONE);
			tabSeprator.setVisibility(View.GONE);
			programsButton
					.setTextColor(getActivity().getResources().getColor(R.color.black));
		}
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GenreDailogFragment.this.onSubmitButtonClick(v);
				
			}
		});
		
		// Page swipes keep currentTabSelected in step with the visible page. The no-result text is
		// hidden because it described the previous page's filter.
		genreViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentTabSelected = (byte) position;
				noResultFoundTextView.setVisibility(View.GONE);
				// Set up the tabs a little later on the main thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Skips the restyle if the dialog was dismissed during the 200 ms wait,
						// since its views may no longer be attached.
						if (LocalModel.getInstance().isSelectGenreDialogShowing()) {
							setUpTabAndViewPager();
							setUpGenreSelectorIndicators(false);
						}

					}
				}, 200);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		searchImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchBtnClick(v);
				
			}
		});
		
		clearTextImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// In one-tab mode a tap only empties the box. In two-tab mode the first tap
				// empties the text and a tap on an already empty box collapses it back to the
				// search icon. Every tap hides the keyboard.
				if (!bothElementAndGenrePresent) {
					if (searchGenreEditText.getText().length() > 0) {
						// Setting empty text fires onTextChanged, which filters with "" and so
						// restores the full list.
						searchGenreEditText.setText("");
						clearTextImageView.setVisibility(View.GONE);
					}
				} else {
					if (searchGenreEditText.getText().length() > 0) {
						// clear text;
						searchGenreEditText.setText("");

					} else if (searchGenreEditText.getText().length() == 0) {
						// Search text field is empty.

						makeSearchBoxInvisible();
					}
				}
				hideKeyboard();
				
			}
		});
		
		// Filters live on every keystroke. In two-tab mode the clear icon stays visible on empty
		// text, because that icon is the only way to collapse the box.
		searchGenreEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if (searchGenreEditText.getText().length() > 0) {
					clearTextImageView.setVisibility(View.VISIBLE);
				} else if (searchGenreEditText.getText().length() == 0) {
					if (!bothElementAndGenrePresent) {
						clearTextImageView.setVisibility(View.GONE);
					}
				}
				filterListView(s.toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	/* On search edit text change
	 * */
	protected void filterListView(String filterText){
		// Only the current tab's adapter is filtered. The other adapter keeps its old filter until
		// refreshFilterTextAndListView runs after a tab change.
		switch (currentTabSelected) {
		case PROGRAM_TAB:
			mProgramsAdapter.getFilter().filter(filterText);
			break;

		case ELEMENT_TAB:
			mElementsAdapter.getFilter().filter(filterText);
			break;
		}
	}
	
	protected void onSearchBtnClick(View v){
		makeSearchBoxVisible();
	}
	
	/**
	 * Has an effect only in two-tab mode. It swaps the top info text and search icon for the text
	 * box and clear icon; makeSearchBoxInvisible reverses the swap.
	 */
	private void makeSearchBoxVisible(){
		if(bothElementAndGenrePresent){
			searchImageView.setVisibility(View.GONE);
			topInfoTextView.setVisibility(View.GONE);
			searchGenreEditText.setVisibility(View.VISIBLE);
			clearTextImageView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void makeSearchBoxInvisible(){
		if(bothElementAndGenrePresent){
			searchGenreEditText.setVisibility(View.GONE);
			clearTextImageView.setVisibility(View.GONE);
			topInfoTextView.setVisibility(View.VISIBLE);
			searchImageView.setVisibility(View.VISIBLE);
		}
	}
		
	private void hideKeyboard(){
        // Hides the keyboard attached to the filter box's window, whichever view currently has
        // focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchGenreEditText.getWindowToken(), 0);
	}
	
	protected void onSubmitButtonClick(View v) {
		// Sends the submit to the page being viewed, so only that page's selection is validated
		// and used.
		switch (currentTabSelected) {
		case PROGRAM_TAB:
			onSubmitButtonProgramPageClick(v);
			break;

		case ELEMENT_TAB:
			onSubmitButtonElementPageClick(v);
			break;
		}
	}
	

	
	/**
	 * Elements must number 3 to 5. For example, 2 shows the bottom hint plus " !", 6 shows the
	 * at-most-5 message, and 4 goes ahead. Any exception is logged with a timestamp instead of
	 * being thrown.
	 */
	private void onSubmitButtonElementPageClick(View v) {
		try {
			if (mElementsAdapter.getSelectionCounter() < 3) {
				MainActivity.getInstance().showAleartDailog(
						bottomInforTextView.getText().toString().trim() + " !");

			} else if (mElementsAdapter.getSelectionCounter() > 5) {
				MainActivity.getInstance()
						.showAleartDailog(
								getActivity().getResources().getString(
										R.string.at_most_5_elements_can_be_added));
			} else {
				// Ask for confirmation when programs are selected too.
				if (mProgramsAdapter.getSelectionCounter() > 0) {
					confirmMixCreateDailog(
							getActivity().getResources().getString(
									R.string.do_you_want_to_create_mix_from_elements),
							getTempElementsArrayList(),
							MainActivity.mElementList);
				} else {
					confirmMixCreation(getTempElementsArrayList(),
							MainActivity.mElementList);
				}

			}
		} catch (Exception e) {
			Logger.e(
					MainActivity.getInstance(),
					"Exception",
					" [GenreDailogFragment] [onSubmitButtonElementPageClick] : "
							+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}

	}
	
	/**
	 * Closes the dialog, then rewrites the caller's list and label. Each selected genre_id is
	 * matched case-insensitively against the text form of each Gener id, and every match adds that
	 * Gener's name and keeps the selected entry.
	 */
	private void confirmMixCreation(ArrayList<GenerAttribute> selectedList,
			ArrayList<Gener> genreList) {
		dismiss();
		LocalModel.getInstance().setSelectGenreDialogShowing(false);
		
		if (editGenreArray != null) {
			// This first copy is later replaced by tempGenerArrayList, which holds only the
			// entries that matched a Gener.
			editGenreArray.clear();
			editGenreArray.addAll(selectedList);
		}
		
		TextView selectedMusicTextView = mSelectedMusic;
		String selectedNames = "";
		ArrayList<GenerAttribute> tempGenerArrayList = new ArrayList<GenerAttribute>();
		for (int i = 0; i < selectedList.size(); i++) {
			String genreId = selectedList.get(i).getGenre_id();
			for (int j = 0; j < genreList.size(); j++) {
				Gener gener = genreList.get(j);
				if (genreId.equalsIgnoreCase("" + gener.getId())) {
					selectedNames = selectedNames + gener.getName();
					tempGenerArrayList.add(selectedList.get(i));
				
					// A separator follows every name except one taken from the last selected
					// entry. For example, ids 7 and 9 that match "Jazz" and "Rock" produce "Jazz,
					// Rock".
					if (i != (selectedList.size() - 1)) {
						selectedNames = selectedNames + ", ";
					}
	
					// The label is rewritten on every match, so after the loops it shows the full
					// joined string.
					if (selectedMusicTextView != null) {
						selectedMusicTextView.setText("");
						selectedMusicTextView.setText(selectedNames);
					}
				}
			}
		}
		// With nothing selected the loops never run, so the label is emptied here instead.
		if (selectedList.size() == 0) {
			if (selectedMusicTextView != null) {
				selectedMusicTextView.setText("");
			}
		}
		if(editGenreArray != null){
			editGenreArray.clear();
			editGenreArray.addAll(tempGenerArrayList);
		}
	}
	
	/**
	 * Show confirm dailog for mix creation.
	 * 
	 * */
	public void confirmMixCreateDailog(String msg,
			final ArrayList<GenerAttribute> selectedList, final ArrayList<Gener> genreList) {

		alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.setMessage(msg);
		alertDialog.setButton
		(getActivity().getResources().getString(R.string.Yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						confirmMixCreation(selectedList, genreList);
					}
				});
		alertDialog.setButton2(getActivity().getResources().getString(R.string.No),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

		alertDialog.show();
		
	}
	
	/**
	 * Programs must number 1 to 5. For example, 0 shows the bottom hint plus " !", 6 shows the
	 * at-most-5 message, and 3 goes ahead. The element selection only decides whether a
	 * confirmation is asked first.
	 */
	private void onSubmitButtonProgramPageClick(View v) {
		try {

			if (mProgramsAdapter.getSelectionCounter() < 1) {
				MainActivity
						.getInstance()
						.showAleartDailog(
								bottomInforTextView.getText().toString().trim() + " !");

			} else if (mProgramsAdapter.getSelectionCounter() > 5) {
				MainActivity
						.getInstance()
						.showAleartDailog(
								getActivity()
										.getResources()
										.getString(
												R.string.at_most_5_programs_can_be_added));
			} else {

				// Ask for confirmation when elements are selected too.
				if(mElementsAdapter.getSelectionCounter() > 0){
					confirmMixCreateDailog(
							getActivity().getResources().getString(
									R.string.do_you_want_to_create_mix_from_programs),
							getTempProgramsArrayList ()
							, MainActivity.mProgramList);
					}else{
						confirmMixCreation(getTempProgramsArrayList () ,
								MainActivity.mProgramList);
					}
		
		
			}
		} catch (Exception e) {
			Logger.e(
					MainActivity.getInstance(),
					"Exception",
					" [GenreDailogFragment] [onSubmitButtonProgramPageClick] : "
							+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}

	}
	
	/*
	 * Set up Tab Selector and viewpager item
	 * */
	private void setUpTabAndViewPager() {
		switch (currentTabSelected) {
		case PROGRAM_TAB:
			programsButton.setBackgroundColor(getActivity().getResources().getColor(
					R.color.white));
			programsButton.setTextColor(getActivity().getResources().getColor(
					R.color.black));
			elementsButton.setBackgroundColor(getActivity().getResources().getColor(
					R.color.dark_grey));
			elementsButton.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			bottomInforTextView.setText(getActivity().getResources().getString(
					R.string.select_at_least_1_programs));
			searchGenreEditText.setHint(getActivity().getResources().getString(
					R.string.filter_by_program_name));
			refreshFilterTextAndListView();
			break;

		case ELEMENT_TAB:
			elementsButton.setBackgroundColor(getActivity().getResources().getColor(
					R.color.white));
			elementsButton.setTextColor(getActivity().getResources().getColor(
					R.color.black));
			programsButton.setBackgroundColor(getActivity().getResources().getColor(
					R.color.dark_grey));
			programsButton.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			bottomInforTextView.setText(getActivity().getResources().getString(
					R.string.select_at_least_3_elements));
			searchGenreEditText.setHint(getActivity().getResources().getString(
					R.string.filter_by_element_name));
			refreshFilterTextAndListView();
			break;
		}
	}
	
	/*
	 * Refresh List view as per filter text
	 * */
	private void refreshFilterTextAndListView(){
		// Text that is not blank is trimmed and applied as a filter. Blank text resets the adapter
		// only if it has a filter text, and a null adapter is skipped.
		switch (currentTabSelected) {
		case PROGRAM_TAB:
			if(!searchGenreEditText.getText().toString().trim().equals("")){
				filterListView(searchGenreEditText.getText().toString().trim());
			}else{
				if(mProgramsAdapter != null && mProgramsAdapter.getFilterText() != null){
				mProgramsAdapter.setFilterText("");
				mProgramsAdapter.resetFilterArrayList();
				mProgramsAdapter.notifyDataSetChanged();
				}
				
			}
			break;

		case ELEMENT_TAB:
			if(!searchGenreEditText.getText().toString().trim().equals("")){
				filterListView(searchGenreEditText.getText().toString().trim());
			}else{
				
				if(mElementsAdapter != null && mElementsAdapter.getFilterText() != null){
				mElementsAdapter.setFilterText("");
				mElementsAdapter.resetFilterArrayList();
				mElementsAdapter.notifyDataSetChanged();
				}
				
			}
			break;
		}
	}
	
	
	
	/**
	 * In two-tab mode the count comes from the current page's adapter; in one-tab mode it always
	 * comes from the programs adapter. Counts 1 to 5 fill that many dots from the left, while
	 * counts outside 0 to 5 match no case and leave the dots unchanged.
	 */
	public void setUpGenreSelectorIndicators(boolean animate) {
		byte selectedCounter = -1;
		if (bothElementAndGenrePresent) {
			switch (currentTabSelected) {
			case PROGRAM_TAB:
				selectedCounter = mProgramsAdapter.getSelectionCounter();
				break;

			case ELEMENT_TAB:
				selectedCounter = mElementsAdapter.getSelectionCounter();
				break;

			}
		} else {
			selectedCounter = mProgramsAdapter.getSelectionCounter();
		}

		switch (selectedCounter) {
		case 0:
			indicatorImageView1.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView2.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView3.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView4.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView5.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			break;
		case 1:
			indicatorImageView1.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView2.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView3.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView4.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView5.setImageResource(getActivity().getResources().getColor(
					android.R.color.transparent));
			break;
		case 2:
			indicatorImageView1.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView2.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView3.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView4.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView5.setImageResource(getActivity().getResources().getColor(
					android.R.color.transparent));
			break;

		case 3:
			indicatorImageView1.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView2.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView3.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView4.setImageResource(getActivity().getResources().getColor(
				android.R.color.transparent));
			indicatorImageView5.setImageResource(getActivity().getResources().getColor(
					android.R.color.transparent));
			break;
		case 4:
			indicatorImageView1.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView2.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView3.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView4.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView5.setImageResource(getActivity().getResources().getColor(
					android.R.color.transparent));
			break;

		case 5:
			indicatorImageView1.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView2.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView3.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView4.setImageResource(R.drawable.genre_selected_dots);
			indicatorImageView5.setImageResource(R.drawable.genre_selected_dots);
			break;
		}

		// Animates only the dot whose position equals the count. For example, a count of 3 fills
		// dots 1 to 3 and plays the appear animation on dot 3.
		if (animate) {
			Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.appear);
			switch (selectedCounter) {
			case 1:
				indicatorImageView1.clearAnimation();
				indicatorImageView1.setAnimation(anime);
				break;
			case 2:
				indicatorImageView2.clearAnimation();
				indicatorImageView2.setAnimation(anime);
				break;
			case 3:
				indicatorImageView3.clearAnimation();
				indicatorImageView3.setAnimation(anime);
				break;
			case 4:
				indicatorImageView4.clearAnimation();
				indicatorImageView4.setAnimation(anime);
				break;
			case 5:
				indicatorImageView5.clearAnimation();
				indicatorImageView5.setAnimation(anime);
				break;
			}
		}

	}
	
	/**
	 * Creating the page adapter also creates both GenerAdapters, so this must come before anything
	 * that reads mProgramsAdapter or mElementsAdapter.
	 */
	private void setupViewPager(){
		 GenrePageAdapter pageAdapter = new GenrePageAdapter();
		 genreViewPager.setAdapter(pageAdapter);
	}
   		
	class GenrePageAdapter extends PagerAdapter{
		
		
		
		public GenrePageAdapter(){
			// Both adapters are built even when only one page will exist. Each one receives its
			// static source list, this fragment, its working list and the shared no-result view.
			mProgramsAdapter = new GenerAdapter(MainActivity.mProgramList, getActivity(), GenreDailogFragment.this, tempProgramsArrayList, noResultFoundTextView);
			mElementsAdapter = new GenerAdapter(MainActivity.mElementList, getActivity(), GenreDailogFragment.this, tempElementsArrayList , noResultFoundTextView);
			
		}
		
		/**
		 * Page count depends only on the element list: 2 pages if it has items, otherwise 1 (also
		 * when it is null). Page positions match PROGRAM_TAB = 0 and ELEMENT_TAB = 1.
		 */
		@Override
		public int getCount() {
			if(MainActivity.mElementList != null && MainActivity.mElementList.size() > 0){
				return 2;
			}else{
				return 1;
			}
			 
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the inflated view itself, because instantiateItem returns
			// pagerView.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			// Both pages inflate the same layout. The position picks the adapter and the
			// program-type flag, and the list view also acts as the item click listener.
			View pagerView = getActivity().getLayoutInflater().inflate(R.layout.mixes_program_dialog, null);
			
			switch (position) {
			case 0:
				// listViewGenre is overwritten by whichever page was built last, so it need not be
				// the list on screen.
				listViewGenre  = (ListView) pagerView.findViewById(R.id.program_list);
				listViewGenre.setAdapter(mProgramsAdapter);	
				mProgramsAdapter.setIndicators(false);
				mProgramsAdapter.setProgramType(true);
				listViewGenre.setOnItemClickListener(mProgramsAdapter);
				break;
			case 1:
				listViewGenre  = (ListView) pagerView.findViewById(R.id.program_list);
				listViewGenre.setAdapter(mElementsAdapter);	
				mElementsAdapter.setIndicators(false);
				mElementsAdapter.setProgramType(false);
				listViewGenre.setOnItemClickListener(mElementsAdapter);
				break;
				
			default:
				break;
			}
		
			
			// An empty drawable that draws nothing, so tapped rows show no selection highlight.
			listViewGenre.setSelector(new Drawable(){

				@Override
				public void draw(Canvas canvas) {
					
					} 

				@Override
				public void setAlpha(int alpha) {
					
				}

				@Override
				public void setColorFilter(ColorFilter cf) {
					
				}

				@Override
				public int getOpacity() {
					return 0;
				} 
				
				});
			
			listViewGenre.setOnScrollListener(new OnScrollListener(){

				@Override
				public void onScrollStateChanged(
						AbsListView view, int scrollState) {
					// Dragging sets the shared static flag and returning to idle clears it. Fling
					// states leave it as it was.
					if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                        animateListView = true;
                      }else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                        animateListView =false;
           	} 
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
					}

			});
			
			((ViewPager)container).addView(pagerView, 0);
			// The view was inserted at index 0 of the pager's children before it is returned as
			// the page key.
			return pagerView;
		}
		
		/**
		 * Removes the page view that instantiateItem added, matched by the object it returned.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		
	}
	/**
	 * Pages within one width of centre scale between 0.85 and 1 and fade between 0.5 and 1. For
	 * example, at position 0.1 the scale is max(0.85, 0.9) = 0.9 and the alpha is 0.5 + (0.05 /
	 * 0.15) * 0.5, about 0.67.
	 */
	public class ZoomOutPageTransformer implements PageTransformer {
	    private static final float MIN_SCALE = 0.85f;
	    private static final float MIN_ALPHA = 0.5f;

	    public void transformPage(View view, float position) {
	        int pageWidth = view.getWidth();
	        int pageHeight = view.getHeight();

	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);

	        } else if (position <= 1) { // [-1,1]
	            // Modify the default slide transition to shrink the page as well
	            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
	            // The translation pulls the shrunken page back toward the centre. For a 1000 by
	            // 1600 page at scale 0.9, horzMargin is 50 and vertMargin is 80, so a page to the
	            // right moves by -50 + 40 = -10.
	            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
	            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
	            if (position < 0) {
	                view.setTranslationX(horzMargin - vertMargin / 2);
	            } else {
	                view.setTranslationX(-horzMargin + vertMargin / 2);
	            }

	            // Scale the page down (between MIN_SCALE and 1)
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);

	            // Fade the page relative to its size.
	            view.setAlpha(MIN_ALPHA +
	                    (scaleFactor - MIN_SCALE) /
	                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right. 	
	            view.setAlpha(0);
	        }
	    }
	}
	
	/**
	 * A page moving off to the left keeps its normal slide. A page coming in from the right fades,
	 * holds its place and scales between 0.75 and 1.
	 */
	public class DepthPageTransformer implements PageTransformer {
	    private static final float MIN_SCALE = 0.75f;

	    public void transformPage(View view, float position) {
	        int pageWidth = view.getWidth();

	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);

	        } else if (position <= 0) { // [-1,0]
	            // Use the default slide transition when moving to the left page
	            view.setAlpha(1);
	            // All four properties are reset here, because a page leaving the (0,1] range
	            // otherwise keeps the scale and translation given there.
	            view.setTranslationX(0);
	            view.setScaleX(1);
	            view.setScaleY(1);

	        } else if (position <= 1) { // (0,1]
	            // At position 0.5 the page has alpha 0.5 and scale 0.875. The translation of -0.5
	            // times the width holds the page in place as it fades.
	            // Fade the page out.
	            view.setAlpha(1 - position);

	            // Counteract the default slide transition
	            view.setTranslationX(pageWidth * -position);

	            // Scale the page down (between MIN_SCALE and 1)
	            float scaleFactor = MIN_SCALE
	                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
	            // At position 1 this gives 0.75, and at 0 it gives full size.
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setAlpha(0);
	        }
	    }
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only defers to the superclass. The showing flag is cleared in onDismiss instead.
		super.onCancel(dialog);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	/**
	 * Closes the fragment's dialog only if it is showing, and clears the flag then. It also closes
	 * any confirmation prompt that was created, and exceptions are printed rather than thrown.
	 */
	public void dismissGenreDialog(){
		try{
			if(getDialog() != null && getDialog().isShowing()){
				getDialog().dismiss();
				LocalModel.getInstance().setSelectGenreDialogShowing(false);
			}
			if(alertDialog != null){
				alertDialog.dismiss();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

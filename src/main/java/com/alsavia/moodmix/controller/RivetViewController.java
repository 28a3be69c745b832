/*
 * Drives a panel inside a given LinearLayout made of a category spinner, an interval spinner, a
 * tool-tip icon and an insert-audio button. The constructor finds the views, wires listeners,
 * loads the category, interval-label and interval-seconds lists from the LocalModel singleton and
 * fills both spinners; only for US users does it then apply the visibility flag to the spinners.
 * Each spinner keeps a prompt at position 0 that is hidden in its drop-down, and user selections
 * are written back to LocalModel as a category ID and an interval in seconds. The public setters
 * map stored values back to spinner positions, and checkForIntervalSelected blocks a specific
 * category from being chosen without an interval.
 */
package com.alsavia.moodmix.controller;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.RivetCategory;

import java.util.ArrayList;

public class RivetViewController
{
	Context context;

	private Spinner spinnerRivetCategory, spinnerRivetInterval;
	private ImageView toolTipImageView;
	PopupWindow popupWindow;
	/**
	 * Cleared by an outside touch and restored 100 ms later, so a tap on the icon that dismissed
	 * the popup does not immediately reopen it.
	 */
	boolean popupNeedToShow = true;
	private Button insertAudioButton;

	LocalModel localModel;

	/**
	 * Here as a lists the categories and intervals of Rivet are stored
	 */
	ArrayList<RivetCategory> rivetCategoriesList;
	ArrayList<String> rivetIntervalsList;
	/**
	 * Indexed by spinner position directly, both when storing a selection and in getInterval.
	 */
	ArrayList<String> rivetIntervalsInSec;

	LinearLayout rivetView;
	/**
	 * When visibility is true the spinners are shown (for US users) and the button does not toggle
	 * them; when false the button toggles them, and smoothScrolling decides whether showing them
	 * also scrolls.
	 */
	boolean visibility, smoothScrolling;
	/**
	 * Pixels subtracted from the popup's left offset in showPopUp.
	 */
	private static final int PADDING = 10;
	private ScrollView scrollView;

	public RivetViewController(Context context, LinearLayout rivetView, boolean visibility, boolean smoothScrolling, ScrollView scrollView)
	{

		this.rivetView = rivetView;
		this.context = context;
		this.visibility = visibility;
		this.smoothScrolling = smoothScrolling;
		this.scrollView = scrollView;
		// Views must be found before listeners attach and before the adapters below read the
		// spinners and the button's text size; the listeners read localModel and the lists only
		// when they fire.
		initilizeView();
		setListeners();

		localModel = LocalModel.getInstance();

		rivetCategoriesList = localModel.getRivetCategories();
		rivetIntervalsList = localModel.getRivetIntervals();
		rivetIntervalsInSec = localModel.getRivetIntervalsInSeconds();

		setRivetCategoriesToSpinner();

		setRivetIntervalsToSpinner();

		// Users outside the US keep whatever spinner visibility the layout defines.
		if (localModel.isUserFromUS())
		{
			setVisibilityOfSpinners();
		}

	}

	private void initilizeView()
	{
		spinnerRivetCategory = (Spinner) rivetView.findViewById(R.id.spinnerRivetCategory);
		spinnerRivetInterval = (Spinner) rivetView.findViewById(R.id.spinnerRivetInterval);
		toolTipImageView = (ImageView) rivetView.findViewById(R.id.toolTipImage);
		insertAudioButton = (Button) rivetView.findViewById(R.id.insertAudioButton);
	}

	/**
	 * Rebuilds the list as the prompt followed by each category name, so list position p holds
	 * category index p-1; any exception is printed and the spinner keeps its previous adapter.
	 */
	public void setRivetCategoriesToSpinner()
	{

		LocalModel model = LocalModel.getInstance();

		final ArrayList<String> list = new ArrayList<String>();

		try
		{
			// first entry is the "Select category" prompt
			list.add(context.getString(R.string.select_category));

			if (model != null && model.getRivetCategories() != null)
			{
				for (RivetCategory category : model.getRivetCategories())
				{
					list.add(category.getName());
				}
			}

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					LayoutInflater inflater = LayoutInflater.from(context);
					TextView textView = (TextView) inflater.inflate(R.layout.rivet_spinner_layout, null);

					textView.setText(list.get(position));
					// The button's text size is copied in pixels, so the spinner's closed state
					// matches the button text.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, insertAudioButton.getTextSize());

					return textView;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent)
				{
					// Position 0 becomes a zero-height GONE view, so the prompt cannot be picked
					// from the drop-down but still appears in the closed spinner through getView.
					View view = null;
					if (position == 0)
					{
						// hide the prompt entry in the drop down
						TextView dummyText = new TextView(getContext());

						view = dummyText;
						dummyText.setHeight(0);
						dummyText.setVisibility(View.GONE);

					}
					else
					{
						// convertView is passed as null so that a recycled zero-height prompt view
						// is never reused for a real item.
						view = super.getDropDownView(position, null, parent);
					}

					parent.setVerticalScrollBarEnabled(false);
					return view;
				}
			};
			spinnerArrayAdapter.setDropDownViewResource(R.layout.rivet_spinner_dropdown_item);

			spinnerRivetCategory.setAdapter(spinnerArrayAdapter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the list as the prompt followed by the interval labels, optionally relabelled for
	 * Czech, with the same hidden-prompt drop-down as the category spinner.
	 */
	public void setRivetIntervalsToSpinner()
	{
		LocalModel model = LocalModel.getInstance();

		final ArrayList<String> list = new ArrayList<String>();
		 
		try
		{
			// first entry is the "Select interval" prompt
			list.add(context.getString(R.string.select_interval));

			if (model != null && model.getRivetIntervals() != null)
			{
				list.addAll(model.getRivetIntervals());
			}
			
			ArrayList<String> labels = new ArrayList<String>();
			
			// Every "hour" substring in a label is replaced, for example "1 hour" becomes "1 hod";
			// in other languages labels is the same list object.
			if (Utils.getSelectedLaunguage(MainActivity.getInstance()).equals("Čeština"))
			{
				
				for (String string : list)
				{
					if (string.contains("hour"))
					{
						labels.add(string.replace("hour", "hod"));
					}
					else
					{
						labels.add(string);
					}
				}
			}
			else
			{
				labels = list;
			}

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					LayoutInflater inflater = LayoutInflater.from(context);
					TextView textView = (TextView) inflater.inflate(R.layout.rivet_spinner_layout, null);
					
					// getItem is used so the translated label is shown.
					textView.setText(getItem(position));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, insertAudioButton.getTextSize());
					
					return textView;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent)
				{
					View view = null;
					if (position == 0)
					{
						// hide the prompt entry in the drop down
						TextView dummyText = new TextView(getContext());

						view = dummyText;
						dummyText.setHeight(0);
						dummyText.setVisibility(View.GONE);

					}
					else
					{
						view = super.getDropDownView(position, null, parent);
					}

					parent.setVerticalScrollBarEnabled(false);
					return view;
				}
			};
			
			spinnerArrayAdapter.setDropDownViewResource(R.layout.rivet_spinner_dropdown_item);
			spinnerRivetInterval.setAdapter(spinnerArrayAdapter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void setListeners()
	{

		spinnerRivetCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				onRivetCategorySelected(parent, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		spinnerRivetInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				onRivetIntervalSelected(parent, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		toolTipImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onToolTipImageViewClicked();
			}
		});

		insertAudioButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onInsertAudioButtonClick();
			}
		});

	}

	/**
	 * The button acts only when visibility is false, toggling both spinners together between GONE
	 * and VISIBLE.
	 */
	protected void onInsertAudioButtonClick()
	{
		if (!visibility)
		{
			if (spinnerRivetCategory.getVisibility() == View.GONE)
			{
				spinnerRivetCategory.setVisibility(View.VISIBLE);
				spinnerRivetInterval.setVisibility(View.VISIBLE);
				
				// The scroll is queued before the layout pass that gives the newly shown spinners
				// their positions.
				if (smoothScrolling)	scrollLayoutToVisibleView();
				
			}
			else
			{
				spinnerRivetCategory.setVisibility(View.GONE);
				spinnerRivetInterval.setVisibility(View.GONE);	
			}
			
		}

	}

	/**
	 * An open popup is dismissed; otherwise one is shown unless an outside touch has just cleared
	 * popupNeedToShow.
	 */
	protected void onToolTipImageViewClicked()
	{

		if (popupWindow != null && popupWindow.isShowing())
		{
			dismissPopUP();
		}
		else if (popupNeedToShow)
		{
			showPopUp();
		}

		// For example, a tap on the icon while the popup is open arrives first as an outside
		// touch, which dismisses the popup and clears the flag; the click then shows nothing, and
		// this line lets the next tap open it again.
		popupNeedToShow = true;
	}

	private void showPopUp()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.tool_tip_popup_layout, null);
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true); // this line makes the popup dismiss
												// automatically when the user touches
												// anywhere else.

		int popupWidth = (int) context.getResources().getDimension(R.dimen.tool_tip_popup_width);

		// shift the popup left so its right edge lines up with the tool tip icon
		int displayX = popupWidth - toolTipImageView.getWidth() - PADDING;
		
		System.out.println("RivetViewController.showPopUp() : "+displayX);
		
		// For a popup width of 200 px and an icon width of 40 px, displayX is 150, so the popup's
		// right edge ends 10 px past the icon's right edge.
		popupWindow.showAsDropDown(toolTipImageView, -1 * displayX, 0);

		popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// ACTION_OUTSIDE arrives because the popup is outside-touchable; returning true
				// consumes the event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{

					popupNeedToShow = false;
					dismissPopUP();

					enablePopUp();
					return true;

				}
				return false;
			}
		});

	}

	protected void enablePopUp()
	{
		// The Handler binds to the calling thread's looper, so the flag is reset on that thread
		// after 100 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{

				popupNeedToShow = true;
			}
		}, 100);

	}

	public void dismissPopUP()
	{
		// Does nothing if no popup was created or if it is already closed.
		if (popupWindow != null && popupWindow.isShowing())
		{

			popupWindow.dismiss();

		}
	}

	private void onRivetCategorySelected(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			// Position 0 (the prompt) stores nothing; position 1 stores "" instead of its own
			// category's ID; position 3, for example, stores the ID at list index 2.
			if (position > 0 && rivetCategoriesList != null)
			{
				// the entry after the prompt stands for any category,
				// so "" is set as category ID
				if (position == 1)
				{
					localModel.setRivetCategoryID("");
					return;
				}

				localModel.setRivetCategoryID(rivetCategoriesList.get(position - 1).getId());

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void onRivetIntervalSelected(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			// The spinner position is used as the index without a shift for the prompt, so
			// position 0 also stores the first seconds entry.
			if (rivetIntervalsInSec != null)
				localModel.setRivetInterval(String.valueOf(rivetIntervalsInSec.get(position)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Selects the entry whose category ID matches, offset by one for the prompt; a non-null ID
	 * with no match leaves the selection unchanged.
	 */
	public void setRivetGenreForSelectedMix(String category_id)
	{
		try
		{
			if (spinnerRivetCategory != null && rivetCategoriesList != null && category_id != null)
			{
				for (int i = 0; i < rivetCategoriesList.size(); i++)
				{
					if (category_id.equals(rivetCategoriesList.get(i).getId()))
					{
						// as there is one item "Select category"
						// at the 0th position which
						// has to be accounted for
						spinnerRivetCategory.setSelection(i + 1);

						return;
					}
				}
			}

			// for any category
			if (category_id == null)
			{
				// A null ID selects position 1, the entry that onRivetCategorySelected saves as
				// "".
				spinnerRivetCategory.setSelection(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void setRivetGenreIntervalForSelectedMix(String interval_in_sec)
	{
		// with the second category entry selected,
		// reset the interval selection to the 0th position
		try
		{
			// When position 1 is selected, the interval spinner returns to its prompt whatever
			// interval_in_sec holds.
			if (spinnerRivetCategory.getSelectedItemPosition() == 1)
			{
				spinnerRivetInterval.setSelection(0);
			}
			else
				if (spinnerRivetInterval != null && rivetIntervalsList != null && interval_in_sec != null)
				{

					// select the same interval in the spinner
					spinnerRivetInterval.setSelection(getInterval(interval_in_sec));

				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Linear search by string equality, returning the matching index as a spinner position; no
	 * match, a null argument or a null list gives 0, which selects the prompt.
	 */
	public int getInterval(String interval_in_sec)
	{
		try
		{
			for (int i = 0; i < rivetIntervalsInSec.size(); i++)
			{
				if (interval_in_sec.equals(rivetIntervalsInSec.get(i)))
				{
					return (i);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	private void setVisibilityOfSpinners()
	{
		if (visibility)
		{
			spinnerRivetCategory.setVisibility(View.VISIBLE);
			spinnerRivetInterval.setVisibility(View.VISIBLE);

		}
		else
		{
			spinnerRivetCategory.setVisibility(View.GONE);
			spinnerRivetInterval.setVisibility(View.GONE);

		}
	}

	private void scrollLayoutToVisibleView()
	{

		if (scrollView != null)
		{

			// Showing the spinners only takes effect after the next layout pass, so the scroll
			// waits for it; the listener removes itself so it scrolls only once.
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					try
					{
						// Scrolls once, for the layout that shows the spinners.
						scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

						// The button's top within the scroll view's content.
						Rect buttonRect = new Rect();
						// An empty Rect offset into the scroll view's coordinates yields the
						// button's top edge within the scrolled content.
						scrollView.offsetDescendantRectToMyCoords(insertAudioButton, buttonRect);

						scrollView.smoothScrollTo(0, buttonRect.top);

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});
		}
	}
	
	public boolean checkForIntervalSelected()
	{
		// Fails only when the interval prompt is still selected and a category beyond position 1
		// is chosen; the prompt and position 1 both pass without an interval.
		if (spinnerRivetInterval.getSelectedItemPosition() == 0 && spinnerRivetCategory.getSelectedItemPosition()>1)
		{
            String message =context.getResources().getString(R.string.please_select_interval);
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}

/*
 * Shows a mix board dialog with one row per genre attribute of a playlist, each row a seek bar
 * plus a percentage label, and keeps those weights in generList. The static mPosition picks the
 * playlist: an index into MainActivity.mMixesPlaylist, or -1 for the current playlist of
 * MainActivity.nextSong. Row building, drag handling and label math share index-aligned lists
 * (mixSeekBars, persentTexArrayList, generList), and each list position matches the tag on that
 * row's seek bar. On open, a cloned snapshot and the on/off flag are saved, and a cancel or a
 * failed request restores them. Closing with the cross button sends a setPrograms request, and its
 * reply comes back through updateView, as does the reply to the nested
 * SelectProgramsFragmentDialog's addPrograms request. Many fields are static so the static nested
 * dialog can reach this fragment's lists and listener.
 */
package com.alsavia.moodmix.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.controller.RivetViewController;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.Gener;
import com.alsavia.moodmix.model.GenerAttribute;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.MixesGenerAttribupload;
import com.alsavia.moodmix.model.Mixesupload;
import com.alsavia.moodmix.model.Playlist;
import com.alsavia.moodmix.utility.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the UpdateListener handed to each ApiHandler it starts, so server replies for both
 * setPrograms and addPrograms land in updateView.
 */
public class MyDialogFragment extends DialogFragment implements UpdateListener{
	LinearLayout generContainer;
	/**
	 * Sum of the mood_board_value strings in generList, rebuilt by gettotalCount; in program mode
	 * each row's percentage is its progress over this sum.
	 */
	int totalper=0;
	int count=0;
	/**
	 * Seek bars in row order; position i matches the tag on bar i, label i in persentTexArrayList
	 * and item i in generList.
	 */
	private ArrayList<SeekBar> mixSeekBars=new ArrayList<SeekBar>();
	/**
	 * Shared copy of generList handed to the nested select dialog and the genre picker; recreated
	 * in onCreateView and refilled when the add button is pressed.
	 */
	public static ArrayList<GenerAttribute> selectGenreArray;
	/**
	 * Snapshot of selectGenreArray taken just before the genre picker opens.
	 */
	public static ArrayList<GenerAttribute> tempSelectGenreArrayList;
	public static TextView mMusicProgram;
	public static Button mAddProgram;
	public static Button mCreateMix;
	/**
	 * Measured size of the on/off button, stored by the layout listener the first time it runs.
	 */
	public static double mMoodBoardOnOffButWidth;
	public static int mMoodBoardOnOffButHeight;
	/**
	 * Select dialog currently open, static so both the board and the dialog itself can dismiss it.
	 */
	public static SelectProgramsFragmentDialog selectProgramsFragmentDialogBox;
	private Dialog selectProgramsFragmentDialog;
	LinearLayout greylay;
	public static String generidsList;
	private GenerAdapter mGenerAdapter;
	Button mMoodBoardOnOff;
	ImageView mCrossBtn;
	private int checkedCounter=0;
	/**
	 * In element mode no bar may drop below MIN_PROGRESS and bars run from 0 to MAX_PROGRESS;
	 * program mode uses a range of 0 to 10 instead.
	 */
	final int MIN_PROGRESS = 10;
	final int MAX_PROGRESS = 100;
	/**
	 * Row index parsed from the tag of the bar last passed to an update method; the label code
	 * uses it to leave the dragged bar alone.
	 */
	int currentSeekBarIndex = 0;
	public Toast toast = null;
	/**
	 * Percentage labels in row order, static so clearMixBoardPercentage can empty it; texts look
	 * like "45%", except a single row, which shows "100".
	 */
	public static ArrayList<TextView> persentTexArrayList=new ArrayList<TextView>();
	List<GenerAttribute> generList;
	/**
	 * Index into MainActivity.mMixesPlaylist of the playlist being edited, or -1 to edit
	 * MainActivity.nextSong's current playlist; being static, the last newInstance call sets it
	 * for every instance.
	 */
	public static int mPosition;
	/**
	 * Static handle to this fragment so the static nested dialog can pass it to ApiHandler as the
	 * reply listener.
	 */
	public static UpdateListener myUpdateListner;
	TextView nMixName;
	public static int generCounter = 0;
	public static int currentGenerCounter = 0;
	/**
	 * Running sum of the labels written by updateMoodBoardValueForPrograms; reset to 0 once the
	 * last label is written.
	 */
	public static int totalpercent = 0;
	public static int counteGenList = 0;
	/**
	 * Progress of the dragged bar when the touch began or after its last handled change; the size
	 * of a drag is measured from this value.
	 */
	public static int seekBarPrevProgress;
	
	/**
	 * Builds a new fragment rather than configuring this one. The new fragment keeps the caller's
	 * list object itself, so edits to generList change that list; the position goes into the
	 * static mPosition and the new fragment is registered with LocalModel.
	 */
	public MyDialogFragment newInstance(List<GenerAttribute> glist,int position)
	{
		MyDialogFragment f=new MyDialogFragment();
		f.generList = glist;
		mPosition = position;
		LocalModel.getInstance().setMyDialogFragment(f);
		return f;
	}
	/**
	 * On/off state of the mood board when the dialog opened, put back by
	 * resetMixBoardToItsInitial.
	 */
	public boolean tempONOFFButtonStatus;
	/**
	 * Cloned snapshot of generList, used to undo edits on cancel or on a failed request; taken
	 * again after a successful addPrograms reply.
	 */
	ArrayList<GenerAttribute> tempGenerArrayList;
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		resetMixBoardToItsInitial();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		setCancelable(true);
		// Taps outside do not close the board, but back still cancels it, which restores the
		// snapshot.
		getDialog().setCanceledOnTouchOutside(false);
		LocalModel.getInstance().setMoodBoardShowing(true);
		selectGenreArray=new ArrayList<GenerAttribute>();
		// Keep a copy of the current values so a cancel can restore them
		tempGenerArrayList=new ArrayList<GenerAttribute>();
		for (int i = 0; i < generList.size(); i++) {
			try{
				GenerAttribute genrAttrib = generList.get(i).clone();
				tempGenerArrayList.add(genrAttrib);
			} catch (CloneNotSupportedException e){
				Logger.e(MainActivity.getInstance(), "Exception", " [MyDialogFragment] [onCreateView] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
			}
		}
		myUpdateListner=this;
		View view=inflater.inflate(R.layout.program, container, false);
		generContainer = (LinearLayout)view.findViewById(R.id.gener_container);
		greylay=(LinearLayout)view.findViewById(R.id.greycontainer);
		nMixName=(TextView)view.findViewById(R.id.mixname);
		mCrossBtn=(ImageView)view.findViewById(R.id.crossbtn);
		// The dialog's window has not received its content yet during onCreateView, which is why
		// requesting no title still works here.
		MyDialogFragment.this.getDialog().getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);
		Button mAddGener=(Button)view.findViewById(R.id.addgener);
		mAddGener.setText(getResources().getString(R.string.add_program));
		if(Utils.isTablet(MainActivity.getInstance().getApplicationContext()))
		{
			mAddGener.setTextSize(15f);
			mAddGener.setPadding(20, 20, 20, 20);
		}
		nMixName.setText(LocalModel.getInstance().getMixName());
		// Each row gets layout weight 1, so a weight sum equal to the row count gives every row an
		// equal share of the container.
		generContainer.setWeightSum(generList.size());
		// Rows are built before the on/off button is looked up; addViews does not touch the
		// button, but enableDisableGenerProgressBars below does.
		addViews();
		mMoodBoardOnOff=(Button)view.findViewById(R.id.moodboardonoff);
		mCrossBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCancelable(true);
				try {
					// Writes the edited list into the playlist entry; with mPosition -1 the get
					// throws, and the catch skips the write.
					MainActivity.mMixesPlaylist.get(mPosition).setPlaylist_genres_attributes(generList);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Uses dismiss rather than cancel, so onCancel does not undo the edits before they
				// are sent.
				MyDialogFragment.this.getDialog().dismiss();
				LocalModel.getInstance().setMoodBoardShowing(false);;
				// Sends the board for mPosition under the first device playlist's id; the reply
				// returns to updateView with the event setPrograms.
				ApiHandler setProgramsRequest=new ApiHandler(getActivity(),myUpdateListner,"setPrograms","",MainActivity.mdevicePlaylist.get(0).getId(),null,null,true);
				// On Honeycomb and later, plain execute runs AsyncTasks one at a time, so the
				// thread pool executor lets this request run beside others.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					setProgramsRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mPosition));
				} else {
					setProgramsRequest.execute(String.valueOf(mPosition));
				}
			}
		});

		// Remembers the starting on/off state, then makes the rows and the button match it.
		if(mPosition != -1) {
			tempONOFFButtonStatus = MainActivity.mMixesPlaylist.get(mPosition).isEnabled_for_mood_board();
		} else if(mPosition == -1) {
			tempONOFFButtonStatus = MainActivity.nextSong.getCurrent_playlist().isEnabled_for_mood_board();
		}
		if(mPosition != -1) {
			enableDisableGenerProgressBars(MainActivity.mMixesPlaylist.get(mPosition).isEnabled_for_mood_board());
		} else if(mPosition == -1) {
			enableDisableGenerProgressBars(MainActivity.nextSong.getCurrent_playlist().isEnabled_for_mood_board());
		}
		mMoodBoardOnOff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles the flag on the playlist itself. Turning off only disables the rows;
				// turning on rebuilds them, clearing the container and the static labels first as
				// addViews requires.
				if(mPosition!=-1)
				{
					if(MainActivity.mMixesPlaylist.get(mPosition).isEnabled_for_mood_board()){
						MainActivity.mMixesPlaylist.get(mPosition).setEnabled_for_mood_board(false);
						mMoodBoardOnOff.setBackgroundResource(R.drawable.btnoff);
						mMoodBoardOnOff.setText(MyDialogFragment.this.getResources().getString(R.string.kOff_Cap));
						mMoodBoardOnOff.setGravity(Gravity.CENTER);
						generContainer.setEnabled(false);
						disable(generContainer);
					}else if(!MainActivity.mMixesPlaylist.get(mPosition).isEnabled_for_mood_board()){
						MainActivity.mMixesPlaylist.get(mPosition).setEnabled_for_mood_board(true);
						mMoodBoardOnOff.setBackgroundResource(R.drawable.btnon);
						mMoodBoardOnOff.setText(MyDialogFragment.this.getResources().getString(R.string.kOn_Cap));
						mMoodBoardOnOff.setGravity(Gravity.CENTER);
						generContainer.removeAllViews();
						clearMixBoardPercentage();
						addViews();
						generContainer.setEnabled(true);
						enable(generContainer);
					}
				} else if(mPosition == -1) {
					if(MainActivity.nextSong.getCurrent_playlist().isEnabled_for_mood_board()){
						MainActivity.nextSong.getCurrent_playlist().setEnabled_for_mood_board(false);
						mMoodBoardOnOff.setBackgroundResource(R.drawable.btnoff);
						mMoodBoardOnOff.setText(MyDialogFragment.this.getResources().getString(R.string.kOff_Cap));
						mMoodBoardOnOff.setGravity(Gravity.CENTER);
						generContainer.setEnabled(false);
						disable(generContainer);
						// For the current playlist, the default flag follows the mood board flag
						// in both directions.
						MainActivity.nextSong.getCurrent_playlist().setMdefault(false);
					}else if(!MainActivity.nextSong.getCurrent_playlist().isEnabled_for_mood_board()){
						MainActivity.nextSong.getCurrent_playlist().setMdefault(true);
						MainActivity.nextSong.getCurrent_playlist().setEnabled_for_mood_board(true);
						mMoodBoardOnOff.setBackgroundResource(R.drawable.btnon);
						mMoodBoardOnOff.setText(MyDialogFragment.this.getResources().getString(R.string.kOn_Cap));
						mMoodBoardOnOff.setGravity(Gravity.CENTER);
						generContainer.removeAllViews();
						clearMixBoardPercentage();
						addViews();
						generContainer.setEnabled(true);
						enable(generContainer);
					} 
				}
			}
		});
		
		mAddGener.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Hands the current rows to the select dialog by refilling the shared list; the
				// items are the same objects as in generList.
				if(selectGenreArray!=null)
				{
					selectGenreArray.clear();
					
					for(int j=0;j<generList.size();j++)
					{
						selectGenreArray.add(generList.get(j));
					}
				}
				// LocalModel's flag keeps a second select dialog from opening; the child fragment
				// manager nests the dialog under this one.
				if(!LocalModel.getInstance().isSelectProgramDialogShowing()){
					selectProgramsFragmentDialogBox= new SelectProgramsFragmentDialog();
					selectProgramsFragmentDialogBox.show(getChildFragmentManager(), "dialog");
				}
			}
		});
		return view;
	}
	
	/**
	 * Resets the static label list and counters. Any rows still in generContainer must be removed
	 * along with it before addViews.
	 */
	public static void clearMixBoardPercentage(){
		try{
			if(persentTexArrayList != null) {
				persentTexArrayList.clear();
				// These are the counters that gettotalCount and addViews increase.
				currentGenerCounter = 0;
				generCounter = 0;
			}
		} catch (Exception e){
			Logger.e(MainActivity.getInstance(), "Exception", " [MyDialogFragment] [clearMixBoardPercentage] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	
	/**
	 * Sets the rows and the button to match the flag. It must run after mMoodBoardOnOff is found,
	 * and it changes only the views, not the playlist.
	 */
	public void enableDisableGenerProgressBars(boolean setMoodBoard) {
		if(setMoodBoard){
			generContainer.setEnabled(true);
			enable(generContainer);
			mMoodBoardOnOff.setBackgroundResource(R.drawable.btnon);
			mMoodBoardOnOff.setText(MyDialogFragment.this.getResources().getString(R.string.kOn_Cap));
			mMoodBoardOnOff.setGravity(Gravity.CENTER);
		} else if(!setMoodBoard) {
			generContainer.setEnabled(false);
			disable(generContainer);
			mMoodBoardOnOff.setBackgroundResource(R.drawable.btnoff);
			mMoodBoardOnOff.setText(MyDialogFragment.this.getResources().getString(R.string.kOff_Cap));
			mMoodBoardOnOff.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Looks the id up by linear search in MainActivity.mGenerList and returns "" when the list is
	 * null or has no match. The id must be numeric, because the parse sits outside the try.
	 */
	public String getGenerName(String generid)
	{
		int genrId;
		genrId=Integer.parseInt(generid);
		try{
			if(MainActivity.mGenerList!=null)
			{	
				for(Gener gener:MainActivity.mGenerList){
					if(gener.getId()==genrId){
						return gener.getName();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [MyDialogFragment] [getGenerName] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
		return "";
	}
	/**
	 * Recomputes totalper from the stored strings, not from the bars, so callers must write bar
	 * values into generList first, and each value must parse as an int. It also raises
	 * generCounter once per item without resetting it.
	 */
	private void gettotalCount()
	{
		totalper=0;
		Iterator<GenerAttribute> iterator=generList.iterator();
		while (iterator.hasNext()) {
			GenerAttribute generAttribute = iterator.next();
			totalper+=Integer.parseInt(generAttribute.getMood_board_value());
			generCounter = generCounter + 1;
		}
	}
	public static boolean isMixFromElement;
	/**
	 * Builds one row per genre. generContainer must be empty first, because each tag is taken from
	 * generContainer's child count before the row is added. That count is the row's index into all
	 * three lists.
	 */
	private void addViews() {
	
		try {
			// The mode for the whole board comes from the first genre only. With an empty list,
			// get(0) throws, the catch keeps the previous mode, and no rows are built.
			isMixFromElement = LocalModel.getInstance().getMixFromElement(generList.get(0).getGenre_id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// totalper must be current before the rows are labelled in program mode.
		gettotalCount();
		if (mixSeekBars != null) {
			// Both lists are refilled below in row order, which keeps them aligned with the tags.
			mixSeekBars.clear();
			persentTexArrayList.clear();
		}
		
		Iterator<GenerAttribute> iterator = generList.iterator();
		while (iterator.hasNext()) {
			currentGenerCounter = currentGenerCounter + 1;
			GenerAttribute generAttribute = iterator.next();
			LayoutInflater inflater=getActivity().getLayoutInflater();
			View generRow=inflater.inflate(R.layout.ms_program_horizental_seekbar,null);
			LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1.0f);
			generRow.setLayoutParams(params);
			TextView name=(TextView)generRow.findViewById(R.id.name);
			TextView persentage = (TextView) generRow.findViewById(R.id.persent);
			// The row is not added yet, so the child count equals this row's index; the first row
			// gets "0".
			String tag = ""+generContainer.getChildCount();
			persentage.setTag(tag);
			SeekBar seekbar=(SeekBar)generRow.findViewById(R.id.vertical_Seekbar1);
			mixSeekBars.add(seekbar);
			tag = "" + generContainer.getChildCount();
			seekbar.setTag(tag);
			// Element bars run to 100 and start at the stored percentage; program bars run to 10
			// and start at the stored weight.
			if(isMixFromElement) {
				seekbar.setMax(MAX_PROGRESS);
				seekbar.setProgress(Integer.parseInt(generAttribute.getMood_board_value()));
			} else {
				seekbar.setMax(10);
				seekbar.setProgress(Integer.parseInt(generAttribute.getMood_board_value()));
			}
			name.setText(getGenerName(generAttribute.getGenre_id()));
			persentTexArrayList.add(persentage);
			// setProgress calls inside the update methods also reach onProgressChanged, with
			// fromUser false. Element mode ignores those, so the redistribution does not run again
			// on its own writes.
			seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(isMixFromElement)
						seekBarPrevProgress = seekBar.getProgress();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if(isMixFromElement) {
						// A lone row always holds 100%, so any touch snaps it back.
						if(generList.size() == 1) {
							seekBar.setProgress(MAX_PROGRESS);
						} else {
							seekBarPrevProgress = seekBar.getProgress();
						}
					}
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if(isMixFromElement) {
						if(generList.size() == 1){
							seekBar.setProgress(MAX_PROGRESS);
						} else {
							// A bar already at the floor that is dragged further down stays at 10
							// and shows a toast instead of spreading a change.
							if(progress <= MIN_PROGRESS && seekBarPrevProgress == MIN_PROGRESS && fromUser) {
								if(generList.size() > 1) {
									showToast();
								}
								seekBar.setProgress(MIN_PROGRESS);
							} else if(fromUser) {
								updateSeekBarProgressForElements(seekBar, progress, fromUser);
							}
						}
					} else {
						// Program mode handles both user changes and code changes.
						updateSeekBarProgressForPrograms(seekBar, progress, fromUser);
					}
				}
			});
			// Adding the row raises the child count, which gives the next row the next index.
			generContainer.addView(generRow);
			count++;
			// Settles each row right after it is added. In element mode a stored value below 10 is
			// raised to 10, with the shortfall taken from rows already added; values of 10 or more
			// are left as they are.
			if(isMixFromElement) {
				updateSeekBarProgressForElements(seekbar, seekbar.getProgress(), false);
			} else {
				updateSeekBarProgressForPrograms(seekbar, seekbar.getProgress(), false);
			}
		}
		// Labels are computed once all rows exist.
		if(isMixFromElement) {
			updateMoodBoardValueForElements(false);
		} else {
			updateMoodBoardValueForPrograms(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Opens the genre picker on the activity's fragment manager with the shared selection and the
	 * select dialog's program label, so SelectProgramsFragmentDialog must have set mMusicProgram
	 * first.
	 */
	public static void showProgram()
	{
		DialogFragment programfragment = new GenreDailogFragment(selectGenreArray,mMusicProgram);
		
		programfragment.show(MainActivity.getInstance().getSupportFragmentManager(), "dialog");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateView(String jsondata, String event, boolean isError,
			String errorMessage) {
		try{
			if(isError)
			{
				if(errorMessage != null) {
					Toast.makeText(MainActivity.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
				}
				// A failed request shows the message and undoes the local edits, putting back the
				// snapshot.
				resetMixBoardToItsInitial();
			} else {
				// Only replies that carry mood board values are applied; any other successful
				// reply leaves the board untouched.
				if(jsondata.contains("mood_board_value")) {
					Gson gson = new Gson();
					Mixesupload mixesupload=gson.fromJson(jsondata, Mixesupload.class);
					// The list is refilled in place, so every playlist holding this same list
					// object sees the server's values; all fields are kept as strings.
					generList.clear();
					Iterator<MixesGenerAttribupload>  generatributes = mixesupload.getPlaylist_genres_attributes().iterator();
					while (generatributes.hasNext()) {
						MixesGenerAttribupload mixesGenerAttribupload = generatributes
								.next();
						GenerAttribute generAttribute=new GenerAttribute();
						generAttribute.setGenre_id(""+mixesGenerAttribupload.getGenre_id());
						generAttribute.setId(""+mixesGenerAttribupload.getId());
						generAttribute.setMood_board_value(""+mixesGenerAttribupload.getMood_board_value());
						generAttribute.setPlaylist_id(""+mixesupload.getId());
						generList.add(generAttribute);
					}
					
					// After programs are added, the rows are rebuilt from the reply and the
					// snapshot is taken again, so a later cancel returns to this server state
					// instead of the older one.
					if(event.equals("addPrograms")) {
						if(!LocalModel.getInstance().isFirstTimePlay() && MainActivity.nextSong != null) {
							MainActivity.nextSong.getCurrent_playlist().setPlaylist_genres_attributes(generList);
						}
						generContainer.removeAllViews();
						clearMixBoardPercentage();
						generContainer.setWeightSum(generList.size());
						addViews();
						tempGenerArrayList.clear();
						for (int i = 0; i < generList.size(); i++) {
							try{
								GenerAttribute genrAttrib = generList.get(i).clone();
								tempGenerArrayList.add(genrAttrib);
							} catch (CloneNotSupportedException e){
								Logger.e(MainActivity.getInstance(), "Exception", " [MyDialogFragment] [updateView1] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
							}
						}
						LocalModel.getInstance().isUserFromUS();
						// The mixes entry is updated only when it is the playing playlist, or on
						// first-time play; with mPosition -1 this block changes nothing.
						if(mPosition!=-1) {
							if(!LocalModel.getInstance().isFirstTimePlay()){
								if(MainActivity.mMixesPlaylist.get(mPosition).getId() == MainActivity.nextSong.getCurrent_playlist().getId())
									MainActivity.mMixesPlaylist.get(mPosition).setPlaylist_genres_attributes(generList);
							}else {
								MainActivity.mMixesPlaylist.get(mPosition).setPlaylist_genres_attributes(generList);
							}
						}
					} else if(event.equals("setPrograms")) {
						// For setPrograms the mixes entry was written before the request was sent;
						// it is written again only when that entry is the playing playlist.
						if(mPosition != -1) {
							if(MainActivity.mMixesPlaylist.get(mPosition).getId() == MainActivity.nextSong.getCurrent_playlist().getId()){
								MainActivity.mMixesPlaylist.get(mPosition).setPlaylist_genres_attributes(generList);
							}
						}
					}
					// The on/off button and the rows follow the flag in the reply.
					if(mixesupload.isEnabled_for_mood_board()) {
						generContainer.setEnabled(true);
						enable(generContainer);
						mMoodBoardOnOff.setBackgroundResource(R.drawable.btnon);
						mMoodBoardOnOff.setText(MyDialogFragment.this.getResources().getString(R.string.kOn_Cap));
						mMoodBoardOnOff.setGravity(Gravity.CENTER);
					} else {
						mMoodBoardOnOff.setBackgroundResource(R.drawable.btnoff);
						mMoodBoardOnOff.setText(MyDialogFragment.this.getResources().getString(R.string.kOff_Cap));
						mMoodBoardOnOff.setGravity(Gravity.CENTER);
						generContainer.setEnabled(false);
						disable(generContainer);
					}
				}
			}
		}catch(Exception e){
			// Any failure, such as a reply that does not parse or a missing view, is logged here
			// and not passed on.
			Logger.e(MainActivity.getInstance(), "Exception", " [MyDialogFragment] [updateView] : " + Calendar.getInstance().getTime() +", " + e.getMessage()); 
		}
	}
	
	/**
	 * Walks the whole view tree under vg, so every nested seek bar and label is disabled, not only
	 * the direct children.
	 */
	private void disable(ViewGroup vg) {
	    vg.setEnabled(false);
	    for (int i = 0; i < vg.getChildCount(); i++) {
	        View child = vg.getChildAt(i);
	        if (child instanceof ViewGroup) {
	        	disable((ViewGroup)child);
	        } else {
	            child.setEnabled(false);
	        }
	    }
	}
	/**
	 * Mirror of disable, used to turn the rows back on.
	 */
	private void enable(ViewGroup vg) {
	    vg.setEnabled(true);
	    for (int i = 0; i < vg.getChildCount(); i++) {
	        View child = vg.getChildAt(i);
	        if (child instanceof ViewGroup) {
	    		enable((ViewGroup)child);
	        } else {
	            child.setEnabled(true);
	        }
	    }
	}
	
	/**
	 * Fills generList with fresh clones of the snapshot, so the snapshot itself stays unchanged
	 * and a second reset gives the same result. Since generList is the caller's list object, the
	 * caller's playlist gets the old values back. It restores the on/off flag but does not rebuild
	 * the rows.
	 */
	public void resetMixBoardToItsInitial() {
		generList.clear();
		for (int i = 0; i < tempGenerArrayList.size(); i++) {
			try{
				GenerAttribute genrAttrib = tempGenerArrayList.get(i).clone();
				generList.add(genrAttrib);
			} catch (CloneNotSupportedException e){
				Logger.e(MainActivity.getInstance(), "Exception", " [MyDialogFragment] [onCancel] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
			}
		}
		if(mPosition != -1) {
			if(tempONOFFButtonStatus != MainActivity.mMixesPlaylist.get(mPosition).isEnabled_for_mood_board()) {
				MainActivity.mMixesPlaylist.get(mPosition).setEnabled_for_mood_board(tempONOFFButtonStatus);
			}
		} else if(mPosition == -1) {
			if(tempONOFFButtonStatus != MainActivity.nextSong.getCurrent_playlist().isEnabled_for_mood_board()) {
				MainActivity.nextSong.getCurrent_playlist().setEnabled_for_mood_board(tempONOFFButtonStatus);
			}
		}
		LocalModel.getInstance().setMoodBoardShowing(false);;
	}
	// Measures the mood board button once it has been laid out.
	private void getAndSetMoodBoardONOFFButtonHeight() {
		ViewTreeObserver vto = mMoodBoardOnOff.getViewTreeObserver(); 
		if(vto.isAlive()){
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
			    @Override 
			    public void onGlobalLayout() {
			    	// The width field is static, so only the first measurement is kept; either
			    	// way, the listener removes itself after its first call.
			    	if(mMoodBoardOnOffButWidth == 0) {
			   			mMoodBoardOnOffButWidth = mMoodBoardOnOff.getWidth();
			   			mMoodBoardOnOffButHeight = mMoodBoardOnOff.getHeight();
			   			doAfterMoodBoardONOFFButtWidthMeasured();
			    	}
			    	mMoodBoardOnOff.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			    } 
			});
		}
	}
	
	/**
	 * Pads the button based on its measured width. A width of 248 gives a start padding of 248/8 =
	 * 31 and an end padding of 248/6.2 = 40, with 20 above and below; tablets also get larger
	 * text.
	 */
	private void doAfterMoodBoardONOFFButtWidthMeasured() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(Utils.isTablet(getActivity())) {
					mMoodBoardOnOff.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
	        		int startPadding = (int) (mMoodBoardOnOffButWidth / 8.0);
	        		int endPadding = (int)(mMoodBoardOnOffButWidth / 6.2);
	        		mMoodBoardOnOff.setPadding(startPadding, 20, endPadding, 20);
				} else {
		        	mMoodBoardOnOff.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		        	int startPadding = (int) (mMoodBoardOnOffButWidth / 8.0);
		        	int endPadding = (int)(mMoodBoardOnOffButWidth / 6.2);
		        	mMoodBoardOnOff.setPadding(startPadding, 20, endPadding, 20);
				}
			}
		});
    }
	
	/**
	 * Returns the pixel width of the text's bounding box as drawn with the button's paint.
	 */
	private int getStringWidth(String text) {
		Rect rect = new Rect();
		Paint paint = mMoodBoardOnOff.getPaint();
		paint.getTextBounds(text, 0, text.length(), rect);
		rect.height();
		return rect.width();
	}
	
	/**
	 * Closes the board and the nested select dialog and clears both LocalModel flags. It does
	 * nothing when the board is not showing, and because it uses dismiss, the edits are not
	 * undone.
	 */
	public void dissmissMixBoardDialog() {
		try {
			if((this.getDialog() != null) && this.getDialog().isShowing()) {
				setCancelable(true);
				this.getDialog().dismiss();
				LocalModel.getInstance().setMoodBoardShowing(false);;
				if((selectProgramsFragmentDialogBox != null) && selectProgramsFragmentDialogBox.isVisible()) {
					selectProgramsFragmentDialogBox.dismiss();
					LocalModel.getInstance().setSelectProgramDialogShowing(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nested dialog listing the chosen genres. It is static and reaches the board only through the
	 * outer class's static fields, so the board must have filled selectGenreArray and
	 * myUpdateListner first.
	 */
	public static class SelectProgramsFragmentDialog extends DialogFragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setCancelable(true);
			getDialog().setCanceledOnTouchOutside(false);
			// dailogView must be set before initilizeRivetViews, which reads it.
			dailogView=inflater.inflate(R.layout.select_programs_fragment_dialog, container, false);
			LocalModel.getInstance().setSelectProgramDialogShowing(true);

			mMusicProgram=(TextView) dailogView.findViewById(R.id.musicprogram);
			mAddProgram=(Button) dailogView.findViewById(R.id.add_prog_spinner);
			mCreateMix=(Button) dailogView.findViewById(R.id.create_mix);
			
			// Builds a comma-separated name list in selection order, such as "A, B"; ids not found
			// in MainActivity.mGenerList are skipped.
			String geners = "";
			for (int i = 0; i < selectGenreArray.size(); i++) {
				String genrid = (selectGenreArray.get(i).getGenre_id());
				for (int j = 0; j < MainActivity.mGenerList.size(); j++) {
					Gener gener = MainActivity.mGenerList.get(j);
					if (genrid.equalsIgnoreCase(""+gener.getId())) {
						geners = geners + gener.getName();
						if (i != selectGenreArray.size() - 1) {
							geners = geners + ", ";
						}
						mMusicProgram.setText(geners);
					}
				}
			}

			mAddProgram.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Keeps a copy of the selection before the picker can change it.
					tempSelectGenreArrayList = new ArrayList<GenerAttribute>();
					tempSelectGenreArrayList.addAll(selectGenreArray);
					
					if(!LocalModel.getInstance().isSelectGenreDialogShowing()) {
						MyDialogFragment.showProgram();
					}
				}
			});
			mCreateMix.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Collects the selected ids as a comma-separated string; ids 3 and 7 give
					// "3,7".
					generidsList = "";
					// An empty label means no genre was chosen.
					if (mMusicProgram.getText().toString().equals("")) {
						Toast.makeText(getActivity(), getString(R.string.playlist_genre_can_not_be_empty),Toast.LENGTH_LONG).show();
					} else if(rivetViewController != null) {
						if(rivetViewController.checkForIntervalSelected()){
							for (int i = 0; i < selectGenreArray.size(); i++) {
								String genrid = (selectGenreArray.get(i).getGenre_id());
								for (int j = 0; j < MainActivity.mGenerList.size(); j++) {
									Gener gener = MainActivity.mGenerList.get(j);
									if (genrid.equalsIgnoreCase(""+gener.getId())) {
										if (!generidsList.equals("")) {
											generidsList = generidsList + ",";
										}
										generidsList = generidsList + gener.getId();
									}
								}
							}
							// The static labels are emptied before the request; updateView's
							// addPrograms branch rebuilds the rows from the reply. This request
							// runs on the default executor, unlike the setPrograms request.
							clearMixBoardPercentage();
							new ApiHandler(getActivity(),myUpdateListner,"addPrograms",generidsList.trim(),MainActivity.mdevicePlaylist.get(0).getId(),null,null,true).execute(String.valueOf(mPosition));
							selectProgramsFragmentDialogBox.dismiss();
							LocalModel.getInstance().setSelectProgramDialogShowing(false);
							LocalModel.getInstance().setDialogFragment(getDialog());
							counteGenList = 0;
						}
					} else {
						// Sends the same request when no rivet controller exists.
						for (int i = 0; i < selectGenreArray.size(); i++) {
							String genrid = (selectGenreArray.get(i).getGenre_id());
							for (int j = 0; j < MainActivity.mGenerList.size(); j++) {
								Gener gener = MainActivity.mGenerList.get(j);
								if (genrid.equalsIgnoreCase("" + gener.getId())) {
									if (!generidsList.equals("")) {
										generidsList = generidsList + ",";
									}
									generidsList = generidsList + gener.getId();
								}
							}
						}
						clearMixBoardPercentage();
						new ApiHandler(getActivity(),myUpdateListner,"addPrograms",generidsList.trim(),MainActivity.mdevicePlaylist.get(0).getId(),null,null,true).execute(String.valueOf(mPosition));
						selectProgramsFragmentDialogBox.dismiss();
						LocalModel.getInstance().setSelectProgramDialogShowing(false);
						LocalModel.getInstance().setDialogFragment(getDialog());
						counteGenList = 0;
					}
				}
			});
			
			initilizeRivetViews();
			setDataToSpinners();
			setRivetUIVisibility();
			
			return dailogView;
		}
		
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			System.out.println("MyDialogFragment.SelectProgramsFragmentDialog.onDismiss()");
		}
		
		public void onDestroy() {
			super.onDestroy();
			System.out.println("MyDialogFragment.SelectProgramsFragmentDialog.onDestroy()");
		}
		
		/**
		 * Cancelling closes only this dialog and clears LocalModel's flag so the add button can
		 * open it again; the board behind stays open.
		 */
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if(selectProgramsFragmentDialogBox != null) {
				this.getDialog().dismiss();
				LocalModel.getInstance().setSelectProgramDialogShowing(false);
			}
			System.out.println("MyDialogFragment.SelectProgramsFragmentDialog.onCancel()");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	/**
	 * Sum of the bars' current progress, used as the denominator for element percentages.
	 */
	private int getAllSeekbarTotalProgress() {
		int totalProgress = 0;
		for (int i = 0; i < mixSeekBars.size(); i++) {
			totalProgress += mixSeekBars.get(i).getProgress();
		}
		return totalProgress;
	}
	
	// Converts the seek bar positions into percentages (each at least 10%) that add up to 100
	private void updateMoodBoardValueForElements(boolean fromUser) {
		try {
			int totalProgress = getAllSeekbarTotalProgress();
			// With one row, the label is "100" and the value is 100.
			if (mixSeekBars.size() > 1) {
				int percentSum = 0;
				int minValueCount = 0;
				// available is the share left for bars that were not raised to the floor; each
				// floor raise takes its extra out of it.
				int available = 100;
				for (int i = 0; i < mixSeekBars.size(); i++) {
					// A dragged bar sitting at the floor is pinned to exactly 10% instead of being
					// rescaled.
					if (fromUser && i == currentSeekBarIndex && mixSeekBars.get(i).getProgress() == MIN_PROGRESS) {
						percentSum += MIN_PROGRESS;
						persentTexArrayList.get(i).setText("10%");
						minValueCount++;
					} else {
						int progress = mixSeekBars.get(i).getProgress();
						int percent;
						if (totalProgress != 0) {
							// The division is on ints, so it truncates. With bars 33, 33 and 33
							// (total 99), each gets 3300/99 = 33 and the sum is 99;
							// addDifferenceAmmount then adds the missing 1 to the first bar,
							// giving 34, 33, 33.
							percent = Math.round(progress * available / totalProgress);
						} else {
							percent = 100 / mixSeekBars.size();
						}
						// A bar whose share falls below 10 is raised to 10. Progress 5 out of 100
						// gives 5%, so 5 leaves available and later bars are scaled against 95.
						if (percent < MIN_PROGRESS) {
							available -= MIN_PROGRESS - percent;
							totalProgress = getAllSeekbarTotalProgress();
							percent = MIN_PROGRESS;
						}
						if (percent == MIN_PROGRESS) {
							minValueCount++;
						}
						percentSum += percent;
						persentTexArrayList.get(i).setText(percent + "%");
					}
				}
				// Labels are settled first and then copied back, so bars, labels and generList
				// hold the same numbers. Each setProgress below reaches onProgressChanged with
				// fromUser false, which element mode ignores.
				addDifferenceAmmount(percentSum, minValueCount, fromUser);
				for (int i = 0; i < mixSeekBars.size(); i++) {
					int value = Integer.parseInt(subString(persentTexArrayList.get(i).getText().toString()));
					mixSeekBars.get(i).setProgress(value);
					generList.get(i).setMood_board_value(String.valueOf(value));
				}
			} else {
				persentTexArrayList.get(0).setText(String.valueOf(100));
				generList.get(0).setMood_board_value(String.valueOf(100));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Spreads the change of one seek bar over the other seek bars
	private void updateSeekBarProgressForElements(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			getAllSeekbarTotalProgress();
			// The tag holds the row index set in addViews.
			currentSeekBarIndex = Integer.parseInt(seekBar.getTag().toString());
			if (fromUser) {
				if (progress >= MIN_PROGRESS) {
					mixSeekBars.get(currentSeekBarIndex).setProgress(progress);
					// Positive when the bar was lowered, negative when it was raised.
					int difference = seekBarPrevProgress - progress;
					int minValueCount = 0;
					for (int i = 0; i < mixSeekBars.size(); i++) {
						// When the bar was raised, bars already at the floor cannot give anything,
						// so they are left out of the divisor.
						if (mixSeekBars.get(i).getProgress() == MIN_PROGRESS && difference < 0) {
							minValueCount++;
						}
					}
					// The dragged bar is counted too, so the change is split over the other bars.
					minValueCount++;
					// Bars 40, 10, 25, 25 with bar 0 dragged to 50 give a difference of -10. The
					// floor bar plus the dragged bar leave 2 sharers, so the share is -5. The
					// floor bar would drop to 5 and is skipped, the others become 20, and the
					// total stays 100. Math.max keeps the divisor at least 1.
					int share = Math.round(difference / Math.max(1, mixSeekBars.size() - minValueCount));
					for (int i = 0; i < mixSeekBars.size(); i++) {
						if (currentSeekBarIndex != i && mixSeekBars.get(i).getProgress() + share >= MIN_PROGRESS) {
							int newProgress = mixSeekBars.get(i).getProgress() + share;
							mixSeekBars.get(i).setProgress(newProgress);
						}
					}
					updateMoodBoardValueForElements(fromUser);
				} else if (progress < MIN_PROGRESS) {
					mixSeekBars.get(currentSeekBarIndex).setProgress(MIN_PROGRESS);
					int minValueCount = 0;
					for (int i = 0; i < mixSeekBars.size(); i++) {
						if (mixSeekBars.get(i).getProgress() == MIN_PROGRESS) {
							minValueCount++;
						}
					}
					int difference = seekBarPrevProgress - MIN_PROGRESS;
					minValueCount--;
					// With bars 20, 40, 40 and bar 0 dragged to 5, only bar 0 is at the floor, so
					// minValueCount ends at 0. The share is 10/3 = 3 and the others become 43;
					// updateMoodBoardValueForElements then labels them 10%, 45%, 45%.
					int share = Math.round(difference / (mixSeekBars.size() - minValueCount));
					for (int i = 0; i < mixSeekBars.size(); i++) {
						if (currentSeekBarIndex != i && mixSeekBars.get(i).getProgress() != MIN_PROGRESS) {
							int newProgress = mixSeekBars.get(i).getProgress() + share;
							mixSeekBars.get(i).setProgress(newProgress);
						}
					}
					updateMoodBoardValueForElements(fromUser);
				}
				// The next change is measured from where this one left the bar.
				seekBarPrevProgress = mixSeekBars.get(currentSeekBarIndex).getProgress();
			} else if (progress < MIN_PROGRESS) {
				mixSeekBars.get(currentSeekBarIndex).setProgress(MIN_PROGRESS);
				int minValueCount = 0;
				for (int i = 0; i < mixSeekBars.size(); i++) {
					if (mixSeekBars.get(i).getProgress() == MIN_PROGRESS) {
						minValueCount++;
					}
				}
				minValueCount--;
				int share = Math.round((progress - MIN_PROGRESS) / (mixSeekBars.size() - minValueCount));
				for (int i = 0; i < mixSeekBars.size(); i++) {
					if (currentSeekBarIndex != i && mixSeekBars.get(i).getProgress() != MIN_PROGRESS) {
						int newProgress = mixSeekBars.get(i).getProgress() + share;
						mixSeekBars.get(i).setProgress(newProgress);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Distributes what is missing to (or over) 100% among the percentage labels
	private void addDifferenceAmmount(int percentSum, int minValueCount, boolean fromUser) {
		try {
			int difference;
			int share;
			// difference is 100 minus the label sum: negative when the labels overshoot, positive
			// when they fall short.
			if (percentSum != 100) {
				difference = 100 - percentSum;
				if (difference < 0) {
					// An overshoot is spread only when it is at least the number of bars not at
					// 10%; a smaller overshoot is left as it is.
					if (Math.abs(difference) >= mixSeekBars.size() - minValueCount) {
						share = Math.round(difference / (mixSeekBars.size() - minValueCount));
					} else {
						share = 0;
					}
				} else if (Math.abs(difference) >= mixSeekBars.size()) {
					if (fromUser) {
						share = Math.round(difference / (mixSeekBars.size() - minValueCount));
					} else {
						share = Math.round(difference / mixSeekBars.size());
					}
				} else {
					// A smaller shortfall is handed out one point at a time below.
					share = 0;
				}
			} else {
				difference = 0;
				share = 0;
			}
			// Each bar before the last gets share, and the last takes difference minus what was
			// added; when share is negative, bars at the floor are skipped. A shortfall of 6 over
			// three bars adds 2, 2 and 6 - 4 = 2.
			if (share != 0) {
				int added = 0;
				for (int i = 0; i < mixSeekBars.size(); i++) {
					if (fromUser && i == currentSeekBarIndex && mixSeekBars.get(i).getProgress() == MIN_PROGRESS) {
						persentTexArrayList.get(i).setText("10%");
					} else {
						int value = Integer.parseInt(subString(persentTexArrayList.get(i).getText().toString()));
						if (i < mixSeekBars.size() - 1 && (value != MIN_PROGRESS || share > 0)) {
							persentTexArrayList.get(i).setText(value + share + "%");
							added += share;
						} else if (i == mixSeekBars.size() - 1 && (value != MIN_PROGRESS || share > 0)) {
							persentTexArrayList.get(i).setText(String.valueOf(value + (difference - added) + "%"));
						}
					}
					System.out.println(">> jsmith >> MyDialogFragment.updateMoodBoardValue() : " + persentTexArrayList.get(i).getText());
				}
			} else if (difference > 0) {
				int added = 0;
				for (int i = 0; i < mixSeekBars.size(); i++) {
					int value = Integer.parseInt(subString(persentTexArrayList.get(i).getText().toString()));
					if (fromUser) {
						if (i != currentSeekBarIndex && value + difference > MIN_PROGRESS) {
							TextView percentView = persentTexArrayList.get(i);
							value++;
							percentView.setText(String.valueOf(value + "%"));
							if (++added == difference) {
								return;
							}
						}
					} else if (value + difference > MIN_PROGRESS) {
						TextView percentView = persentTexArrayList.get(i);
						value++;
						percentView.setText(String.valueOf(value + "%"));
						if (++added == difference) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One Toast is reused and is not shown again while it is still on screen; an exception from
	 * the visibility check is swallowed, and then no toast is shown.
	 */
	public void showToast() {
		if (toast == null) {
			toast = Toast.makeText(getActivity(), getString(R.string.mix_board_value), Toast.LENGTH_SHORT);
		}
		try {
			if (!toast.getView().isShown()) {
				toast.show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Strips a trailing percent sign, so "45%" gives "45" and "100" is returned as is; an empty
	 * string throws.
	 */
	public String subString(String value) {
		return value.charAt(value.length() - 1) == '%' ? value.replace(value.substring(value.length() - 1), "") : value;
	}
	
	/**
	 * Labels each program bar by its truncated share of totalper and gives the last label the
	 * remainder. Weights 1, 1, 1 give 100/3 = 33, then 33, then 100 - 99 + 33 = 34. When totalper
	 * is 0, each bar gets 100 divided by the row count, and the last again takes the remainder.
	 * Nothing is written back to the bars or to generList.
	 */
	private void updateMoodBoardValueForPrograms(boolean fromUser) {
		try {
			for (int i = 0; i < mixSeekBars.size(); i++) {
				int progress = mixSeekBars.get(i).getProgress();
				int percent;
				if (totalper == 0) {
					percent = 100 / generList.size();
					totalpercent += percent;
				} else {
					// Bar progress is divided by totalper, which comes from generList, so the two
					// must agree; updateSeekBarProgressForPrograms writes the bar's value first.
					percent = progress * 100 / totalper;
					totalpercent += percent;
				}
				if (i < mixSeekBars.size() - 1) {
					persentTexArrayList.get(i).setText(String.valueOf(percent) + "%");
				} else {
					// The last label takes the rounding remainder
					int lastPercent = 100 - totalpercent + percent;
					persentTexArrayList.get(i).setText(String.valueOf(lastPercent) + "%");
					totalpercent = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A user change stores the bar's value in generList, recomputes totalper and relabels every
	 * bar; a code call only sets the bar to the given progress.
	 */
	private void updateSeekBarProgressForPrograms(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			currentSeekBarIndex = Integer.parseInt(seekBar.getTag().toString());
			if (fromUser) {
				generList.get(currentSeekBarIndex).setMood_board_value("" + seekBar.getProgress());
				gettotalCount();
				updateMoodBoardValueForPrograms(fromUser);
			} else {
				mixSeekBars.get(currentSeekBarIndex).setProgress(progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static so the nested dialog's static helpers can reach the rivet views.
	 */
	public static LinearLayout rivetLayout;
	public static RivetViewController rivetViewController;
	
	public static View dailogView;
	
	/**
	 * Requires dailogView from SelectProgramsFragmentDialog, and replaces any earlier controller
	 * with one built on the new layout.
	 */
	public static void initilizeRivetViews() {
		rivetLayout = (LinearLayout)dailogView.findViewById(R.id.rivetLayout);
		rivetViewController = new RivetViewController(rivetLayout.getContext(), rivetLayout, true, false,null);
	}

	public static void setDataToSpinners() {
		if(rivetViewController != null) {
			ArrayList<Playlist> tempMixesPlaylist = MainActivity.mMixesPlaylist;
		}
	}
	
	/**
	 * Needs rivetLayout from initilizeRivetViews. The rivet section is shown only when LocalModel
	 * reports a US user; it is hidden otherwise, or when there is no LocalModel instance.
	 */
	public static void setRivetUIVisibility() {
		LocalModel localModel = LocalModel.getInstance();
		if(localModel != null) {
			if(localModel.isUserFromUS()) {
				rivetLayout.setVisibility(View.VISIBLE);
			} else {
				rivetLayout.setVisibility(View.GONE);
			}
		} else {
			rivetLayout.setVisibility(View.GONE);
		}
	}
	
	private void showWelcomeScreen() {
	}
	
}

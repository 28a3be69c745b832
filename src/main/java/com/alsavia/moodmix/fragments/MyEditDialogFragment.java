/*
 * Edits the mood board of one mix: one row per genre attribute, each with a seek bar and a
 * percentage label. The genre list and mix position come in through static fields set by
 * newInstance and are shared with the matching MainActivity.mMixesPlaylist entry. onCreateView
 * clones the list so that a cancel or a failed request can restore it. Rows work in one of two
 * modes. In element mode a bar holds a percentage with a floor of 10, and moving one bar
 * rebalances the others. In program mode a bar holds a weight of 0 to 10, and the labels show its
 * share. The close button sends "setPrograms" and the nested picker sends "addPrograms" through
 * ApiHandler, and both replies come back to updateView, which rebuilds the list from the JSON.
 */
package com.alsavia.moodmix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.alsavia.moodmix.utility.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements UpdateListener so that ApiHandler replies for both requests arrive in updateView on
 * this instance.
 */
public class MyEditDialogFragment extends DialogFragment implements
		UpdateListener {

	private View dailogView;
	TextView nMixName;
	ImageView mCrossBtn;
	private Dialog selectProgramsFragmentDialog;
	TextView mMusicProgram;
	LinearLayout generContainer;

	int totalper = 0;
	int count = 0;
	/**
	 * Static and assigned by reference in newInstance, so mood value edits, clear() and refills
	 * here act on the list object the caller passed in.
	 */
	static List<GenerAttribute> generList;
	Button mAddGener;
	Button mAddProgram;
	Button mCreateMix;
	LinearLayout greylay;
	/**
	 * Index into MainActivity.mMixesPlaylist for the mix being edited; it is also sent as the
	 * string argument of every ApiHandler request.
	 */
	public static int mPosition;
	private GenerAdapter mGenerAdapter;
	UpdateListener myUpdateListner;
	String generidsList;
	/**
	 * Holds one seek bar per row in display order, so index i here matches index i in
	 * persentTexArrayList and generList.
	 */
	private ArrayList<SeekBar> mixSeekBars = new ArrayList<SeekBar>();
	/**
	 * Progress of the touched bar before the current change; element mode measures how far a drag
	 * moved from it.
	 */
	private int seekBarPrevProgress;
	SelectProgramsFragmentDialog selectProgramsFragmentDialogBox;
	ArrayList<GenerAttribute> selectGenreArray;
	Button mMoodBoardOnOff;

	/**
	 * Clones of generList taken when the view is built and refreshed after an addPrograms reply;
	 * resetMixBoardToItsInitial copies them back.
	 */
	ArrayList<GenerAttribute> tempGenerArrayList;
	/**
	 * The mix's on/off flag as it was when the dialog opened; a reset writes it back.
	 */
	public boolean tempONOFFButtonStatus;
	/**
	 * Percentage labels, parallel to mixSeekBars; the element-mode math reads its numbers back
	 * from these texts.
	 */
	ArrayList<TextView> persentTexArrayList = new ArrayList<TextView>();
	private int generCounter = 0;
	private int currentGenerCounter = 0;
	private int checkedCounter = 0;
	int totalpercent = 0;
	int counteGenList = 0;
	/**
	 * Serves as the 10 percent floor per row in element mode and as the bar maximum in program
	 * mode.
	 */
	final int MIN_PROGRESS = 10;
	final int MAX_PROGRESS = 100;
	/**
	 * Chosen in addViews from the first genre id, and read by every seek bar listener to choose
	 * the mode.
	 */
	boolean isMixFromElement;
	/**
	 * Row index of the bar being handled, parsed from its tag; the rebalancing steps skip this row
	 * or treat it specially.
	 */
	int currentSeekBarIndex = 0;

	private RivetViewController rivetViewController;
	private LinearLayout rivetLayout;
	public Toast toast = null;

	/**
	 * Stores the genre list and mix position and creates the shared
	 * instance kept in LocalModel.
	 */
	public static MyEditDialogFragment newInstance(List<GenerAttribute> generList,
			int position) {
		// Each call overwrites the static list and position, so any open instance also sees the
		// new values.
		MyEditDialogFragment.generList = generList;
		mPosition = position;
		// A new fragment replaces the one held by LocalModel, and the caller gets it back from
		// there, so other code can reach the current board.
		LocalModel.getInstance().setMyEditDialogFragment(
				new MyEditDialogFragment());
		return LocalModel.getInstance().getMyEditDialogFragment();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back-press cancel discards every edit: generList and the on/off flag return to their
		// state when the dialog opened.
		resetMixBoardToItsInitial();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Back press can cancel, but a touch outside cannot, so a stray tap does not throw edits
		// away.
		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(false);
		// Cleared again by the close button, by resetMixBoardToItsInitial and by
		// dissmissMixBoardDialog.
		LocalModel.getInstance().setMoodBoardShowing(true);
		selectGenreArray = new ArrayList<GenerAttribute>();

		tempGenerArrayList = new ArrayList<GenerAttribute>();

		// Each entry is cloned so that later edits to generList leave the snapshot unchanged. If a
		// clone fails, that entry is only logged and the snapshot has one item fewer.
		for (int i = 0; i < generList.size(); i++) {
			try {
				GenerAttribute generAttribute = generList
						.get(i).clone();
				tempGenerArrayList.add(generAttribute);
			} catch (CloneNotSupportedException e) {
				Logger.e(
						MainActivity.getInstance(),
						"Exception",
						" [MyEditDialogFragment] [onCreateView] : "
								+ Calendar.getInstance().getTime() + ", "
								+ e.getMessage());
			}
		}
		// Passed to ApiHandler as the callback, and the nested dialog reads it through owner.
		myUpdateListner = this;
		View v = inflater.inflate(R.layout.program,
				container, false);
		generContainer = (LinearLayout) v.findViewById(R.id.gener_container);
		greylay = (LinearLayout) v.findViewById(R.id.greycontainer);
		nMixName = (TextView) v.findViewById(R.id.mixname);
		mCrossBtn = (ImageView) v.findViewById(R.id.crossbtn);
		// Done here, while the dialog window has no content view yet.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mAddGener = (Button) v.findViewById(R.id.addgener);
		String addProText = getString(R.string.add_program);
		mAddGener.setText(addProText);

		if (Utils.isTablet(MainActivity.getInstance()
				.getApplicationContext())) {
			mAddGener.setTextSize(15);
			mAddGener.setPadding(20, 20, 20, 20);
		}

		nMixName.setText(LocalModel.getInstance().getMixName());
		// The weight sum equals the row count and each row gets weight 1.0, so the rows share the
		// container's height equally.
		generContainer.setWeightSum(generList.size());

		// Needs generContainer found and generList set, both done above; it builds the rows and
		// their labels.
		addViews();

		mMoodBoardOnOff = (Button) v.findViewById(R.id.moodboardonoff);

		// Uses dismiss rather than cancel, so onCancel and its reset do not run. The edited
		// generList is stored on the playlist entry and sent as setPrograms. With no network, the
		// board is reset instead.
		mCrossBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCancelable(true);
				getDialog().dismiss();
				MainActivity.mMixesPlaylist.get(mPosition)
						.setPlaylist_genres_attributes(generList);
				LocalModel.getInstance().setMoodBoardShowing(false);

				if (Utils.isNetworkAvailable(getActivity())) {
					String playListId = MainActivity.mdevicePlaylist.get(0)
							.getId();

					ApiHandler api = new ApiHandler(getActivity(),
							myUpdateListner, "setPrograms", "",
							playListId, null, null, true);
					// On HONEYCOMB and later the task runs on the thread pool executor rather than
					// the serial default executor.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						api.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								String.valueOf(mPosition));
					} else {
						api.execute(String.valueOf(mPosition));
					}
				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.no_internet_access_tryagain),
							Toast.LENGTH_SHORT).show();
					resetMixBoardToItsInitial();
				}

			}
		});

		// Read before the toggle listener below can change the flag, so a reset can restore it.
		tempONOFFButtonStatus = MainActivity.mMixesPlaylist.get(mPosition)
				.isEnabled_for_mood_board();
		if (MainActivity.mMixesPlaylist.get(mPosition).isEnabled_for_mood_board()) {
			generContainer.setEnabled(true);
			// Enabling recurses through every row, so each seek bar follows the flag.
			enable(generContainer);
			mMoodBoardOnOff.setBackgroundResource(R.drawable.btnon);
			mMoodBoardOnOff.setText(getString(R.string.kOn_Cap));
			mMoodBoardOnOff.setGravity(Gravity.CENTER);

		} else if (!MainActivity.mMixesPlaylist.get(mPosition)
				.isEnabled_for_mood_board()) {
			generContainer.setEnabled(false);
			disable(generContainer);
			mMoodBoardOnOff.setBackgroundResource(R.drawable.btnoff);
			mMoodBoardOnOff.setText(getString(R.string.kOff_Cap));
			mMoodBoardOnOff.setGravity(Gravity.CENTER);
		}

		mMoodBoardOnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is written straight to the playlist entry, and only the close button
				// sends it to the server.
				if (MainActivity.mMixesPlaylist.get(mPosition)
						.isEnabled_for_mood_board()) {
					MainActivity.mMixesPlaylist.get(mPosition)
							.setEnabled_for_mood_board(false);
					mMoodBoardOnOff.setBackgroundResource(R.drawable.btnoff);
					mMoodBoardOnOff.setText(getString(R.string.kOff_Cap));
					mMoodBoardOnOff.setGravity(Gravity.CENTER);
					generContainer.setEnabled(false);
					disable(generContainer);

				} else if (!MainActivity.mMixesPlaylist.get(mPosition)
						.isEnabled_for_mood_board()) {
					MainActivity.mMixesPlaylist.get(mPosition)
							.setEnabled_for_mood_board(true);
					mMoodBoardOnOff.setBackgroundResource(R.drawable.btnon);
					mMoodBoardOnOff.setText(getString(R.string.kOn_Cap));
					mMoodBoardOnOff.setGravity(Gravity.CENTER);
					// make mix board enable
					generContainer.removeAllViews();
					clearMixBoardPercentage();
					addViews();
					generContainer.setEnabled(true);
					enable(generContainer);
				}
			}
		});

		mAddGener.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectGenreArray gets a copy of the current genres; the picker reads it for both
				// the names label and the id list.
				if (selectGenreArray != null) {
					selectGenreArray.clear();

					for (int i = 0; i < generList.size(); i++) {
						selectGenreArray.add(generList.get(i));
					}
				}
				// The LocalModel flag stops a second picker from opening. owner must be set before
				// show because the picker's onCreateView reads owner's fields.
				if (!LocalModel.getInstance().isSelectProgramDialogShowing()) {
					selectProgramsFragmentDialogBox = new SelectProgramsFragmentDialog();
					selectProgramsFragmentDialogBox.owner = MyEditDialogFragment.this;
					selectProgramsFragmentDialogBox
							.show(getFragmentManager(), "dialog");
				}
			}
		});

		return v;
	}

	/**
	 * Clears only the labels and counters; addViews clears mixSeekBars itself.
	 */
	public void clearMixBoardPercentage() {
		try {
			if (persentTexArrayList != null) {
				persentTexArrayList.clear();
				currentGenerCounter = 0;
				generCounter = 0;
			}
		} catch (Exception e) {
			Logger.e(
					MainActivity.getInstance(),
					"Exception",
					" [MyEditDialogFragment] [clearMixBoardPercentage] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}
	}

	/**
	 * Integer.parseInt sits outside the try, so a non-numeric id throws to the caller. Returns ""
	 * when mGenerList is null or no Gener has the id; for example, "7" matches the Gener whose
	 * getId() is 7.
	 */
	public String getGenerName(String genreId) {
		String genreName = "";
		int id = Integer.parseInt(genreId);
		try {
			if (MainActivity.mGenerList != null) {
				for (Gener gener : MainActivity.mGenerList) {
					if (gener.getId() == id) {
						genreName = gener.getName();
						return genreName;
					}
				}
			}
		} catch (Exception exception) {
			Logger.e(
					MainActivity.getInstance(),
					"Exception",
					" [MyEditDialogFragment] [getGenerName] : "
							+ Calendar.getInstance().getTime() + ", "
							+ exception.getMessage());
		}
		return genreName;

	}

	/**
	 * Sums the stored mood values as integers; for example, values 3, 5 and 2 give totalper 10,
	 * which program mode divides by. generCounter grows on every call until
	 * clearMixBoardPercentage resets it.
	 */
	private void gettotalCount() {
		totalper = 0;
		for (GenerAttribute gener : generList) {
			totalper = totalper + Integer.parseInt(gener.getMood_board_value());
			generCounter++;
		}
	}

	/**
	 * Rows are inflated and registered one at a time. Each row's initial progress is adjusted
	 * against only the rows added so far, and the labels for all rows are computed after the loop.
	 */
	private void addViews() {
		try {
			// With an empty generList, get(0) throws and is caught, so isMixFromElement keeps its
			// earlier value and no rows are built.
			isMixFromElement = LocalModel.getInstance().getMixFromElement(
					generList.get(0).getGenre_id());

		} catch (Exception e) {
			e.printStackTrace();
		}

		gettotalCount();

		// Clear all the seekbars
		if (mixSeekBars != null) {
			// Emptied so the new bars and labels start at index 0, matching the tags set below.
			mixSeekBars.clear();
			persentTexArrayList.clear();
		}

		for (GenerAttribute gener : generList) {
			currentGenerCounter++;

			View child = getActivity().getLayoutInflater().inflate(
					R.layout.ms_program_horizental_seekbar, null);
			child.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
			TextView nameTextView = (TextView) child.findViewById(R.id.name);
			TextView persentTextView = (TextView) child
					.findViewById(R.id.persent);
			// The tag is the child count before addView, so it matches this row's index in
			// mixSeekBars and persentTexArrayList. This holds only when generContainer was emptied
			// before addViews runs.
			persentTextView.setTag(generContainer.getChildCount() + "");
			SeekBar seekBar = (SeekBar) child
					.findViewById(R.id.vertical_Seekbar1);
			mixSeekBars.add(seekBar);

			seekBar.setTag(generContainer.getChildCount() + "");

			// In element mode the range is 0 to 100 and the value is a percentage; in program mode
			// the range is 0 to 10 and the value is a weight. A stored value of 30 therefore shows
			// as 30 percent of the bar in element mode but fills the bar in program mode.
			if (isMixFromElement) {
				seekBar.setMax(MAX_PROGRESS);
				seekBar.setProgress(Integer.parseInt(gener.getMood_board_value()));
			} else {
				seekBar.setMax(MIN_PROGRESS);
				seekBar.setProgress(Integer.parseInt(gener.getMood_board_value()));
			}
			nameTextView.setText(getGenerName(gener.getGenre_id()));
			persentTexArrayList.add(persentTextView);

			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The released position becomes the baseline for the next drag's delta.
					if (isMixFromElement) {
						seekBarPrevProgress = seekBar.getProgress();
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if (isMixFromElement) {
						// A single row always stays at 100 percent, so any drag snaps it back.
						if (generList.size() == 1) {
							seekBar.setProgress(MAX_PROGRESS);
						} else {
							seekBarPrevProgress = seekBar.getProgress();
						}
					}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (isMixFromElement) {
						if (generList.size() == 1) {
							seekBar.setProgress(MAX_PROGRESS);
						} else {
							// A bar already at the floor cannot go lower. It is held at 10 and a
							// toast is shown, and the return skips rebalancing.
							if (progress <= MIN_PROGRESS
									&& seekBarPrevProgress == MIN_PROGRESS
									&& fromUser) {
								if (generList.size() > 1) {
									showToast();
								}
								seekBar.setProgress(MIN_PROGRESS);
								return;
							}

							// setProgress calls made during rebalancing also fire this callback,
							// with fromUser false; the check keeps them from triggering another
							// round.
							if (fromUser)
								updateSeekBarProgressForElements(seekBar,
										progress, fromUser);
						}
					} else {
						updateSeekBarProgressForPrograms(seekBar, progress,
								fromUser);
					}
				}

			});

			generContainer.addView(child);
			count++;

			// With fromUser false, element mode only lifts a bar below 10 up to the floor and
			// takes the difference from the earlier rows.
			if (isMixFromElement) {
				updateSeekBarProgressForElements(seekBar,
						seekBar.getProgress(), false);
			} else {
				updateSeekBarProgressForPrograms(seekBar, seekBar.getProgress(),
						false);
			}
		}
		// Runs once, after all rows exist, so the labels are based on the full set of bars.
		if (isMixFromElement) {
			updateMoodBoardValueForElements(false);
		} else {
			updateMoodBoardValueForPrograms(false);
		}

	}

	private void showWelcomeScreen() {
		// Builds the program picker as a plain Dialog in this fragment's fields, the same way
		// SelectProgramsFragmentDialog does.
		selectProgramsFragmentDialog = new Dialog(getActivity());
		selectProgramsFragmentDialog.setCancelable(true);
		selectProgramsFragmentDialog.setCanceledOnTouchOutside(false);
		LayoutInflater dialogInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = dialogInflater.inflate(
				R.layout.select_programs_fragment_dialog, null);
		LocalModel.getInstance().setSelectProgramDialogShowing(true);

		mMusicProgram = (TextView) dialogView.findViewById(R.id.musicprogram);

		mAddProgram = (Button) dialogView.findViewById(R.id.add_prog_spinner);
		mCreateMix = (Button) dialogView.findViewById(R.id.create_mix);
		String names = "";
		// Each genre id is matched against MainActivity.mGenerList, and the label is reset after
		// every match. For two matched genres named A and B the label ends as "A, B".
		for (int i = 0; i < selectGenreArray.size(); i++) {
			String genreId = selectGenreArray.get(i).getGenre_id();
			for (int j = 0; j < MainActivity.mGenerList.size(); j++) {
				Gener gener = MainActivity.mGenerList.get(j);
				if (genreId.equalsIgnoreCase(gener.getId() + "")) {
					names = names + gener.getName();
					if (i != selectGenreArray.size() - 1) {
						names = names + ", ";
					}
					mMusicProgram.setText(names);
				}
			}
		}
		mAddProgram.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LocalModel.getInstance().isSelectGenreDialogShowing()) {

					showProgram();
				}
			}
		});

		selectProgramsFragmentDialog
				.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancel clears the LocalModel flag so the picker can be opened again.
						selectProgramsFragmentDialog.dismiss();
						LocalModel.getInstance()
								.setSelectProgramDialogShowing(false);
					}
				});

		selectProgramsFragmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectProgramsFragmentDialog.setContentView(dialogView);
		selectProgramsFragmentDialog.show();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private void showProgram() {
		// Opens the genre chooser with the shared selection list and the label it writes names
		// into.
		GenreDailogFragment dialog = new GenreDailogFragment(selectGenreArray,
				mMusicProgram);

		dialog.show(getFragmentManager(), "dialog");
	}

	@Override
	public void updateView(String response, String action, boolean error,
			String errorMessage) {
		try {
			// Any failed request puts the board back to its opening state.
			if (error) {
				resetMixBoardToItsInitial();
			} else {
				// Only replies that contain mood values are parsed, and any other successful reply
				// is ignored. generList is refilled in the reply's order, with numeric ids turned
				// into strings.
				if (response.contains("mood_board_value")) {
					Mixesupload mixuploadResponse = new Gson().fromJson(
							response, Mixesupload.class);
					generList.clear();

					for (MixesGenerAttribupload mixesGenerAttribupload : mixuploadResponse
							.getPlaylist_genres_attributes()) {
						GenerAttribute gAttr = new GenerAttribute();
						gAttr.setGenre_id(mixesGenerAttribupload.getGenre_id() + "");
						gAttr.setId(mixesGenerAttribupload.getId() + "");
						gAttr.setMood_board_value(mixesGenerAttribupload
								.getMood_board_value() + "");
						gAttr.setPlaylist_id(mixuploadResponse.getId() + "");
						generList.add(gAttr);
					}

					// After adding programs, the rows are rebuilt and the snapshot is re-cloned,
					// so a later cancel goes back to this server state rather than the state at
					// opening.
					if (action.equals("addPrograms")) {
						MainActivity.mMixesPlaylist.get(mPosition)
								.setPlaylist_genres_attributes(generList);

						generContainer.removeAllViews();
						clearMixBoardPercentage();
						generContainer.setWeightSum(generList.size());
						addViews();
						tempGenerArrayList.clear();

						for (int i = 0; i < generList.size(); i++) {
							try {
								GenerAttribute generAttribute = generList
										.get(i).clone();
								tempGenerArrayList.add(generAttribute);
							} catch (CloneNotSupportedException e) {
								Logger.e(
										MainActivity.getInstance(),
										"Exception",
										" [MyEditDialogFragment] [updateView1] : "
												+ Calendar.getInstance()
														.getTime() + ", "
												+ e.getMessage());
							}
						}

						LocalModel.getInstance().isUserFromUS();

						// When a play has already started and a next song exists, the new genres
						// go to that song's playlist only if it is this mix. Otherwise they go to
						// the mix entry.
						if (!LocalModel.getInstance().isFirstTimePlay()
								&& MainActivity.nextSong != null) {
							if (MainActivity.mMixesPlaylist.get(mPosition)
									.getId() == MainActivity.nextSong
									.getCurrent_playlist().getId()) {
								MainActivity.nextSong.getCurrent_playlist()
										.setPlaylist_genres_attributes(
												generList);
							}
						} else {
							MainActivity.mMixesPlaylist.get(mPosition)
									.setPlaylist_genres_attributes(generList);
						}

					} else if (action.equals("setPrograms")) {

						if (!LocalModel.getInstance().isFirstTimePlay()
								&& MainActivity.nextSong != null) {
							if (MainActivity.mMixesPlaylist.get(mPosition)
									.getId() == MainActivity.nextSong
									.getCurrent_playlist().getId()) {
								MainActivity.nextSong.getCurrent_playlist()
										.setPlaylist_genres_attributes(
												generList);
							}
						} else {
							MainActivity.mMixesPlaylist.get(mPosition)
									.setPlaylist_genres_attributes(generList);
						}
					}

					// The reply's flag drives only the button and the enabled state here; the
					// playlist entry's flag is not changed in this block.
					if (mixuploadResponse.isEnabled_for_mood_board()) {
						mMoodBoardOnOff.setBackgroundResource(R.drawable.btnon);
						mMoodBoardOnOff.setText(getString(R.string.kOn_Cap));
						mMoodBoardOnOff.setGravity(Gravity.CENTER);
						generContainer.setEnabled(true);
						enable(generContainer);
						// make mix board enable
					} else {
						mMoodBoardOnOff.setBackgroundResource(R.drawable.btnoff);
						mMoodBoardOnOff.setText(getString(R.string.kOff_Cap));
						mMoodBoardOnOff.setGravity(Gravity.CENTER);
						generContainer.setEnabled(false);
						disable(generContainer);
					}
				}
			}
		} catch (Exception e) {
			// Any exception here, including a null response, is only logged.
			Logger.e(MainActivity.getInstance(), "Exception",
					" [MyEditDialogFragment] [UpdateView] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}

	}

	/**
	 * Recursion reaches views nested inside each row, such as the seek bar inside its row layout.
	 */
	private static void disable(ViewGroup layout) {
		layout.setEnabled(false);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				disable((ViewGroup) child);
			} else {
				child.setEnabled(false);
			}
		}
	}

	private static void enable(ViewGroup layout) {
		layout.setEnabled(true);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				enable((ViewGroup) child);
			} else {
				child.setEnabled(true);
			}
		}
	}

	/**
	 * Clones again rather than sharing, so the snapshot stays separate and can be restored more
	 * than once. The rows on screen are not rebuilt here.
	 */
	public void resetMixBoardToItsInitial() {
		generList.clear();
		for (int i = 0; i < tempGenerArrayList.size(); i++) {
			try {
				GenerAttribute generAttribute = tempGenerArrayList
						.get(i).clone();
				generList.add(generAttribute);
			} catch (CloneNotSupportedException e) {
				Logger.e(
						MainActivity.getInstance(),
						"Exception",
						" [MyEditDialogFragment] [onCancel] : "
								+ Calendar.getInstance().getTime() + ", "
								+ e.getMessage());
			}
		}
		// The flag is written back only when it differs from the opening value.
		if (tempONOFFButtonStatus != MainActivity.mMixesPlaylist.get(mPosition)
				.isEnabled_for_mood_board()) {
			MainActivity.mMixesPlaylist.get(mPosition)
					.setEnabled_for_mood_board(tempONOFFButtonStatus);
		}

		LocalModel.getInstance().setMoodBoardShowing(false);
	}

	// Asynchronous - requires another method onGlobalLayout
	private void getAndSetMoodBoardONOFFButtonHeight() {
		// The width is known only after layout. The listener measures once, while the stored width
		// is still 0, and then removes itself.
		ViewTreeObserver vto = mMoodBoardOnOff.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mMoodBoardOnOffButWidth == 0.0) {
						mMoodBoardOnOffButWidth = mMoodBoardOnOff.getWidth();
						mMoodBoardOnOffButHeight = mMoodBoardOnOff.getHeight();
						doAfterMoodBoardONOFFButtWidthMeasured();
					}
					mMoodBoardOnOff.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				}
			});
		}
	}

	protected double mMoodBoardOnOffButWidth;
	protected int mMoodBoardOnOffButHeight;

	private void doAfterMoodBoardONOFFButtWidthMeasured() {
		// Padding comes from the measured width. On a tablet, a width of 140 gives left 20 and
		// right 22 (140/7 and 140/6.2 truncated); on a phone, a width of 100 gives 20 on each
		// side.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (Utils.isTablet(getActivity())) {
					mMoodBoardOnOff.setTypeface(mAddGener.getTypeface());
					int leftPaddingValue = (int) (mMoodBoardOnOffButWidth / 7);
					int rightPaddingValue = (int) (mMoodBoardOnOffButWidth / 6.2);
					mMoodBoardOnOff.setPadding(leftPaddingValue, 20,
							rightPaddingValue, 20);
				} else {
					mMoodBoardOnOff.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							10.0f);
					int leftPaddingValue = (int) (mMoodBoardOnOffButWidth / 5);
					int rightPaddingValue = (int) (mMoodBoardOnOffButWidth / 5);
					mMoodBoardOnOff.setPadding(leftPaddingValue, 20,
							rightPaddingValue, 20);
				}
			}
		});

	}

	/**
	 * Writes its views into owner's fields so that owner's rivet and program methods, which read
	 * those fields, work on this layout. owner has to be set before show.
	 */
	public static class SelectProgramsFragmentDialog extends DialogFragment {
		MyEditDialogFragment owner;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setCancelable(true);
			getDialog().setCanceledOnTouchOutside(false);
			// dailogView has to be assigned before initilizeRivetViews, which looks up the rivet
			// layout inside it.
			owner.dailogView = inflater.inflate(
					R.layout.select_programs_fragment_dialog, null);
			LocalModel.getInstance().setSelectProgramDialogShowing(true);
			owner.mMusicProgram = (TextView) owner.dailogView
					.findViewById(R.id.musicprogram);
			owner.mAddProgram = (Button) owner.dailogView.findViewById(R.id.add_prog_spinner);
			owner.mCreateMix = (Button) owner.dailogView.findViewById(R.id.create_mix);
			// The controller is created first, then filled from the mix, and then shown or hidden.
			owner.initilizeRivetViews();
			owner.setDataToSpinners();
			owner.setRivetUIVisibility();

			String names = "";
			for (int i = 0; i < owner.selectGenreArray.size(); i++) {
				String genreId = owner.selectGenreArray.get(i).getGenre_id();
				for (int j = 0; j < MainActivity.mGenerList.size(); j++) {
					Gener gener = MainActivity.mGenerList.get(j);
					if (genreId.equalsIgnoreCase(gener.getId() + "")) {
						names = names + gener.getName();
						if (i != owner.selectGenreArray.size() - 1) {
							names = names + ", ";
						}
						owner.mMusicProgram.setText(names);
					}
				}
			}
			owner.mAddProgram.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!LocalModel.getInstance().isSelectGenreDialogShowing()) {
						owner.showProgram();
					}
				}
			});

			owner.mCreateMix.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// owner.generidsList is rebuilt from scratch on each press. The ids follow the order
					// of owner.selectGenreArray and are joined by commas.
					owner.generidsList = "";
					// An empty names label means no genre is selected, so nothing is sent.
					if (owner.mMusicProgram.getText().toString().equals("")) {
						Toast.makeText(getActivity(),
								getString(R.string.playlist_genre_can_not_be_empty),
								Toast.LENGTH_LONG).show();
					} else {
						// When a rivet controller exists, the request goes out only after it
						// reports an interval selected.
						if (owner.rivetViewController == null
								|| owner.rivetViewController
										.checkForIntervalSelected()) {
							// Only ids found in MainActivity.mGenerList are included; for example,
							// selected genres 3 and 5 give "3,5".
							for (int i = 0; i < owner.selectGenreArray.size(); i++) {
								String genreId = owner.selectGenreArray.get(i)
										.getGenre_id();
								for (int j = 0; j < MainActivity.mGenerList
										.size(); j++) {
									Gener gener = MainActivity.mGenerList
											.get(j);
									if (genreId.equalsIgnoreCase(gener.getId()
											+ "")) {
										if (!owner.generidsList.equals("")) {
											owner.generidsList = owner.generidsList + ",";
										}
										owner.generidsList = owner.generidsList
												+ gener.getId();

									}
								}
							}

							// The labels are cleared now because the addPrograms reply rebuilds
							// the rows.
							owner.clearMixBoardPercentage();

							String playListId = MainActivity.mdevicePlaylist
									.get(0).getId();
							// Sends addPrograms with the plain execute, which on HONEYCOMB and
							// later uses AsyncTask's serial executor.
							ApiHandler handler = new ApiHandler(getActivity(),
									owner.myUpdateListner, "addPrograms",
									owner.generidsList.trim(), playListId, null,
									null, true);
							handler.execute(String.valueOf(mPosition));
							// The picker closes as soon as the request is sent; the board updates
							// when updateView gets the reply.
							owner.selectProgramsFragmentDialogBox.dismiss();
							LocalModel.getInstance()
									.setSelectProgramDialogShowing(false);
							LocalModel.getInstance().setDialogFragment(
									getDialog());
							owner.counteGenList = 0;
						}
					}
				}
			});

			return owner.dailogView;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			System.out.println("MyDialogFragment.SelectProgramsFragmentDialog.onDismiss()");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			System.out.println("MyDialogFragment.SelectProgramsFragmentDialog.onDestroy()");
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// The picker's flag is cleared only when owner holds a picker reference.
			if (owner.selectProgramsFragmentDialogBox != null) {
				getDialog().dismiss();
				LocalModel.getInstance().setSelectProgramDialogShowing(false);

			}
			System.out.println("MyDialogFragment.SelectProgramsFragmentDialog.onCancel()");
		}

	}

	/**
	 * Closes the picker and then the board with dismiss, so onCancel's reset does not run and the
	 * edits stay in generList. Exceptions, for example when there is no dialog, are only printed.
	 */
	public void dissmissMixBoardDialog() {
		try {
			if (selectProgramsFragmentDialogBox != null
					&& selectProgramsFragmentDialogBox.isVisible()) {
				selectProgramsFragmentDialogBox.dismiss();
				LocalModel.getInstance().setSelectProgramDialogShowing(false);
			}
			if (getDialog().isShowing()) {
				setCancelable(true);
				getDialog().dismiss();
				LocalModel.getInstance().setMoodBoardShowing(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Sum of raw bar positions; in element mode the rows should add up to about 100.
	 */
	private int getAllSeekbarTotalProgress() {
		int totalMoodBoardValue = 0;
		for (int i = 0; i < mixSeekBars.size(); i++) {
			totalMoodBoardValue += mixSeekBars.get(i).getProgress();
		}
		return totalMoodBoardValue;
	}

	/**
	 * Turns bar positions into labels that add up to 100 with a floor of 10, then writes them back
	 * to the bars and generList. For example, bars 60, 60 and 10 (total 130) give 46, 46 and 7;
	 * the 7 is raised to 10, and addDifferenceAmmount turns the total of 102 into 45, 45 and 10.
	 */
	private void updateMoodBoardValueForElements(boolean fromUserProgress) {
		try {

			int totalProgress = getAllSeekbarTotalProgress();

			if (mixSeekBars.size() > 1) {
				int totalPersent = 0;
				int remainingPercent = 100;
				int minSlideValueCounter = 0;
				for (int k = 0; k < mixSeekBars.size(); k++) {
					// A bar the user just dragged to the floor is fixed at 10 and counted among
					// the floor rows.
					if (fromUserProgress && k == currentSeekBarIndex
							&& mixSeekBars.get(k).getProgress() == MIN_PROGRESS) {
						totalPersent += MIN_PROGRESS;
						persentTexArrayList.get(k).setText(
								MIN_PROGRESS + "%");
						minSlideValueCounter++;
					} else {
						int currentProgress = mixSeekBars.get(k).getProgress();

						int percentage = 0;
						if (0 != totalProgress) {
							// Integer division truncates, so 60*100/130 gives 46.
							percentage = Math.round((currentProgress
									* remainingPercent / totalProgress));
						} else {
							// update equally, divide the remaining to everyone
							percentage = 100 / mixSeekBars.size();
						}

						// Lifting a row to 10 lowers remainingPercent for the rows after it, so
						// they share less.
						if (percentage < MIN_PROGRESS) {
							int differenceFromMin = MIN_PROGRESS - percentage;
							remainingPercent = remainingPercent
									- differenceFromMin;
							totalProgress = getAllSeekbarTotalProgress();
							percentage = MIN_PROGRESS;
						}

						if (percentage == MIN_PROGRESS) {
							minSlideValueCounter++;
						}
						totalPersent += percentage;

						persentTexArrayList.get(k).setText(percentage + "%");
					}
				}
				addDifferenceAmmount(totalPersent, minSlideValueCounter,
						fromUserProgress);

				// The labels are the result here: each is parsed back to a number and pushed into
				// its bar and its genre attribute.
				for (int l = 0; l < mixSeekBars.size(); l++) {
					int changedPer = Integer.parseInt(subString(persentTexArrayList
							.get(l).getText().toString()));
					mixSeekBars.get(l).setProgress(changedPer);
					generList.get(l)
							.setMood_board_value(String.valueOf(changedPer));
				}
			} else {
				// A single row is always 100; this label is written without a percent sign, and
				// subString accepts that.
				persentTexArrayList.get(0).setText(String.valueOf(100));
				generList.get(0).setMood_board_value(String.valueOf(100));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * In element mode, the drag applied to one bar is shared out in the opposite direction among
	 * the others. For example, with bars 40, 30 and 30 and the first moved from 40 to 60, the
	 * delta is -20 and no other bar is at the floor. The count becomes -1 after the decrement, so
	 * the divisor is 4 and each other bar drops by 5, to 25. The relabel step then gives 54, 23
	 * and 23.
	 */
	private void updateSeekBarProgressForElements(SeekBar seekBar,
			int progress, boolean fromUserProgress) {

		try {
			getAllSeekbarTotalProgress();
			currentSeekBarIndex = Integer.parseInt(seekBar.getTag().toString());
			if (fromUserProgress) {
				if (progress >= MIN_PROGRESS) {
					mixSeekBars.get(currentSeekBarIndex).setProgress(progress);
					int differenceOfSeekBarPrevProgress = this.seekBarPrevProgress
							- progress;
					int minPrograssCounter = 0;
					for (int l = 0; l < mixSeekBars.size(); l++) {
						// Floor bars are counted only when the drag raised the bar, because only
						// then would the others be pushed down toward 10.
						if (mixSeekBars.get(l).getProgress() == MIN_PROGRESS
								&& differenceOfSeekBarPrevProgress < 0) {
							minPrograssCounter++;
						}
					}
					minPrograssCounter--;
					int averageDifference = Math
							.round(differenceOfSeekBarPrevProgress
									/ (mixSeekBars.size() - minPrograssCounter));
					for (int i = 0; i < mixSeekBars.size(); i++) {
						if (currentSeekBarIndex != i
								&& mixSeekBars.get(i).getProgress()
										+ averageDifference >= MIN_PROGRESS) {
							int newProgress = mixSeekBars.get(i).getProgress()
									+ averageDifference;
							mixSeekBars.get(i).setProgress(newProgress);
						}
					}
					updateMoodBoardValueForElements(fromUserProgress);
				} else if (progress < MIN_PROGRESS) {
					// A drag below the floor is clamped to 10. The amount the bar actually lost,
					// from its previous position down to 10, is shared among the bars not at the
					// floor.
					mixSeekBars.get(currentSeekBarIndex).setProgress(
							MIN_PROGRESS);
					int minPrograssCounter = 0;
					for (int l = 0; l < mixSeekBars.size(); l++) {
						if (mixSeekBars.get(l).getProgress() == MIN_PROGRESS) {
							minPrograssCounter++;
						}
					}
					int differenceOfSeekBarPrevProgress = this.seekBarPrevProgress
							- MIN_PROGRESS;
					minPrograssCounter--;
					int averageDifference = Math
							.round(differenceOfSeekBarPrevProgress
									/ (mixSeekBars.size() - minPrograssCounter));
					for (int i = 0; i < mixSeekBars.size(); i++) {
						if (currentSeekBarIndex != i
								&& mixSeekBars.get(i).getProgress() != MIN_PROGRESS) {
							int newProgress = mixSeekBars.get(i).getProgress()
									+ averageDifference;
							mixSeekBars.get(i).setProgress(newProgress);
						}
					}
					updateMoodBoardValueForElements(fromUserProgress);
				}
				// Becomes the baseline for the next change in the same drag.
				this.seekBarPrevProgress = mixSeekBars.get(currentSeekBarIndex)
						.getProgress();
			} else {
				// The setup pass only fixes bars below 10. For example, with rows 95 and 5, the
				// second bar is set to 10, the count becomes 0 after the decrement, the average is
				// -5/2 = -2, and the first bar goes from 95 to 93.
				if (progress < MIN_PROGRESS) {
					mixSeekBars.get(currentSeekBarIndex).setProgress(
							MIN_PROGRESS);
					int minPrograssCounter = 0;
					for (int l = 0; l < mixSeekBars.size(); l++) {
						if (mixSeekBars.get(l).getProgress() == MIN_PROGRESS) {
							minPrograssCounter++;
						}
					}
					int differenceOfSeekBarPrevProgress = progress
							- MIN_PROGRESS;
					minPrograssCounter--;
					int averageDifference = Math
							.round(differenceOfSeekBarPrevProgress
									/ (mixSeekBars.size() - minPrograssCounter));
					for (int i = 0; i < mixSeekBars.size(); i++) {
						if (currentSeekBarIndex != i
								&& mixSeekBars.get(i).getProgress() != MIN_PROGRESS) {
							int newProgress = mixSeekBars.get(i).getProgress()
									+ averageDifference;
							mixSeekBars.get(i).setProgress(newProgress);
						}
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Spreads the gap between the label total and 100 over the rows. When the gap is at least the
	 * number of rows that can change, each row gets an equal integer share and the last row gets
	 * the rest. A smaller positive gap adds 1 point per row until it is used up. A smaller
	 * negative gap leaves the labels unchanged.
	 */
	private void addDifferenceAmmount(int totalPersentage,
			int minSlideValueCounter, boolean fromUserProgress) {
		try {

			int differnce = 0;
			int averageDiffernce = 0;

			if (totalPersentage != 100) {
				differnce = 100 - totalPersentage;

				if (differnce < 0) {
					// For a surplus, only rows not at the floor count, so 102 across three rows
					// with one at 10 gives -2/2 = -1 per row.
					if (Math.abs(differnce) >= mixSeekBars.size()
							- minSlideValueCounter) {
						averageDiffernce = Math.round(differnce
								/ (mixSeekBars.size() - minSlideValueCounter));
					} else {
						averageDiffernce = 0;
					}
				} else {
					if (Math.abs(differnce) >= mixSeekBars.size()) {
						if (fromUserProgress) {
							averageDiffernce = Math.round(differnce
									/ (mixSeekBars.size() - minSlideValueCounter));
						} else {
							averageDiffernce = Math.round(differnce
									/ mixSeekBars.size());
						}
					} else {
						averageDiffernce = 0;
					}
				}
			}

			if (averageDiffernce != 0) {
				int underCorrection = 0;
				for (int i = 0; i < mixSeekBars.size(); i++) {
					// A bar the user just pushed to the floor keeps its 10 label and takes no
					// share.
					if (fromUserProgress && i == currentSeekBarIndex
							&& mixSeekBars.get(i).getProgress() == MIN_PROGRESS) {
						persentTexArrayList.get(i).setText(
								MIN_PROGRESS + "%");
					} else {
						int per = Integer.parseInt(subString(persentTexArrayList
								.get(i).getText().toString()));

						if (i < (mixSeekBars.size() - 1)) {
							// Rows at 10 take no negative share, so no row falls below the floor.
							if (!(per == MIN_PROGRESS && averageDiffernce <= 0)) {
								persentTexArrayList.get(i).setText(
										per + averageDiffernce + "%");
								underCorrection += averageDiffernce;
							}
						} else if (i == (mixSeekBars.size() - 1)) {
							if (!(per == MIN_PROGRESS && averageDiffernce <= 0)) {
								// the last value takes whatever is left of the difference
								int newPer = per + (differnce - underCorrection);
								persentTexArrayList.get(i).setText(
										String.valueOf(newPer + "%"));
							}
						}
					}

					System.out
							.println(">> dana >> MyDialogFragment.updateMoodBoardValue() : "
									+ persentTexArrayList.get(i).getText());
				}
			} else {
				if (differnce > 0) {
					int underCorrection = 0;
					for (int i = 0; i < mixSeekBars.size(); i++) {
						int per = Integer.parseInt(subString(persentTexArrayList
								.get(i).getText().toString()));
						if (fromUserProgress) {
							// While dragging, the bar being moved never gets the single-point
							// top-ups, which go to the other rows in order. For example, labels
							// 54, 22 and 22 with the first bar moving become 54, 23 and 23.
							if (i != currentSeekBarIndex
									&& per + differnce > MIN_PROGRESS) {
								int newPer = per + 1;
								persentTexArrayList.get(i).setText(
										String.valueOf(newPer + "%"));
								underCorrection++;

								if (underCorrection == differnce) {
									break;
								}
							}
						} else {
							if (per + differnce > MIN_PROGRESS) {
								int newPer = per + 1;
								persentTexArrayList.get(i).setText(
										String.valueOf(newPer + "%"));
								underCorrection++;
								if (underCorrection == differnce) {
									break;
								}
							}
						}
					}

				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * @desc Show the mix board value toast unless it is already shown
	 */
	public void showToast() {
		// A single Toast is built once and reused. The isShown check keeps repeated floor hits
		// from queueing copies, and any exception from it is ignored, so nothing is shown.
		if (toast == null) {
			toast = Toast.makeText(getActivity(),
					getString(R.string.mix_board_value), Toast.LENGTH_SHORT);
		}
		try {
			if (!toast.getView().isShown()) {
				toast.show();
			}
		} catch (Exception e) {
		}
	}

	public String subString(String val) {
		// Drops a trailing percent sign, so "45%" becomes "45" and "100" stays as it is; an empty
		// string throws from charAt.
		char lastChar = val.charAt(val.length() - 1);
		if (lastChar == '%') {
			return val.replace(val.substring(val.length() - 1), "");
		}
		return val;
	}

	/**
	 * Shows each program-mode weight as a share of totalper, and the last row takes whatever makes
	 * 100. For example, weights 3, 3 and 3 (total 9) give 33, 33 and 100 - 99 + 33 = 34. With
	 * totalper 0, each row gets 100 / size, and the last row again absorbs the remainder.
	 */
	private void updateMoodBoardValueForPrograms(boolean fromUserProgress) {
		try {

			for (int i = 0; i < mixSeekBars.size(); i++) {

				int value = 0;

				int currentProgress = mixSeekBars.get(i).getProgress();

				int percentage = 0;
				if (0 == totalper) {
					percentage = 100 / (generList.size());
					totalpercent += percentage;
				} else {
					percentage = (currentProgress * 100) / totalper;
					totalpercent += percentage;
				}

				if (i < (mixSeekBars.size() - 1)) {

					persentTexArrayList.get(i).setText(
							String.valueOf(percentage) + "%");
				} else {
					value = (100 - totalpercent + percentage);
					persentTexArrayList.get(i).setText(
							String.valueOf(value) + "%");
					// totalpercent is reset only at the last row, so each call starts again from
					// zero.
					totalpercent = 0;
				}

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	private void updateSeekBarProgressForPrograms(SeekBar seekBar,
			int progress, boolean fromUserProgress) {

		try {
			currentSeekBarIndex = Integer.parseInt(seekBar.getTag().toString());
			if (fromUserProgress) {
				// A user change saves the new weight first; gettotalCount then sums it into
				// totalper before the labels are recomputed.
				generList.get(currentSeekBarIndex).setMood_board_value(
						seekBar.getProgress() + "");

				gettotalCount();
				updateMoodBoardValueForPrograms(fromUserProgress);
			} else {
				// The non-user path only sets the bar to the given value; the labels come from the
				// pass at the end of addViews.
				mixSeekBars.get(currentSeekBarIndex).setProgress(progress);

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * @desc initialize rivet view
	 */
	private void initilizeRivetViews() {
		// dailogView must already hold the picker layout that contains the rivet layout.
		rivetLayout = (LinearLayout) dailogView
				.findViewById(R.id.rivetLayout);
		rivetViewController = new RivetViewController(getActivity(),
				rivetLayout, true, false, null);
	}

	/**
	 * @desc Set data to respective rivet spinners
	 */
	private void setDataToSpinners() {
		if (rivetViewController != null
				&& MainActivity.mMixesPlaylist != null) {
			// Preselects the rivet controls with this mix's message group id and interval.
			rivetViewController
					.setRivetGenreForSelectedMix(MainActivity.mMixesPlaylist
							.get(mPosition).getMessage_group_id());
			rivetViewController
					.setRivetGenreIntervalForSelectedMix(MainActivity.mMixesPlaylist
							.get(mPosition).getMessage_interval());
		}
	}

	/**
	 * @desc Set the rivet UI visibility to user with respect to there country,
	 *       if user belongs to US show, Rivet UI, or just hide it.
	 */
	private void setRivetUIVisibility() {
		// When LocalModel is null, the flag stays false and the rivet layout is hidden.
		LocalModel localModel = LocalModel.getInstance();
		boolean isUsUser = false;
		if (localModel != null) {
			isUsUser = localModel.isUserFromUS();
		}
		if (isUsUser) {
			rivetLayout.setVisibility(View.VISIBLE);
		} else {
			rivetLayout.setVisibility(View.GONE);
		}
	}
}

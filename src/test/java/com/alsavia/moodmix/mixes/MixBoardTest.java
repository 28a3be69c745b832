/*
 * Works the mix board in both of its dialogs: MyEditDialogFragment, opened from a row of the Mixes
 * list, and MyDialogFragment, opened from the player's gener_btn. Tests drag a row's vertical seek
 * bar, read the row's percent label, close the board and compare the server's stored values as
 * "id=value" pairs. Element mixes such as Energy split 100% between their elements. Program mixes
 * hold 0-10 for each program and show each value's share of the sum. Adding a program goes through
 * SelectProgramsFragmentDialog's picker, and a new program is expected to start at 5 on either
 * board.
 */
package com.alsavia.moodmix.mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.fragments.MyDialogFragment;
import com.alsavia.moodmix.fragments.MyEditDialogFragment;
import com.alsavia.moodmix.fragments.MyEditDialogFragment.SelectProgramsFragmentDialog;
import com.alsavia.moodmix.model.LocalModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mix board: from a row of the Mixes list (MyEditDialogFragment) and from the player's button (MyDialogFragment). */
@RunWith(RobolectricTestRunner.class)
public class MixBoardTest extends StandInTest {

	/**
	 * One child per genre row, in board order; bar and percent index into these children.
	 */
	private static ViewGroup rows(androidx.fragment.app.Fragment board) {
		return board.getView().findViewById(R.id.gener_container);
	}

	private static SeekBar bar(ViewGroup rows, int i) {
		return rows.getChildAt(i).findViewById(R.id.vertical_Seekbar1);
	}

	private static int percent(ViewGroup rows, int i) {
		// The label reads like "33%"; without the sign it parses as an int.
		String label = ((TextView) rows.getChildAt(i).findViewById(R.id.persent)).getText().toString();
		return Integer.parseInt(label.replace("%", ""));
	}

	@Test
	public void theListsBoardSendsItsValuesWhenClosedAndBackLeavesThemAsTheyWere() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openMixes(activity);
		MixSteps.row(activity, "Energy").findViewById(R.id.view_mix_board).performClick();
		MyEditDialogFragment board = MixSteps.dialog(activity, MyEditDialogFragment.class);
		assertEquals("Energy", ((TextView) board.getView().findViewById(R.id.mixname)).getText().toString());
		// Drags the first bar to 80, then closes the board with back.
		MixSteps.drag(bar(rows(board), 0), 80);
		board.getDialog().onBackPressed();
		StandInApp.idle(1000);
		// After back the server still holds 60 and 40, and the local copy of Energy keeps 60, not
		// the dragged value.
		assertEquals("11=60,13=40", MixSteps.serverValues(server, "Energy"));
		assertEquals("60", MainActivity.mMixesPlaylist.get(2).getPlaylist_genres_attributes().get(0).getMood_board_value());

		MixSteps.row(activity, "Energy").findViewById(R.id.view_mix_board).performClick();
		MyEditDialogFragment again = MixSteps.dialog(activity, MyEditDialogFragment.class);
		ViewGroup rows = rows(again);
		// An element mix shares 100% and keeps each element at 10% or more.
		MixSteps.drag(bar(rows, 1), 3);
		// Dragging the second bar to 3 is lifted to the 10% floor, and the first bar takes the
		// other 90.
		assertEquals(10, percent(rows, 1));
		assertEquals(90, percent(rows, 0));
		MixSteps.drag(bar(rows, 0), 70);
		int upbeat = percent(rows, 0);
		int vocal = percent(rows, 1);
		// The exact split depends on how the drag maps to the bar, so only the sum and the bounds
		// are asserted.
		assertEquals(100, upbeat + vocal);
		assertTrue(vocal > 10 && upbeat > 60);
		// The cross button sends the shown values; the test waits for the server to match them and
		// then for the dialog to be removed.
		again.getView().findViewById(R.id.crossbtn).performClick();
		assertTrue(StandInApp.idleUntil(() -> MixSteps.serverValues(server, "Energy").equals("11=" + upbeat + ",13=" + vocal), 5000));
		assertTrue(StandInApp.idleUntil(() -> !again.isAdded(), 3000));
	}

	@Test
	public void addProgramOnTheListsBoardOpensTheProgramPickerAndAddsToTheMix() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openMixes(activity);
		MixSteps.row(activity, "Evening Calm").findViewById(R.id.view_mix_board).performClick();
		MyEditDialogFragment board = MixSteps.dialog(activity, MyEditDialogFragment.class);
		board.getView().findViewById(R.id.addgener).performClick();

		SelectProgramsFragmentDialog select = MixSteps.dialog(activity, SelectProgramsFragmentDialog.class);
		TextView programs = select.getView().findViewById(R.id.musicprogram);
		// The picker lists the mix's programs, comma-separated, and each program picked is added
		// at the end.
		assertEquals("Classical Calm, Jazz Lounge", programs.getText().toString());
		select.getView().findViewById(R.id.add_prog_spinner).performClick();
		MixSteps.pickPrograms(activity, "Indie Rock");
		assertEquals("Classical Calm, Jazz Lounge, Indie Rock", programs.getText().toString());
		select.getView().findViewById(R.id.create_mix).performClick();

		assertTrue(StandInApp.idleUntil(() -> rows(board).getChildCount() == 3, 5000));
		// The added program arrives as a third pair with value 5.
		assertEquals("3=8,1=4,4=5", MixSteps.serverValues(server, "Evening Calm"));
		assertTrue(StandInApp.idleUntil(() -> !select.isAdded(), 3000));
		// Closing the picker leaves the board open.
		assertTrue(board.getDialog().isShowing());
	}

	@Test
	public void thePlayersBoardAddsProgramsToThePlayingMixAndSendsItsValues() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		activity.findViewById(R.id.gener_btn).performClick();
		MyDialogFragment board = MixSteps.dialog(activity, MyDialogFragment.class);
		assertEquals("Morning Coffee", ((TextView) board.getView().findViewById(R.id.mixname)).getText().toString());
		board.getView().findViewById(R.id.addgener).performClick();
		MyDialogFragment.SelectProgramsFragmentDialog select = MixSteps.dialog(activity, MyDialogFragment.SelectProgramsFragmentDialog.class);
		select.getView().findViewById(R.id.add_prog_spinner).performClick();
		MixSteps.pickPrograms(activity, "Classical Calm");
		select.getView().findViewById(R.id.create_mix).performClick();
		assertTrue(StandInApp.idleUntil(() -> rows(board).getChildCount() == 3, 5000));
		// The player's board edits the playing mix, Morning Coffee; Classical Calm is added at 5.
		assertEquals("1=7,2=5,3=5", MixSteps.serverValues(server, "Morning Coffee"));

		ViewGroup rows = rows(board);
		// A program mix runs 0-10 a program and shows each value's share of the total.
		MixSteps.drag(bar(rows, 2), 9);
		// With values 7, 5 and 9 summing to 21, 7/21 and 5/21 cut to whole numbers give 33 and 23;
		// the last row shows 44, so the labels total 100.
		assertEquals(33, percent(rows, 0));
		assertEquals(23, percent(rows, 1));
		assertEquals(44, percent(rows, 2));
		board.getView().findViewById(R.id.crossbtn).performClick();

		assertTrue(StandInApp.idleUntil(() -> MixSteps.serverValues(server, "Morning Coffee").equals("1=7,2=5,3=9"), 5000));
	}

	@Test
	public void onThePlayersBoardOfAnElementMixTheOtherBarsTakeTheDraggedBarsChange() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openDrawer(activity);
		ListView mixes = activity.findViewById(R.id.browse_listview);
		// Makes Energy, id 12, the playing mix, so the player's board opens an element mix.
		mixes.performItemClick(mixes.getAdapter().getView(2, null, mixes), 2, 2);
		assertTrue(StandInApp.idleUntil(() -> MainActivity.nextSong != null && MainActivity.nextSong.getCurrent_playlist().getId() == 12, 20000));
		activity.findViewById(R.id.gener_btn).performClick();
		ViewGroup rows = rows(MixSteps.dialog(activity, MyDialogFragment.class));
		MixSteps.drag(bar(rows, 0), 80);
		assertEquals(80, percent(rows, 0));
		// With two elements, 80 on one leaves 20 for the other.
		assertEquals(20, percent(rows, 1));
	}

	/** Issue 17 find 11: before the elements list has come, the board's element check threw instead of answering no. */
	@Test
	public void beforeTheElementsListHasComeNoGenreIsAnElement() {
		// The elements list is static, so nulling it puts the check in its state before the list
		// has loaded.
		MainActivity.mElementList = null;
		assertFalse(LocalModel.getInstance().getMixFromElement("3"));
	}
}

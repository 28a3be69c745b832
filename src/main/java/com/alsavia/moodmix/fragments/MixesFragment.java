/*
 * Shows the user's mixes (playlists) in a list and hosts two inline forms, one to create a mix and
 * one to edit a selected mix. Genre picks are made through GenreDailogFragment, which receives
 * selectGenreArray or editGenreArray. The save handlers turn those picks into a comma-separated id
 * string, check the name and ids, and start an ApiHandler request. Results come back through
 * updateView, where add, update and delete responses trigger a "playlist" reload that replaces
 * MainActivity.mMixesPlaylist, syncs the now-playing mix and refreshes the adapter. State is
 * shared through static fields on MainActivity and the LocalModel singleton.
 */
package com.alsavia.moodmix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.controller.RivetViewController;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.Gener;
import com.alsavia.moodmix.model.GenerAttribute;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.Mixes;
import com.alsavia.moodmix.model.Playlist;
import com.alsavia.moodmix.utility.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each ApiHandler started here is given this fragment as its UpdateListener. The fragment is also
 * the click listener for the create and cancel buttons of the new-mix form; the other buttons get
 * anonymous listeners.
 */
public class MixesFragment extends Fragment implements UpdateListener, OnClickListener {

    private static final String TAG = MixesFragment.class.getSimpleName();
    /**
     * Root of the inflated layout. initilizeRivetViews looks up its layouts in it, so it must be
     * set before that call.
     */
    private View view;
    public EditText mMixName;
    String[] mGenerListNames;
    private ListView mProgramEditList;
    private ScrollView mAddNewMix;
    public ListView mMixPlayList;
    /**
     * Points at the same list as MainActivity.mMixesPlaylist and is re-pointed each time a
     * playlist response replaces the shared list.
     */
    private ArrayList<Playlist> mMixesPlaylist;
    /**
     * Created in onCreateView when the playlist is already loaded; otherwise it is created by the
     * first "playlist" response.
     */
    private MixPlaylistAdapter mMixPlayListAdaptr;
    private Button mCreateMix, mCancel;
    private Button mProgram;
    private ArrayList<Gener> mGenerPlaylist;
    private TextView mSlctdMusic;
    /**
     * The new-mix controller is made in initilizeRivetViews and made again each time toggleAddMix
     * opens the form. The edit controller stays null until the first editMix call. Both save paths
     * treat a null controller as passing the interval check.
     */
    private RivetViewController rivetNewMixViewController, rivetEditMixViewController;
    private LinearLayout rivetNewMixLayout, rivetEditLayout;
    AlertDialog alertDialog;
    /**
     * Comma-separated genre ids built by the save handlers, such as "3,7". An empty string means
     * no valid genre was picked, and validation rejects it.
     */
    private String generidsList = "";
    private int checkedCounter = 0, counterGenList = 0;
    /**
     * Index into MainActivity.mMixesPlaylist of the mix being edited, set by editMix. If the
     * shared list is replaced by a shorter one before save, the lookup throws and the catch only
     * logs it.
     */
    private int editGenerPosition;
    /**
     * Id of the mix last saved from the edit form; it starts at 0. The playlist response uses it
     * to find the mix whose name and genres are copied into the now-playing playlist.
     */
    private int editMixId = 0;

    /**
     * Static, so one value is shared by all instances. The scroll listener sets it.
     */
    public static Boolean listShown = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs on every attach, so MainActivity sees "mix" as the current screen while this
        // fragment is attached.
        MainActivity.MYCURRENTFRAGMENT = "mix";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both selection lists are recreated on every view creation, so earlier picks are dropped.
        // They must exist before any handler below runs, because the handlers iterate them without
        // a null check.
        selectGenreArray = new ArrayList<>();
        editGenreArray = new ArrayList<>();

        view = inflater.inflate(R.layout.mixes_layout, container, false);
        mAddNewMix = (ScrollView) view.findViewById(R.id.add_new_mix_layout);
        mMixPlayList = (ListView) view.findViewById(R.id.mix_playlist);

        mMixName = (EditText) view.findViewById(R.id.mix_name);
        newDefaultMixCheckBox = (CheckBox) view.findViewById(R.id.defaultMixCheckBox);
        newDefaultMixCheckBox.setChecked(false);

        mSlctdMusic = (TextView) view.findViewById(R.id.slctd_music_pro);
        mProgram = (Button) view.findViewById(R.id.programs);

        editMixLayout = (ScrollView) view.findViewById(R.id.edit_mix_layout);
        editMixName = (EditText) view.findViewById(R.id.edit_mix_name_editView);
        mSelectedMusic = (TextView) view.findViewById(R.id.edit_slctd_music_program);

        editPrograms = (Button) view.findViewById(R.id.edit_programs);
        saveMix = (Button) view.findViewById(R.id.save_mix);
        cancelEdit = (Button) view.findViewById(R.id.cancel_edit);
        editDefaultMixCheckBox = (CheckBox) view.findViewById(R.id.editDefaultMixCheckBox);

        // Cancel hides the form and unchecks default. The typed name and editGenreArray keep their
        // contents until the next editMix call overwrites them.
        cancelEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editDefaultMixCheckBox.setChecked(false);
                editMixLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        });

        saveMix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // hideKeyboard runs before setEdit(false), so it still picks the edit name
                    // field while the edit flag is set.
                    hideKeyboard();
                    boolean isdefault = false;
                    LocalModel.getInstance().setEdit(false);
                    // Recorded before validation, so the next playlist response can find this mix
                    // even if this save goes no further.
                    editMixId = MainActivity.mMixesPlaylist.get(editGenerPosition).getId();
                    counterGenList = 0;
                    generidsList = "";
                    // Builds a comma-separated id string from the edited genres, keeping only ids
                    // that match an entry in MainActivity.mGenerList. The match compares strings
                    // ignoring case, and a comma goes between the kept ids. For example, genre ids
                    // "3" and "7" give "3,7".
                    for (int i = 0; i < editGenreArray.size(); i++) {
                        String genreId = editGenreArray.get(i).getGenre_id();
                        // Ids not found in MainActivity.mGenerList are dropped, so a selection
                        // made only of unknown ids leaves the string empty and fails the program
                        // check below. A null genreId throws in equalsIgnoreCase, and the outer
                        // catch logs it.
                        for (int j = 0; j < MainActivity.mGenerList.size(); j++) {
                            Gener gener = MainActivity.mGenerList.get(j);
                            if (genreId.equalsIgnoreCase(gener.getId() + "")) {
                                if (!generidsList.equals("")) {
                                    generidsList = generidsList + ",";
                                }
                                generidsList = generidsList + gener.getId();
                            }
                        }
                    }

                    // Checks run in order: blank after trim, more than 100 characters, no genre
                    // ids, then the rivet interval. The first failure shows a message and nothing
                    // is sent. The form stays open.
                    if (editMixName.getText().toString().trim().equals("")) {
                        String name_blank = getString(R.string.mix_name_cannot_blank);
                        Toast.makeText(getActivity(), name_blank, Toast.LENGTH_SHORT).show();
                    } else if (editMixName.getText().toString().length() > 100) {
                        String nameTooLong = getString(R.string.mix_name_lenght_cannot_more_than_char);
                        Toast.makeText(getActivity(), nameTooLong, Toast.LENGTH_SHORT).show();
                    } else if (generidsList.equals("") || generidsList.length() < 1) {
                        String selectProgram = getString(R.string.please_add_at_least_one_program);
                        showDialog(selectProgram);

                    } else if (rivetEditMixViewController == null || rivetEditMixViewController.checkForIntervalSelected()) {
                        // Stays true until the "addPrograms" response clears it in updateView.
                        isSaveClicked = true;
                        MainActivity.getInstance().mixDialogCalledFrom = 1;
                        // The local copy is renamed at once, before the server confirms; the later
                        // playlist reload replaces it with the server's list.
                        MainActivity.mMixesPlaylist.get(editGenerPosition).setName(editMixName.getText().toString());
                        if (editDefaultMixCheckBox.isChecked()) {
                            isdefault = true;
                            // The default flag is mirrored onto whichever playing playlist has the
                            // same id. nextSong's playlist is tried first. If nextSong is null or
                            // its id differs, the first device playlist is checked, which needs
                            // mdevicePlaylist to have at least one entry.
                            if (MainActivity.nextSong != null
                                    && MainActivity.mMixesPlaylist.get(editGenerPosition).getId() == MainActivity.nextSong.getCurrent_playlist().getId()) {
                                MainActivity.nextSong.getCurrent_playlist().setMdefault(true);
                            } else if (MainActivity.mMixesPlaylist.get(editGenerPosition).getId() == MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId()) {
                                MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().setMdefault(true);
                            }

                        }
                        // Sends the genre ids with the first device playlist's id. The mix
                        // position and the default flag go as string arguments to execute. The
                        // form is hidden right after sending, without waiting for the response.
                        new ApiHandler(getActivity(), MixesFragment.this, "addPrograms", generidsList.trim(), MainActivity.mdevicePlaylist.get(0).getId(),
                                null, null, false).execute(String.valueOf(editGenerPosition), String.valueOf(isdefault));
                        editMixLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any exception is only logged with a timestamp and message, and the UI stays
                    // as it was at the point of failure.
                    Logger.e(MainActivity.getInstance(), "Exception", " [MixesFragment] [onCreateView] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
                }
            }
        });

        editPrograms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog only when LocalModel says no genre dialog is showing, which
                // prevents stacking a second one.
                if (!LocalModel.getInstance().isSelectGenreDialogShowing()) {
                    showEditProgram();
                }

            }
        });

        // add new mix Screen
        mProgram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null genre list means genres have not been loaded, which is reported as
                // missing internet access.
                if (MainActivity.mGenerList != null) {
                    if (!LocalModel.getInstance().isSelectGenreDialogShowing()) {
                        createTempSelectedGenre();
                        showProgram();
                    }

                } else {
                    String noInternet = getString(R.string.no_internet_access_tryagain);
                    Toast.makeText(getActivity(), noInternet, Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        mCreateMix = (Button) view.findViewById(R.id.create_mix);
        mCreateMix.setOnClickListener(this);
        mCancel = (Button) view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        Button addNewMix = (Button) view.findViewById(R.id.add_new_mix);
        // toggleAddMix closes the form when it is already shown, so this button acts as a toggle.
        // The selection and fields are cleared in both cases.
        addNewMix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectGenreArray != null) {
                    selectGenreArray.clear();
                }
                generidsList = "";
                mMixName.setText("");
                mSlctdMusic.setText("");
                generidsList = "";
                toggleAddMix();
                checkedCounter = 0;
                counterGenList = 0;

            }
        });

        // The adapter and scroll listener are only set up when the shared playlist is already
        // loaded at view creation. Otherwise a later "playlist" response makes the adapter.
        if (MainActivity.mMixesPlaylist != null) {
            mMixesPlaylist = MainActivity.mMixesPlaylist;
            mMixPlayListAdaptr = new MixPlaylistAdapter(getActivity());
            mMixPlayList.setAdapter(mMixPlayListAdaptr);

            // listShown is true only while the user drags the list
            mMixPlayList.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // A fling state leaves listShown unchanged, so a drag that ends in a fling
                    // stays true until the list settles to idle.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        listShown = true;
                    } else if (scrollState == SCROLL_STATE_IDLE) {
                        listShown = false;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                }
            });
            mGenerPlaylist = MainActivity.mGenerList;
        }
        // Order matters: initilizeRivetViews needs view and mAddNewMix, and setRivetUIVisibility
        // needs the layouts that initilizeRivetViews looks up.
        initilizeRivetViews();
        setDataToSpinners();
        setRivetUIVisibility();

        return view;

    }

    /**
     * Uses the edit name field's window token when the LocalModel edit flag is set and the field
     * exists, and otherwise the new-mix field. The flag 0 requests no extra hide options. Errors
     * are logged and ignored.
     */
    public void hideKeyboard() {
        try {

            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (LocalModel.getInstance().isEdit() && editMixName != null) {
                imm.hideSoftInputFromWindow(editMixName.getWindowToken(), 0);
            } else if (mMixName != null) {
                imm.hideSoftInputFromWindow(mMixName.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [MixesFragment] [hideKeyBoard] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Copies the current new-mix selection into a separate list before the dialog opens. The
     * dialog itself receives selectGenreArray.
     */
    private void createTempSelectedGenre() {
        tempSelectGenreArrayList = new ArrayList<>();
        tempSelectGenreArrayList.addAll(selectGenreArray);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("MixesFragment.onResume()");
    }

    @Override
    public void updateView(String response, String tag, boolean errorFlag, String errorMessage) {

        Log.wtf(TAG, "Response "+ response + "  " + tag);
        if (tag.equals("geners")) {

        } else if (tag.equals("mixes")) {

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Mixes>>() {
            }.getType();

        } else if (tag.equals("addMix")) {

            // The true flag is passed to each playlist reload started here, unlike the add and
            // update requests, which pass false.
            new ApiHandler(getActivity(), this, "playlist", "", "", null, null, true).execute();
        } else if (tag.equals("addPrograms")) {

            new ApiHandler(getActivity(), this, "playlist", "", "", null, null, true).execute();
            isSaveClicked = false;

        } else if (tag.equals("deleteMix")) {

            new ApiHandler(getActivity(), this, "playlist", "", "", null, null, true).execute();

        } else if (tag.equals("playlist")) {

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Playlist>>() {
            }.getType();
            // Gson reads the JSON array into an ArrayList of Playlist that replaces the shared
            // list. The drawer menu is refreshed right after, so it shows the new mixes.
            MainActivity.mMixesPlaylist = gson.fromJson(response, listType);
            MainActivity.getInstance().sliderNevigationMenuNew.setMyCurrentMixsOnDrawer();

            mMixesPlaylist = MainActivity.mMixesPlaylist;

            // Finds the last edited mix in the new list and, when it is also the playing one,
            // copies its name and genre attributes into the playing playlist object. After the
            // first play with nextSong set, that object is nextSong's playlist; otherwise it is
            // the first device playlist's. For example, editMixId 42, playing id 42 and a match at
            // j=3 copy once and stop. editMixId keeps its value after a save, so reloads after an
            // add or a delete run this sync again.
            for (int j = 0; j < MainActivity.mMixesPlaylist.size(); j++) {

                if (!(LocalModel.getInstance().isFirstTimePlay()) && (MainActivity.nextSong != null)) {
                    if (editMixId == MainActivity.mMixesPlaylist.get(j).getId()
                            && editMixId == MainActivity.nextSong.getCurrent_playlist().getId()) {
                        MainActivity.nextSong.getCurrent_playlist().setName(MainActivity.mMixesPlaylist.get(j).getName());
                        MainActivity.nextSong.getCurrent_playlist().setPlaylist_genres_attributes(MainActivity.mMixesPlaylist.get(j).getPlaylist_genres_attributes());
                        break;
                    }
                } else {
                    if (editMixId == MainActivity.mMixesPlaylist.get(j).getId()
                            && editMixId == MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId()) {
                        MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().setName(MainActivity.mMixesPlaylist.get(j).getName());
                        MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().setPlaylist_genres_attributes(MainActivity.mMixesPlaylist.get(j).getPlaylist_genres_attributes());
                        break;
                    }
                }
            }

            // Covers the case where the view was built before the playlist existed, so no adapter
            // was made in onCreateView.
            if (mMixPlayListAdaptr == null) {
                mMixPlayListAdaptr = new MixPlaylistAdapter(getActivity());
                mMixPlayList.setAdapter(mMixPlayListAdaptr);
            }
            mMixPlayListAdaptr.notifyDataSetChanged();
            mMixPlayList.invalidate();

        }
    }


    /**
     * visibility is passed straight to setVisibility, so it should be View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    public void toggleEditMix(int visibility) {
        editMixLayout.setVisibility(visibility);
    }

    /**
     * Loads a mix into the edit form and hides the add form if it is shown. Both the display names
     * and generidsEditList are joined with ", ". For example, ids "3" and "7" named Jazz and Rock
     * give "Jazz, Rock" and "3, 7". editGenreArray receives the same entries, so the genre dialog
     * works on this fragment's list rather than on the geners list passed in.
     */
    public void editMix(String name, int position, List<GenerAttribute> geners) {
        editGenerPosition = position;
        if (mAddNewMix.isShown()) {
            mAddNewMix.setVisibility(View.GONE);
        }
        editMixLayout.setVisibility(View.VISIBLE);
        editMixName.setText(name);
        this.generEditList = geners;
        if (editGenreArray != null) editGenreArray.clear();
        String generNames = "";

        for (int i = 0; i < generEditList.size(); i++) {
            if (editGenreArray != null) {
                editGenreArray.add(generEditList.get(i));
            }
            if (i == 0) {
                // getGenerName parses the id as an int, so a non-numeric id throws a
                // NumberFormatException that editMix does not catch.
                generNames = getGenerName(generEditList.get(i).getGenre_id());
                generidsEditList = generEditList.get(i).getGenre_id();
            } else {
                generNames = generNames + ", " + getGenerName(generEditList.get(i).getGenre_id());
                generidsEditList = generidsEditList + ", " + generEditList.get(i).getGenre_id();
            }
        }
        // Reads the stored default flag from the shared list at the same position, so position
        // must index both the geners source and MainActivity.mMixesPlaylist.
        editDefaultMixCheckBox.setChecked(MainActivity.mMixesPlaylist.get(editGenerPosition).isIsdefault());

        // A new controller is built for each edit and then set to this mix's message group and
        // interval.
        rivetEditMixViewController = new RivetViewController(getActivity(), rivetEditLayout, false, true, this.editMixLayout);

        if (rivetEditMixViewController != null && MainActivity.mMixesPlaylist != null) {
            rivetEditMixViewController.setRivetGenreForSelectedMix(MainActivity.mMixesPlaylist.get(editGenerPosition).getMessage_group_id());
            rivetEditMixViewController.setRivetGenreIntervalForSelectedMix(MainActivity.mMixesPlaylist.get(editGenerPosition).getMessage_interval());
        }
        mSelectedMusic.setText(generNames);
    }


    /**
     * isShown is true only when the form and all its ancestors are visible, so a form hidden by a
     * parent is treated as closed. Opening clears the LocalModel rivet category and interval,
     * builds a fresh controller, unchecks default, focuses the name and hides the edit form.
     * Closing only hides the form and the keyboard.
     */
    public void toggleAddMix() {
        if (!mAddNewMix.isShown()) {
            LocalModel.getInstance().setRivetCategoryID("");
            LocalModel.getInstance().setRivetInterval("");
            mAddNewMix.setVisibility(View.VISIBLE);
            rivetNewMixViewController = new RivetViewController(getActivity(), rivetNewMixLayout, false, true, mAddNewMix);
            newDefaultMixCheckBox.setChecked(false);
            mMixName.requestFocus();
            mMixName.setFocusable(true);
            if (editMixLayout.isShown()) {
                editMixLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        } else if (mAddNewMix.isShown()) {
            mAddNewMix.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Each call replaces the stored dialog, so dismissDialogBox can close only the latest one. The
     * message sits in a centred TextView with 10-pixel padding, and OK just dismisses it.
     */
    public void showDialog(String message) {
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.mood_mix));

        TextView tv = new TextView(getActivity());
        tv.setText(message);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        alertDialog.setView(tv);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }

        });
        alertDialog.show();

    }


    /**
     * The create path needs network access first. It builds the id string the same way the edit
     * save does, then checks for a duplicate name, a blank name, a length over 100, missing genres
     * and the rivet interval, in that order. A null shared playlist makes the name loop throw, and
     * the catch logs it.
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.create_mix:
                    if (Utils.isNetworkAvailable(getActivity())) {
                        hideKeyboard();
                        counterGenList = 0;
                        generidsList = "";
                        for (int i = 0; i < selectGenreArray.size(); i++) {
                            String genreId = selectGenreArray.get(i).getGenre_id();

                            for (int j = 0; j < MainActivity.mGenerList.size(); j++) {
                            Gener gener = MainActivity.mGenerList.get(j);

                                if (genreId.equalsIgnoreCase(gener.getId() + "")) {
                                    if (!generidsList.equals("")) {
                                        generidsList = generidsList + ",";
                                    }
                                    generidsList = generidsList + gener.getId();
                                }
                            }
                        }
                        checkedCounter = 0;
                        boolean isMixNameAlreadyTaken = false;
                        // The trimmed input is compared with equals, so case counts: "Chill" is
                        // refused when "Chill" exists, while "chill" is allowed.
                        for (Playlist playlist : MainActivity.mMixesPlaylist) {
                            if (mMixName.getText().toString().trim().equals(playlist.getName())) {
                                isMixNameAlreadyTaken = true;
                            }
                        }
                        if (isMixNameAlreadyTaken) {
                            String alreadyTaken = getString(R.string.kMixName_Already_Taken);
                            showDialog(alreadyTaken);
                            return;
                        } else if (mMixName.getText().toString().trim().equals("")) {
                            String name_blank = getString(R.string.mix_name_cannot_blank);
                            Toast.makeText(getActivity(), name_blank, Toast.LENGTH_SHORT)
                                    .show();
                        } else if (mMixName.getText().toString().length() > 100) {
                            String nameTooLong = getString(R.string.mix_name_lenght_cannot_more_than_char);
                            Toast.makeText(getActivity(), nameTooLong, Toast.LENGTH_SHORT)
                                    .show();
                        } else if (generidsList.equals("") || generidsList.length() < 1) {
                            String selectProgram = getString(R.string.please_add_at_least_one_program);
                            showDialog(selectProgram);

                        } else if (rivetNewMixViewController == null || rivetNewMixViewController.checkForIntervalSelected()) {
                            // The form is open here, so toggleAddMix takes its closing branch,
                            // which leaves newDefaultMixCheckBox alone. addMixRequest then still
                            // reads the box as the user left it.
                            toggleAddMix();
                            addMixRequest(mMixName.getText().toString().trim(), generidsList);
                            generidsList = "";
                            mMixName.setText("");
                            mSlctdMusic.setText("");
                            generidsList = "";
                        }
                    } else {
                        String noInternet = getString(R.string.no_internet_access_tryagain);
                        Toast.makeText(getActivity(), noInternet, Toast.LENGTH_SHORT).show();
                    }

                    break;

                // toggleAddMix closes the form when shown; if the form was already hidden, this
                // would open it instead.
                case R.id.cancel:
                    mMixName.getText().clear();
                    mSlctdMusic.setText("");
                    generidsList = "";
                    checkedCounter = 0;
                    newDefaultMixCheckBox.setChecked(false);
                    toggleAddMix();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [MixesFragment] [onClick] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
        }

    }

    /**
     * The mix name and the default flag go as execute arguments, with the trimmed genre ids in the
     * constructor. The "addMix" response returns through updateView.
     */
    private void addMixRequest(String mixName, String generidsList) {
        boolean defaultMix = newDefaultMixCheckBox.isChecked();
        new ApiHandler(getActivity(), this, "addMix", generidsList.trim(), "", null, null, false)
                .execute(mixName, String.valueOf(defaultMix));
    }

    /**
     * The dialog is given the live selection list and the label of the new-mix form.
     */
    private void showProgram() {
        hideKeyboard();
        GenreDailogFragment genreDialog = new GenreDailogFragment(selectGenreArray, mSlctdMusic);
        genreDialog.show(getFragmentManager(), "dialog");
    }


    ScrollView editMixLayout;
    Button editPrograms;
    Button saveMix, cancelEdit;
    EditText editMixName;
    List<GenerAttribute> generEditList;
    String generidsEditList;
    /**
     * selectGenreArray holds the new-mix picks, and tempSelectGenreArrayList holds the copy taken
     * just before the genre dialog opens.
     */
    ArrayList<GenerAttribute> selectGenreArray, tempSelectGenreArrayList;
    ArrayList<GenerAttribute> editGenreArray;
    TextView mSelectedMusic;
    /**
     * True from an edit save until the "addPrograms" response arrives.
     */
    public boolean isSaveClicked;
    CheckBox newDefaultMixCheckBox;
    CheckBox editDefaultMixCheckBox;

    /**
     * Searches the shared genre list one by one and returns "" when no genre matches. A
     * non-numeric id throws NumberFormatException, and a null MainActivity.mGenerList throws a
     * NullPointerException.
     */
    public String getGenerName(String genreId) {
        int id = Integer.parseInt(genreId);
        for (Gener gener : MainActivity.mGenerList) {
            if (gener.getId() == id) {
                return gener.getName();
            }
        }

        return "";
    }

    /**
     * Same as showProgram but for the edit form, so the dialog works on editGenreArray and its
     * label.
     */
    protected void showEditProgram() {
        hideKeyboard();
        GenreDailogFragment genreDialog = new GenreDailogFragment(editGenreArray, mSelectedMusic);
        genreDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Rotates the target view about the X axis through its centre while moving it along Z. The
     * angle is interpolated linearly: from 0 to 90 at interpolatedTime 0.5 gives 45 degrees. With
     * reverse set, depth grows from 0 to depthZ; otherwise it shrinks from depthZ to 0.
     */
    public class Rotate3dAnimation extends Animation {

        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mDepthZ;
        private final boolean mReverse;
        private Camera mCamera;
        private final View mView;

        public Rotate3dAnimation(float fromDegrees, float toDegrees,
                                 float depthZ, boolean reverse, View view) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mDepthZ = depthZ;
            mReverse = reverse;
            mView = view;
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The Camera is made here, so applyTransformation depends on the Animation framework
            // calling initialize first.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            final float fromDegrees = mFromDegrees;
            final float degrees = fromDegrees
                    + ((mToDegrees - fromDegrees) * interpolatedTime);

            // The centre comes from mView, not from the width passed to initialize. The division
            // is done in ints before conversion, so a width of 301 gives 150.
            final float centerX = mView.getWidth() / 2;
            final float centerY = mView.getHeight() / 2;
            final Camera camera = mCamera;
            final Matrix matrix = t.getMatrix();

            // save and restore keep each frame's translation and rotation from adding up on the
            // shared Camera.
            camera.save();
            if (mReverse) {
                camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
            }
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the centre to the origin before the camera matrix and back afterwards makes
            // the rotation pivot on the view's centre instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    /**
     * Closes only the dialog last made by showDialog, and only while it is showing.
     */
    public void dismissDialogBox() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void initilizeRivetViews() {
        rivetNewMixLayout = (LinearLayout) view.findViewById(R.id.rivetNewMixLayout);
        rivetEditLayout = (LinearLayout) view.findViewById(R.id.rivetEditLayout);
        // Builds the first new-mix controller; toggleAddMix replaces it each time the form opens.
        rivetNewMixViewController = new RivetViewController(getActivity(), rivetNewMixLayout, false, true, mAddNewMix);
    }

    private void setDataToSpinners() {

    }

    /**
     * Both rivet sections are shown only when LocalModel reports a user from the US; otherwise
     * both are gone.
     */
    private void setRivetUIVisibility() {

        LocalModel model = LocalModel.getInstance();
        if ((model != null) && (model.isUserFromUS())) {

            rivetEditLayout.setVisibility(View.VISIBLE);
            rivetNewMixLayout.setVisibility(View.VISIBLE);
        } else {
            rivetEditLayout.setVisibility(View.GONE);
            rivetNewMixLayout.setVisibility(View.GONE);
        }

    }
}

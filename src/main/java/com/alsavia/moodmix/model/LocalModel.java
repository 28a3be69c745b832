/*
 * Keeps app-wide state in one lazily created instance: playback and dialog flags, media position
 * and maximum, the mix name and week start date, the rivet category and interval lists, and
 * references to the ApiHandler, upload helpers and dialog and player fragments. Callers reach it
 * through getInstance, which builds the instance on first use and returns the same one afterwards;
 * destroy drops it so the next getInstance starts over with defaults. Almost every member is a
 * plain getter or setter; getMixFromElement alone does work, checking a genre id against the
 * element list held statically in MainActivity.
 */
package com.alsavia.moodmix.model;

import android.app.Dialog;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.fragments.GenreDailogFragment;
import com.alsavia.moodmix.fragments.MyDialogFragment;
import com.alsavia.moodmix.fragments.MyEditDialogFragment;
import com.alsavia.moodmix.fragments.PlayerFragment;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.utility.UploadFileToServer;

import java.util.ArrayList;

public class LocalModel {

    /**
     * Media maximum and current position, stored as given with no check that the position stays
     * within the maximum.
     */
    private int mediaMax, mediaPosition;

    private int value;
    /**
     * Starts true before any play; only setFirstTimePlay changes it.
     */
    private boolean isFirstTimePlay = true;
    private boolean songBuffered = false;
    /**
     * Starts true, as does isFirstTimePlay; the other boolean flags start false.
     */
    private boolean moodBoardValue = true;
    private boolean isMoodBoardShowing = false;
    private boolean isSelectProgramDialogShowing = false;
    private boolean isSelectGenreDialogShowing = false;
    private boolean showPleaseWait = false;
    /**
     * Held as a String, not a boolean, and starts as the text "false"; package-private, so
     * same-package classes can read it directly.
     */
    String silenceSchedule = "false";
    private boolean isNotificationNotShowOnFirstTime = false;

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * Starts as an empty string rather than null, so getAppVersionName does not return null unless
     * a caller sets null.
     */
    private String appVersionName = "";

    public String getPreviousSongName() {
        return PreviousSongName;
    }

    public void setPreviousSongName(String previousSongName) {
        PreviousSongName = previousSongName;
    }

    /**
     * Also starts empty rather than null.
     */
    private String PreviousSongName = "";

    public boolean isNotificationNotShowOnFirstTime() {
        return isNotificationNotShowOnFirstTime;
    }

    public void setNotificationNotShowOnFirstTime(
            boolean isNotificationNotShowOnFirstTime) {
        this.isNotificationNotShowOnFirstTime = isNotificationNotShowOnFirstTime;
    }

    /**
     * Like the other boolean fields without an initializer, these start false.
     */
    private boolean isPlayerRunning, isViewMix, isEdit;


    /**
     * Package-private, as is playerFragment, and both start null until their setters run.
     */
    Dialog dialogFragment;
    PlayerFragment playerFragment;

    private String mixName, weekStartDate;

    /**
     * Private so that instances come only from getInstance.
     */
    private LocalModel() {
    }

    /**
     * The one shared instance; null before the first getInstance call and again after destroy.
     */
    private static LocalModel instance;
    private LoggingAttribute loggingAttribute;
    private ApiHandler apiHandler;
    private UploadFile uploadFileAttribute;
    private UploadFileToServer uploadFileToServer;
    private GenreDailogFragment genreDailogFragment;
    private MyDialogFragment myDialogFragment;
    private MyEditDialogFragment myEditDialogFragment;

    public ApiHandler getApiHandler() {
        return apiHandler;
    }

    public void setApiHandler(ApiHandler apiHandler) {
        this.apiHandler = apiHandler;
    }

    public boolean isShowPleaseWait() {
        return showPleaseWait;
    }

    public void setShowPleaseWait(boolean showPleaseWait) {
        this.showPleaseWait = showPleaseWait;
    }

    public String getSilenceSchedule() {
        return silenceSchedule;
    }

    public void setSilenceSchedule(String silenceSchedule) {
        this.silenceSchedule = silenceSchedule;
    }

    public boolean isSelectGenreDialogShowing() {
        return isSelectGenreDialogShowing;
    }

    public void setSelectGenreDialogShowing(boolean isSelectGenreDialogShowing) {
        this.isSelectGenreDialogShowing = isSelectGenreDialogShowing;
    }

    public boolean isSelectProgramDialogShowing() {
        return isSelectProgramDialogShowing;
    }

    public void setSelectProgramDialogShowing(
            boolean isSelectProgramDialogShowing) {
        this.isSelectProgramDialogShowing = isSelectProgramDialogShowing;
    }

    public boolean isMoodBoardShowing() {
        return isMoodBoardShowing;
    }

    public void setMoodBoardShowing(boolean isMoodBoardShowing) {
        this.isMoodBoardShowing = isMoodBoardShowing;
    }

    public boolean isMoodBoardValue() {
        return moodBoardValue;
    }

    public void setMoodBoardValue(boolean moodBoardValue) {
        this.moodBoardValue = moodBoardValue;
    }

    public boolean isViewMix() {
        return isViewMix;
    }

    public void setViewMix(boolean isViewMix) {
        this.isViewMix = isViewMix;
    }

    public boolean isPlayerRunning() {
        return isPlayerRunning;
    }

    public void setPlayerRunning(boolean isPlayerRunning) {
        this.isPlayerRunning = isPlayerRunning;
    }

    public void setSongBuffered(boolean songBuffered) {
        this.songBuffered = songBuffered;
    }

    public boolean isSongBuffered() {
        return songBuffered;
    }

    public boolean isFirstTimePlay() {
        return isFirstTimePlay;
    }

    public void setFirstTimePlay(boolean isFirstTimePlay) {
        this.isFirstTimePlay = isFirstTimePlay;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public int getMediaMax() {
        return mediaMax;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setMediaMax(int mediaMax) {
        this.mediaMax = mediaMax;
    }

    public int getMediaPosition() {
        return mediaPosition;
    }

    public void setMediaPosition(int mediaPosition) {
        this.mediaPosition = mediaPosition;
    }

    public Dialog getDialogFragment() {
        return dialogFragment;
    }

    public void setDialogFragment(Dialog dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public void setPlayerFragment(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    public String getMixName() {
        return mixName;
    }

    public void setMixName(String mixName) {
        this.mixName = mixName;
    }

    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call until destroy clears it.
     */
    public static LocalModel getInstance() {

        if (instance == null) {
            instance = new LocalModel();
        }
        return instance;
    }

    public String getWeekStartDate() {
        return weekStartDate;
    }

    public void setWeekStartDate(String weekStartDate) {
        this.weekStartDate = weekStartDate;
    }

    /**
     * Only clears the static reference; any caller still holding the old object keeps using it
     * with its old state, while the next getInstance builds a new one with all defaults.
     */
    public void destroy() {
        if (instance != null) {
            instance = null;
        }
    }

    public LoggingAttribute getLoggingAttribute() {
        return loggingAttribute;
    }

    public void setLoggingAttribute(LoggingAttribute loggingAttribute) {
        this.loggingAttribute = loggingAttribute;
    }

    public UploadFile getUploadFileAttribute() {
        return uploadFileAttribute;
    }

    public void setUploadFileAttribute(UploadFile uploadFileAttribute) {
        this.uploadFileAttribute = uploadFileAttribute;
    }

    public UploadFileToServer getUploadFileToServer() {
        return uploadFileToServer;
    }

    public void setUploadFileToServer(UploadFileToServer uploadFileToServer) {
        this.uploadFileToServer = uploadFileToServer;
    }

    public GenreDailogFragment getGenreDailogFragment() {
        return genreDailogFragment;
    }

    public void setGenreDailogFragment(GenreDailogFragment genreDailogFragment) {
        this.genreDailogFragment = genreDailogFragment;
    }

    public MyDialogFragment getMyDialogFragment() {
        return myDialogFragment;
    }

    public void setMyDialogFragment(MyDialogFragment myDialogFragment) {
        this.myDialogFragment = myDialogFragment;
    }


    public MyEditDialogFragment getMyEditDialogFragment() {
        return myEditDialogFragment;
    }


    public void setMyEditDialogFragment(MyEditDialogFragment myEditDialogFragment) {
        this.myEditDialogFragment = myEditDialogFragment;
    }


    /**
     * Parses genreId with Integer.parseInt, so null or non-numeric text throws
     * NumberFormatException. Then scans MainActivity.mElementList in order and returns true on the
     * first element whose getId equals the parsed number; a null or empty list returns false.
     * Example: genreId "7" with element ids 3 and 7 stops at index 1 and returns true.
     */
    public boolean getMixFromElement(String genreId) {
        int value = Integer.parseInt(genreId);
        boolean isAvailable = false;
        int length = MainActivity.mElementList == null ? 0 : MainActivity.mElementList.size();
        if (MainActivity.mElementList != null && length > 0) {
            for (int i = 0; i < length; i++) {
                // Prints every comparison to standard output, one line per element checked.
                System.out.println("genreId : " + value + " list genre_id : "
                        + MainActivity.mElementList.get(i).getId());
                if (MainActivity.mElementList.get(i).getId() == value) {
                    isAvailable = true;
                    break;
                }
            }
        }
        System.out.println("genreId : " + isAvailable);
        return isAvailable;
    }
    /**
     * These lists start empty rather than null, so their getters can be iterated before any setter
     * runs.
     */
    private ArrayList<RivetCategory> rivetCategories = new ArrayList<>();
    private ArrayList<String> rivetIntervals = new ArrayList<>();
    private ArrayList<String> rivetIntervalsInSeconds = new ArrayList<>();
    /**
     * Starts false until setUserFromUS is called.
     */
    private boolean isUserFromUS = false;
    /**
     * Both start as empty strings, not null.
     */
    private String rivetCategoryID = "";
    private String rivetInterval = "";

    /**
     * Returns the list itself, so adding to or clearing it changes the state every other caller of
     * getInstance sees.
     */
    public ArrayList<RivetCategory> getRivetCategories() {
        return rivetCategories;
    }
    /**
     * Replaces the list reference; a caller that kept the previous list keeps its contents.
     */
    public void setRivetCategories(ArrayList<RivetCategory> rivetCategories) {
        this.rivetCategories = rivetCategories;
    }
    public ArrayList<String> getRivetIntervals() {
        return rivetIntervals;
    }

    public void setRivetIntervals(ArrayList<String> rivetIntervals) {
        this.rivetIntervals = rivetIntervals;
    }


    /**
     * Kept apart from rivetIntervals; nothing here keeps the two lists the same length or aligned.
     */
    public ArrayList<String> getRivetIntervalsInSeconds() {
        return rivetIntervalsInSeconds;
    }
    public void setRivetIntervalsInSeconds(ArrayList<String> rivetIntervalsInSeconds) {
        this.rivetIntervalsInSeconds = rivetIntervalsInSeconds;
    }

    public boolean isUserFromUS() {
        return isUserFromUS;
    }

    public void setUserFromUS(boolean userFromUS) {
        isUserFromUS = userFromUS;
    }

    public String getRivetCategoryID() {
        return rivetCategoryID;
    }

    public void setRivetCategoryID(String rivetCategoryID) {
        this.rivetCategoryID = rivetCategoryID;
    }

    public String getRivetInterval() {
        return rivetInterval;
    }

    public void setRivetInterval(String rivetInterval) {
        this.rivetInterval = rivetInterval;
    }
}

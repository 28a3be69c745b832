package com.alsavia.moodmix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minodor.moodmix.widget.MediaAppWidgetProvider;
import com.alsavia.moodmix.LikeDislikeController;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.controller.RivetViewController;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.Gener;
import com.alsavia.moodmix.model.GenerAttribute;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.LoggingAttribute;
import com.alsavia.moodmix.model.Mixes;
import com.alsavia.moodmix.model.NextSongs;
import com.alsavia.moodmix.model.PlayerType;
import com.alsavia.moodmix.model.Playlist;
import com.alsavia.moodmix.model.ProfusionFile;
import com.alsavia.moodmix.model.RivetCategory;
import com.alsavia.moodmix.model.Song;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.net.GetVersionTask;
import com.alsavia.moodmix.services.MoodMixMediaController;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.alsavia.moodmix.songqueue.SongQueueController;
import com.alsavia.moodmix.utility.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own UpdateListener, so each ApiHandler it starts reports back to updateView.
 * The MediaPlayer and audio-focus listener methods are implemented below: onCompletion releases
 * the player it is given, onError returns false, and onPrepared and onAudioFocusChange have empty
 * bodies. onCreateView stores this instance in LocalModel, and getSongName and onNextSongResponse
 * reach the fragment again through that reference.
 */
public class PlayerFragment extends Fragment implements UpdateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Action of the playpausebroadcast intent. Each send carries a "myaction" extra of "play" or
     * "pause", and the extra is overwritten before each send because the same Intent object is
     * reused.
     */
    public static String PLAY_BROADCAST_ACTION = "com.alsavia.moodmix.fragments.playerfragment";
    static int currentSongPos;
    private static int songEnded = 0;
    public final static String BROADCAST_SEEKBAR = "com.glowingpigs.tutorialstreamaudiopart1b.sendseekbar";
    public final static String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
    /**
     * States of the caption fade cycle that showFadingAnimation steps through: 1 starts the
     * fade-in, 2 waits for it to end, 3 holds the text, 4 waits for the fade-out to end, and 5
     * holds the blank view before the next caption. The cycle then returns to 1.
     */
    public static final int STATE_START_FADE_IN_ANIMATION = 1;
    public static final int STATE_FADE_IN_ANIMATION = 2;
    public static final int STATE_FADE_IN_ANIMATION_STAY = 3;
    public static final int STATE_FADE_OUT_ANIMATION = 4;
    public static final int STATE_FADE_OUT_ANIMATION_STAY = 5;
    private final String TAG = PlayerFragment.class.getSimpleName();
    private final String STATE_PLAYING = "playing";
    private final String STATE_STOPPED = "stopped";
    public Button mNextBtn;
    public ProgressBar mProgressBar;
    public Button mPlayButton;
    public boolean isSongPlaying;
    public boolean isPlaying = false;
    public boolean mBroadcastIsRegistered;
    public UpdateListener mUpdateListner;
    public SlidingUpPanelLayout mLayout;
    public boolean isMute = false;
    public ArrayList<Song> songArrayList = new ArrayList<Song>();
    /**
     * The three caption lines, each prefixed with a localized label: index 0 holds the title, 1
     * the artist and 2 the album. resetAlbumTitleArtistName and resetSongData fill them, and
     * getSongName uses index 0 as the notification text.
     */
    public String[] TEXTS = new String[3];
    /**
     * Index into TEXTS of the caption being shown. showFadingAnimation advances it modulo 3, and
     * resetAlbumTitleArtistName sets it back to 0 so a new song starts again at its title.
     */
    public int mPosition = 0;
    public int stateFadeAnimation = STATE_START_FADE_IN_ANIMATION;
    public ProgressDialog progressDialog = null;
    /**
     * Set to 1 when the playing state should be shown and to 0 when paused, or when silence is
     * scheduled and the player is stopped. It starts at -1 until the first song response or play
     * toggle sets it.
     */
    public int notificationPlayerState = -1;
    public int lockScreenPlayerState = 0;
    /**
     * Makes onResume post the delayed requestDevices only once. Each next-song, skip or first-song
     * response sets it back to false.
     */
    boolean isServiceRunning = false;
    private int seekMax;
    /**
     * pauseSongs changes the fragment's play flag and button only when this equals 1. In every
     * other case it only sends the pause broadcast.
     */
    public int isFocus;
    public AnimationDrawable shiftedAnimation;
    /**
     * True while the striped "preparing" animation fills the progress bar. While it is set,
     * broadcastReceiver drops progress updates and setSecondayProgressForBufferedPart returns at
     * once, so the animation is not overdrawn.
     */
    public boolean isProgressAnimationRunning;
    public int device_position = 0;
    /**
     * Height of the song list while the sliding panel is collapsed. setSliderDrawerHeight computes
     * it after the first layout pass, so it is 0 until then.
     */
    public int lowerSliderPanelHeight = 0;
    public boolean isLowerSliderViewOpen = false;
    public String mixName = "";
    public int mixId;
    public Song currentSong;
    public SeekBar mverticalSeekBar;
    int checkedCounter = 0;
    /**
     * Volume from the last profusion reply that started a new baseline. See onProfusionAPIResponse
     * for how it and responseCount decide whether the seek bar moves.
     */
    int baselineVolume;
    View view;
    EditText mMixName;
    Button mAddProgram;
    Button mCreateMix;
    public TextView mMusicProgram;
    private ImageView trackNameImageView;
    private AudioManager mAudioManager;
    BackListner mBackListner;
    ListView mProgramList;
    private long currentTime;
    public PlaylistAdapter mAdapter;
    private ListView mPlayerListbottom;
    private Dialog dlgWelcome;
    Intent serviceIntent;
    public TextView mCurrentMixName;
    int current = 0;
    private TextView mixNameTitle;
    AudioManager audio;
    AlertDialog alertDialog;
    AlertDialog alertErrorDialog;
    private TextView txtArtist, currentTrack;
    private TextView txtRecentlyPlayed;
    private LinearLayout mlinearlayout;
    private RelativeLayout playerTop;
    private LinearLayout playerTop1, slidingStrip, rivetLayout;
    private boolean boolMusicPlaying = false;
    private ProgressDialog pdBuff = null;
    private ImageView mblockBtn, mMuteBtn, mlikeBtn, generBtn;
    private boolean mPanelShown = false;
    private GenerAdapter mGenerAdapter;
    /**
     * Created once in onCreateView and reused for every play or pause send. It is null before
     * that, which is why pauseMusicContralNotification checks for null.
     */
    Intent playpausebroadcast;

    /**
     * Records whether onResume has registered broadcastBufferReceiver, so that onPause unregisters
     * it only when it is registered.
     */
    boolean mBufferBroadcastIsRegistered;

    private RivetViewController rivetViewController;

    /**
     * Comma-separated ids of the chosen genres, rebuilt from the start on each Create Mix click
     * and sent with the addMix request.
     */
    String generidsList;

    /**
     * Genres picked in the welcome dialog. It is created in onCreateView and handed to
     * GenreDailogFragment, which fills it, and the Create Mix handler reads it.
     */
    ArrayList<GenerAttribute> selectGenreArray;

    ArrayList<GenerAttribute> tempSelectGenreArrayList;

    TextView progressTime;
    TextView totaltime;

    Handler handler;
    /**
     * Posts profusionAPIRunnable again 3 s after a failed "profusion" request. removeAllCallbacks
     * sets it to null, and the null check in updateView then skips any further retries.
     */
    Handler profusionAPIHandler = new Handler();
    /**
     * Set just before a profusion reply moves the volume seek bar in code. The volume change that
     * follows is then not sent back to the device. requestUpdateVolume clears it after its 50 ms
     * delay.
     */
    private boolean isVolumeUpdateFromResponse;

    /**
     * Device type ids that compareDeviceTypeId treats as profusion devices.
     */
    private final int PROFUSION_IS = 4;
    private final int PROFUSION_IO = 5;
    /**
     * Delay in milliseconds before a failed "profusion" request is retried.
     */
    private final int PROFUSION_HIT_DURATION = 3000;
    TelephonyManager tm;
    PhoneStateListener listener;
    /**
     * Set by startPlayerService from the stream URL. When true, getIndependentSongDuration treats
     * the duration it is given as seconds.
     */
    private boolean songFromUSServer;
    /**
     * Created when the "devices" reply arrives. startCheckingLoggingStatus posts the next logging
     * request only while this is non-null, so setting it to null ends the repeat.
     */
    private Handler handlerLoggingRequest;

    /**
     * Builds the intent for myPlayService once. playAudio starts the service with it and
     * stopMyPlayService stops the same service with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceIntent = new Intent(getActivity(), myPlayService.class);
    }

    // On wifi supplicant connection change
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // The new state is connected and the song has not yet completed playing.
            if (intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
                if (intent.getBooleanExtra("connected", false)) {

                    // updateUI sets countSeconds and maxSeconds in whole seconds, so equality
                    // means playback has reached the last counted second of the track.
                    if (countSeconds == maxSeconds) {
                        return;
                    } else {
                        if (songEnded == 1)
                            return;
                        else {
                            // nothing is started from here
                        }
                    }
                }
            }
        }
    };


    /**
     * Marks "play" as the current screen, shows the location button and unlocks the drawer;
     * failures there are only printed. The host activity must implement BackListner: if it does
     * not, the ClassCastException is logged and thrown again, so the attach fails. mUpdateListner
     * becomes this fragment, and it is the listener handed to most ApiHandler requests below, so
     * their replies reach updateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        MainActivity.MYCURRENTFRAGMENT = "play";
        try {
            if (MainActivity.getInstance() != null) {
                if (MainActivity.getInstance().playerLoactionBtn != null) {
                    MainActivity.getInstance().playerLoactionBtn.setVisibility(View.VISIBLE);
                }
                MainActivity.getInstance().unlockDrawer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mUpdateListner = PlayerFragment.this;
            mBackListner = (BackListner) activity;
        } catch (ClassCastException e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onAttach] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
            throw new ClassCastException(activity.toString()
                    + " must implement");
        }

    }

    /**
     * Handles the Next button. Online, it first clears the first-play flag. Before each skip it
     * copies the mix name, id and next song from the last reply, so the UI has them while the
     * request runs. It marks the song as not buffered, so the widget shows "please wait". It sets
     * isNextSkipCalled, which cancels any pending 30 s retry of a failed "next" request.
     */
    public void requestNextSkipSong() {
        try {
            if (Utils.isNetworkAvailable(getActivity())) {
                if (LocalModel.getInstance().isFirstTimePlay()) {
                    LocalModel.getInstance().setFirstTimePlay(false);
                }
                // A changed or deleted schedule skips regardless of silence schedule
                if (ApiHandler.isDeleteSchedule || ApiHandler.isUpdateSchedule) {
                    if (MainActivity.nextSong != null) {
                        mixName = MainActivity.nextSong.getCurrent_playlist().getName();
                        mixId = MainActivity.nextSong.getCurrent_playlist().getId();
                        currentSong = MainActivity.nextSong.getNext_song();
                    }
                    // A changed or deleted schedule reaches this branch once per change, because
                    // both ApiHandler flags are cleared right after the skip is requested.
                    LocalModel.getInstance().setSongBuffered(false);
                    updateAppWidgetAndNotification(true);
                    SongQueueController.getInstance().requestNextSkipSong();
                    ApiHandler.isDeleteSchedule = false;
                    ApiHandler.isUpdateSchedule = false;
                    isNextSkipCalled = true;
                    return;
                }
                if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual) {
                    String silenceScheduled = getActivity().getString(R.string.silence_is_scheduled);
                    Toast.makeText(getActivity(), silenceScheduled, Toast.LENGTH_SHORT).show();
                } else {
                    if (MainActivity.nextSong != null) {
                        mixName = MainActivity.nextSong.getCurrent_playlist().getName();
                        mixId = MainActivity.nextSong.getCurrent_playlist().getId();
                        currentSong = MainActivity.nextSong.getNext_song();
                    }
                    LocalModel.getInstance().setSongBuffered(false);
                    updateAppWidgetAndNotification(true);
                    SongQueueController.getInstance().requestNextSkipSong();
                    isNextSkipCalled = true;
                }
            } else if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual) {
                String toastTxt = getActivity().getString(R.string.no_internet_access_tryagain);
                Toast.makeText(getActivity(), toastTxt, Toast.LENGTH_SHORT).show();
            } else {
                SongQueueController.getInstance().playSongOffline(false, false);
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [requestNextSkipSong] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * getIdentifier returns 0 when the platform has no "status_bar_height" dimension, and in that
     * case the method returns 0 instead of a size.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Scales by densityDpi / 160. For example, 10 dp on a 480 dpi screen gives 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    /**
     * Called by broadcastReceiver for each progress broadcast. The intent's contents are not read:
     * the position, in ms, comes from LocalModel.getMediaPosition. The duration comes from
     * nextSong for a "Rivet Album" song, otherwise from the current queue song. If neither
     * applies, mediamax keeps its last value. After resetSongProgressVariables that value is "",
     * so parseInt throws a NumberFormatException, which is logged and leaves the bar unchanged.
     */
    public void updateUI(Intent serviceData) {

        try {

            // The fade state machine has no timer of its own. These progress broadcasts are its
            // clock, so it advances only while progress is reported.
            showFadingAnimation();

            counter = String.valueOf(LocalModel.getInstance().getMediaPosition());
            SongQueueController songQueueController = SongQueueController.getInstance();
            if (MainActivity.nextSong != null && MainActivity.nextSong.getNext_song().getAlbum_id().equals("Rivet Album")) {
                mediamax = String.valueOf(MainActivity.nextSong.getNext_song().getDuration());

                System.out.println("nextSong.getNext_song()" + MainActivity.nextSong.getNext_song().getDuration());
            } else if (songQueueController != null && songQueueController.getCurrentPlayingSongDO() != null) {
                mediamax = String.valueOf(songQueueController.getCurrentPlayingSongDO().getDuration());
            }

            // For example, counter "65000" and mediamax "180000" give seekProgress 65000, position
            // 65 and total 179.
            seekProgress = Integer.parseInt(counter);
            // updating UI elements
            seekMax = getIndependentSongDuration(Integer.parseInt(mediamax));

            int position = Integer.parseInt(counter) / 1000;
            // One second is taken off before the division, so a 180000 ms track gives maxSeconds
            // 179. The end check in broadcastBufferReceiver therefore matches in the track's last
            // counted second.
            int total = (Integer.parseInt(mediamax) - 1000) / 1000;
            countSeconds = position;
            maxSeconds = total;
            updateSeekBarValueAndTime();

        } catch (NumberFormatException exp) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [updateUI] : " + java.util.Calendar.getInstance().getTime() + ", " + exp.getMessage());
        }

    }

    /**
     * For profusion devices, playback runs on the remote device, so the bar and both labels stay
     * at zero. Otherwise the bar shows seekProgress out of seekMax, and the labels show elapsed
     * and total time. For example, seekMax 180000 gives a total of "03:00".
     */
    private void updateSeekBarValueAndTime() {
        try {
            mProgressBar.setMax(seekMax);
            pTime = getTime(Integer.parseInt(counter) / 1000);
            if (isProfusionDevice()) {
                mProgressBar.setProgress(0);
                progressTime.setText("00:00");
                totaltime.setText("00:00");
            } else {
                mProgressBar.setProgress(seekProgress);
                progressTime.setText(pTime);
                totaltime.setText(getTime(seekMax / 1000));
            }
        } catch (Exception exp) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [updateSeekBarValueAndTime] : " + java.util.Calendar.getInstance().getTime() + ", " + exp.getMessage());
        }
    }

    /**
     * The buffered part is the scaled duration times the download percentage. For example, 180000
     * × 25 / 100 = 45000. The max is set to the same scaled duration, so primary and secondary
     * progress share one scale.
     */
    public void showSecondaryDownloadProgress() {
        if (SongQueueController.getInstance().getCurrentPlayingSongDO() != null) {
            double bufferedValue = getIndependentSongDuration(SongQueueController.getInstance().getCurrentPlayingSongDO().getDuration())
                    * (SongQueueController.getInstance().getCurrentPlayingSongDO().getDownloadPercentage() / 100d);

            mProgressBar.setMax(getIndependentSongDuration(SongQueueController.getInstance().getCurrentPlayingSongDO().getDuration()));
            mProgressBar.setSecondaryProgress((int) bufferedValue);
        }
    }

    /**
     * The progress receiver is unregistered only if playAudio registered it, and the flag is
     * cleared so a second call skips that step. Failures in either step are shown as a toast with
     * the exception class and message, and are logged. The method then marks music as not playing
     * whatever happened.
     */
    public void stopMyPlayService() {

        if (mBroadcastIsRegistered) {
            try {

                getActivity().unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [stopMyPlayService] [unregisterReceiver] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
            }
        }
        try {
            getActivity().stopService(serviceIntent);
            System.out.println("rivet >> PlayerFragment.stopMyPlayService() ");
        } catch (Exception e) {
            System.out.println("rivet >> PlayerFragment.stopMyPlayService() exception ");
            Toast.makeText(getActivity(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [stopMyPlayService] [stopService] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }

        boolMusicPlaying = false;

    }

    /**
     * Single callback for the ApiHandler requests that use this fragment as listener; type picks
     * the handler. On error: "next" schedules a retry after 30 s; like, neutral, dislike,
     * nextskipped and loggingdetail show a toast; "profusion" retries after
     * PROFUSION_HIT_DURATION; updateVolume, updateState and rivet_categories are sent again at
     * once; any other type opens showDialog, whose OK button closes the app when offline. Any
     * exception from a handler is logged here rather than thrown.
     */
    @Override
    public void updateView(String result, final String type, boolean isError, String errorMessage) {
        try {
            if (isError) {
                if (type.equals("next")) {

                    // The flag is cleared before the delayed check. A skip made within the next 30
                    // s sets it again, and the retry then does nothing.
                    isNextSkipCalled = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isNextSkipCalled) {
                                requestNextSong(false, false);
                            }
                        }
                    }, 30000);

                } else if (type.equals("like") || type.equals("neutral") || type.equals("dislike") || type.equals("nextskipped") || type.equals("loggingdetail")) {
                    Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                    toast.show();
                } else if (type.equals("profusion")) {
                    // removeAllCallbacks may already have set the handler to null. The check turns
                    // the retry into a no-op after that.
                    if (profusionAPIHandler != null) {
                        profusionAPIHandler.postDelayed(profusionAPIRunnable, PROFUSION_HIT_DURATION);
                    }
                } else if (type.equals("updateVolume")) {
                    requestUpdateVolume();
                } else if (type.equals("updateState")) {
                    requestUpdateState(false, false);
                }else if (type.equals("rivet_categories")) {
                    requestRivetCategories();
                }else {
                    showDialog(errorMessage, true);
                }
                return;
            }
            // Devices
            if (type.equals("devices") && result.length() > 5) {
                // A devices reply of 5 characters or fewer, such as an empty array "[]", skips
                // device setup. No later type matches "devices", so it reaches the final else
                // branch. The devices setup order matters: the logging handler must exist before
                // requestLoggingApi so that startCheckingLoggingStatus can schedule the 15 minute
                // repeat.
                onSongHistoryDevicePlaylist(result, type);
                handlerLoggingRequest=new Handler();
                requestLoggingApi();
                // Decides profusion mode from the device at device_position, which starts at 0.
                // compareDeviceTypeId throws if the device list has fewer entries than that.
                compareDeviceTypeId(device_position);
            }
            // Playlist
            else if (type.equals("playlist")) {
                // Stores the mixes, then has SongQueueController post the song queue starting at
                // 0. This is the last step of the start-up chain started by requestDevices.
                MainActivity.mMixesPlaylist = new Gson().fromJson(result, new TypeToken<ArrayList<Playlist>>() {
                }.getType());
                SongQueueController.getInstance().requestPostSongQueue(0, false);
            }
            // Programs list
            else if (type.equals("geners_programs")) {
                // Locally stored songs are deleted before the new program list is used. Each reply
                // appends to mGenerList instead of replacing it, so the list grows with every
                // programs or elements reply.
                SongQueueController.getInstance().deleteAllLocalStoredSongs();
                MainActivity.mProgramList = new Gson().fromJson(result, new TypeToken<ArrayList<Gener>>() {
                }.getType());
                if (MainActivity.mGenerList == null) {
                    MainActivity.mGenerList = new ArrayList<Gener>();
                }
                MainActivity.mGenerList.addAll(MainActivity.mProgramList);

                // Call Playlist
                if (MainActivity.mdevicePlaylist != null && MainActivity.mdevicePlaylist.size() > 0) {
                    // The playlist request is addressed through MixApplication.LOCATION, set to
                    // "/devices/<id>" of the first device. It runs only when at least one device
                    // was loaded.
                    MixApplication.LOCATION = "/devices/" + MainActivity.mdevicePlaylist.get(0).getId();
                    ApiHandler mApiHandler = new ApiHandler(getActivity(),
                            mUpdateListner, "playlist",
                            "", "", null, null, false);
                    // On API 11 and later the request runs on the thread-pool executor. It then
                    // does not wait behind other AsyncTasks on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        mApiHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        mApiHandler.execute();
                }
            }
            // Elements list
            else if (type.equals("geners_elements")) {

                MainActivity.mElementList = new Gson().fromJson(result, new TypeToken<ArrayList<Gener>>() {
                }.getType());
                if (MainActivity.mGenerList == null) {
                    MainActivity.mGenerList = new ArrayList<Gener>();
                }
                LocalModel localModel = LocalModel.getInstance();
                // A non-empty element list marks the user as from the US and fetches Rivet
                // categories; an empty one clears the mark. setRivetUIVisibility reads this mark
                // when the welcome dialog is built.
                if (MainActivity.mElementList.size() > 0) {
                    localModel.setUserFromUS(true);
                    requestRivetCategories();
                }else {
                    localModel.setUserFromUS(false);
                }
                MainActivity.mGenerList.addAll(MainActivity.mElementList);
            }
            // Mixes
            else if (type.equals("mixes")) {
                MainActivity.mMixesPlaylist = new Gson().fromJson(result, new TypeToken<ArrayList<Mixes>>() {
                }.getType());
            }
            // Next skip
            else if (type.equals("nextskipped")) {
                // For a profusion device, passing fromNextSkipResponse as true shows the playing
                // state locally instead of sending the state to the server. In manual mode the new
                // song is marked not buffered before the widget is next updated.
                requestUpdateState(false, true);
                onNextSkipSongResponse(result, type);
                if (MixApplication.manual) {
                    LocalModel.getInstance().setSongBuffered(false);
                }
                if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual) {
                    String silenceScheduled = getActivity().getString(R.string.silence_is_scheduled);
                    Toast.makeText(getActivity(), silenceScheduled, Toast.LENGTH_SHORT).show();
                }
            }
            // Next
            else if (type.equals("next")) {
                onNextSongResponse(result, type, isError, errorMessage);
            }
            // Songs history
            else if (type.equals("songhistory")) {
                onSongHistoryResponse(result, type);
            }
            // Song without history
            else if (type.equals("songwithouthistory")) {
                onSongWithoutHistoryResponse(result, type);
            }
            // Add mix
            else if (type.equals("addMix")) {
                // A created mix starts the onboarding dialogs in order: instructions, then play
                // mode, then the mix board, whose button requests the playlist.
                showInstructionDialog();
            } else if (type.equals("addPrograms")) {

            }
            else if (type.equals("profusion")) {
                try {
                    onProfusionAPIResponse(result);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }else if(type.equals("updateState") || type.equals("updateVolume")){
                onStatusAPIResponse(result);
            } else if(type.equals("loggingdetail")){
                onLoggingResponse(result, type, isError, errorMessage);
            } else if(type.equals("rivet_categories")){
                onRivetCategoryResponse(result);
            } else {
                // Any type without its own branch only refreshes the list. This throws, and the
                // error is logged, when no adapter exists yet.
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception exp) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [updateView] : " + java.util.Calendar.getInstance().getTime() + ", " + exp.getMessage());
        }
    }

    /**
     * Parses the reply into MainActivity.nextSong and copies its manual and silence values into
     * the shared state before the checks that read them. A parse failure throws to updateView,
     * where it is logged. The list, mix name, caption texts, widget and notification are then
     * refreshed from the new reply.
     */
    public void onNextSkipSongResponse(String result, String type) throws Exception {

        Gson gson = new Gson();
        setIsPlaying(true);
        MainActivity.nextSong = gson.fromJson(result, NextSongs.class);
        MixApplication.manual = MainActivity.nextSong.isManual();
        LocalModel.getInstance().setSilenceSchedule(MainActivity.nextSong.getSilence_scheduled());
        // The progress is reset and like and dislike are disabled unless silence is scheduled and
        // the player is still running. In that case the current song keeps its display until the
        // silence takes effect.
        if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("false")
                || !LocalModel.getInstance().isPlayerRunning()) {
            resetSongProgressVariables();
            System.out.println(">>inside PlayerFragment.onNextSkipSongResponse()");
            disableLikeDislikeButton(true);
        }
        // Silence in automatic mode with the player running marks the song buffered, so the widget
        // shows normal controls rather than "please wait". With the player stopped,
        // sendRunableData is instead posted to poll again after 60 s.
        if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual
                && LocalModel.getInstance().isPlayerRunning()) {
            LocalModel.getInstance().setSongBuffered(true);
        }
        if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual &&
                !LocalModel.getInstance().isPlayerRunning()) {
            handler.postDelayed(sendRunableData, 1 * 60000);
        }
        if (MainActivity.nextSong.getSongs() != null) {
            MainActivity.mSongsList = MainActivity.nextSong.getSongs();
            songArrayList = MainActivity.mSongsList;
        }
        setCurrentMixAndSongName();
        isServiceRunning = false;
        try {
            mAdapter = new PlaylistAdapter(getActivity(),
                    MainActivity.mSongsList, mUpdateListner);
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onNextSkippedSongResponse] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
        mPlayerListbottom.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        if (MainActivity.nextSong.getNext_song() != null && MainActivity.mSongsList != null
                && MainActivity.mdevicePlaylist.size() > 0) {
            if (MainActivity.mSongsList != null
                    && MainActivity.mdevicePlaylist.size() > 0) {
                // resetAlbumTitleArtistName prefers the song now playing from the queue and falls
                // back to nextSong's next song when the queue has none.
                resetAlbumTitleArtistName(SongQueueController.getInstance().getCurrentPlayingSongDO());
            }
        }
        updateAppWidgetAndNotification(true);
        resetSecondaryProgress();
    }

    /* Next Song */
    public void onNextSongResponse(String result, final String type, boolean isError, String errorMessage) {
        // Handles a "next" reply. The playing states are set to 1 before parsing, and the silence
        // and manual values are stored before the checks that read them. Any exception, including
        // a parse failure, asks for the next song again at once instead of being passed to
        // updateView.
        try {

            notificationPlayerState = 1;
            lockScreenPlayerState = 1;
            MainActivity.nextSong = new Gson().fromJson(result, NextSongs.class);
            LocalModel.getInstance().setSilenceSchedule(MainActivity.nextSong.getSilence_scheduled());
            MixApplication.manual = MainActivity.nextSong.isManual();
            // When silence starts in automatic mode with cross-fading on, playback is stopped
            // through LocalModel's fragment reference. The player is marked not buffered and not
            // running, and the UI goes back to its idle state.
            if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual
                    && MediaPlayerController.getInstance().isEnableCrossFading()) {
                LocalModel.getInstance().getPlayerFragment().stopMyPlayService();
                LocalModel.getInstance().setSongBuffered(false);
                LocalModel.getInstance().setPlayerRunning(false);
                resetEachUIState();
            }

            if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("false") &&
                    !LocalModel.getInstance().isPlayerRunning()) {
                System.out.println(">>inside PlayerFragment.onNextSongResponse()");
                disableLikeDislikeButton(true);
            }

            if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual && !LocalModel.getInstance().isPlayerRunning()) {
                handler.postDelayed(sendRunableData, 1 * 60000);
            }

            if (MainActivity.nextSong.getSongs() != null) {
                MainActivity.mSongsList = MainActivity.nextSong.getSongs();
                songArrayList = MainActivity.mSongsList;
            }
            // The mix name and id change unless silence is scheduled in automatic mode with the
            // player running. In that case the running song keeps its mix name.
            if ((!LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") || MixApplication.manual
                    || !LocalModel.getInstance().isPlayerRunning())) {
                mixName = MainActivity.nextSong.getCurrent_playlist().getName();
                mixId = MainActivity.nextSong.getCurrent_playlist().getId();
                setCurrentMixAndSongName();
            }
            isServiceRunning = false;
            try {
                mAdapter = new PlaylistAdapter(getActivity(),
                        MainActivity.mSongsList, mUpdateListner);
                MainActivity.item_no_playing = MainActivity.nextSong.getCurrent_playlist().getName();
                mPlayerListbottom.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onNextSongResponse] [setAdapter] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
            }


            if (MainActivity.nextSong.getNext_song() != null && MainActivity.mSongsList != null
                    && MainActivity.mdevicePlaylist.size() > 0) {
                if (MainActivity.mSongsList != null
                        && MainActivity.mdevicePlaylist.size() > 0) {
                    resetAlbumTitleArtistName(SongQueueController.getInstance().getCurrentPlayingSongDO());
                }
            }
            if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true")) {
                lockScreenPlayerState = 0;
            }
            MediaPlayerController.getInstance().updateValueOfArtistAndTitle();
            updateAppWidgetAndNotification(true);
            compareDeviceTypeId(device_position);
            // For profusion devices the local idle UI is restored after the reply. The song and
            // mix shown come from the profusion replies instead.
            if(isProfusionDevice()){
                resetUIonProfusionSelect();
            }
        } catch (Exception e) {

            // Error in song response, request the next song
            requestNextSong(false, false);
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onNextSongResponse]  : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * Builds the three caption lines as label plus value, for example the title label, ": " and
     * the song title. When song is null and nextSong has no next song, all three values stay null,
     * so each line ends with "null" through string concatenation. mPosition is set to 0 before and
     * after filling, so the caption restarts at the title.
     */
    public void resetAlbumTitleArtistName(SongQueueDO song) {
        String title = null, artist = null, album = null;
        if (song != null) {
            title = song.getTitle();
            artist = song.getArtist_name();
            album = song.getAlbum_name();
        } else if (MainActivity.nextSong != null && MainActivity.nextSong.getNext_song() != null) {
            title = MainActivity.nextSong.getNext_song().getTitle();
            artist = MainActivity.nextSong.getNext_song().getArtist_name();
            album = MainActivity.nextSong.getNext_song().getAlbum_name();
        }

        if (mPosition != 0) {
            mPosition = 0;
        }
        Logger.i(MainActivity.getInstance(), "Player State", " [PlayerFragment] [resetAlbumTitleArtistName] : " + java.util.Calendar.getInstance().getTime() + ",  title : " + title + ", album : " + album + ", artist : " + artist);
        String titleString = getActivity().getString(R.string.str_title);
        String titleLabel = titleString + ": ";

        String artistString = getActivity().getString(R.string.aartist);
        String artistLabel = artistString + ": ";

        String albumString = getActivity().getString(R.string.str_album);
        String albumLabel = albumString + ": ";

        TEXTS[mPosition] = titleLabel + title;
        mPosition += 1;
        TEXTS[mPosition] = artistLabel + artist;
        mPosition += 1;
        TEXTS[mPosition] = albumLabel + album;
        mPosition = 0;
    }

    /**
     * Swaps in a new adapter over the given list instead of changing the existing one.
     */
    public void updateSongHistory(ArrayList<Song> songList) {
        mAdapter = new PlaylistAdapter(getActivity(), songList,
                mUpdateListner);
        mPlayerListbottom.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An error is detected first by the substring "errors" and then confirmed by parsing a JSON
     * object. A body that contains "errors" but is not an object throws JSONException, which is
     * logged. Otherwise each element of the array is parsed into a Song and appended to
     * songArrayList, which is not cleared first, and a new adapter shows the grown list.
     */
    public void onSongHistoryResponse(String result, String type) {
        try {

            if (result.contains("errors")) {
                JSONObject jsonObject = new JSONObject(result);

                // response is an error
                if (jsonObject.has("errors")) {
                    JSONArray errors = jsonObject.getJSONArray("errors");
                    Toast toast = Toast.makeText(getActivity(),
                            errors.getString(0), Toast.LENGTH_LONG);
                    toast.show();

                }
            } else {
                JSONArray jsonarray = new JSONArray(result);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    Song song = new Gson().fromJson(jsonobject.toString(), Song.class);
                    songArrayList.add(song);
                }
                try {
                    mAdapter = new PlaylistAdapter(getActivity(), songArrayList, mUpdateListner);
                    mPlayerListbottom.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onSongHistoryResponse] [setAdapter]  : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
                }

            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onSongHistoryResponse]  : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /* Song Without History */
    public void onSongWithoutHistoryResponse(String result, String type) {
        // On an error reply the play button returns to play and the first-play flag is set again.
        // The next press of Play then repeats the request without history.
        try {
            if (result.contains("errors")) {
                JSONObject jsonObject = new JSONObject(result);

                // response is an error
                if (jsonObject.has("errors")) {
                    JSONArray errors = jsonObject.getJSONArray("errors");
                    Toast toast = Toast.makeText(getActivity(),
                            errors.getString(0), Toast.LENGTH_LONG);
                    toast.show();

                }

                mPlayButton.setBackgroundResource(R.drawable.play);
                LocalModel.getInstance().setFirstTimePlay(true);
            } else {
                MainActivity.nextSong = new Gson().fromJson(result, NextSongs.class);

                System.out.println(">>inside PlayerFragment.onSongWithoutHistoryResponse()");
                disableLikeDislikeButton(true);
                LocalModel.getInstance().setSilenceSchedule(MainActivity.nextSong.getSilence_scheduled());
                MixApplication.manual = MainActivity.nextSong.isManual();
                if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual
                        && !LocalModel.getInstance().isPlayerRunning()) {
                    handler.postDelayed(sendRunableData, 1 * 60000);
                }
                setCurrentMixAndSongName();

                isServiceRunning = false;


                // A null mdevicePlaylist throws here. The exception reaches the catch below, which
                // asks for the next song.
                if (MainActivity.nextSong.getNext_song() != null && MainActivity.mdevicePlaylist.size() > 0) {
                    resetAlbumTitleArtistName(SongQueueController.getInstance().getCurrentPlayingSongDO());
                }
            }


            // The widget and notification update runs after either path. After an error it uses
            // the silence and manual values left from earlier replies.
            if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual &&
                    !LocalModel.getInstance().isPlayerRunning()) {
                updateAppWidgetAndNotification(true);
            }
        } catch (Exception e) {
            requestNextSong(false, false);
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onSongWithoutHistoryResponse] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * Handles a "devices" reply. An error body shows its first message and resets the play button
     * as in onSongWithoutHistoryResponse. Otherwise it stores the devices, picks the device to
     * show, fires the programs and elements requests in parallel, and fills the list from the
     * first device. With an empty device list the error dialog opens and the get(0) that follows
     * throws an IndexOutOfBoundsException, which is logged.
     */
    public void onSongHistoryDevicePlaylist(String result, String type) {

        try {
            if (result.contains("errors")) {
                JSONObject jsonObject = new JSONObject(result);

                // response is an error
                if (jsonObject.has("errors")) {
                    JSONArray errors = jsonObject.getJSONArray("errors");
                    Toast toast = Toast.makeText(getActivity(),
                            errors.getString(0), Toast.LENGTH_LONG);
                    toast.show();
                }

                mPlayButton.setBackgroundResource(R.drawable.play);
                LocalModel.getInstance().setFirstTimePlay(true);
            } else {
                MainActivity.mdevicePlaylist = new Gson().fromJson(result, new TypeToken<ArrayList<PlayerType>>() {
                }.getType());
                MainActivity.getInstance().bizAdminManager.setUpBizAdminPopUpWindow();

                // A device whose user id equals the stored "id" wins and ends the loop; otherwise
                // the first device stays selected. For example, with user ids [7, 9] and stored id
                // 9, the second device is chosen. With stored id 5, the first one is. The stored
                // id is parsed with Integer.valueOf, so a non-numeric value throws and is logged
                // below.
                for (int i = 0; i < MainActivity.mdevicePlaylist.size(); i++) {
                    if (Integer.valueOf(MixApplication.getStringValue("id")) == MainActivity.mdevicePlaylist.get(i).getUser_id()) {
                        MainActivity.getInstance().bizAdminManager.currentLocPlayerTextView.setText(MainActivity.mdevicePlaylist.get(i).getSerial());
                        MainActivity.CURRENTLY_SELECTED_DEVICE_ID = MainActivity.mdevicePlaylist.get(i).getId();
                        break;
                    } else {
                        MainActivity.getInstance().bizAdminManager.currentLocPlayerTextView.setText(MainActivity.mdevicePlaylist.get(0).getSerial());
                        MainActivity.CURRENTLY_SELECTED_DEVICE_ID = MainActivity.mdevicePlaylist.get(0).getId();
                    }
                }
                // The manual flag, the song list and the mix name come from the first device even
                // when the loop above selected another one.
                MixApplication.manual = MainActivity.mdevicePlaylist.get(0).isManual();

                ApiHandler mApiHandler = new ApiHandler(getActivity(),
                        mUpdateListner, "geners_programs", "",
                        "", null, null, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mApiHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    mApiHandler.execute();

                ApiHandler apiHandlerElement = new ApiHandler(getActivity(),
                        mUpdateListner, "geners_elements", "",
                        "", null, null, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    apiHandlerElement.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    apiHandlerElement.execute();

                if (MainActivity.mdevicePlaylist == null || MainActivity.mdevicePlaylist.size() <= 0) {
                    showErrorDialog(getActivity().getString(R.string.kNo_Player_Assigned));
                }

                songArrayList = MainActivity.mdevicePlaylist.get(0).getSongs();
                LocalModel.getInstance().setMixName(MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getName());
                setCurrentMixAndSongName();
                // The mix id is taken from the device only before the first play. After that the
                // song replies supply it.
                if (LocalModel.getInstance().isFirstTimePlay()) {
                    mixId = MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId();
                }
                mAdapter = new PlaylistAdapter(getActivity(), songArrayList,
                        mUpdateListner);
                mPlayerListbottom.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onSongHistoryDevicePlaylist]  : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    public void onProfusionAPIResponse(String result) throws Exception {
        ProfusionFile profusionFile = new Gson().fromJson(result, ProfusionFile.class);
        // The first response only records its volume as baselineVolume, so it never moves the
        // seek bar.
        if (responseCount == 0) {
            // The baseline starts again whenever responseCount is 0. After a volume change has
            // been applied, the next reply becomes the new baseline and does not move the bar
            // again.
            responseCount = responseCount + 1;
            baselineVolume = profusionFile.getVolume();
        }
        // A different volume is converted from percent to a seek bar position with integer
        // division. For example, volume 40 with a max of 15 gives 40 × 15 / 100 = 6. If the
        // following reply also reports 40, it only becomes the new baseline.
        if (baselineVolume != profusionFile.getVolume()) {
            responseCount = 0;

            int progress = profusionFile.getVolume() * mverticalSeekBar.getMax() / 100;
            isVolumeUpdateFromResponse = true;
            mverticalSeekBar.setProgress(progress);
        }

        // Only "playing" and "stopped" change the button and the isPlaying flag. The broadcast to
        // the service goes out only when a song is buffered. Any other state string leaves all of
        // these unchanged.
        if (profusionFile.getState() != null) {
            if (profusionFile.getState().equalsIgnoreCase("playing")) {
                mPlayButton.setBackgroundResource(R.drawable.pause);
                if (LocalModel.getInstance().isSongBuffered()) {
                    playpausebroadcast.putExtra("myaction", "play");
                    getActivity().sendBroadcast(playpausebroadcast);
                }
                setIsPlaying(true);

            } else if (profusionFile.getState().equalsIgnoreCase("stopped")) {
                setIsPlaying(false);
                mPlayButton.setBackgroundResource(R.drawable.play);
                if (LocalModel.getInstance().isSongBuffered()) {
                    playpausebroadcast.putExtra("myaction", "pause");
                    getActivity().sendBroadcast(playpausebroadcast);
                }
            }
        }

        resetSongData(profusionFile);
        resetUIonProfusionSelect();
    }

    /**
     * Fills the caption lines from the song in the profusion reply and passes its title and artist
     * to MediaPlayerController. It then shows the reply's playlist name and takes its id. A reply
     * without a song throws a NullPointerException, which onProfusionAPIResponse passes up to
     * updateView's inner catch.
     */
    private void resetSongData(ProfusionFile profusionFile) {
        String titleString = getActivity().getString(R.string.str_title);
        String titleLabel = titleString + ": ";

        String artistString = getActivity().getString(R.string.aartist);
        String artistLabel = artistString + ": ";

        String albumString = getActivity().getString(R.string.str_album);
        String albumLabel = albumString + ": ";

        TEXTS[0] = titleLabel + profusionFile.getSong().getTitle();
        TEXTS[1] = artistLabel + profusionFile.getSong().getArtist_name();
        TEXTS[2] = albumLabel + profusionFile.getSong().getAlbum_name();
        MediaPlayerController.getInstance().setSongTitle(profusionFile.getSong().getTitle());
        MediaPlayerController.getInstance().setSongArtist(profusionFile.getSong().getArtist_name());
        setProfusionPlaylistName(profusionFile);
    }

    public void setIsProfusionDevice(boolean isProfusionDevice) {
        this.isProfusionDevice = isProfusionDevice;
    }

    public boolean isProfusionDevice() {
        return isProfusionDevice;
    }

    /**
     * Order matters: resetEachUIState may start the preparing animation through
     * setCurrentMixAndSongName, and the animation is stopped after it. The buffered part is then
     * cleared.
     */
    public void resetUIonProfusionSelect() {
        resetEachUIState();
        stopSongPreparingProgressAnimation();
        resetSecondaryProgress();
    }

    /**
     * Device type ids 4 and 5 turn on profusion mode, and any other id turns it off. The result is
     * copied into MixApplication so other classes read the same mode. A position outside the
     * device list throws an IndexOutOfBoundsException.
     */
    public void compareDeviceTypeId(int position) {
        int deviceTypeId = MainActivity.mdevicePlaylist.get(position).getDevice_type_id();
        if (deviceTypeId == PROFUSION_IO || deviceTypeId == PROFUSION_IS) {
            setIsProfusionDevice(true);
            MixApplication.setIsProfusionDeviceMix(true);
        } else {
            setIsProfusionDevice(false);
            MixApplication.setIsProfusionDeviceMix(false);
        }
    }

    private void setProfusionPlaylistName(ProfusionFile profusionFile) {
        mCurrentMixName.setText(profusionFile.getCurrent_playlist().getName());
        mixId = profusionFile.getCurrent_playlist().getId();
    }

    /**
     * The host activity must implement this. onAttach casts the activity to it and fails the
     * attach when the cast fails.
     */
    public interface BackListner {
        public void onBackClick();
    }

    public boolean isAudioFocus() {
        return isAudioFocus;
    }

    public void setAudioFocus(boolean audioFocus) {
        isAudioFocus = audioFocus;
    }

    /**
     * Chooses what the mix name and track views show in three cases. First, silence scheduled in
     * automatic mode. Second, the preparing animation is running, or after the first play the
     * player is running but the song is not buffered. Third, everything else. In the second and
     * third cases the mix name comes from the first device before the first play, and afterwards
     * from nextSong when it has a playlist, else from the first device. Profusion devices skip
     * this naming because their replies set it.
     */
    public void setCurrentMixAndSongName() {
        try {

            // Silence scheduled and not in manual mode
            if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual) {
                // With the player stopped, the mix name is blanked, the track view shows the
                // "silence scheduled" text, and both player states become 0. With the player
                // running, this.mixName stays on screen, because the local variable below only
                // holds the label text.
                if (!LocalModel.getInstance().isPlayerRunning()) {
                    if (isProgressAnimationRunning) {
                        stopSongPreparingProgressAnimation();
                    }

                    mixNameTitle.setText("");
                    mCurrentMixName.setText("");
                    if (currentTrack.getVisibility() == View.GONE) {
                        currentTrack.setVisibility(View.VISIBLE);
                    }
                    String silenceScheduled = getActivity().getString(R.string.silence_scheduled);
                    currentTrack.setText(silenceScheduled);

                    mPlayButton.setBackgroundResource(R.drawable.play);
                    LocalModel.getInstance().setShowPleaseWait(false);
                    lockScreenPlayerState = 0;
                    notificationPlayerState = 0;
                } else {
                    String mixName = getActivity().getString(R.string.mix_name) + " ";
                    mixNameTitle.setText(mixName);
                    mCurrentMixName.setText(this.mixName);
                }
            } else if (isProgressAnimationRunning ||
                    (!isProgressAnimationRunning && !LocalModel.getInstance().isSongBuffered() && !LocalModel.getInstance().isFirstTimePlay() && LocalModel.getInstance().isPlayerRunning())) {
                // The player must be marked not running before the animation starts:
                // startSongProgressPreparingAnimation does nothing while the player counts as
                // running.
                LocalModel.getInstance().setPlayerRunning(false);
                startSongProgressPreparingAnimation();

                String mixName = getActivity().getString(R.string.mix_name) + " ";
                mixNameTitle.setText(mixName);
                if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && LocalModel.getInstance().isPlayerRunning()) {
                    mCurrentMixName.setText(this.mixName);
                } else if (LocalModel.getInstance().isFirstTimePlay()) {
                    if (!isProfusionDevice()) {
                        mCurrentMixName.setText(MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getName());
                        mixId = MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId();
                    }
                } else {
                    if (!isProfusionDevice()) {
                        if (MainActivity.nextSong != null && MainActivity.nextSong.getCurrent_playlist() != null) {
                            mCurrentMixName.setText(MainActivity.nextSong.getCurrent_playlist().getName());
                            mixId = MainActivity.nextSong.getCurrent_playlist().getId();
                        } else if (!Utils.isNetworkAvailable(getActivity())) {
                            mCurrentMixName.setText(MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getName());
                            mixId = MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId();
                        } else {
                            mCurrentMixName.setText(MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getName());
                            mixId = MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId();
                        }
                    }
                }
                // The track text is cleared so the caption animation fills it again from TEXTS.
                currentTrack.setText("");
            } else {
                String mixName = getActivity().getString(R.string.mix_name) + " ";
                mixNameTitle.setText(mixName);

                if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && LocalModel.getInstance().isPlayerRunning()) {
                    mCurrentMixName.setText(this.mixName);
                } else if (LocalModel.getInstance().isFirstTimePlay()) {
                    if (!isProfusionDevice()) {
                        mCurrentMixName.setText(MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getName());
                        mixId = MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId();
                    }
                } else {
                    if (!isProfusionDevice()) {
                        if (MainActivity.nextSong != null && MainActivity.nextSong.getCurrent_playlist() != null) {
                            mCurrentMixName.setText(MainActivity.nextSong.getCurrent_playlist().getName());
                            mixId = MainActivity.nextSong.getCurrent_playlist().getId();
                        } else if (!Utils.isNetworkAvailable(getActivity())) {
                            mCurrentMixName.setText(MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getName());
                            mixId = MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId();
                        } else {
                            mCurrentMixName.setText(MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getName());
                            mixId = MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId();
                        }
                    }
                }
                currentTrack.setText("");
            }
            // Refresh the current mix shown on the drawer
            MainActivity.getInstance().sliderNevigationMenuNew.setMyCurrentMixsOnDrawer();
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [setCurrentMixSongName] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void stopSongPreparingProgressAnimation() {

        if (shiftedAnimation != null && shiftedAnimation.isRunning())
            shiftedAnimation.stop();
        // The flag is cleared before the buffered part is redrawn, because
        // setSecondayProgressForBufferedPart returns at once while the flag is set.
        isProgressAnimationRunning = false;
        mProgressBar.setBackgroundResource(R.drawable.playsep);
        setSecondayProgressForBufferedPart();
    }

    public void startSongProgressPreparingAnimation() {
        try {

            // Runs only online with the player not running. A new animation is built from the
            // drawable on each call, and any running one is replaced as the bar background.
            if (Utils.isNetworkAvailable(getActivity()) && !LocalModel.getInstance().isPlayerRunning()) {
                resetSecondaryProgress();
                shiftedAnimation = getAnimation(BitmapFactory.decodeResource(
                        getResources(), R.drawable.progress_preparing));
                totaltime.setText("00:00");
                progressTime.setText("00:00");
                isProgressAnimationRunning = true;
                mProgressBar.setProgress(0);

                mProgressBar.refreshDrawableState();
                mProgressBar.setBackgroundDrawable(shiftedAnimation);
                shiftedAnimation.start();
                if(LocalModel.getInstance().isPlayerRunning()){
                    updateAppWidgetAndNotification(true);
                }
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [startSongProgressPreparingAnimation] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    // Shifts the bitmap left by borderSize, wrapping the cut-off part around to the right edge
    private Bitmap getShiftedBitmap(Bitmap original, int borderSize) {
        // For example, width 100 and borderSize 30: source columns 30 to 100 are drawn at 0 to 70,
        // and columns 0 to 30 are drawn at 70 to 100. A borderSize of 0 gives an unchanged copy,
        // because the second rectangle is then empty.
        Bitmap result = Bitmap.createBitmap(original.getWidth(),
                original.getHeight(), original.getConfig());
        Canvas canvas = new Canvas(result);

        int width = original.getWidth();
        int height = original.getHeight();

        Rect originalRect = new Rect(borderSize, 0, width, height);
        Rect resultRect = new Rect(originalRect);
        resultRect.offset(-borderSize, 0);
        canvas.drawBitmap(original, originalRect, resultRect, null);

        Rect r = new Rect(0, 0, borderSize, height);
        int lastVPixelOffset = width - borderSize;
        originalRect = new Rect(r);
        originalRect.offset(lastVPixelOffset, 0);
        canvas.drawBitmap(original, r, originalRect, null);

        return result;
    }

    private List<Bitmap> getShiftedBitmaps(Bitmap source) {

        List<Bitmap> result = new ArrayList<Bitmap>();
        // Ten frames are shifted by whole multiples of width / 10. For example, width 205 gives a
        // step of 20 and shifts of 0 to 180. A bitmap narrower than 10 px gives a step of 0, so
        // all ten frames are the same.
        int step = source.getWidth() / 10;

        for (int i = 0; i < 10; i++) {
            Bitmap newBitmap = getShiftedBitmap(source, i * step);
            result.add(newBitmap);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private AnimationDrawable getAnimation(Bitmap initial) {

        AnimationDrawable frameAnimation = new AnimationDrawable();
        frameAnimation.setOneShot(false);
        List<Bitmap> shiftedBitmaps = getShiftedBitmaps(initial);
        for (Bitmap b : shiftedBitmaps) {
            BitmapDrawable segment = new BitmapDrawable(getResources(), b);
            segment.setTileModeX(Shader.TileMode.REPEAT);
            // Each frame shows for 50 ms, so the ten looped frames repeat every 500 ms. Repeat
            // tiling across the width lets a narrow bitmap fill the whole progress bar.
            frameAnimation.addFrame(segment, 50);
        }

        return frameAnimation;
    }

    /**
     * The song is marked not buffered before the request, so the widget update that follows shows
     * "please wait" until the new song is buffered.
     */
    public void requestNextSong(boolean isLikeDislike, boolean isAutoPlay) {
        LocalModel.getInstance().setSongBuffered(false);
        System.out.println("rivet >> PlayerFragment.requestNextSong() request next song");
        SongQueueController.getInstance().requestNextSong(isLikeDislike, isAutoPlay, false);
        updateAppWidgetAndNotification(true);
    }

    public void requestNextSongWithoutHistory() {
        LocalModel.getInstance().setSongBuffered(false);
        SongQueueController.getInstance().requestNextSongWithoutHistory();
        updateAppWidgetAndNotification(true);
    }

    public void requestSongHistory() {
        ApiHandler mApiHandler = new ApiHandler(getActivity(),
                mUpdateListner, "songhistory",
                "", "", null, null, true);
        mApiHandler.execute();
    }

    public boolean isSongFromUSServer() {
        return songFromUSServer;
    }

    public void setSongFromUSServer(boolean songFromUSServer) {
        this.songFromUSServer = songFromUSServer;
    }

    /**
     * counter and mediamax become "". Until the next progress update sets them again,
     * updateSeekBarValueAndTime fails to parse them and logs the error, so the bar stays at zero.
     */
    public void resetSongProgressVariables() {
        try {
            seekProgress = 0;
            pTime = "";
            mediamax = "";
            counter = "";
            totaltime.setText("00:00");
            progressTime.setText("00:00");
            mProgressBar.setProgress(0);
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [resetSongProgressVariables] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * For profusion devices the play button, the player states and the names are left alone, since
     * the remote device's replies control them. The progress values and widget are reset in every
     * case.
     */
    public void resetEachUIState() {
        if (!isProfusionDevice()) {
            notificationPlayerState = 0;
            lockScreenPlayerState = 0;
            mPlayButton.setBackgroundResource(R.drawable.play);
            setCurrentMixAndSongName();
        }
        resetSongProgressVariables();
        resetSecondaryProgress();
        updateAppWidgetAndNotification(true);
    }

    public void pauseMusicContralNotification() {
        try {
            mPlayButton.setBackgroundResource(R.drawable.play);
            // The pause broadcast goes out only when a song is buffered and onCreateView has
            // already built the intent.
            if (LocalModel.getInstance().isSongBuffered() && null != playpausebroadcast) {
                playpausebroadcast.putExtra("myaction", "pause");
                getActivity().sendBroadcast(playpausebroadcast);
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [pauseMusicContralNotification] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * The controller is not stored, so its effect comes only from its constructor. The two flags
     * passed here are (true, false); blockButtonClick passes (false, false), and
     * updateLikeDislikeButtonState passes (false, true).
     */
    private void likeButtonClick() {
        LikeDislikeController likeDislikeController = new LikeDislikeController(getActivity(), mlikeBtn, mblockBtn,
                SongQueueController.getInstance().makeSongFromCurrentPlayingSongQueueDo(), true, false);
    }

    /**
     * Builds the controller on the UI thread, because it is given the like and block button views.
     */
    public void updateLikeDislikeButtonState() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LikeDislikeController likeDislikeController = new LikeDislikeController(getActivity(), mlikeBtn, mblockBtn,
                        SongQueueController.getInstance().makeSongFromCurrentPlayingSongQueueDo(), false, true);
            }
        });

    }

    public void disableLikeDislikeButton(final boolean stateDisable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LikeDislikeController likeDislikeController = new LikeDislikeController(getActivity(), mlikeBtn, mblockBtn, stateDisable);
            }
        });
    }

    private void blockButtonClick() {
        LikeDislikeController likeDislikeController = new LikeDislikeController(getActivity(), mlikeBtn, mblockBtn,
                SongQueueController.getInstance().makeSongFromCurrentPlayingSongQueueDo(), false, false);
    }

    /**
     * After the first play, the current playlist comes from nextSong; before it, from the first
     * device. Its index in mMixesPlaylist is looked up by id and stays 0 when nothing matches. In
     * the first-play branch the dialog then shows the attributes of mMixesPlaylist at that index,
     * so no match gives the first mix's attributes. The dialog is skipped while the mood board is
     * showing.
     */
    private void genreButtonClick() {
        if (!LocalModel.getInstance().isFirstTimePlay() && MainActivity.nextSong != null) {
            LocalModel.getInstance().setMixName(MainActivity.nextSong.getCurrent_playlist().getName());
            int position = 0;
            for (int i = 0; i < MainActivity.mMixesPlaylist.size(); i++) {
                if (MainActivity.mMixesPlaylist.get(i).getId() == MainActivity.nextSong.getCurrent_playlist().getId()) {
                    position = i;
                    break;
                }
            }
            MainActivity.getInstance().mixDialogCalledFrom = 0;
            if(!LocalModel.getInstance().isMoodBoardShowing()){
                new MyDialogFragment().
                        newInstance(MainActivity.nextSong.getCurrent_playlist().getPlaylist_genres_attributes(), position)
                        .show(getFragmentManager(), "dialog");
            }

        } else {

            LocalModel.getInstance().setMixName(MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getName());
            int position = 0;
            for (int i = 0; i < MainActivity.mMixesPlaylist.size(); i++) {
                if (MainActivity.mMixesPlaylist.get(i).getId() == MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId()) {
                    position = i;
                    break;
                }
            }
            MainActivity.getInstance().mixDialogCalledFrom = 0;
            if(!LocalModel.getInstance().isMoodBoardShowing()){
                new MyDialogFragment().
                        newInstance(MainActivity.mMixesPlaylist.get(position).getPlaylist_genres_attributes(), position)
                        .show(getFragmentManager(), "dialog");
            }

        }

    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) MainActivity.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mMixName != null) {
                inputManager.hideSoftInputFromWindow(mMixName.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [MixesFragment] [hideKeyBoard] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    public void updateAppWidgetAndNotification(boolean setNotification){
        LocalModel localModel = LocalModel.getInstance();
        // Offline, the song is forced to count as buffered and "please wait" is turned off, so the
        // widget shows normal controls for offline playback.
        if(!Utils.isNetworkAvailable(getActivity())){
            localModel.setShowPleaseWait(false);
            localModel.setSongBuffered(true);
        }
        // Please wait state for app widget
        if(!localModel.isSongBuffered() &&  (localModel.getSilenceSchedule().equalsIgnoreCase("false") ||
                localModel.getSilenceSchedule().equalsIgnoreCase("true") && !localModel.isPlayerRunning())){
            // Reached when the song is not buffered and either silence is "false" or silence is
            // "true" with the player stopped; && binds tighter than || in the condition. For
            // example, silence "true" with the player running and not buffered goes to
            // notifyChange instead. Any silence value other than "true" or "false" also goes to
            // notifyChange.
            localModel.setShowPleaseWait(true);
            MediaAppWidgetProvider.getInstance().defaultAppWidget(getActivity(), null);
        }else {
            MediaAppWidgetProvider.getInstance().notifyChange(MoodMixMediaController.getInstance().getMyPlayService(),
                    "com.android.music.playstatechanged");
        }
        if(setNotification)
            setNotification();
    }

    /**
     * Same widget logic as updateAppWidgetAndNotification, without the notification step.
     */
    public void updateAppWidget(){
        LocalModel localModel = LocalModel.getInstance();
        if(!Utils.isNetworkAvailable(getActivity())){
            localModel.setShowPleaseWait(false);
            localModel.setSongBuffered(true);
        }
        // Please wait state for app widget
        if(!localModel.isSongBuffered() &&  (localModel.getSilenceSchedule().equalsIgnoreCase("false") ||
                localModel.getSilenceSchedule().equalsIgnoreCase("true") && !localModel.isPlayerRunning())){
            localModel.setShowPleaseWait(true);
            MediaAppWidgetProvider.getInstance().defaultAppWidget(getActivity(), null);
        }else {
            MediaAppWidgetProvider.getInstance().notifyChange(MoodMixMediaController.getInstance().getMyPlayService(),
                    "com.android.music.playstatechanged");
        }
    }

    /**
     * The player states change only while ApiHandler's dialog text differs from the "getting song
     * details" text. String.valueOf turns a null dialog text into "null", so in the true branch a
     * null text still sets both states to 1. The false branch leaves them unchanged when the text
     * is null.
     */
    public void setIsPlaying(boolean isPlaying) {
        String progressDialogText = getActivity().getString(R.string.getting_song_details);
        Log.e(TAG, "progressDialogText:- " + progressDialogText);
        Log.e(TAG, "LocalModel.getInstance().getApiHandler().dialogText:- " +
                LocalModel.getInstance().getApiHandler().dialogText);
        this.isPlaying = isPlaying;
        if(isPlaying) {
            if (!String.valueOf(LocalModel.getInstance().getApiHandler().dialogText)
                    .equals(progressDialogText)) {
                lockScreenPlayerState = 1;
                notificationPlayerState = 1;
            }
        } else {
            if(LocalModel.getInstance().getApiHandler().dialogText != null){
                if(!LocalModel.getInstance().getApiHandler().dialogText
                        .equalsIgnoreCase(progressDialogText)){
                    lockScreenPlayerState = 0;
                    notificationPlayerState = 0;
                }
            }
        }
    }

    private void setNotification() {
        try {

            Log.e(TAG, "SongQueueController.getInstance().getCurrentPlayingSongDO():- " +
                    SongQueueController.getInstance().getCurrentPlayingSongDO());
            Log.e(TAG, "LocalModel.getInstance().getSilenceSchedule():- " +
                    LocalModel.getInstance().getSilenceSchedule());
            String songName;
            if(SongQueueController.getInstance().getCurrentPlayingSongDO() != null){
                songName = SongQueueController.getInstance().getCurrentPlayingSongDO().getTitle();

                MoodMixMediaController.getInstance().getMusicControlNotificationService().setNotification(songName);
            } else if(LocalModel.getInstance().getSilenceSchedule().equals("true")){
                songName = getString(R.string.silence_scheduled);
                MoodMixMediaController.getInstance().getMusicControlNotificationService().setNotification(songName);
            } else {
                songName = getSongName();
                MoodMixMediaController.getInstance().getMusicControlNotificationService().
                        setNotification(songName);
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [setNotification] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    private String getSongName() {
        LocalModel localModel = LocalModel.getInstance();
        PlayerFragment playerFragment = null;
        if (localModel != null && localModel.getPlayerFragment() != null) {
            playerFragment = localModel.getPlayerFragment();
        }
        // Starts from what the track view shows. If that is already the silence text, it is
        // returned unchanged.
        String songName = currentTrack.getText().toString();
        if (!songName.equalsIgnoreCase(getString(R.string.silence_scheduled))) {
            if (localModel.getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual
                    && localModel.isPlayerRunning()) {
                songName = playerFragment.TEXTS[0];
            } else if (!localModel.isShowPleaseWait() && !playerFragment.isProgressAnimationRunning) {
                return playerFragment.TEXTS[0];
            } else {
                songName = MainActivity.getInstance().getString(R.string.please_wait);
            }
        }
        return songName;
    }

    public void showWelcomeScreen() {

        dlgWelcome = new Dialog(getActivity());
        dlgWelcome.setCancelable(true);
        // Touching outside does not close the dialog, but the back key cancels it, and the cancel
        // listener below then finishes the activity.
        dlgWelcome.setCanceledOnTouchOutside(false);

        LayoutInflater factory = getLayoutInflater(null);
        View view = factory.inflate(R.layout.welcome_fragment_dialog, null,
                false);

        mMixName = (EditText) view.findViewById(R.id.mix_name);
        mMusicProgram = (TextView) view.findViewById(R.id.musicprogram);
        mAddProgram = (Button) view.findViewById(R.id.add_prog_spinner);
        mCreateMix = (Button) view.findViewById(R.id.create_mix);
        //Rivet related controls
        initilizeRivetViews(view);
        setDataToSpinners();
        setRivetUIVisibility();


        mAddProgram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag check stops a second genre dialog from opening over the first, and the
                // temporary list is recreated for each opening.
                if(!LocalModel.getInstance().isSelectGenreDialogShowing()) {
                    tempSelectGenreArrayList = new ArrayList<GenerAttribute>();
                    showProgram();
                }

            }
        });
        mCreateMix.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The id of each chosen genre found in mGenerList is appended, followed by a comma
                // unless it is the last chosen genre. For example, chosen ids 3 and 8, both found,
                // give "3,8".
                generidsList="";
                for (int i = 0; i < selectGenreArray.size(); i++) {
                    String genreID = selectGenreArray.get(i).getGenre_id();

                    for (int j = 0; j < MainActivity.mGenerList.size(); j++) {
                        Gener gener = MainActivity.mGenerList.get(j);

                        if (genreID.equalsIgnoreCase("" + gener.getId())) {
                            generidsList +=   gener.getId() ;
                            if (i != selectGenreArray.size()-1)
                                generidsList += ",";
                        }
                    }
                }
                for (Playlist playlist : MainActivity.mMixesPlaylist)
                    if (mMixName.getText().toString().trim().equals(playlist.getName()))
                        break;

                // Checked in order: a blank trimmed name gives a toast, a name over 100 characters
                // before trimming gives a toast, no genre ids gives an error dialog. Otherwise the
                // mix is requested only when there is no Rivet controller or it reports an
                // interval selected; if not, the dialog stays open.
                if (mMixName.getText().toString().trim().equals("")) {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getString(R.string.mix_name_cannot_blank),
                            Toast.LENGTH_SHORT).show();
                } else if (mMixName.getText().toString().length() > 100) {
                    Toast toast = Toast
                            .makeText(
                                    getActivity(),
                                    getActivity().getString(R.string.mix_name_lenght_cannot_more_than_char),
                                    Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (generidsList.equals("") || generidsList.length()<1)
                {

                    showErrorDialog(getActivity().getString(R.string.please_add_at_least_one_program));
                } else {
                    if(rivetViewController == null || rivetViewController.checkForIntervalSelected()) {
                        addMixRequest(mMixName.getText().toString().trim(), generidsList);
                        dlgWelcome.dismiss();
                    }
                }
            }
        });


        dlgWelcome
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MainActivity.getInstance().finish();
                    }
                });
        dlgWelcome.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgWelcome.setContentView(view);
        dlgWelcome.show();
    }
    /**
     * The genre ids go in as a constructor argument and the trimmed name and "true" as execute
     * arguments. The reply returns to updateView as "addMix".
     */
    private void addMixRequest(String mixName, String generIds) {

        ApiHandler mApiHandler = new ApiHandler(getActivity(),
                PlayerFragment.this, "addMix",
                generIds.trim(), "", null, null, true);
        mApiHandler.execute(mixName, String.valueOf(true));
    }


    /**
     * The keyboard is hidden first so it does not cover the dialog. The dialog receives
     * selectGenreArray and mMusicProgram themselves, so its changes show up in the welcome dialog.
     */
    private void showProgram() {

        hideKeyboard();

        GenreDailogFragment genreDailog = new GenreDailogFragment(selectGenreArray, mMusicProgram);
        genreDailog.show(getFragmentManager(), "dialog");

    }
    private void showInstructionDialog(){
        final Dialog dlg = new Dialog(getActivity());
        dlg.setCanceledOnTouchOutside(false);
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(
                rect);
        LayoutInflater factory = getLayoutInflater(null);

        View view = factory.inflate(R.layout.instruction_dialog, null, false);
        // The dialog's minimum width is 90% of the visible window. For example, a frame 1080 px
        // wide gives 972 px.
        view.setMinimumWidth((int) (rect.width() * 0.9f));

        Button nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                showPlayMode();
            }
        });
        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the app. The listener returns true for every key, so no key press
                // reaches the dialog's own handling.
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    MainActivity.getInstance().finish();
                }
                return true;
            }
        });
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(view);
        dlg.show();
    }
    private void showPlayMode(){
        final Dialog dlg = new Dialog(getActivity());
        dlg.setCanceledOnTouchOutside(false);

        LayoutInflater factory = getLayoutInflater(null);

        View view = factory.inflate(R.layout.play_mode_dialog, null, false);

        Button nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                showMixBoardDialog();
            }
        });

        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    MainActivity.getInstance().finish();
                }
                return true;
            }
        });
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(view);
        dlg.show();

    }
    private void showMixBoardDialog(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater factory = getLayoutInflater(null);

        View view = factory.inflate(R.layout.mix_board_dialog, null, false);

        Button button = (Button) view.findViewById(R.id.start_listening);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Sets LOCATION to the first device before the playlist request, whose reply posts
                // the song queue and so starts playback setup.
                MixApplication.LOCATION = "/devices/"
                        + MainActivity.mdevicePlaylist.get(0).getId();
                new ApiHandler(getActivity(), PlayerFragment.this, "playlist",
                        "", "", null, null, true).execute();
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    MainActivity.getInstance().finish();
                }
                return true;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment registers itself in LocalModel first, so other classes reach this instance.
        // handler, which runs the silence polling, and alertDialog, which showDialog reuses, are
        // also created here once per view.
        LocalModel.getInstance().setPlayerFragment(this);
        selectGenreArray = new ArrayList<GenerAttribute>();
        currentTime = System.currentTimeMillis();
        handler = new Handler();
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        view = inflater.inflate(R.layout.playlists_fragment, container, false);
        playpausebroadcast = new Intent(PLAY_BROADCAST_ACTION);
        mProgressBar = (ProgressBar) view.findViewById(R.id.songProgressSeekBar);
        mPlayButton = (Button) view.findViewById(R.id.play_btn);
        mPlayerListbottom = (ListView) view.findViewById(R.id.playlistsListone);
        txtRecentlyPlayed = (TextView) view.findViewById(R.id.recently_played);
        txtArtist = (TextView) view.findViewById(R.id.artist);
        mverticalSeekBar = (SeekBar) view.findViewById(R.id.vertical_Seekbar);
        currentTrack = (TextView) view.findViewById(R.id.track_text);
        trackNameImageView = (ImageView) view.findViewById(R.id.track_name_background_imageView);
        ViewTreeObserver vto = trackNameImageView.getViewTreeObserver();
        // Runs before every draw, keeping the track text's width equal to the measured width of
        // its background image.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                currentTrack.getLayoutParams().width = trackNameImageView.getMeasuredWidth();
                return true;
            }
        });
        currentTrack.bringToFront();
        totaltime = (TextView) view.findViewById(R.id.right_time);
        progressTime = (TextView) view.findViewById(R.id.left_time);
        mlinearlayout = (LinearLayout) view.findViewById(R.id.mlinearlayout);
        mixNameTitle = (TextView) view.findViewById(R.id.mix_name_text);
        mNextBtn = (Button) view.findViewById(R.id.next_btn);
        mblockBtn = (ImageView) view.findViewById(R.id.block_btn);
        mMuteBtn = (ImageView) view.findViewById(R.id.mute_btn);
        generBtn = (ImageView)view.findViewById(R.id.gener_btn);
        mlikeBtn = (ImageView) view.findViewById(R.id.like_btn);
        mCurrentMixName = (TextView) view.findViewById(R.id.mixname);
        playerTop = ((RelativeLayout) view.findViewById(R.id.playertop));
        playerTop1 = ((LinearLayout) view.findViewById(R.id.playertop1));
        slidingStrip = ((LinearLayout) view.findViewById(R.id.sliding_strip1));
        mLayout = (SlidingUpPanelLayout) view
                .findViewById(R.id.sliding_layout);
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPlayerListbottom.setLayoutParams(lp);
                isLowerSliderViewOpen = true;
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // When the panel collapses, the list goes back to the height that
                // setSliderDrawerHeight computed. When it expands, the list fills its parent.
                // isLowerSliderViewOpen records which state it is in so onResume can restore it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lowerSliderPanelHeight);
                mPlayerListbottom.setLayoutParams(lp);
                isLowerSliderViewOpen = false;
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });



        mMuteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (isMute) {
                        isMute = false;
                        mMuteBtn.setImageResource(R.drawable.iconsound);
                        unmute();
                    } else {
                        mMuteBtn.setImageResource(R.drawable.iconsoundactive);
                        isMute = true;
                        mute();
                    }
                    // After a mute or unmute, requestUpdateVolume sends the new volume to a
                    // profusion device.
                    requestUpdateVolume();
                } catch (Exception e) {
                    Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onCreateView][muteBtnClick] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
                }
            }
        });

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        MoodMixMediaController.getInstance().setAudioManager(mAudioManager);
        MoodMixMediaController.getInstance().setVolumeControl(mverticalSeekBar);
        // The seek bar range is the music stream's volume index range, so each progress value is a
        // stream volume index. The mute icon starts active when the volume is 0.
        mverticalSeekBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mverticalSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if(MoodMixMediaController.getInstance().volumeControl.getProgress() == 0){
            mMuteBtn.setImageResource(R.drawable.iconsoundactive);
        } else{
            mMuteBtn.setImageResource(R.drawable.iconsound);
        }
        mverticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                requestUpdateVolume();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                unmute();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Each change sets the stream volume and the mute state, so dragging to 0 counts
                // as muted. Changes made in code send the volume at once, while a user drag sends
                // it once in onStopTrackingTouch.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                if(progress == 0){
                    mMuteBtn.setImageResource(R.drawable.iconsoundactive);
                    isMute = true;
                }else {
                    mMuteBtn.setImageResource(R.drawable.iconsound);
                    isMute = false;
                }
                MoodMixMediaController.getInstance().setMediaPlayerVolume();
                if(!fromUser){
                    requestUpdateVolume();
                }
            }

        });

        generBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The genre dialog opens only once a song list exists. Errors inside it are
                    // logged.
                    if(songArrayList != null) {
                        genreButtonClick();
                    }
                }catch (Exception e){
                    Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onCreateView] [generBtnClick] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
                }
            }
        });

        mblockBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    blockButtonClick();
                } catch (Exception e) {
                    Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onCreateView] [blockBtnClick] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
                }
            }
        });

        mlikeBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    likeButtonClick();
                } catch (Exception e) {
                    Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onCreateView] [mlikeBtn] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The version check runs before the skip, and the Play button also runs one before
                // playButton.
                new GetVersionTask(getActivity()).execute();
                requestNextSkipSong();
            }
        });


        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new GetVersionTask(getActivity()).execute();
                playButton();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        getActivity().registerReceiver(broadcastBufferReceiver, filter);



        // Sizing waits for the first global layout, when the measured heights are real. The
        // listener is then removed so the sizing runs once.
        playerTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    playerTop1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setSliderDrawerHeight();
                } catch (Exception e) {
                    Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onCreateView] [playerTop.getViewTreeObserver] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
                }
            }
        });
        // Starts the notification service and shows the widget's default state when the view is
        // built.
        MainActivity.getInstance().startMusicControlNotificationService();
        MediaAppWidgetProvider.getInstance().defaultAppWidget(getActivity(), null);
        return view;
    }

    public void setSliderDrawerHeight() {
        int controlBoxHeight = playerTop1.getMeasuredHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout bottomContainer = (RelativeLayout) getActivity().findViewById(R.id.bar_container);

        int measuredHeight = MainActivity.getInstance().mDrawerLayout.getHeight();

        // The panel height is the drawer height minus the control box and the bottom bar. The list
        // is shorter by the sliding strip as well. For example, 1800 − 600 − 150 gives a panel of
        // 1050, and with a 50 px strip a list of 1000.
        mLayout.setPanelHeight((measuredHeight - controlBoxHeight) - bottomContainer.getMeasuredHeight());
        mPlayerListbottom.getLayoutParams().height = ((measuredHeight - controlBoxHeight) -
                bottomContainer.getMeasuredHeight()) - slidingStrip.getMeasuredHeight();

        lowerSliderPanelHeight = (measuredHeight - controlBoxHeight) - bottomContainer.getMeasuredHeight()
                - slidingStrip.getMeasuredHeight();
    }

    public void playButton() {

        boolean isInternet = Utils.isNetworkAvailable(getActivity());

        String silenceScheduled = getActivity().getString(R.string.silence_is_scheduled);

        if (isInternet) {   // Internet Available

            // One time call for first mix song
            if (LocalModel.getInstance().isFirstTimePlay()) {
                // On the first press online, the first song is requested without history and the
                // first-play flags are updated. A silence toast appears if silence is scheduled;
                // otherwise the pause icon shows and the state becomes playing.
                requestNextSongWithoutHistory();
                LocalModel.getInstance().setNotificationNotShowOnFirstTime(true);
                LocalModel.getInstance().setFirstTimePlay(false);

                if (MainActivity.nextSong != null && LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual &&
                        !LocalModel.getInstance().isPlayerRunning()) {
                    Toast.makeText(getActivity(), silenceScheduled, Toast.LENGTH_SHORT).show();
                } else if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true")) {
                    Toast.makeText(getActivity(), silenceScheduled, Toast.LENGTH_SHORT).show();
                } else {
                    // The play broadcast goes out only if a song is already buffered. Otherwise
                    // only the button and the flag change at this point.
                    mPlayButton.setBackgroundResource(R.drawable.pause);
                    if (LocalModel.getInstance().isSongBuffered()) {
                        playpausebroadcast.putExtra("myaction", "play");
                        getActivity().sendBroadcast(playpausebroadcast);
                    }
                    setIsPlaying(true);
                }

            } else {       // Other times just toggle the song

                // In manual mode during a silence schedule, each press requests a new song and
                // sets the state to not playing. The toggle below then turns it to playing.
                if (MixApplication.manual && LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true")) {
                    requestNextSongWithoutHistory();
                    setIsPlaying(false);
                }

                if (MainActivity.nextSong != null && LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual &&
                        !LocalModel.getInstance().isPlayerRunning()) {
                    Toast.makeText(getActivity(), silenceScheduled, Toast.LENGTH_SHORT).show();
                } else {
                    resetPlayingStateOnPlayButton();
                }
            }

        } else { // No Internet Connection

            // Offline: silence in automatic mode with the player stopped resets the states and
            // shows a toast. With the player running it toggles. In any other case the song is
            // forced to count as buffered and a stored song plays.
            if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual &&
                    !LocalModel.getInstance().isPlayerRunning()) {
                lockScreenPlayerState = 0;
                notificationPlayerState = 0;
                mPlayButton.setBackgroundResource(R.drawable.play);
                String toastTxt = getActivity().getString(R.string.no_internet_access_tryagain);
                Toast.makeText(getActivity(), toastTxt, Toast.LENGTH_SHORT).show();
            } else
                if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual &&
                        LocalModel.getInstance().isPlayerRunning()) {
                    resetPlayingStateOnPlayButton();
                }else {
                    LocalModel.getInstance().setSongBuffered(true);
                    playSongOffline();
                }
        }
        // The widget is refreshed when the player is not running. With silence in automatic mode
        // the notification is refreshed as well.
        if(!LocalModel.getInstance().isPlayerRunning()){
            updateAppWidget();
        }
        if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual
                && !LocalModel.getInstance().isPlayerRunning()) {
            updateAppWidgetAndNotification(true);
        }
        // For profusion devices, sends the resulting play state to the server as "playing" or
        // "stopped".
        requestUpdateState(false, false);
    }

    public void resetPlayingStateOnPlayButton(){
        // Nothing changes when the queue controller reports no song available. Otherwise the
        // button, the flag and the broadcast flip together according to isPlaying.
        if (!SongQueueController.getInstance().checkSongAvailibility()) {
            return;
        }
        if(isPlaying){
            setIsPlaying(false);
            mPlayButton.setBackgroundResource(R.drawable.play);
            if (LocalModel.getInstance().isSongBuffered()) {
                playpausebroadcast.putExtra("myaction", "pause");
                getActivity().sendBroadcast(playpausebroadcast);
            }
        }else {
            setIsPlaying(true);
            mPlayButton.setBackgroundResource(R.drawable.pause);
            if (LocalModel.getInstance().isSongBuffered()) {
                playpausebroadcast.putExtra("myaction", "play");
                getActivity().sendBroadcast(playpausebroadcast);
            }
        }
    }

    private void playSongOffline(){
        if(LocalModel.getInstance().isPlayerRunning()){
            resetPlayingStateOnPlayButton();
        }else if(!isPlaying && LocalModel.getInstance().isFirstTimePlay()){
            // With the player not running, not playing and before the first play, a stored song is
            // started offline. The first-play flag is cleared and the pause icon shown only if
            // that start succeeds. Every other case toggles play and pause.
            if(SongQueueController.getInstance().playSongOffline(false, false)) {
                LocalModel.getInstance().setFirstTimePlay(false);
                mPlayButton.setBackgroundResource(R.drawable.pause);
                setIsPlaying(true);
            }
        }else {
            resetPlayingStateOnPlayButton();
        }
    }

    private Runnable sendRunableData = new Runnable() {

        @Override
        public void run() {
            // The silence state is checked again when the runnable fires 60 s later. The auto-play
            // request it makes can post the runnable again from its reply, so polling continues
            // while silence lasts.
            if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual) {
                requestNextSong(false, true);
            }
        }
    };

    public void checkForSilenceScheduleStatus() {
        if (LocalModel.getInstance().getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual) {
            handler.postDelayed(sendRunableData, 1 * 60000);
        }
    }

    /**
     * Registers the buffer receiver if needed, brings the play icon in line after a click
     * elsewhere, rebuilds the list adapter, and restores the mute icon and list height. It then
     * either starts the device request or refreshes progress, names and captions. super.onResume
     * runs last.
     */
    @Override
    public void onResume() {

        if (!mBufferBroadcastIsRegistered) {
            IntentFilter filterBuffer = new IntentFilter();
            filterBuffer
                    .addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
            getActivity().
                    registerReceiver(broadcastBufferReceiver, filterBuffer);
            mBufferBroadcastIsRegistered = true;
        }


        // isClick is a one-shot signal: after the play icon has been synced it is cleared, so
        // later resumes leave the icon alone.
        if (MainActivity.getInstance().isClick) {
            if(isPlaying){
                Log.i("TAG", "MainActivity.mdevicePlaylist==not null");
                mPlayButton.setBackgroundResource(R.drawable.pause);
            }else {
                mPlayButton.setBackgroundResource(R.drawable.play);
            }

            MainActivity.getInstance().isClick = false;
        }

        if(mAdapter != null  && songArrayList != null
                && mPlayerListbottom != null) {
            mAdapter = new PlaylistAdapter(getActivity(),
                    songArrayList, mUpdateListner);
            mPlayerListbottom.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        try {
            if (this.isMute) {
                mMuteBtn.setImageResource(R.drawable.iconsoundactive);
            } else {
                mMuteBtn.setImageResource(R.drawable.iconsound);
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [onResume] [muteBtn] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }

        // With no songs loaded and the request not yet posted, requestDevices runs after 500 ms.
        // The flag blocks a repeat until a song reply clears it.
        if (songArrayList == null || songArrayList.size() == 0) {
            if (isServiceRunning == false) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestDevices();
                    }
                }, 500);

                isServiceRunning = true;
            }
        } else {
            updateSeekBarValueAndTime();
            setCurrentMixAndSongName();

            if (MainActivity.nextSong != null && SongQueueController.getInstance().getCurrentPlayingSongDO() != null) {
                MainActivity.item_no_playing = MainActivity.nextSong.getCurrent_playlist().getName();
                if (LocalModel.getInstance().isPlayerRunning()) {
                    resetAlbumTitleArtistName(SongQueueController.getInstance().getCurrentPlayingSongDO());
                }
            }
        }
        // Any dialog opened by showDialog is closed on return to the screen.
        alertDialog.dismiss();
        if (mLayout != null) {

            if (isLowerSliderViewOpen) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPlayerListbottom.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lowerSliderPanelHeight);
                mPlayerListbottom.setLayoutParams(lp);
            }
        }
        txtRecentlyPlayed.setText(getActivity().getString(
                R.string.recently_played));
        txtArtist.setText(getActivity().getString(R.string.artist));


        System.out.println(">>inside PlayerFragment.onResume()");
        // Like and dislike are enabled only while a queue song exists and the player runs;
        // otherwise both are disabled.
        if (SongQueueController.getInstance().getCurrentPlayingSongDO() != null &&
                LocalModel.getInstance().isPlayerRunning()) {
            if (SongQueueController.getInstance().getCurrentPlayingSongDO() != null &&
                    LocalModel.getInstance().isPlayerRunning()) {
                System.out.println(">>inside PlayerFragment.onResume()");
                updateLikeDislikeButtonState();
            }
        } else {
            disableLikeDislikeButton(true);
        }
        MainActivity.getInstance().setAppVersionName();
        super.onResume();
    }

    public void changeName() {
        setCurrentMixAndSongName();
    }

    public void showDialog(String txt, final boolean isInternetAccess) {
        alertDialog.setTitle(getActivity().getString(R.string.mood_mix));
        TextView txtView = new TextView(getActivity());
        txtView.setText(txt);
        txtView.setPadding(10, 10, 10, 10);
        txtView.setGravity(Gravity.CENTER);
        alertDialog.setView(txtView);
        // Cancelling the dialog closes the app. OK closes only the dialog when online and closes
        // the app when offline.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        alertDialog.setButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    alertDialog.dismiss();
                } else {
                    getActivity().finish();
                }
            }
        });
        alertDialog.show();
    }

    public void dismissAlertDailog() {
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    public void requestDevices() {

        if (MainActivity.mdevicePlaylist == null) {

            // The device request starts only if no devices are loaded and ApiHandler shows no
            // progress dialog. This keeps device requests from overlapping.
            if (ApiHandler.progressDialog == null || (ApiHandler.progressDialog != null
                    && !ApiHandler.progressDialog.isShowing())) {
                ApiHandler mApiHandler = new ApiHandler(getActivity(),
                        mUpdateListner, "devices", "", "", null, null, false);
                mApiHandler.execute();
            }

        }
    }

    /**
     * Builds a new dialog on each call. The field holds only the latest one, which dismissDialog
     * closes.
     */
    public void showErrorDialog(String txt) {
        alertErrorDialog = new AlertDialog.Builder(getActivity()).create();
        alertErrorDialog.setTitle(getActivity().getString(R.string.mood_mix));
        TextView txtView = new TextView(getActivity());
        txtView.setText(txt);
        txtView.setPadding(10, 10, 10, 10);
        txtView.setGravity(Gravity.CENTER);
        alertErrorDialog.setView(txtView);
        alertErrorDialog.setButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertErrorDialog.dismiss();
            }
        });

        alertErrorDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service also unregisters the progress receiver. The silence polling and
        // logging repeats are then removed, and their handlers set to null so they cannot be
        // posted again.
        stopMyPlayService();

        MainActivity.getInstance().stopMusicControlNotificationService();

        if(handler!=null) {
            handler.removeCallbacks(sendRunableData);
            handler=null;
        }
       removeLoggingHandlerCallbacks();
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        mp.release();
    }

    /**
     * Registered by playAudio for the progress action. Updates are dropped while the preparing
     * animation shows or the player is not running.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent serviceData) {
            if (isProgressAnimationRunning) return;

            if (serviceData != null && LocalModel.getInstance().isPlayerRunning()) {
                updateUI(serviceData);
            }
        }

    };

    /**
     * seekProgress and counter hold the position in ms, mediamax the duration in ms as a string,
     * and countSeconds and maxSeconds whole seconds, all set by updateUI.
     */
    int seekProgress = 0;
    String pTime = "", mediamax = "";
    String counter = "0";
    int countSeconds = 0, maxSeconds = 0;
    /**
     * Set by a skip request and cleared when a "next" request fails. The 30 s retry in updateView
     * runs only while it is still false.
     */
    public boolean isNextSkipCalled = false;

    /**
     * Mute only changes the thumb through MoodMixMediaController and stores the AudioManager in
     * MixApplication. It does not set the stream volume itself.
     */
    private void mute() {
        MoodMixMediaController.getInstance().setProgressThumbMute();
        MixApplication.am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    public void unmute() {
        MoodMixMediaController.getInstance().setProgressThumbUnmute();
        MixApplication.am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Formats seconds as "MM:SS". Hours are dropped by the modulo, so 65 gives "01:05" and 3725
     * gives "02:05".
     */
    public String getTime(int seconds) {
        String timerString = "";
        int millis = seconds * 1000;
        int mins = (millis % (1000 * 60 * 60)) / (1000 * 60);
        int secs = ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (mins < 10) {
            timerString = "0";
        }
        timerString = timerString + mins;
        timerString = timerString + ":";
        if (secs < 10) {
            timerString = timerString + "0";
        }
        timerString = timerString + secs;
        return timerString;

    }

    public void playSongs() {
        try {
            mPlayButton.setBackgroundResource(R.drawable.pause);
            if (LocalModel.getInstance().isSongBuffered()) {
                playpausebroadcast.putExtra("myaction", "play");
                getActivity().sendBroadcast(playpausebroadcast);
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [playSongs] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
        // The intent is sent again here whatever the buffered state, carrying whichever "myaction"
        // value it last held.
        getActivity().sendBroadcast(playpausebroadcast);
    }

    public void pauseSongs() {
        try {
            if (LocalModel.getInstance().isSongBuffered()) {
                playpausebroadcast.putExtra("myaction", "pause");
                // The pause broadcast needs a buffered song. The flag and button change only when
                // isFocus is 1.
                if (isFocus == 1) {
                    setIsPlaying(false);
                    mPlayButton.setBackgroundResource(R.drawable.play);
                }
                getActivity().sendBroadcast(playpausebroadcast);

            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [pauseSongs] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    private void playAudio(String url) {

        try {
            System.out.println("rivet >> PlayerFragment.playAudio()");
            // Starts the playback service, then registers the progress receiver and sets the flag
            // that stopMyPlayService checks before unregistering.
            getActivity().startService(serviceIntent);
        } catch (Exception e) {
            System.out.println("rivet >> PlayerFragment.playAudio() exception ");
            Toast.makeText(getActivity(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            Logger.e(MainActivity.getInstance(), "Exception", " [PlayerFragment] [playAudio] : " + java.util.Calendar.getInstance().getTime() + ", " + e.getMessage());
        }

        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(
                "com.glowingpigs.tutorialstreamaudiopart1b.seekprogress"));

        mBroadcastIsRegistered = true;

    }

    public void startPlayerService(String songURL){
        // A URL containing this substring marks the song as from the US server, which makes its
        // duration count as seconds in getIndependentSongDuration.
        if(songURL.contains("cloudfront")){
            setSongFromUSServer(true);
        } else {
            setSongFromUSServer(false);
        }
        playAudio(songURL);
    }

    public void update() {
    }

    @Override
    public void onPause() {

        // Unregisters only what onResume recorded as registered, then clears the record.
        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }

        super.onPause();
    }

    // Rivet songs and songs from the US server report their duration in seconds
    public int getIndependentSongDuration(int duration) {

        if (MainActivity.nextSong != null && MainActivity.nextSong.getNext_song().getAlbum_id().equals("Rivet Album")) {
            duration = duration * 1000;
        } else if(isSongFromUSServer()) {
            duration = duration * 1000;
        }
        // The value comes back in milliseconds, in whole seconds once the whole-second count
        // passes 999 (16 min 39 s). For example, 240 s from the US server becomes 240000 and is
        // returned as 240000, while 1200500 ms gives 1200 s and is returned as 1200000.
        int seconds = duration / 1000;
        if (seconds > 999) {
            return seconds * 1000;
        }
        return duration;
    }

    public void audioFocus() {
    }


    boolean isAudioFocus = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    public void showFadingAnimation() {
        Animation animationFadeIn;
        // Each call moves at most one step, once the time since the last step passes the limit:
        // more than 1 s of fade-in, 1.5 s of hold, 1 s of fade-out and 1 s blank. A caption
        // therefore cycles in at least about 4.5 s, rounded up to the progress broadcasts. After
        // the album line, index 2, it wraps back to the title.
        switch (stateFadeAnimation) {
            case STATE_START_FADE_IN_ANIMATION:
                currentTrack.setVisibility(View.VISIBLE);
                currentTrack.setText(TEXTS[mPosition]);
                animationFadeIn = AnimationUtils.loadAnimation(MainActivity.activity, R.anim.text_fade_in);
                currentTrack.startAnimation(animationFadeIn);
                stateFadeAnimation = STATE_FADE_IN_ANIMATION;
                currentTime = System.currentTimeMillis();
                break;
            case STATE_FADE_IN_ANIMATION:
                if ((System.currentTimeMillis() - currentTime) > 1000) {
                    stateFadeAnimation = STATE_FADE_IN_ANIMATION_STAY;
                    currentTime = System.currentTimeMillis();
                }
                break;
            case STATE_FADE_IN_ANIMATION_STAY:
                if ((System.currentTimeMillis() - currentTime) > 1500) {
                    Animation animationFadeOut = AnimationUtils.loadAnimation(
                            MainActivity.activity, R.anim.text_fade_out);
                    currentTrack.startAnimation(animationFadeOut);
                    stateFadeAnimation = STATE_FADE_OUT_ANIMATION;
                    currentTime = System.currentTimeMillis();
                }
                break;
            case STATE_FADE_OUT_ANIMATION:
                if ((System.currentTimeMillis() - currentTime) > 1000) {
                    stateFadeAnimation = STATE_FADE_OUT_ANIMATION_STAY;
                    currentTime = System.currentTimeMillis();
                }
                break;
            case STATE_FADE_OUT_ANIMATION_STAY:
                if ((System.currentTimeMillis() - currentTime) > 1000) {
                    mPosition = (mPosition + 1) % TEXTS.length;
                    stateFadeAnimation = STATE_START_FADE_IN_ANIMATION;
                    currentTime = System.currentTimeMillis();
                }
                break;
        }
    }

    public void resetSecondaryProgress() {
        if(mProgressBar != null)
            mProgressBar.setSecondaryProgress(0);
    }

    public void setSecondayProgressForBufferedPart() {
        if (isProgressAnimationRunning) return;
        try {
            if(SongQueueController.getInstance().getCurrentPlayingSongDO() != null && !isProfusionDevice()) {
                // The buffered part uses the bar's current max. For example, a max of 180000 with
                // 50% downloaded gives 90000. Profusion devices, no queue song, or any exception
                // give 0.
                double bufferedValue = mProgressBar.getMax() * (SongQueueController.getInstance().getCurrentPlayingSongDO().getDownloadPercentage() / 100d);
                mProgressBar.setSecondaryProgress((int) bufferedValue);
            } else {

                mProgressBar.setSecondaryProgress(0);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            mProgressBar.setSecondaryProgress(0);
        }
    }

    public void dismissDialog() {
        if (alertErrorDialog != null)
            alertErrorDialog.dismiss();
    }


    int responseCount = 0;

    public void requestProfusionAPI() {
        if (isProfusionDevice() && Utils.isNetworkAvailable(getActivity())) {
            ApiHandler mApiHandler = new ApiHandler(getActivity(),
                    this, "profusion", "", "", null, null, false);
            mApiHandler.execute();
            System.out.println("PlayerFragment :requestProfusionAPI");
        }
    }

    private Runnable profusionAPIRunnable =new Runnable() {
        @Override
        public void run() {
            // The request runs only while appFirstLoad is false and then sets it true, so this
            // runnable sends at most one request until something clears the flag.
            if (!MixApplication.appFirstLoad) {
                requestProfusionAPI();
                MixApplication.appFirstLoad = true;
            }
        }
    };

    private void requestUpdateVolume(){

        // The 50 ms delay lets a flag set by a profusion reply silence the echo of its own change.
        // The flag is cleared after every run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isProfusionDevice() && !isVolumeUpdateFromResponse
                        && Utils.isNetworkAvailable(getActivity())){
                    // The seek bar position is turned back into a percent with integer division.
                    // For example, a position of 6 out of 15 sends 40, and a position of 4 sends
                    // 26.
                    int currentVolume = (mverticalSeekBar.getProgress() * 100) /
                            mverticalSeekBar.getMax();
                    ApiHandler mApiHandler = new ApiHandler(getActivity(),
                            PlayerFragment.this, "updateVolume", currentVolume + "", "", null, null, false);
                    mApiHandler.execute();
                }
                isVolumeUpdateFromResponse = false;
            }
        }, 50);

    }

    public void requestUpdateState(boolean isPlayAction, boolean fromNextSkipResponse){
        if(isProfusionDevice() && Utils.isNetworkAvailable(getActivity())){
            // After a skip reply or a play action, only the local playing state is shown.
            // Otherwise the current isPlaying value is sent as "playing" or "stopped".
            if(fromNextSkipResponse || isPlayAction) {
                mPlayButton.setBackgroundResource(R.drawable.pause);
                if (LocalModel.getInstance().isSongBuffered()) {
                    playpausebroadcast.putExtra("myaction", "play");
                    getActivity().sendBroadcast(playpausebroadcast);
                }
                setIsPlaying(true);
            }else {
                String playerState = isPlaying ? "playing" : "stopped";
                ApiHandler mApiHandler = new ApiHandler(getActivity(),
                        PlayerFragment.this, "updateState", playerState, "", null, null, false);
                mApiHandler.execute();
            }
        }

    }

    private void onStatusAPIResponse(String result){

    }

    public void removeAllCallbacks(){
        if(profusionAPIHandler != null && profusionAPIRunnable != null){
            profusionAPIHandler.removeCallbacks(profusionAPIRunnable);
            // The handler is set to null after its callbacks are removed, and updateView then
            // skips later profusion retries.
            profusionAPIHandler = null;
        }
    }

    public void removeLoggingHandlerCallbacks(){
        try {
            if (handlerLoggingRequest != null) {
                handlerLoggingRequest.removeCallbacks(runnableLoggingRequest);
                handlerLoggingRequest = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startCheckingLoggingStatus(){
        try {
            if (handlerLoggingRequest != null) {
                // Each logging request posts the next one 15 minutes later, which gives a repeat
                // that ends when removeLoggingHandlerCallbacks sets the handler to null.
                handlerLoggingRequest.postDelayed(runnableLoggingRequest, CHECKING_LOG_STATUS_INTERVAL);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /* Logging settings response */
    private void onLoggingResponse(String result, String type, boolean isError, String errorMessage) {

        // updateView returns before calling this on an error, so here isError is false and the
        // reply is always parsed. A non-numeric upload interval makes Long.parseLong throw; the
        // exception is printed and the delete and disable steps are skipped.
        try {

            LoggingAttribute loggingAttribute = null;
            Gson gson = new Gson();
            LocalModel localModel = LocalModel.getInstance();
            if (!isError) {
                loggingAttribute = gson.fromJson(result, LoggingAttribute.class);
                localModel.setLoggingAttribute(loggingAttribute);
                if (localModel.getUploadFileToServer() != null) {
                    localModel.getUploadFileToServer().setUploadTimeInterval(Long.parseLong(loggingAttribute.getDevice().getUpload_file_interval()));
                }
            }
            if (loggingAttribute != null && loggingAttribute.getDevice() != null) {
                // delete_file clears the log folder. A disabled log stops the uploader and drops
                // it from LocalModel.
                if (loggingAttribute.getDevice().isDelete_file()) {
                    deleteLogFiles();
                }
                if (!loggingAttribute.getDevice().isLog_enabled()) {
                    if (localModel.getUploadFileToServer() != null) {
                        localModel.getUploadFileToServer().stopUploadingLog();
                        localModel.setUploadFileToServer(null);
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    public void requestLoggingApi(){
        ApiHandler apiHandlerLogging = new ApiHandler(getActivity(),
                mUpdateListner, "loggingdetail", "", "", null, null, false);
        apiHandlerLogging.execute();
        startCheckingLoggingStatus();
    }
    public void deleteLogFiles() {
        File file = new File(Logger.FILE_PATH);
        if(file.exists())
        {
            String fileNames[] = file.list();
            // Only direct entries are deleted. File.delete fails on a subdirectory that is not
            // empty, and the folder itself is then kept.
            for (String name : fileNames) {
                File logFile = new File(file.getPath(), name);
                logFile.delete();
            }
            file.delete();
        }
    }

    Runnable runnableLoggingRequest = new Runnable() {
        @Override
        public void run() {
            try {
                requestLoggingApi();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    boolean isProfusionDevice;
    /**
     * 900000 ms, the 15 minute gap between logging requests.
     */
    private final long CHECKING_LOG_STATUS_INTERVAL = 900000;

    private void requestRivetCategories(){
        ApiHandler mApiHandler = new ApiHandler(getActivity(),
                this, "rivet_categories", "", "", null, null, false);
        mApiHandler.execute();
    }
    private void onRivetCategoryResponse(String result){
        ArrayList<RivetCategory> rivetCategories = new Gson().fromJson(result, new TypeToken<ArrayList<RivetCategory>>() {
        }.getType());
        RivetCategory rivetCategoryDefault = new RivetCategory();
        // A "- None -" entry with id -1 is put first, so it is the default choice.
        rivetCategoryDefault.setId(String.valueOf(-1));
        rivetCategoryDefault.setName("- None -");
        rivetCategories.add(0, rivetCategoryDefault);
        LocalModel localModel = LocalModel.getInstance();
        ArrayList<String> rivetFreq = new ArrayList<>();
        rivetFreq.add("10 min");
        rivetFreq.add("15 min");
        rivetFreq.add("30 min");
        rivetFreq.add("1 hour");
        // This list has one entry more than the labels, with "0" first. "10 min" at label index 0
        // lines up with "600" at index 1, and so on up to "1 hour" with "3600".
        ArrayList<String> rivetFreqInSecond = new ArrayList<>();
        rivetFreqInSecond.add("0");
        rivetFreqInSecond.add("600");
        rivetFreqInSecond.add("900");
        rivetFreqInSecond.add("1800");
        rivetFreqInSecond.add("3600");
        if(localModel != null){
            localModel.setRivetCategories(rivetCategories);
            localModel.setRivetIntervals(rivetFreq);
            localModel.setRivetIntervalsInSeconds(rivetFreqInSecond);
        }
    }
    private void ShowToast(){
        String message="title : " + MainActivity.nextSong.getNext_song().getTitle() + " album : " + MainActivity.nextSong.getNext_song().getAlbum_id() + " artist : " + MainActivity.nextSong.getNext_song().getArtist_id();
        Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
    }
    // Rivet
    private void initilizeRivetViews(View view){
        // The controller is bound to the Rivet area of the welcome dialog. The Create Mix handler
        // asks it whether an interval is selected.
        rivetLayout = (LinearLayout) view.findViewById(R.id.rivetLayout);
        rivetViewController = new RivetViewController(getActivity(), rivetLayout, true, false, null);
    }
    private void setRivetUIVisibility(){
        LocalModel localModel = LocalModel.getInstance();
        // The Rivet area is visible only when the geners_elements reply marked the user as from
        // the US.
        if(localModel != null && localModel.isUserFromUS()){
            rivetLayout.setVisibility(View.VISIBLE);
        }else {
            rivetLayout.setVisibility(View.GONE);
        }
    }
    private void setDataToSpinners() {
    }
}

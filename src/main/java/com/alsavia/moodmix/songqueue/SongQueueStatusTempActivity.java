/*
 * Shows song queue status from SongQueueController: the queued songs (green once downloaded), the
 * song being downloaded with its percentage, the song playing and the upcoming song. It also lets
 * the user turn crossfading on or off and set its start duration in seconds. Both settings go into
 * static fields of MediaPlayerController. onCreate finds the views before registering listeners on
 * them, then starts a one-second polling chain that refreshes the views while notify is true.
 * onDestroy clears notify, so the chain ends at its next tick.
 */
package com.alsavia.moodmix.songqueue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavia.moodmix.R;
import com.alsavia.moodmix.controller.MediaPlayerController;

public class SongQueueStatusTempActivity extends Activity {
    // will show queuestatus, and current playing song and current downloading song.
    ListView songQueueListView;
    /**
     * Created on the first tick that finds a non-null queue, then reused.
     */
    QueueAdapter queueAdapter;

    TextView currentSongTextView;
    TextView downloadingSongTextView;
    TextView downloadingPerTextView;
    TextView upcomingSong;
    TextView upcomingSongID;

    Button submitCrossfadingButton;
    CheckBox crossFaddingEnableDisableCheckBox;
    EditText crossFaddingDurationEditText;


    /**
     * Keeps the polling chain alive; onDestroy sets it false.
     */
    boolean notify = true;
    /**
     * Replaced by a new Handler on each tick. Each tick runs on the main thread, so every Handler
     * uses the main looper.
     */
    Handler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_queue_temp);
        initViews();
        registerEvents();
        recusivelyCallUpdateTempViews();
    }


    /**
     * Each run posts one runnable after 1000 ms, which refreshes the views and then schedules the
     * next, so only one refresh is pending at a time. The runnable pending at destroy still fires
     * once but does nothing.
     */
    private void recusivelyCallUpdateTempViews() {
        refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(notify) {
                    updateTempViews();
                    recusivelyCallUpdateTempViews();
                }
            }
        },1000);
    }

    private void initViews() {
        songQueueListView = (ListView) findViewById(R.id.songQueueListView);
        currentSongTextView = (TextView) findViewById(R.id.currentSongTextView);
        downloadingSongTextView = (TextView) findViewById(R.id.downloadingSongTextView);
        downloadingPerTextView = (TextView) findViewById(R.id.downloadingPerTextView);
        upcomingSong = (TextView) findViewById(R.id.upcomingSong);
        upcomingSongID = (TextView) findViewById(R.id.upcomingSongID);


        // Runs inside initViews so the crossfade views are found before registerEvents attaches
        // listeners to them.
        setUpCrossfading();
    }

    private void setUpCrossfading() {

        crossFaddingEnableDisableCheckBox = (CheckBox) findViewById(R.id.crossFaddingCheckBox);
        crossFaddingDurationEditText = (EditText) findViewById(R.id.crossFadeDuration);
        submitCrossfadingButton = (Button) findViewById(R.id.submitCrossfadingSettings);

        // The checkbox and field start from the static flag and duration, not from any earlier
        // input on this screen.
        updateCrossfadingDummyUIstate(MediaPlayerController.crossFadeEnabled);
        if(MediaPlayerController.getInstance() != null) {
            // Submit is disabled while a crossfade is running; updateTempViews repeats this check
            // every second.
            if(MediaPlayerController.isCrossFadingStarted) {
                submitCrossfadingButton.setEnabled(false);
            } else {
                submitCrossfadingButton.setEnabled(true);
            }
        }

    }

    /**
     * When enabled, the field shows the current duration in seconds, for example 8000 ms shows
     * "8". The field can be edited only while enabled.
     */
    private void updateCrossfadingDummyUIstate(boolean enabled) {
        if(enabled) {
            // When called from the checkbox listener with its new state, setChecked matches the
            // current state and so does not fire the listener again.
            crossFaddingEnableDisableCheckBox.setChecked(true);
            crossFaddingDurationEditText.setEnabled(true);
            crossFaddingDurationEditText.setText("" + MediaPlayerController.CROSSFADING_START_DURATION / 1000);
        } else {
            // Unchecking changes only the screen; the static flag is cleared only when submit is
            // pressed. Checking again shows the stored duration, not what was typed.
            crossFaddingEnableDisableCheckBox.setChecked(false);
            crossFaddingDurationEditText.setText("");
            crossFaddingDurationEditText.setHint("");
            crossFaddingDurationEditText.setEnabled(false);
        }
    }

    private void registerEvents() {
        submitCrossfadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(crossFaddingEnableDisableCheckBox.isChecked()) {
                    if(crossFaddingDurationEditText.getText().toString().equals("") || crossFaddingDurationEditText.getText().toString() == null) {
                        Toast.makeText(SongQueueStatusTempActivity.this,"Duration Cant be empty !!",Toast.LENGTH_LONG).show();
                    } else {
                        MediaPlayerController.crossFadeEnabled = true;
                        // Seconds are turned into milliseconds; for example, "5" stores 5000 and
                        // the toast reads "5 second".
                        MediaPlayerController.CROSSFADING_START_DURATION = Integer.valueOf(crossFaddingDurationEditText.getText().toString()) * 1000;
                        Toast.makeText(SongQueueStatusTempActivity.this,"CrossFadding Enabled and Set to "+(MediaPlayerController.CROSSFADING_START_DURATION / 1000) + " second",Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The stored duration is left unchanged, so enabling again later starts from
                    // it.
                    MediaPlayerController.crossFadeEnabled = false;
                    Toast.makeText(SongQueueStatusTempActivity.this,"CrossFadding Disabled",Toast.LENGTH_LONG).show();
                }
            }
        });
        crossFaddingEnableDisableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCrossfadingDummyUIstate(isChecked);
            }
        });
    }

    private void updateTempViews() {
        // Once the adapter exists, each tick calls notifyDataSetChanged so the list redraws from
        // the queue's current contents.
        if (SongQueueController.getInstance().songQueue != null) {
            if (queueAdapter == null) {
                queueAdapter = new QueueAdapter();
                songQueueListView.setAdapter(queueAdapter);
            } else {
                queueAdapter.notifyDataSetChanged();
            }
        }

        // When there is no current download or current song, the text views keep their last
        // values.
        if (SongQueueController.getInstance().currentDownloadingSong != null) {
            downloadingSongTextView.setText(SongQueueController.getInstance().currentDownloadingSong.getId() + " " + "(" + SongQueueController.getInstance().currentDownloadingSong.getTitle() + ")" + " ");
            downloadingPerTextView.setText(SongQueueController.getInstance().currentDownloadingSong.getDownloadPercentage() + " ");
        }

        if (SongQueueController.getInstance().getCurrentPlayingSongDO() != null) {
            currentSongTextView.setText(SongQueueController.getInstance().getCurrentPlayingSongDO().getId() + " " + "(" + SongQueueController.getInstance().getCurrentPlayingSongDO().getTitle() + ")" + " ");
        }

        if (MediaPlayerController.getInstance() != null) {
            if (MediaPlayerController.isCrossFadingStarted) {
                submitCrossfadingButton.setEnabled(false);
            } else {
                submitCrossfadingButton.setEnabled(true);
            }
        }

        // Shows the next song's title and album id once the controller holds a next-song object.
        SongQueueController.DummyNextSongDO dummyNextSongDO = SongQueueController.getInstance().getDummyNextSongDO();
        if(dummyNextSongDO != null) {
            upcomingSong.setText(dummyNextSongDO.getDummyNextSong().getNext_song().getTitle());
            upcomingSongID.setText(dummyNextSongDO.getDummyNextSong().getNext_song().getAlbum_id());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling chain; the view updates end with the next tick.
        notify = false;

    }

    ///// ADAPTERS

    class QueueAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null queue gives 0 rows, so getView is not asked for any position.
            if (SongQueueController.getInstance().songQueue == null) {
                return 0;
            } else {
                return SongQueueController.getInstance().songQueue.size();
            }


        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the queued song.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is built for every row, and the recycled view is ignored.
            TextView songTextView = new TextView(SongQueueStatusTempActivity.this);
            if(SongQueueController.getInstance().songQueue.get(i).isDownloaded()) {
                songTextView.setTextColor(getResources().getColor(R.color.green));
            }
            // Rows are numbered from 1; for example, position 0 reads "1> id (title)".
            songTextView.setText((i+1)+"> " +SongQueueController.getInstance().songQueue.get(i).getId() + " " + "(" + SongQueueController.getInstance().songQueue.get(i).getTitle() + ")");
            return songTextView;
        }
    }

}

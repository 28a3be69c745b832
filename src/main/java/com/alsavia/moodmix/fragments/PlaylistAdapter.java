/*
 * Shows songs as rows with a title, an artist and two rating buttons, and lets the user switch
 * each song between like, dislike and neutral. Rows and the count come from the list passed to the
 * constructor, not from the ArrayAdapter's own store. A tap checks the network, starts an
 * ApiHandler request with the new rating, stores that rating in the song at once and redraws the
 * list.
 */
package com.alsavia.moodmix.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.PlayerType;
import com.alsavia.moodmix.model.Song;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<PlayerType> implements UpdateListener {
	private final LayoutInflater mInflater;
	Context context;
	/**
	 * Shared with the caller; the buttons write new ratings into these Song objects.
	 */
	private ArrayList<Song> mPlaylist;
	/**
	 * Given to each ApiHandler request in place of this adapter.
	 */
	UpdateListener mUpdateListner;

	public PlaylistAdapter(final Context context, ArrayList<Song> aPlaylist, UpdateListener updateListner) {
		super(context, R.layout.playlist_row);

		mPlaylist = aPlaylist;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		mUpdateListner = updateListner;
	}

	@Override
	public int getCount() {
		// Overridden because no items are added to the ArrayAdapter store; an empty list shows no
		// rows.
		return mPlaylist.size();
	}

	public View getView(final int position, View aConvertView, ViewGroup aParent) {
		// Recycled rows keep their old icons and listeners, so every one is set again below on
		// each bind.
		if (aConvertView == null)
			aConvertView = mInflater.inflate(R.layout.playlist_row, aParent, false);

		// Get our views:
		TextView title = (TextView) aConvertView.findViewById(R.id.recently_played);
		TextView artist_name = (TextView) aConvertView.findViewById(R.id.artist);

		// Set the title and artist:
		title.setText(mPlaylist.get(position).getTitle());
		artist_name.setText(mPlaylist.get(position).getArtist_name());

		// Case is ignored; any other rating, such as neutral, shows both buttons inactive.
		if (mPlaylist.get(position).getRating().equalsIgnoreCase("like")) {
			((ImageButton) aConvertView.findViewById(R.id.heart)).setImageResource(R.drawable.iconlikeactive);
			((ImageButton) aConvertView.findViewById(R.id.block)).setImageResource(R.drawable.iconblock);
		} else if (mPlaylist.get(position).getRating().equalsIgnoreCase("dislike")) {
			((ImageButton) aConvertView.findViewById(R.id.block)).setImageResource(R.drawable.iconblockactive);
			((ImageButton) aConvertView.findViewById(R.id.heart)).setImageResource(R.drawable.iconlike);
		} else {
			((ImageButton) aConvertView.findViewById(R.id.block)).setImageResource(R.drawable.iconblock);
			((ImageButton) aConvertView.findViewById(R.id.heart)).setImageResource(R.drawable.iconlike);
		}

		// A liked song goes to neutral and any other goes to like, so a disliked song tapped here
		// becomes liked.
		aConvertView.findViewById(R.id.heart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				if (Utils.isNetworkAvailable(context)) {
					if(mPlaylist.get(position).getRating().equalsIgnoreCase("like"))
					{
						new ApiHandler(context, mUpdateListner, "neutral", "", "",  mPlaylist.get(position), null, true).execute();
						// The rating is stored without waiting for the request's result, so the
						// redraw shows it at once.
						mPlaylist.get(position).setRating("neutral");
						
					}else{
						new ApiHandler(context, mUpdateListner, "like", "", "",  mPlaylist.get(position), null, true).execute();
						mPlaylist.get(position).setRating("like");
					}
					
				} else {
					// Offline, the rating is left unchanged, but the redraw below still runs.
					Toast.makeText(context, context.getString(R.string.no_internet_access_tryagain), Toast.LENGTH_SHORT).show();
				}

				notifyDataSetChanged();
			}
		});

		// Mirrors the heart: a disliked song goes to neutral and any other goes to dislike.
		aConvertView.findViewById(R.id.block).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				if (Utils.isNetworkAvailable(context)) {
					if(mPlaylist.get(position).getRating().equalsIgnoreCase("dislike"))
					{
						new ApiHandler(context, mUpdateListner, "neutral", "", "",  mPlaylist.get(position), null, true).execute();
						mPlaylist.get(position).setRating("neutral");
					}else{
						new ApiHandler(context, mUpdateListner, "dislike", "", "",  mPlaylist.get(position), null, true).execute();
						mPlaylist.get(position).setRating("dislike");
					}
					
				} else {
					Toast.makeText(context, context.getString(R.string.no_internet_access_tryagain), Toast.LENGTH_SHORT).show();
				}

				notifyDataSetChanged();
			}
		});

		return aConvertView;
	}

	@Override
	public void updateView(String response, String action, boolean isError, String errorMessage) {
		// Only the three rating actions redraw the list; any other action is ignored.
		if(action.equals("like") || action.equals("dislike") || action.equals("neutral"))
		notifyDataSetChanged();
		
	}
	
}

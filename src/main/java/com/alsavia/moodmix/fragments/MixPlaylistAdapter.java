/*
 * Shows the user's saved mixes as list rows backed by the static list MainActivity.mMixesPlaylist,
 * and lets each row be edited, opened in a dialog or deleted. Each row shows the mix name, a
 * "(default)" marker and the creation date reformatted by getDate. Delete first stores the row
 * position in mDeletePos, then deleteMixRequest blocks default or currently playing mixes and
 * otherwise sends a "deleteMix" request through ApiHandler with this adapter as listener.
 * updateView receives the results: a finished delete triggers a "playlist" reload, and the reload
 * replaces the shared list and refreshes both the drawer and this list.
 */
package com.alsavia.moodmix.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.Mixes;
import com.alsavia.moodmix.model.Playlist;
import com.alsavia.moodmix.utility.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MixPlaylistAdapter extends BaseAdapter implements UpdateListener
{
    // /////////////////////////////////////////////////////////
    // private constant
    // ////////////////////////////////////////////////////////
    private final static String TAG = MixPlaylistAdapter.class.getSimpleName();
    //
    // /////////////////////////////////////////////////////////
    // private member variable
    // ////////////////////////////////////////////////////////
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Index into the shared list of the row whose delete button was tapped last. deleteMixRequest
     * reads its guards from this index, and updateView uses it again when a single deleted mix
     * comes back.
     */
    int mDeletePos;

    public MixPlaylistAdapter(Context context)
    {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount()
    {
        // The count always follows the static list, so any change to that list must be followed by
        // notifyDataSetChanged before the list view draws again.
        return MainActivity.mMixesPlaylist.size();
    }

    @Override
    public Object getItem(int position)
    {
        MainActivity.mMixesPlaylist.get(position);
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        View rowView = convertView;
        // reuse views
        if (rowView == null)
        {
            holder = new Holder();
            rowView = mInflater.inflate(R.layout.gener_row, null);
            holder.mName = (TextView) rowView.findViewById(R.id.my_mixes);
            holder.mDefault = (TextView) rowView.findViewById(R.id.default_mixes);
            holder.mdate = (TextView) rowView.findViewById(R.id.creation_date);
            holder.editBtn = (ImageButton) rowView.findViewById(R.id.edit_mix);
            holder.viewMixBtn = (ImageButton) rowView.findViewById(R.id.view_mix_board);
            holder.deleteBtn = (ImageButton) rowView.findViewById(R.id.delete_mix);
            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            rowView.setTag(holder);
        }
        // set value into textview
        holder = (Holder) rowView.getTag();
        holder.mName.setText(MainActivity.mMixesPlaylist.get(position).getName());
        if (MainActivity.mMixesPlaylist.get(position).isIsdefault())
        {
            holder.mDefault.setVisibility(View.VISIBLE);
            holder.mDefault.setText("(" + mContext.getString(R.string.string_default) + ")");
        }
        else
        {
            holder.mDefault.setVisibility(View.GONE);
        }
        // getDate returns an empty string when parsing fails, so such a row shows no date.
        String date = getDate(MainActivity.mMixesPlaylist.get(position).getCreated_at());
        holder.mdate.setText(date + "");

        // Listeners are attached again on each bind so the captured position is the row now shown,
        // not the one this view held before.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
               try {
                    MainActivity.getInstance().mixFragment.hideKeyboard();
                    // This must be set before deleteMixRequest, because that method checks the row
                    // at mDeletePos and only receives the id.
                    mDeletePos=position;
                    deleteMixRequest(MainActivity.mMixesPlaylist.get(position).getId());
                    MainActivity.getInstance().mixFragment.toggleEditMix(View.GONE);
                } catch (Exception e) {
                    Logger.e(MainActivity.getInstance(),"Exception"," [MixPlaylistAdapter] [getView] [deleteBtnClick] : "+Calendar.getInstance().getTime()+", "+ e.getMessage());
                }
            }
        });
        holder.editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try {
                    LocalModel.getInstance().setEdit(true);
					// A static field shared with the dialog class, so the dialog reads the row
					// chosen here.
					MyEditDialogFragment.mPosition = position;
					MainActivity.getInstance().mixFragment.hideKeyboard();
					// The view-mix path sets the same caller marker of 1 on MainActivity.
					MainActivity.getInstance().mixDialogCalledFrom = 1;
					MainActivity.getInstance().mixFragment.editMix(
							MainActivity.mMixesPlaylist.get(position).getName(), position,
							MainActivity.mMixesPlaylist.get(position).getPlaylist_genres_attributes());
                } catch (Exception e) {
                    Logger.e(MainActivity.getInstance(),"Exception"," [MixPlaylistAdapter] [getView] [editBtnClick]  : "+Calendar.getInstance().getTime()+", "+ e.getMessage());

                }
            }

        });
        holder.viewMixBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try {
                    // If the player fragment has no song list yet, the tap does nothing at all.
                    if (LocalModel.getInstance().getPlayerFragment().songArrayList!=null){
                        MainActivity.getInstance().mixFragment.hideKeyboard();
                        LocalModel.getInstance().setEdit(false);
                        LocalModel.getInstance().setViewMix(true);
                        LocalModel.getInstance().setMixName(MainActivity.mMixesPlaylist.get(position).getName());
                        MainActivity.getInstance().mixDialogCalledFrom = 1;
                        // The dialog opens only when the mood board is not already showing, but
                        // the edit panel is hidden in both cases.
                        if (!(LocalModel.getInstance().isMoodBoardShowing()))
                        {
                            MyEditDialogFragment.newInstance(MainActivity.mMixesPlaylist.get(position).getPlaylist_genres_attributes(), position).show(
                                    MainActivity.getInstance().playerFragment.getFragmentManager(), "dialog");
                        }
                        MainActivity.getInstance().mixFragment.toggleEditMix(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.e(MainActivity.getInstance(),"Exception"," [MixPlaylistAdapter] [getView] [viewBtnClick]  : "+Calendar.getInstance().getTime()+", "+ e.getMessage());
                }
            }
        });
        // The animation runs on every bind while listShown is true, recycled rows during scrolling
        // included.
        if (MixesFragment.listShown)
        {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.listview_item_animate);
            rowView.startAnimation(anim);
        }
        return rowView;
    }

    public void deleteMixRequest(int id) {
        // Default mixes are refused in both branches. On a first play the row is compared with the
        // current playlist of mdevicePlaylist.get(0). Otherwise it is compared with nextSong's
        // current playlist, then with the device playlist, and when neither is known the delete
        // goes ahead unchecked. Example: if nextSong's current playlist id is 7 and the row's id
        // is 7, a toast appears and no request is sent.
        if (LocalModel.getInstance().isFirstTimePlay()){
            if (MainActivity.mMixesPlaylist.get(mDeletePos).isIsdefault()){
                Toast.makeText(mContext,mContext.getString(R.string.sorry_you_cant_delet_your_default_mix),Toast.LENGTH_SHORT).show();
            }else{
                // This branch needs at least one entry in mdevicePlaylist. An empty list throws
                // here, and the delete click handler catches and logs the exception.
                if (MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId()==MainActivity.mMixesPlaylist.get(mDeletePos).getId()){
                    Toast.makeText(mContext,mContext.getString(R.string.sorry_you_can_not_delet_mix_currently_playing),Toast.LENGTH_SHORT).show();
                }else{
                    new ApiHandler(mContext, MixPlaylistAdapter.this, "deleteMix", String.valueOf(id), "", null, null, false).execute();
                }
            }
        }else{
            if (MainActivity.mMixesPlaylist.get(mDeletePos).isIsdefault()){
                Toast.makeText(mContext,mContext.getString(R.string.sorry_you_cant_delet_your_default_mix),Toast.LENGTH_SHORT).show();
            }else{
                if (MainActivity.nextSong != null) {
                    if (MainActivity.nextSong.getCurrent_playlist().getId()==MainActivity.mMixesPlaylist.get(mDeletePos).getId()){
                        Toast.makeText(mContext,mContext.getString(R.string.sorry_you_can_not_delet_mix_currently_playing),Toast.LENGTH_SHORT).show();
                    }else{
                        new ApiHandler(mContext, MixPlaylistAdapter.this, "deleteMix", String.valueOf(id), "", null, null, false).execute();
                    }

                }else if(MainActivity.nextSong==null && MainActivity.mdevicePlaylist!=null && !MainActivity.mdevicePlaylist.isEmpty()){
                    if (MainActivity.mdevicePlaylist.get(0).getCurrent_playlist().getId()==MainActivity.mMixesPlaylist.get(mDeletePos).getId()){

                    System.out.println(">>> mdevicePlaylist");
                    Toast.makeText(mContext,mContext.getString(R.string.sorry_you_can_not_delet_mix_currently_playing),Toast.LENGTH_SHORT).show();
                    }else{
                        new ApiHandler(mContext, MixPlaylistAdapter.this, "deleteMix", String.valueOf(id), "", null, null, false).execute();
                    }

                } else {
                    // No current playlist is known, so the request goes out without the
                    // currently-playing check.
                    new ApiHandler(mContext, MixPlaylistAdapter.this, "deleteMix", String.valueOf(id), "", null, null, false).execute();
                }
            }
        }

    }

    @Override
    public void updateView(String response, String tag, boolean isError, String errorMessage) {
        // The tag names the request that finished. Each ApiHandler started in this class passes
        // this adapter back as its listener.
        if (tag.equals("deleteMix")){

            // After a delete, the whole list is fetched again instead of removing the row here.
            new ApiHandler(mContext, MixPlaylistAdapter.this,"playlist","","",null,null,true).execute();
        }else if(tag.equals("playlist")){
            Gson gson = new Gson();
            // This replaces the static list reference; getCount and getView read the new list once
            // notifyDataSetChanged runs.
            MainActivity.mMixesPlaylist = gson.fromJson(response, new TypeToken<ArrayList<Playlist>>() {}.getType());
            // The drawer is refreshed from the same new list so both views agree.
            MainActivity.getInstance().sliderNevigationMenuNew.setMyCurrentMixsOnDrawer();
            notifyDataSetChanged();
        }else{
            Gson gson = new Gson();
            // Any other tag is treated as a single deleted mix. The entry at mDeletePos is removed
            // only if its id matches, so a list that has shifted since the tap is left unchanged.
            Mixes deletedMix = gson.fromJson(response, new TypeToken<Mixes>() {}.getType());
            if (deletedMix!=null){
                if (deletedMix.getId()==MainActivity.mMixesPlaylist.get(mDeletePos).getId()){
                    MainActivity.mMixesPlaylist.remove(mDeletePos);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * getDate used to parse date from string
     * to change format of date from default
     * @param stringdate
     * @return converted date in string
     */
    private String getDate(String stringdate)
    {
        String formattedDate = "";
        try
        {
            // parse reads only the leading year-month-day text and ignores anything after it, so a
            // timestamp with a time part still yields month/day/year.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = formatter.parse(stringdate);
            // The output format uses the default locale and time zone, while the input format
            // fixes the locale to English.
            SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy");// 07/03/2013

            formattedDate = newFormat.format(date);
        }
        catch (ParseException e)
        {
            Logger.e(MainActivity.getInstance(),"Exception"," [MixPlaylistAdapter] [getDate] : "+Calendar.getInstance().getTime()+", "+ e.getMessage());
            // Unparseable input gives an empty string rather than an exception to the caller.
            formattedDate = "";
        }
        return formattedDate;
    }

    /**
     * Holder activity to show my mix playlist
     */
    static class Holder
    {
        /**
         * The views are found once per inflated row and reused on each later bind.
         */
        TextView mName;
        TextView mDefault;
        TextView mdate;
        ImageButton editBtn;
        ImageButton viewMixBtn;
        ImageButton deleteBtn;
    }
}

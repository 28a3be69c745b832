/*
 * Builds and drives a popup that shows the current playback device and lets the user switch to
 * another one from MainActivity.mdevicePlaylist. setUpBizAdminPopUpWindow inflates the layout,
 * fills the list from device serials, sizes the popup and wires the location button to showPopUp.
 * Inside the popup the user toggles between a current-location view and a device list, tracked by
 * isCurrentLocViewActive; the list is shown taller by an orientation-dependent ratio. Opening dims
 * and disables the fragment container, and the dismiss listener restores it. Picking a different
 * device updates shared selection state in MainActivity and MixApplication and asks the player
 * fragment for the next song.
 */
package com.alsavia.moodmix;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.fragments.PlayerFragment;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.utility.Logger;

import java.util.Calendar;

/**
 * The popup and its child views live in fields between calls, so setUpBizAdminPopUpWindow must run
 * before showPopUp or any of the click handlers can use them.
 */
public class BizAdminManager {
	
	Context context;
	/**
	 * Screen density in dpi, computed as density times 160, and compared with DENSITY_TV (213) to
	 * choose 20sp text. Example: density 1.0 gives 160, which is at most 213, so the text is
	 * enlarged; density 2.0 gives 320, so it is not.
	 */
	private int densityDpi;
	private PopupWindow popUp;
	
	private LinearLayout basePopUpContainerView,playersContainerLinearLayout,backButtonLinearLayout, selectLocPlayerLinearLayut;
	public TextView currentLocPlayerTextView;
	private TextView popUpHeaderTextView, selectLocPlayerLabelTextView;
	private ListView playerListView;
	/**
	 * Device serials in the same order as MainActivity.mdevicePlaylist, so one list position
	 * indexes both; this stays null until setUpDropDownPlayerListSpinner runs.
	 */
	private String[] playersArray = null;
	private int deviceHeight,deviceWidth;
	int popUpHeight = 0, popUpWidth = 0;
	/**
	 * False while the device list is shown; setUpPlayerLocationMargin reads it so a re-show keeps
	 * the taller height.
	 */
	private boolean isCurrentLocViewActive = true;
	int popUpHeightInDP = 250; int popUpWidthInDP = 300;
	/**
	 * Height multipliers for the device-list view. Example: with popUpHeight 500 px the list is
	 * 750 px tall in portrait and 600 px in landscape, while the current-location view uses 1.
	 */
	float portrait_popUp_height_increase_ratio = 1.5f, landscape_popUp_height_increase_ratio = 1.2f; 
	
	public BizAdminManager(Context context, int deviceHeight, int deviceWidth) {
		this.context = context;
		this.deviceHeight = deviceHeight;
		this.deviceWidth = deviceWidth;
	}

	/**
	 * Recomputes densityDpi and converts popUpHeightInDP and popUpWidthInDP to pixels with
	 * MainActivity.convertDpToPixel; showPopUp and the button margin read the results.
	 */
	public void setPopUpHeightWidth(int height, int width)
	{
		try
		{
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
			
			int orientation = context.getResources().getConfiguration().orientation;
			
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				popUpHeight = (int)(MainActivity.convertDpToPixel(popUpHeightInDP , context));
				popUpWidth = (int) MainActivity.convertDpToPixel(popUpWidthInDP , context);
			}
			else
			{
				popUpHeight = (int)(MainActivity.convertDpToPixel(popUpHeightInDP , context));
				popUpWidth = (int) MainActivity.convertDpToPixel(popUpWidthInDP , context);
			}
		}
		catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [setPopUpHeightWidth] : " 
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	
	public void setUpBizAdminPopUpWindow()
	{
		try
		{
			// Closes any earlier popup before the field is replaced, so the old window is not left
			// on screen with nothing referencing it to close it.
			dissmissPopUp();
			popUp = new PopupWindow(context);
			popUp.setAnimationStyle(R.style.AnimationPopup);
			popUp.setOutsideTouchable(true);
			popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			basePopUpContainerView = (LinearLayout)inflater.inflate(R.layout.pop_up_linear_layout, null);
					
			playersContainerLinearLayout = (LinearLayout) basePopUpContainerView.findViewById(R.id.playersContainerLinearLayout);
			backButtonLinearLayout = (LinearLayout) basePopUpContainerView.findViewById(R.id.backButtonLinearLayout);
			
			popUpHeaderTextView = (TextView) basePopUpContainerView.findViewById(R.id.popUpHeaderTextView);
			popUpHeaderTextView.setText(R.string.current_location);
			
			currentLocPlayerTextView = (TextView) basePopUpContainerView.findViewById(R.id.currentPlayerTextView);
			selectLocPlayerLinearLayut = (LinearLayout) basePopUpContainerView.findViewById(R.id.selectLocationContainer);
			selectLocPlayerLabelTextView = (TextView) basePopUpContainerView.findViewById(R.id.labelSelectLocationTextView);
			playerListView = (ListView) basePopUpContainerView.findViewById(R.id.playerListView);
			
			// Densities of tvdpi and below get 20sp text.
			if(densityDpi <= DisplayMetrics.DENSITY_TV)
			{
				// densityDpi holds whatever setPopUpHeightWidth last stored. That method runs
				// later in this method, through setUpDropDownPlayerListSpinner, so unless
				// setUpPlayerLocationMargin ran first the value here is still 0 and this branch is
				// taken.
				currentLocPlayerTextView.setTextSize(20);
				selectLocPlayerLabelTextView.setTextSize(20);
				popUpHeaderTextView.setTextSize(20);
			}
			
			//As soon as popUp gets off
			popUp.setOnDismissListener(new PopUpDismissListener());
			
			//Initialize spinner adapter & Initialize
			setUpDropDownPlayerListSpinner();
			
			popUp.setContentView(basePopUpContainerView);
			
			//To Set on Location click.
			setOnPlayerLocationButtonClick();
			
			// Switches to the device list: it hides the current-location block, slides the list in
			// and grows the popup by the orientation's ratio. The popup is already showing at this
			// point, so showPopUp only resizes it through update().
			selectLocPlayerLinearLayut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					popUpHeaderTextView.setText(R.string.select_location);
					backButtonLinearLayout.setVisibility(View.VISIBLE);
					
					playerListView.setVisibility(View.VISIBLE);
					playersContainerLinearLayout.setVisibility(View.GONE);
					Animation leftToRight = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.left_to_right);
					playerListView.startAnimation(leftToRight);
					
					isCurrentLocViewActive = false;
					
					int orientation = context.getResources().getConfiguration().orientation;
					
					if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						showPopUp(landscape_popUp_height_increase_ratio);
					}
					else
					{
						showPopUp(portrait_popUp_height_increase_ratio);
					}
				}
			});
			
			// Returns to the current-location view at base height (ratio 1) and slides that block
			// back in, reversing the handler above.
			backButtonLinearLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					popUpHeaderTextView.setText(R.string.current_location);
					backButtonLinearLayout.setVisibility(View.GONE);
					
					playerListView.setVisibility(View.GONE);
					playersContainerLinearLayout.setVisibility(View.VISIBLE);
					
					showPopUp(1f);
					
					Animation rightToLeft = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.right_to_left);
					playersContainerLinearLayout.startAnimation(rightToLeft);
					
					isCurrentLocViewActive = true;
				}
			});
		}
		catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [setUpBizAdminPopUpWindow] : " 
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	
	/**
	 * Undoes what showPopUp did to the main screen and puts the popup back into its
	 * current-location view, so the next open starts there.
	 */
	private class PopUpDismissListener implements OnDismissListener
	{
		@Override
		public void onDismiss()
		{
			// The reset is posted to run 30 ms later instead of running inside the dismiss
			// callback.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isCurrentLocViewActive = true;
					popUpHeaderTextView.setText(R.string.current_location);
					backButtonLinearLayout.setVisibility(View.GONE);
					playerListView.setVisibility(View.GONE);
					playersContainerLinearLayout.setVisibility(View.VISIBLE);
					MainActivity.getInstance().fragmentContainerLinearLayout.setAlpha(1.0f);
					MainActivity.getInstance().fragmentContainerLinearLayout.setEnabled(true);
					MainActivity.getInstance().enable(MainActivity.getInstance().fragmentContainerLinearLayout);
					MainActivity.getInstance().playerLoactionBtn.setEnabled(true);
				}
			}, 30);
		}
	}

	/**
	 * Builds the list labels from each device's serial and shows the select-location row only when
	 * at least two devices exist; an empty playlist gives an empty list. This needs the views
	 * already looked up in setUpBizAdminPopUpWindow, and it also refreshes the popup size.
	 */
	public void setUpDropDownPlayerListSpinner()
	{
		try
		{
			playersArray = new String[MainActivity.mdevicePlaylist.size()];
			for (int count = 0; count < MainActivity.mdevicePlaylist.size(); count++)
			{
				playersArray[count] = MainActivity.mdevicePlaylist.get(count).getSerial();
			}
			
			PlayerSpinnerAdaper adaper = new PlayerSpinnerAdaper(context, playersArray);
			playerListView.setAdapter(adaper);
			
			if(playersArray.length > 1)
			{
				selectLocPlayerLinearLayut.setVisibility(View.VISIBLE);
			}
			else
			{
				selectLocPlayerLinearLayut.setVisibility(View.GONE);
			}
			
			setPopUpHeightWidth(deviceHeight, deviceWidth);
		}
		catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [setUpDropDownPlayerListSpinner] : " 
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	

	/**
	 * Switches playback only when more than one device exists and the tapped device differs from
	 * CURRENTLY_SELECTED_DEVICE_ID; tapping the current device does nothing. If an exception
	 * occurs partway through, it is logged and the steps already done stay applied.
	 */
	private void onPlayerClick(View convertView, final int position)
	{
		try
		{
			if(MainActivity.mdevicePlaylist.size() > 1)
			{
				if(!MainActivity.CURRENTLY_SELECTED_DEVICE_ID.equals(MainActivity.mdevicePlaylist.get(position).getId()))
				{
					LocalModel localModel = LocalModel.getInstance();
					PlayerFragment playerFragment = null;
					if(localModel != null)
					{
						if(localModel.getPlayerFragment() != null)
						{
							playerFragment = localModel.getPlayerFragment();
						}
					}
					
					// Puts the player UI into the playing state, with the pause icon, before the
					// song for the new device is requested.
					MainActivity.getInstance().playerFragment.setIsPlaying(true);
					MainActivity.getInstance().playerFragment.mPlayButton.setBackgroundResource(R.drawable.pause);
					
					if(localModel.isFirstTimePlay())
					{
						localModel.setFirstTimePlay(false);
						localModel.setNotificationNotShowOnFirstTime(true);
					}
					
					localModel.setSongBuffered(false);
					MainActivity.getInstance().playerFragment.updateAppWidgetAndNotification(true);
					
					// Example: a device id "42" gives LOCATION "/devices/42".
					MixApplication.LOCATION = "/devices/" + MainActivity.mdevicePlaylist.get(position).getId();
					
					String mixId = MainActivity.mdevicePlaylist.get(position).getId();
					if (null != mixId)
					{
						MixApplication.putStringValue("mix_id", mixId);
						MixApplication.isAblySet = false;
						MainActivity.CURRENTLY_SELECTED_DEVICE_TYPE = MainActivity.mdevicePlaylist.get(position).getDevice_type_id();
			
						// Device types 4 and 5 are Profusion devices
						if(MainActivity.CURRENTLY_SELECTED_DEVICE_TYPE == 4
								|| MainActivity.CURRENTLY_SELECTED_DEVICE_TYPE == 5)
						{
							MixApplication.setIsProfusionDeviceMix(true);
						}
						else
						{
							MixApplication.setIsProfusionDeviceMix(false);
						}
					}
					
					// The id changes only after the comparison at the top, and from here on the
					// adapter's highlight check in getView matches this device.
					MainActivity.CURRENTLY_SELECTED_DEVICE_ID = MainActivity.mdevicePlaylist.get(position).getId();
					currentLocPlayerTextView.setText(MainActivity.mdevicePlaylist.get(position).getSerial());
					// This playerFragment is the instance from LocalModel, not MainActivity's
					// playerFragment used above; the new position and requestNextSong(false,
					// false) go to it.
					playerFragment.device_position = position;
					playerFragment.requestNextSong(false, false);
					
					// Marks the tapped row straight away, before the popup closes.
					TextView palyerNameTextView = (TextView)convertView.findViewById(R.id.playerName);
					ImageView selectedMarkImageView = (ImageView)convertView.findViewById(R.id.playerSelectedImage);
					selectedMarkImageView.setVisibility(View.VISIBLE);
					palyerNameTextView.setTextColor(context.getResources().getColor(R.color.red));
					dissmissPopUp();
				}
			}
		}
		catch (Exception e)
		{
			Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [onPlayerClick] : " 
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	
	/**
	 * Makes the location button open the popup at base height. A popup that is already visible is
	 * dismissed and shown again, which also passes it through the dismiss listener's reset.
	 */
	private void setOnPlayerLocationButtonClick()
	{
		try
		{
			if(MainActivity.getInstance().playerLoactionBtn != null)
			{
				MainActivity.getInstance().playerLoactionBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						showPopUp(1f);
					}
				});
			}
			
			if(popUp != null && popUp.isShowing())
			{
				popUp.dismiss();	
				showPopUp(1f);
			}
		}
		catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [setOnPlayerLocationButtonClick] : " 
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	
	/**
	 * Disables the location button and dims the fragment container to alpha 0.6, then places the
	 * popup 48dp plus half the status bar from the top with x offset deviceWidth minus popUpWidth
	 * (e.g. 1080 - 600 = 480). PopupWindow.showAtLocation does nothing when the window is already
	 * showing, so the update() call is what applies a size change when switching views; it sets y
	 * 5 px higher and the height to popUpHeight times the ratio.
	 */
	protected void showPopUp(float heightIncreaseaRate)
	{
		try
		{
			MainActivity.getInstance().playerLoactionBtn.setEnabled(false);
			MainActivity.getInstance().disable(MainActivity.getInstance().fragmentContainerLinearLayout);
			MainActivity.getInstance().fragmentContainerLinearLayout.setAlpha(0.6f);
			
			popUp.showAtLocation(MainActivity.getInstance().fragmentContainerLinearLayout, Gravity.TOP, 
					deviceWidth - popUpWidth, (int) MainActivity.convertDpToPixel(48f, context) + (MainActivity.getTopStatusBarHeight() / 2));
			
			if(playersArray.length > 1)
			{
				selectLocPlayerLinearLayut.setVisibility(View.VISIBLE);
			}
			
			popUp.update(deviceWidth - popUpWidth, 
					(int) ((MainActivity.convertDpToPixel(48f, context) + (
							MainActivity.getTopStatusBarHeight() / 2)) - 5), 
							popUpWidth, (int)(popUpHeight * heightIncreaseaRate));
		}
		catch (Exception e)
		{
			Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [showPopUp] : " 
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	
	/**
	 * Takes a new window size, recomputes the popup size and places the 18dp location button so
	 * its centre lies popUpWidth/15.6 in from the right edge. Example: windowWidth 1080,
	 * popUpWidth 600 and a 36 px button give a left margin of 1080 - 38 - 18 = 1024. A visible
	 * popup is shown again at the height of whichever view is active.
	 */
	public void setUpPlayerLocationMargin(int windowHeight, int windowWidth)
	{
		try
		{
			deviceHeight = windowHeight;
			deviceWidth = windowWidth;
			
			setPopUpHeightWidth(windowHeight, windowWidth);
			int playerLocationBtnWidth = (int)MainActivity.convertDpToPixel(18f, context);
			RelativeLayout.LayoutParams playerLocationBtnLayoutParams = new RelativeLayout.LayoutParams(playerLocationBtnWidth, LayoutParams.MATCH_PARENT);
			playerLocationBtnLayoutParams.setMargins(windowWidth - (int)(popUpWidth / 15.6f) - (playerLocationBtnWidth / 2), 0, 0, 0);
			if(MainActivity.getInstance().playerLoactionBtn != null)
			{
				MainActivity.getInstance().playerLoactionBtn.setLayoutParams(playerLocationBtnLayoutParams);
			}
			
			if(popUp != null && popUp.isShowing())
			{
				if(!isCurrentLocViewActive)
				{
					int orientation = context.getResources().getConfiguration().orientation;
					
					if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						showPopUp(landscape_popUp_height_increase_ratio);
					}
					else
					{
						showPopUp(portrait_popUp_height_increase_ratio);
					}
				}
				else
				{
					showPopUp(1f);
				}
			}
		}
		catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [setUpPlayerLocationMargin] : " 
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	
	public boolean isPopUpShowing()
	{
		if (popUp != null && popUp.isShowing())
			return true;
		
		return false;
	}
	
	/**
	 * dismiss() triggers PopUpDismissListener, so the main screen is re-enabled after the 30 ms
	 * delay; before any popup exists this call does nothing.
	 */
	public void dissmissPopUp()
	{
		try
		{
			if(popUp != null)
			{
				popUp.dismiss();
			}
		}
		catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [dissmissPopUp] : " 
					+ Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}
	
	/**
	 * Binds device serials to rows of playerListView; the highlight check and the clicks look up
	 * MainActivity.mdevicePlaylist by the same position.
	 */
	private class PlayerSpinnerAdaper extends BaseAdapter implements SpinnerAdapter
	{
		private String[] playersStringArray;
		private Context context;
		private ViewHolder holder;
		
		public PlayerSpinnerAdaper(Context context, String[] playersArray)
		{
			this.playersStringArray = playersArray;
			this.context = context;
		}
		
		@Override
		public int getCount()
		{
			return playersStringArray.length; 
		}

		@Override
		public Object getItem(int position)
		{
			return playersStringArray[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{	
			// Inflates a row only once and caches its two child views in the tag, so recycled rows
			// reuse them.
			if(convertView == null)
			{
				convertView = ((LayoutInflater)context.
						getApplicationContext().
						getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
						inflate(R.layout.player_selection_strip_layout, null,false);
				
				holder = new ViewHolder();
				holder.playerTextView = (TextView) convertView.findViewById(R.id.playerName);
				holder.selectionImageView = (ImageView) convertView.findViewById(R.id.playerSelectedImage);

	            convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			holder.playerTextView.setText(playersStringArray[position].toString());
			// Each bind resets the tick and the black text first, because a recycled row may still
			// carry the previous highlight.
			holder.selectionImageView.setVisibility(View.GONE);  
			holder.playerTextView.setTextColor(context.getResources().getColor(R.color.black));
			
			if(densityDpi <= DisplayMetrics.DENSITY_TV)
			{
				holder.playerTextView.setTextSize(20);
			}
			
			//setting the Highlighting of the selected value and tick for it.
			if(TextUtils.equals(MainActivity.mdevicePlaylist.get(position).getId(), MainActivity.CURRENTLY_SELECTED_DEVICE_ID))
			{
				holder.selectionImageView.setVisibility(View.VISIBLE);
				holder.playerTextView.setTextColor(context.getResources().getColor(R.color.red));
			}
			
			// Registering the listener on every bind ties it to the row's current position.
			setOnClickListenerOnView(convertView,position);
	            
			return convertView;
		}
		
		private void setOnClickListenerOnView(final View convertView, final int position)
		{
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					try
					{
						
							// With no network no switch is attempted, and the user gets a toast
							// instead.
							if (Utils.isNetworkAvailable(context)) {
								onPlayerClick(convertView, position);		
								// Rebinds every row so that only the new current device keeps the
								// tick and red text.
								notifyDataSetChanged();
							} else
								Toast.makeText(
										context,
										context.getText(R.string.no_internet_access_tryagain),
										Toast.LENGTH_SHORT).show();
							
							
					}
					catch (Exception e) {
						Logger.e(MainActivity.getInstance(), "Exception", " [BizAdminManager] [setOnClickListenerOnView] : " 
								+ Calendar.getInstance().getTime() + ", " + e.getMessage());
					}
				}
			});
		}
	}
	
	public class ViewHolder
	{
		TextView playerTextView;
		ImageView selectionImageView;
	}

}

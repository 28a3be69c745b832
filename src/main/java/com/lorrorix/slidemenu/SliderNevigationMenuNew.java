/*
 * Builds and drives a navigation drawer menu: the constructor stores the activity, drawer and
 * callback, finds the drawer's views, wires click listeners, and fills a list with the current mix
 * playlists. Every click reports the clicked view's id, or the list row's position, to the
 * callback, and most clicks close the drawer. State is shared through static fields outside the
 * class: the manual/automatic flag, the playlist list and the current fragment name. These decide
 * what is visible and which of the three main entries shows the red background. The list adapter
 * expects its items to line up by position with the static playlist list.
 */
package com.lorrorix.slidemenu;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.Playlist;
import com.alsavia.moodmix.utility.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Calendar;

public class SliderNevigationMenuNew 
{
	private ListView list;
	private SlideMenuInterface.OnSlideMenuItemClickListener callback;
	/**
	 * Items shown in the list. Both parseXml and updateCurrentMix replace this list wholesale, so
	 * the items built from the menu resource are overwritten by playlist items once
	 * setMyCurrentMixsOnDrawer runs during setup.
	 */
	private ArrayList<SlideMenuItem> menuItemList;
	
	private Activity activity;
	private int menuResourceId;
	
	public DrawerLayout mDrawerLayout;
	private View menuView; 
	
	private LinearLayout current_mix;
	
	public LinearLayout mNowPlaying,mMixes,mSchedules;
	
	private Button mannual;
	
	private ImageButton supportSettingScreenBtn;
	
	private TextView mLogout;
	
	/**
	 * Measured size of the manual button, captured once by the layout listener; zero until the
	 * first layout pass.
	 */
	private int mannualButWidth,mannualButHeight;
	
	private Typeface font;
	
	private View  mView;
	
	private View sepratorView;
	
	/**
	 * constructor of SliderNevigationMenuNew
	 */
	public SliderNevigationMenuNew(Activity activity,View menuView,DrawerLayout drawerLayout,SlideMenuInterface.OnSlideMenuItemClickListener callback,int menuResourceId) 
	{
		this.activity = activity;
		this.menuView = menuView;
		this.mDrawerLayout = drawerLayout;
		this.callback = callback;
		this.menuResourceId = menuResourceId;
		// All view lookups happen during setup, so menuView must already contain the drawer's
		// views when the object is constructed.
		setUPMenuDrawer();
	}
	
	
	/****
	 * Setup our menu drawer
	 * 
	 ****/
	private void setUPMenuDrawer()
	{ 
		// Order matters: views must be found before listeners are attached, and
		// setMyCurrentMixsOnDrawer needs list, mannual and current_mix already assigned.
		initDrawerComponents();
		setMenuButtonEvents();
		setMyCurrentMixsOnDrawer();
	}
	

	/*****
	 * Find & initialize drawer layout views here 
	 * 
	 ****/
	private void initDrawerComponents()
	{
		mNowPlaying = (LinearLayout) menuView.findViewById(R.id.now_playing);
		current_mix = (LinearLayout) menuView.findViewById(R.id.current_mix);
		mMixes = (LinearLayout) menuView.findViewById(R.id.mixes);
		
		mView = menuView.findViewById(R.id.view4);
		
		supportSettingScreenBtn = (ImageButton)menuView.findViewById(R.id.supportScreenLogo);
		
		mLogout = (TextView)menuView.findViewById(R.id.slide_menu_label_logout);
		
		mSchedules = (LinearLayout) menuView.findViewById(R.id.schedule);
		
		mannual = (Button) menuView.findViewById(R.id.mannual);
		
		list = (ListView) menuView.findViewById(R.id.browse_listview);
		
		sepratorView = menuView.findViewById(R.id.view4);
		
	    // Parsing needs activity and menuResourceId, which the constructor assigns before setup
	    // starts.
	    parseXml(menuResourceId);
	    
	    setCurrentSelectedMenuColor();
	    
	    getAndSetMannualButtonHeight();
	    
	    setMenuButtonEvents();
	}
	
	
	/******
	 * Get measured height of manual button
	 * 
	 ******/
	private void getAndSetMannualButtonHeight()
	{
		try
		{
			ViewTreeObserver viewTreeObserver = mannual.getViewTreeObserver();
			
			if(viewTreeObserver.isAlive())
			{
				// Width and height read zero until layout, so they are captured in a global layout
				// callback rather than here.
				viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() 
				{
					@Override
					public void onGlobalLayout() 
					{
						// The field starts at zero, so the first callback always records the size
						// and runs the tablet adjustment once; the listener is then removed so
						// later layouts do not repeat it.
						if(mannualButWidth ==0)
						{
							mannualButWidth = mannual.getWidth();
							mannualButHeight=mannual.getHeight(); 
							doAfterMannualButtWidthMeasured();
						}
						mannual.getViewTreeObserver().removeOnGlobalLayoutListener(this);	
					}
				});
			}
		}
		catch(Exception e)
		{
			Logger.e(MainActivity.getInstance(), "Exception", " [SliderNevigationMenuNew] [getAndSetMannualButtonHeight] : "+Calendar.getInstance().getTime()+", "+e.getMessage());
		}
	}
	
	/*****
	 * Run this after getting the manual button width; adjusts text size and padding on tablets
	 ******/
	
	private void doAfterMannualButtWidthMeasured()
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				if(Utils.isTablet(activity))
				{
					mannual.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F);
					
					// Padding scales with button width: a 400 px wide button gets 50 px on the
					// left and (int)(400/6.2)=64 px on the right, with a fixed 20 px top and
					// bottom.
					int paddingLeft = (int) (mannualButWidth / 8.0);
					int paddingRight = (int) (mannualButWidth / 6.2);
					
					mannual.setPadding(paddingLeft,20,paddingRight,20);
				}
			}
		});
		
	}
	
	private void setMenuButtonEvents()
	{
		
		/***
		 * Now Playing  button click
		 * 
		 ***/
		mNowPlaying.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Only one of the three main entries is red at a time; each click paints itself
				// red and the other two black, matching setCurrentSelectedMenuColor.
				mNowPlaying.setBackgroundResource(R.drawable.redbg);
				mMixes.setBackgroundResource(R.drawable.blackbg);
				mSchedules.setBackgroundResource(R.drawable.blackbg);

				// tell the activity that there was an item in the menu pressed
				if (callback != null)
					callback.onSlideMenuItemClick(mNowPlaying.getId());

				mDrawerLayout.closeDrawers();
			}
		});
		
		
		/**
		 * Log out Button click listener
		 */
		mLogout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (callback != null)
					callback.onSlideMenuItemClick(mLogout.getId());

				mDrawerLayout.closeDrawers();
			}
		});

		
		
		/**
		 * setting Screen Button click listener
		 */
		supportSettingScreenBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (callback != null)
					callback.onSlideMenuItemClick(supportSettingScreenBtn.getId());

				mDrawerLayout.closeDrawers();
			}
		});
		
		
		
		/**
		 * Current Mix button click listener
		 */
		mMixes.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mNowPlaying.setBackgroundResource(R.drawable.blackbg);
				mMixes.setBackgroundResource(R.drawable.redbg);
				mSchedules.setBackgroundResource(R.drawable.blackbg);
				if (callback != null)
					callback.onSlideMenuItemClick(mMixes.getId());

				mDrawerLayout.closeDrawers();
			}
		});
		
		
		/**
		 * Schedules button click listener
		 */
		mSchedules.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mNowPlaying.setBackgroundResource(R.drawable.blackbg);
				mMixes.setBackgroundResource(R.drawable.blackbg);
				mSchedules.setBackgroundResource(R.drawable.redbg);
				if (callback != null)
					callback.onSlideMenuItemClick(mSchedules.getId());

				mDrawerLayout.closeDrawers();
			}
		});
		
		/***
		 * manual button click
		 * 
		 ******/
		mannual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Toggles the shared static flag and swaps the views. Automatic mode hides the
				// current mix header and list and shows the separator view; manual mode shows them
				// and rebuilds the list so it reflects the latest playlists.
				if(MixApplication.manual)
				{
					MixApplication.manual=false;
					current_mix.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
					mView.setVisibility(View.VISIBLE);
					mannual.setBackgroundResource(R.drawable.btnauto);
					mannual.setText(activity.getString(R.string.kSchedule));
					// Gravity constants are distinct bit flags, so adding them gives the same
					// value as combining them with bitwise or.
					mannual.setGravity(Gravity.LEFT+Gravity.CENTER_VERTICAL);
				}else
				{
					MixApplication.manual=true;
					current_mix.setVisibility(View.VISIBLE);
					list.setVisibility(View.VISIBLE);
					mView.setVisibility(View.GONE);
					mannual.setBackgroundResource(R.drawable.btnman);
					mannual.setText(activity.getString(R.string.kManual));
					mannual.setGravity(Gravity.RIGHT+Gravity.CENTER_VERTICAL);
					setMyCurrentMixsOnDrawer();
				}
				
				// Reported after the flag flips, so the callback sees the new mode; this button
				// leaves the drawer open.
				if(callback!=null)
					callback.onSlideMenuItemClick(mannual.getId());
			}
		});
	}
	
	/*****
	 * set mix on drawer as my current mix
	 ******/
	
	public void setMyCurrentMixsOnDrawer()
	{
		updateCurrentMix();
		
		// A fresh adapter is built from the just-rebuilt item list on each call, so calling this
		// method again refreshes the rows.
		SlideMenuItem[] items = menuItemList.toArray(new SlideMenuItem[menuItemList.size()]);
		SlideMenuAdapter adapter = new SlideMenuAdapter(activity, items, font);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) 
			{
					// tell the activity that there was an item in the menu pressed
					if (callback != null)
						callback.onSlideMenuItemClick(menuItemList.get(position).id);

					mDrawerLayout.closeDrawers();
					
					setCurrentSelectedMenuColor();
			}
		 });
		
		
		/***
		 * Updating UI interface on the basis of Manual & Automatic mixing
		 */
		
		if(!MixApplication.manual)
		{
			current_mix.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
			mannual.setBackgroundResource(R.drawable.btnauto);
			mannual.setText(activity.getString(R.string.kSchedule));
			mannual.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
		}else
		{
			current_mix.setVisibility(View.VISIBLE);
			mannual.setBackgroundResource(R.drawable.btnman);
			mannual.setText(activity.getString(R.string.kManual));
			mannual.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
			list.setVisibility(View.VISIBLE);
		}
	}
	
	
	/*****
	 * Update and set current selected color
	 ******/
	
	public void setCurrentSelectedMenuColor()
	{
		// A null fragment name leaves the backgrounds unchanged; any name other than "mix" or
		// "schedule" selects Now Playing.
		if(MainActivity.MYCURRENTFRAGMENT!=null){
		if(MainActivity.MYCURRENTFRAGMENT.equals("mix"))
			{
				mMixes.setBackgroundResource(R.drawable.redbg);
				mNowPlaying.setBackgroundResource(R.drawable.blackbg);
				mSchedules.setBackgroundResource(R.drawable.blackbg);
			}
			else if(MainActivity.MYCURRENTFRAGMENT.equals("schedule"))
			{
				mNowPlaying.setBackgroundResource(R.drawable.blackbg);
				mMixes.setBackgroundResource(R.drawable.blackbg);
				mSchedules.setBackgroundResource(R.drawable.redbg);
			}else
			{
				/****
				 * Default selected fragment is NowPlaying
				 ****/
				
				mNowPlaying.setBackgroundResource(R.drawable.redbg);
				mMixes.setBackgroundResource(R.drawable.blackbg);
				mSchedules.setBackgroundResource(R.drawable.blackbg);
			}
		}
	}
	
	public void updateCurrentMix()
	{
		menuItemList = new ArrayList<SlideMenuItem>();
		
		// A null static playlist list is replaced by an empty one, which yields an empty menu and
		// keeps the adapter's position lookup on a non-null list.
		if(MainActivity.mMixesPlaylist==null)
			MainActivity.mMixesPlaylist = new ArrayList<Playlist>();
		
		int i = 0;
		for (Playlist item : MainActivity.mMixesPlaylist) 
		{
			SlideMenuItem playlist = new SlideMenuItem();
			playlist.id = i;
			playlist.label = item.getName();
			menuItemList.add(playlist);
			
			// Only the mix whose id matches the player fragment's mixId gets an icon; other rows
			// keep a null icon, which clears the image in the adapter.
			if(item.getId()==LocalModel.getInstance().getPlayerFragment().mixId)
				playlist.icon = activity.getResources().getDrawable(R.drawable.defaultimg);
				    
			i++;
		}
	}
	

	/**
	 * Parses the menu items of an XML menu resource
	 * @param menu_resource
	 */
	private void parseXml(int menu_resource)
	{
		menuItemList = new ArrayList<SlideMenuItem>();

		// Zero means no menu resource and leaves an empty item list.
		if(menu_resource==0) 
			return;
		
		try (XmlResourceParser xml = activity.getResources().getXml(menu_resource))
		{			
			
			// Steps past the start of the document before the loop reads event types.
			xml.next();
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String xmlTag = xml.getName();
					if(xmlTag.equals("item")) 
					{						
						// Attributes are read in the Android namespace; in compiled XML a
						// reference value comes back as "@" followed by a decimal resource id,
						// which is why "@" is stripped and the rest parsed as an int.
						String label = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
						String icon = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
						String id = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
						
						SlideMenuItem item = new SlideMenuItem();
						// Each item needs an id attribute; a missing one throws, and the catch
						// below ends parsing but keeps the items already added.
						item.id = Integer.valueOf(id.replace("@", ""));
						if (icon != null) 
							item.icon = activity.getResources().getDrawable(Integer.valueOf(icon.replace("@", "")));
						item.label = resourceIdToString(label);
						menuItemList.add(item);							
					}
				}
				eventType = xml.next();
			}
		// catch errors
		} 
		catch (Exception e) 
		{
			Logger.e(MainActivity.getInstance(), "Exception", " [SliderNevigationMenuNew] [parseXml] : "+Calendar.getInstance().getTime()+", "+e.getMessage());
		}
	}
	
	private String resourceIdToString(String input)
	{
		// Plain-text titles pass through unchanged; a value of "@" followed by digits is resolved
		// to that string resource's text.
		if(!input.contains("@")) 
			return input;
		
		String resId = input.replace("@", "");
		int id = Integer.valueOf(resId);
		
		return activity.getResources().getString(id);
		
	}
	
	private static class SlideMenuAdapter extends ArrayAdapter<SlideMenuItem>
	{		
		Activity activity;
		SlideMenuItem[] items;
		Typeface itemFont;
   
		public SlideMenuAdapter(Activity activity, SlideMenuItem[] items, Typeface tf) 
		{
			super(activity, R.id.menu_list_txt, items);
			this.activity = activity;
			this.items = items;
			this.itemFont = tf;
		}   
   
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled rows reuse the holder stored in their tag, so findViewById and the font are
			// applied only when a row is first inflated.
			View row = convertView;
			MenuItemHolder holder = null;
			if(row == null) 
			{
				LayoutInflater inflater = activity.getLayoutInflater();				
				row = inflater.inflate(R.layout.slidemenu_listitem, null);
				holder = new MenuItemHolder();
				holder.label = (TextView) row.findViewById(R.id.menu_list_txt);
				if(itemFont != null) 
					holder.label.setTypeface(itemFont);
				holder.icon = (ImageView) row.findViewById(R.id.menu_img_icon);

				row.setTag(holder);
			} 
			else 
			{
				holder = (MenuItemHolder) row.getTag();
			}
			
			// Looks up the static playlist list at the same position, which relies on the items
			// having been built from that list in the same order; default playlists get an extra
			// suffix on their label.
			if(MainActivity.mMixesPlaylist.get(position).isIsdefault())
			{		
				holder.label.setText(items[position].label+" "+MainActivity.getInstance().getResources().getString(R.string.default_ablum));
			}
			else
			{
				holder.label.setText(items[position].label);
			}
			holder.icon.setImageDrawable(items[position].icon);
			
			return row;
		}
		
		class MenuItemHolder 
		{
			public TextView label;
			public ImageView icon;
		}
	}
	
	public static class SlideMenuItem
	{
		public int id;
		public String label;
		public Drawable icon;
	}
	
}

package com.ir.totalcontroller.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ir.totalcontroller.IrController;
import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;
import com.lge.hardware.IRBlaster.IRAction;
import com.lge.hardware.IRBlaster.IRBlaster;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One ViewPager page per codeset in listRemotes. Each page is a list of all the codeset's buttons,
 * with an optional header of shortcut buttons above it.
 */
public class RemoteControlPagerAdapter extends PagerAdapter implements TotalControllerConstants 
{
	private Context context;
	private ArrayList<CodesetInfo> listRemotes;
	private boolean isHardwareIRSet;
	private IrController irController;
	
	private IRBlaster irLGE;
	/**
	 * The LG blaster is only used when isHardwareIRSet is false, this flag is true and irLGE is
	 * non-null.
	 */
	boolean irLGEReady = false;
	
	/**
	 * Created when the adapter is constructed, so posted sends run on that thread's looper, not on
	 * a background thread.
	 */
	Handler handler = new Handler();

	public RemoteControlPagerAdapter(Context context, ArrayList<CodesetInfo> listRemotes, boolean isHardwareIrSet, IrController irController, IRBlaster irLGE, boolean irLGEReady) 
	{
	    this.context = context;
	    this.listRemotes = listRemotes;
	    this.isHardwareIRSet = isHardwareIrSet;
	    this.irController = irController;
	    this.irLGE = irLGE;
	    this.irLGEReady = irLGEReady;
	}

	@Override
	public Object instantiateItem(View pager, int position) 
	{
	    View view = View.inflate(context, R.layout.pager_item_remote_control, null);
	    setUpGraphicalButtons(view, listRemotes.get(position));
	    ((ViewPager) pager).addView(view, 0);
	    // The inflated page view is itself the key object, which is why isViewFromObject can
	    // compare by identity.
	    return view;
	}    

	@Override
	public void destroyItem(View pager, int position, Object view) 
	{
	    ((ViewPager) pager).removeView((View) view);
	}
	
	@Override
	public int getCount() 
	{ 
		return listRemotes.size(); 
	}
	
	@Override
	public CharSequence getPageTitle(int position) 
	{ 
		return listRemotes.get(position).name; 
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
	    return view == object;
	}	
	
	/**
	 * This method will set up the graphical buttons called per button category
	 * Order of initialization: 
	 * 1st: the special buttons (shortcuts)
	 * 2nd: the grid buttons (all others)
	 * 
	 * @param pagerView
	 */
	private void setUpGraphicalButtons(View pagerView, final CodesetInfo currentCodeset)
	{
		//Initialize the ListView so we can scroll to it using the scroll arrow down icon
		final ListView listViewAllButtons = (ListView) pagerView.findViewById(R.id.listViewAllButtons);
		listViewAllButtons.setDividerHeight(0);
		
		//First set up the special buttons power, playpause, channelupdown, volume up down mute
		//Initialize the special buttons layout, the power and mute has its own linear layout and images
		//volume and channel buttons need to be part of the listView
		//so we need to put them in the header
		//get the items per layout of the header item
		
		//we should only show a graphic button if we have
		//a code for its explicit function category
		//e.g. power, playpause, etc.
		final View headerView = View.inflate(context, R.layout.view_graphical_buttons, null);
		final LinearLayout layoutVolAndCh = (LinearLayout) headerView.findViewById(R.id.volumeAndChannelLayout);
		final LinearLayout layoutScrollIcon = (LinearLayout) headerView.findViewById(R.id.layoutScrollIcon);
		final LinearLayout powerButton = (LinearLayout) headerView.findViewById(R.id.powerButton);
		final LinearLayout powerOnButton = (LinearLayout) headerView.findViewById(R.id.powerOnButton);
		final LinearLayout powerOffButton = (LinearLayout) headerView.findViewById(R.id.powerOffButton);
		final LinearLayout muteButton = (LinearLayout) headerView.findViewById(R.id.muteButton);
		
		final ImageView playButton = (ImageView) headerView.findViewById(R.id.playButton);
		final ImageView pauseButton = (ImageView) headerView.findViewById(R.id.pauseButton);
		final ImageView channelUpButton = (ImageView) headerView.findViewById(R.id.channelUpButton);
		final ImageView channelDownButton = (ImageView) headerView.findViewById(R.id.channelDownButton);
		final ImageView volumeUpButton = (ImageView) headerView.findViewById(R.id.volumeUpButton);
		final ImageView volumeDownButton = (ImageView) headerView.findViewById(R.id.volumeDownButton);
		
		//init scroll icon
		layoutScrollIcon.findViewById(R.id.scroll_icon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{ 
				scrollToListButtons(listViewAllButtons, headerView);
			}
		});

		//loop through all buttons
		//example, if there is 1 power button and 1 mute button -> show graphical buttons
		//if there are more than 1 we should not show graphical buttons
		int powerPosition = -1;
		int powerOnPosition = -1;
		int powerOffPosition = -1;
		int mutePosition = -1;
		int playPosition = -1;
		int pausePosition = -1;
		int volumeUpPosition = -1;
		int volumeDownPosition = -1;
		int channelUpPosition = -1;
		int channelDownPosition = -1;

		//counter, if a category has more than one code
		//the graphical button of that category is not shown
		int powerCount = 0;
		int powerOnCount = 0;
		int powerOffCount = 0;
		int muteCount = 0;
		int playCount = 0;
		int pauseCount = 0;
		int volumeUpCount = 0;
		int volumeDownCount = 0;
		int channelUpCount = 0;
		int channelDownCount = 0;

		// A label's on/off words decide which power slot it takes. "Power On" goes to power-on.
		// "Power On/Off" and plain "Power" both go to the plain power slot.
		Pattern patPowerButton = Pattern.compile(POWER_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patPowerOnButton = Pattern.compile(ON_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patPowerOffButton = Pattern.compile(OFF_PATTERN, Pattern.CASE_INSENSITIVE);
		// Matches the whole label: "mute", "volume mute" or "volumemute". "mute on" does not
		// match.
		Pattern patMuteButton = Pattern.compile(MUTE_PATTERN, Pattern.CASE_INSENSITIVE);
		// The label must end in "play", or have "play" followed later by "pause". So "Play/Pause"
		// counts as play.
		Pattern patPlayButton = Pattern.compile(PLAY_PATTERN, Pattern.CASE_INSENSITIVE);
		// The lookahead rejects any label containing "play", so "Play/Pause" is never also counted
		// as pause.
		Pattern patPauseButton = Pattern.compile(PAUSE_PATTERN, Pattern.CASE_INSENSITIVE);
		// Needs "vol" or "volume" as a whole word. "Vol +" matches.
		Pattern patVolume = Pattern.compile(VOLUME_PATTERN, Pattern.CASE_INSENSITIVE);
		
		//channel pattern should not match pip related codes such as pipch
		Pattern patChannel = Pattern.compile(CHANNEL_PATTERN, Pattern.CASE_INSENSITIVE);
		
		// Any '+' or '-' anywhere counts as a modifier, not just a trailing one. The channel
		// pattern above only excludes labels that start with "pip".
		Pattern patModifierPlus = Pattern.compile(PLUS_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patModifierMinus = Pattern.compile(MINUS_PATTERN, Pattern.CASE_INSENSITIVE);
		
		//loop through each buttons and initialize
		int btnCount = currentCodeset.buttonsList.size();
		// Positions keep the last match and counts keep how many matched. A position is only used
		// when its count is exactly 1, so it then points at the single matching button.
		for(int i=0; i<btnCount; i++)
		{
			ButtonsInfo buttonInfo = currentCodeset.buttonsList.get(i);
			String buttonLabel = buttonInfo.buttonLabel;
			
			boolean isPower = patPowerButton.matcher(buttonLabel).matches();
			boolean isOnButton = patPowerOnButton.matcher(buttonLabel).matches();
			boolean isOffButton = patPowerOffButton.matcher(buttonLabel).matches();
			
			if(isPower&&isOnButton&&!isOffButton)
			{
				powerOnCount++;
				powerOnPosition = i;
			}
			
			if(isPower&&!isOnButton&&isOffButton)
			{
				powerOffCount++;
				powerOffPosition = i;
			}
			
			//a power button that is both on and off, or neither on nor off,
			//is treated as the plain power button
			if(isPower&&
			 ((isOnButton&&isOffButton)||
			 (!isOnButton&&!isOffButton)))
			{
				powerCount++;
				//set power button code
				powerPosition = i;
			}

			if(patMuteButton.matcher(buttonLabel).matches())
			{
				muteCount++;
				mutePosition = i;
			}

			if(patPlayButton.matcher(buttonLabel).matches())
			{
				playCount++;
				playPosition = i;
			}

			if(patPauseButton.matcher(buttonLabel).matches())
			{
				pauseCount++;
				pausePosition = i;
			}
			
			//test volume words, up and down both returns true
			boolean isVolume = patVolume.matcher(buttonLabel).matches();
			
			//check if it has channel word
			boolean isChannel = patChannel.matcher(buttonLabel).matches();
			
			//check if it has up word or plus sign
			boolean isUp = patModifierPlus.matcher(buttonLabel).matches();
			
			//check if it has down word or minus sign
			boolean isDown = patModifierMinus.matcher(buttonLabel).matches();
			
			//only one of up or down may match (XOR), so labels
			//with both such as "chup-chdwn" are ignored
			if(isVolume&&isUp&&!isDown)
			{
				volumeUpCount++;
				volumeUpPosition = i;
			}
			
			if(isVolume&&!isUp&&isDown)
			{
				volumeDownCount++;
				volumeDownPosition = i;
			}
			
			//same XOR rule for the channel buttons
			if(isChannel)
			{
				// A label can match both volume and channel, and then counts toward both.
				if(isUp&&!isDown)
				{
					channelUpCount++;
					channelUpPosition = i;
				}
				
				if(!isUp&&isDown)
				{
					channelDownCount++;
					channelDownPosition = i;
				}
			}
		}
		
		//load the listview with normal buttons
		//if we have more than one or all if them
		//we should load all the buttons
		
		//initialize the listview
		loadAllButtons
		(
			listViewAllButtons, headerView, layoutScrollIcon, 
			layoutVolAndCh, currentCodeset, 
			
			(powerPosition>=0&&powerCount==1||
			powerOnPosition>=0&&powerOnCount==1||
			powerOffPosition>=0&&powerOffCount==1||
			mutePosition>=0&&muteCount==1), 
			
			(playPosition>=0&&playCount==1||
			pausePosition>=0&&pauseCount==1||
			volumeUpPosition>=0&&volumeUpCount==1||
			volumeDownPosition>=0&&volumeDownCount==1||
			channelUpPosition>=0&&channelUpCount==1||
			channelDownPosition>=0&&channelDownCount==1) 
		);

		// Shortcuts live in headerView whether or not it was attached. Each one is shown only if
		// its category has exactly one code.
		loadGraphicButton(currentCodeset, powerButton, powerPosition, (powerPosition>=0&&powerCount==1));
		loadGraphicButton(currentCodeset, powerOnButton, powerOnPosition, (powerOnPosition>=0&&powerOnCount==1));
		loadGraphicButton(currentCodeset, powerOffButton, powerOffPosition, (powerOffPosition>=0&&powerOffCount==1));
		loadGraphicButton(currentCodeset, muteButton, mutePosition, (mutePosition>=0&&muteCount==1));

		loadGraphicButton(currentCodeset, playButton, playPosition, (playPosition>=0&&playCount==1));
		loadGraphicButton(currentCodeset, pauseButton, pausePosition, (pausePosition>=0&&pauseCount==1));
		loadGraphicButton(currentCodeset, volumeUpButton, volumeUpPosition, (volumeUpPosition>=0&&volumeUpCount==1));
		loadGraphicButton(currentCodeset, volumeDownButton, volumeDownPosition, (volumeDownPosition>=0&&volumeDownCount==1));
		loadGraphicButton(currentCodeset, channelUpButton, channelUpPosition, (channelUpPosition>=0&&channelUpCount==1));
		loadGraphicButton(currentCodeset, channelDownButton, channelDownPosition, (channelDownPosition>=0&&channelDownCount==1));
	}
	
	/**
	 * if we have 1 button for its category, 
	 * let us show the button
	 * @param currentCodeset the codeset the button belongs to
	 * @param button a reference to the button view
	 * @param position the position of the button on the list
	 * @param isEnable true if we have 1 and only 1 button for its category
	 */
	private void loadGraphicButton(final CodesetInfo currentCodeset, View button, int position, boolean isEnable)
	{
		//show if we have what its category buttons
		if(isEnable)
		{
			//we need to make it visible
			button.setVisibility(View.VISIBLE);
			
			//init data
			final ButtonsInfo buttonInfo = currentCodeset.buttonsList.get(position);
			button.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					Runnable r = new Runnable()
					{
						@Override
						public void run() 
						{
							sendIRCode(currentCodeset.lgeId, buttonInfo);
				
							//send analytics event
							GoogleAnalyticsTracker.trackEvent(context, "ui_action", "graphical_button_press", buttonInfo.buttonLabel+"_button", null);
						}
					};
					// Defers the send and the analytics event until after the click dispatch
					// returns.
					handler.post(r);
				}
			});
		} else {
			//if we have more than 1 button from that category then we should not show them
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * this method just get the parameters on the codeset info to transmit them
	 * @param lgeId
	 * @param button
	 */
	private void sendIRCode(int lgeId, ButtonsInfo button)
	{
		if (isHardwareIRSet)
		{
			// Hardware path: sends the button's frequency and code.
			irController.irSend(button.frequency, button.code);
		}
		else
		{
			if (irLGEReady)
			{
				if (irLGE != null)
				{
					// LG path: lgeId is the device id and the button's frequency field is passed
					// as the function id.
					int deviceId = lgeId;
					int functionId = button.frequency;
					irLGE.sendIR(new IRAction(deviceId, functionId, 300));
					// Stopped right after sending. If neither IR path is ready, the press sends
					// nothing and reports no error.
					irLGE.stopIR();
				}
			}
		}
	}

	/**
	 * this will load all buttons to the grid listview
	 * @param listViewAllButtons
	 * @param headerView
	 * @param layoutScrollIcon
	 * @param layoutVolAndCh
	 * @param currentCodeset
	 * @param isShowPower
	 * @param isShowVlAndCh
	 */
	private void loadAllButtons(ListView listViewAllButtons, View headerView, LinearLayout layoutScrollIcon, LinearLayout layoutVolAndCh, CodesetInfo currentCodeset, boolean isShowPower, boolean isShowVlAndCh) 
	{
		//we need to remove header view before setting adapter
		listViewAllButtons.removeHeaderView(headerView);
		// ListView on older Android versions rejects addHeaderView once an adapter is set, so the
		// adapter is cleared first. Removing the header first also keeps it from being added
		// twice.
		listViewAllButtons.setAdapter(null);
		
		//we should not display or initialize the header if we have all other buttons in the list loaded
		//when the listview does'nt have header because we have all of the other buttons
		if(isShowPower||isShowVlAndCh)
		{
			//addview
			listViewAllButtons.addHeaderView(headerView, null, false);
			// The header is added as not selectable, so tapping its empty area does nothing.
			layoutScrollIcon.setVisibility(View.VISIBLE);
			
			if(isShowVlAndCh)
			{
				layoutVolAndCh.setVisibility(View.VISIBLE);
			} else {
				layoutVolAndCh.setVisibility(View.GONE);
			}
		} else {
			//remove header for listview
			listViewAllButtons.removeHeaderView(headerView);
			layoutScrollIcon.setVisibility(View.GONE);
		}

		//load grid buttons
		RemoteControlAdapter adapter = new RemoteControlAdapter(context, currentCodeset.buttonsList, currentCodeset.lgeId);
		// The full button list comes from RemoteControlAdapter with two columns. It always
		// includes the buttons also shown as shortcuts.
		adapter.setNumColumns(2);
		//assign the adapter to the listview
		listViewAllButtons.setAdapter(adapter);
	}

	private void scrollToListButtons(final ListView listViewAllButtons, final View headerView) 
	{
		//send analytics event
		GoogleAnalyticsTracker.trackEvent(context, "ui_action", "button_press", "scroll_button", null);

		Handler myHandler = new Handler();
		myHandler.post(new Runnable(){
			@Override
			public void run() {
				// Assumes every row has the first visible row's height.
				View c = listViewAllButtons.getChildAt(0); //this is the first visible row
		        int scrollY = -c.getTop() + listViewAllButtons.getFirstVisiblePosition() * c.getHeight();
		        // Scrolls so the first button row meets the top. Example: header 600px, first
		        // visible position 0, top -100 gives scrollY 100, so it scrolls 500px over 1500
		        // ms.
		        listViewAllButtons.smoothScrollBy((headerView.getHeight()) - scrollY, 1500);
			}
		});
	}
	
}

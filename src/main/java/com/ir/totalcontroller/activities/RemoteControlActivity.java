/*
 * Shows one stored or incoming IR codeset as an on-screen remote and sends its codes. Stored
 * codesets are loaded from the database and each one's JSON is parsed into a button list. The
 * current codeset's buttons are sorted and shown in a two-column list under a header of graphic
 * shortcuts for power, mute, play, pause, volume and channel labels. Horizontal swipes cycle
 * through the stored codesets, and a popup menu offers save (through a name dialog) or delete
 * depending on isSaved. Codes go out through the built-in IR controller when its init succeeds,
 * otherwise through the LG blaster once its ready callback has fired. Any change to currentCodeset
 * must be followed by initCodeset so the list and shortcuts match it.
 */
package com.ir.totalcontroller.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ir.totalcontroller.IrController;
import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.adapters.RemoteControlAdapter;
import com.ir.totalcontroller.db.DatabaseHelper;
import com.ir.totalcontroller.tasks.SendFeedbackTask;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;
import com.ir.totalcontroller.utils.HelperDialogs;
import com.ir.totalcontroller.utils.Loader;
import com.lge.hardware.IRBlaster.IRAction;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlActivity extends TCActivity implements TotalControllerConstants {

	private ListView listViewAllButtons;
	private RemoteControlAdapter mAdapter;
	private CodesetInfo currentCodeset;
	/**
	 * True when the current codeset is stored in the database; it picks the Save or Delete menu
	 * entry and the branch taken in onSaveOrDeleteClick.
	 */
	private boolean isSaved = false;
	private ArrayList<CodesetInfo> listAllCodesets;
	/**
	 * Index of currentCodeset within listAllCodesets, moved and wrapped by the swipe handlers.
	 */
	private int currentCodesetPosition = 0;
	/**
	 * Number taken from the intent, default 1, and appended to the device type to build a fallback
	 * title such as "TV 1".
	 */
	private int codesetPosition = 1;
	private IRBlaster irLGE;
	private SharedPreferences prefs;
	private boolean isHardwareIRSet = false;
	boolean irLGEReady = false;
	private IrController irController;
	private SendFeedbackTask sendFeedbackTask = null;
	private String codesetNumber = "";
	private GestureDetector gestureDetector;
	
	/**
	 * The ready flag set here gates both sending through the LG blaster and deleting its device
	 * entry.
	 */
	public IRBlasterCallback mIrBlasterReadyCallback = new IRBlasterCallback() {
		
		@Override
		public void IRBlasterReady() {
			irLGEReady = true;
		}
		
		@Override
		public void newDeviceId(int id) {
		}
	};

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_control);
		super.hideSearchIcon();
		super.showMenuIcon();

		// Header views are looked up before getCodesetAndButtons runs, because that call reaches
		// loadAllButtons and loadGraphicButton, which use them.
		listViewAllButtons = (ListView) findViewById(R.id.listViewAllButtons);
		
		listViewAllButtons.setDividerHeight(0);
		gestureDetector = new GestureDetector(this, new MyGestureListener());
		
		headerView = View.inflate(getBaseContext(), R.layout.view_graphical_buttons, null);
		layoutVolAndCh = (LinearLayout) headerView.findViewById(R.id.volumeAndChannelLayout);
		layoutScrollIcon = (LinearLayout) headerView.findViewById(R.id.layoutScrollIcon);
		
		layoutScrollIcon.findViewById(R.id.scroll_icon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollToListButtons();
			}
		});

		powerButton = (LinearLayout) headerView.findViewById(R.id.powerButton);
		powerOnButton = (LinearLayout) headerView.findViewById(R.id.powerOnButton);
		powerOffButton = (LinearLayout) headerView.findViewById(R.id.powerOffButton);
		muteButton = (LinearLayout) headerView.findViewById(R.id.muteButton);
		playButton = (ImageView) headerView.findViewById(R.id.playButton);
		pauseButton = (ImageView) headerView.findViewById(R.id.pauseButton);
		channelUpButton = (ImageView) headerView.findViewById(R.id.channelUpButton);
		channelDownButton = (ImageView) headerView.findViewById(R.id.channelDownButton);
		volumeUpButton = (ImageView) headerView.findViewById(R.id.volumeUpButton);
		volumeDownButton = (ImageView) headerView.findViewById(R.id.volumeDownButton);
		
		irController = new IrController(this);
		// The built-in IR path is tried first, and the LG blaster is requested only when that init
		// reports failure on an LG device.
		isHardwareIRSet = irController.irInit();

		if (!isHardwareIRSet) {
			if (Build.MANUFACTURER.equalsIgnoreCase("LGE") || Build.MANUFACTURER.equalsIgnoreCase("LG")) {
				irLGE = IRBlaster.getIRBlaster(this, mIrBlasterReadyCallback);
				if (irLGE == null) {
					HelperDialogs.noIRDialog(this).show();
				}
			}
		}

		// prefs must be set before firstStart and showRating, which both read it.
		prefs = getSharedPreferences(TC_PREFS, MODE_PRIVATE);
		
		getCodesetAndButtons();
		firstStart();
		showRating();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// addDevice is set when irLGE.addDevice was started from the menu; on return the user is
		// sent to the brand list and this screen closes.
		if (addDevice) {
			addDevice = false;
			Intent intent = new Intent(this, TopBrandsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalyticsTracker.trackScreen(this, STATE.START);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalyticsTracker.trackScreen(this, STATE.STOP);
	}

	@Override
	protected void onDestroy() {
		// The task reference is cleared in its own onPostExecute, so only a running send is
		// cancelled here.
		if (sendFeedbackTask != null)
			sendFeedbackTask.cancel(true);
		if (irLGE != null)
			irLGE.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
	}
	
	@Override
	public void onLogoClick(View v) {
		onBackPressed();
	}
	
	@Override
	public void onAddNewRemoteClick(View v) {
		if (dialogMenu != null && dialogMenu.isShowing())
			dialogMenu.dismiss();
		
		// Without an LG blaster a new remote is picked from the brand list; with one, the
		// blaster's own add-device flow is used and onResume finishes the hand-off.
		if (irLGE == null) {
			Intent intent = new Intent(this, TopBrandsActivity.class);
			intent.putExtra(EXTRA_NEW_REMOTE, true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
		} else {
			irLGE.addDevice();
			addDevice = true;
		}
	}
	
	@Override
	public void onMyRemotesClick(View v) {
		if (dialogMenu != null && dialogMenu.isShowing())
			dialogMenu.dismiss();
		
		Intent intent = new Intent(this, SavedRemotesActivity.class);
		intent.putExtra(EXTRA_NEW_REMOTE, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
	}
	
	@Override
	public void onAboutClick(View v) {
		if (dialogMenu != null && dialogMenu.isShowing())
			dialogMenu.dismiss();
		
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
	}
	
	private void loadAllButtons(boolean graphicButtons, boolean middleGraphicButtons) {
		// The header is removed and the adapter cleared before the header is added back, so
		// repeated rebuilds never stack a second header, and the header only changes while no
		// adapter is set, as older ListView versions require.
		listViewAllButtons.removeHeaderView(headerView);
		listViewAllButtons.setAdapter(null);
		mAdapter = null;

		if (graphicButtons || middleGraphicButtons) {
			// The header is added as not selectable, so list clicks and focus skip it; it appears
			// when either area qualifies, while middleGraphicButtons alone decides the volume and
			// channel row.
			listViewAllButtons.addHeaderView(headerView, null, false);
			layoutScrollIcon.setVisibility(View.VISIBLE);
			if (middleGraphicButtons)
				layoutVolAndCh.setVisibility(View.VISIBLE);
			else
				layoutVolAndCh.setVisibility(View.GONE);
		} else {
			listViewAllButtons.removeHeaderView(headerView);
			layoutScrollIcon.setVisibility(View.GONE);
		}
		// The adapter reads currentCodeset.buttonsList in its sorted order, the same order the
		// graphic button positions index into.
		mAdapter = new RemoteControlAdapter(this, currentCodeset.buttonsList, currentCodeset.lgeId);
		mAdapter.setNumColumns(2);
		listViewAllButtons.setAdapter(mAdapter);
	}

	private void scrollToListButtons() {
		GoogleAnalyticsTracker.trackEvent(RemoteControlActivity.this, "ui_action", "button_press", "scroll_button", null);
		Handler delayHandler = new Handler();
		delayHandler.post(new Runnable() {

			@Override
			public void run() {
				View c = listViewAllButtons.getChildAt(0); 
			    // Estimates how far the list is already scrolled, assuming rows of equal height:
			    // with the first visible row at position 0 and its top at -120, scrolly is 120,
			    // and a header 800 high gives a 680 pixel scroll over 1500 ms.
			    int scrolly = -c.getTop() + listViewAllButtons.getFirstVisiblePosition() * c.getHeight();
				listViewAllButtons.smoothScrollBy(headerView.getHeight() - scrolly, 1500);	
			}
		});
	}
	
	/**
	 * Nothing is written here; the codeset reaches the database only when OK is pressed in the
	 * name dialog opened by setCodesetName.
	 */
	public void onSaveClick() {
		DatabaseHelper db = new DatabaseHelper(this);
		setCodesetName();
		db.close();
		GoogleAnalyticsTracker.trackEvent(RemoteControlActivity.this, "ui_action", "button_press", "save_button", null);
	}

	private void firstStart() {
		// TC_FIRST defaults to true, so the greeting shows on the first launch only, and only when
		// no LG blaster is in use.
		if (prefs.getBoolean(TC_FIRST, true)) {
			if (irLGE == null)
				HelperDialogs.showGreatNewsDialog(this);

			prefs.edit().putBoolean(TC_FIRST, false).commit();
		}
	}

	private void onDeleteClick() {
		if (!isFinishing())
			getDeleteDialog().show();
		GoogleAnalyticsTracker.trackEvent(RemoteControlActivity.this, "ui_action", "button_press", "delete_button", null);
	}

	private Dialog getDeleteDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete_remote);
		dialog.findViewById(R.id.buttonYes).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onDeleteYesClick();
			}
		});

		dialog.findViewById(R.id.buttonNo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private void onDeleteYesClick() {
		GoogleAnalyticsTracker.trackEvent(RemoteControlActivity.this, "ui_action", "button_press", "delete_yes_button", null);
		// After the delete, the stored count decides the next screen: zero goes back to the brand
		// list, otherwise the reloaded list's first codeset is shown.
		deleteCurrentRemote();
		DatabaseHelper db = new DatabaseHelper(this);
		int count = db.getCodesetsCount();
		db.close();
		if (count == 0) {
			Intent intent = new Intent(this, TopBrandsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
		} else {
			getAllCodesets();
			currentCodeset = listAllCodesets.get(0);
			currentCodesetPosition = 0;
			changeCurrentCodeset();
		}
	}

	public void onSaveOrDeleteClick(View v) {
		if (dialogMenu != null && dialogMenu.isShowing())
			dialogMenu.dismiss();
		
		if (isSaved)
			onDeleteClick();
		else
			onSaveClick();
	}
	
	/**
	 * Picks the codeset to show from three sources: a full codeset in the intent, a codeset number
	 * to find among stored ones, or the first stored codeset.
	 */
	private void getCodesetAndButtons() {
		getAllCodesets();
		JSONObject codesetJObject;

		if (getIntent().hasExtra(EXTRA_CODESET)) {
			currentCodeset = (CodesetInfo) getIntent().getSerializableExtra(EXTRA_CODESET);
			codesetPosition = getIntent().getIntExtra(EXTRA_CODESET_POSITION, 1);
			DatabaseHelper db = new DatabaseHelper(this);
			// A codeset passed in the intent counts as saved only if one with the same number is
			// in the database, and then the stored copy replaces it.
			if (db.getCodesetByNumber(currentCodeset.codesetNumber) != null) {
				isSaved = true;
				currentCodeset = db.getCodesetByNumber(currentCodeset.codesetNumber);			
			} else { 
				isSaved = false;
			} 
			db.close();
			try {
				codesetJObject = new JSONObject(currentCodeset.jsonAsString);
				currentCodeset.buttonsList = parseButtons(codesetJObject);
			} catch (JSONException e) {
				currentCodeset.buttonsList = new ArrayList<ButtonsInfo>();
				e.printStackTrace();
			}

		} else if (getIntent().hasExtra(EXTRA_CODESET_NUMBER)) {
			codesetNumber = getIntent().getStringExtra(EXTRA_CODESET_NUMBER);
			if (listAllCodesets.size() > 0) {
				for (int i = 0; i < listAllCodesets.size(); i++) {
					if (listAllCodesets.get(i).codesetNumber.equalsIgnoreCase(codesetNumber)) {
						currentCodeset = listAllCodesets.get(i);
						currentCodesetPosition = i;
						break;
					}
				}
			}
			isSaved = true;
		} else {
			if (listAllCodesets.size() > 0) {
				currentCodeset = listAllCodesets.get(0);
				currentCodesetPosition = 0;
			}
			isSaved = true;
		}
		
		if (isSaved) {
			if (currentCodeset != null) {
				// For a saved codeset an empty name falls back to device type plus
				// codesetPosition, and a null name or codeset gives an empty title.
				if (currentCodeset.name != null) {
					setTitle(currentCodeset.name);
					if (currentCodeset.name.equals(""))
						if (currentCodeset.deviceType != null)
							setTitle(currentCodeset.deviceType + " " + codesetPosition);
						else
							setTitle("");
				} else 
					setTitle("");
			} else
				setTitle("");
		} else {
			if (currentCodeset.deviceType != null)
				setTitle(currentCodeset.deviceType + " " + codesetPosition);
		} 
		initCodeset();
	}

	/**
	 * Reloads every stored codeset and parses its JSON; one that fails to parse gets an empty
	 * button list and the others still load.
	 */
	private void getAllCodesets() {
		JSONObject codesetJObject;
		getCodesetsFromDB();
		for (int i = 0; i < listAllCodesets.size(); i++) {
			CodesetInfo codeset = listAllCodesets.get(i);
			try {
				codesetJObject = new JSONObject(codeset.jsonAsString);
				codeset.buttonsList = parseButtons(codesetJObject);
			} catch (JSONException e) {
				e.printStackTrace();
				codeset.buttonsList = new ArrayList<ButtonsInfo>();
			}
		}
	}

	private void initCodeset() {
		// Sorting must run before the graphical setup, because the positions it records index the
		// sorted buttonsList, which both the adapter and loadGraphicButton read.
		sortButtonsNames();
		setUpGraphicalButtons();
	}

	/**
	 * Expects each top-level key to be a button label mapped to an object with an integer
	 * FREQUENCY and an integer CODE array, for example {label: {FREQUENCY: n, CODE: [a, b, c]}}.
	 */
	private ArrayList<ButtonsInfo> parseButtons(JSONObject jsonCodeset) {
		ArrayList<ButtonsInfo> listButtons = new ArrayList<ButtonsInfo>();
		
		// Key order from JSONObject is not fixed, which is why initCodeset sorts the list
		// afterwards.
		Iterator<String> itButtons =  jsonCodeset.keys();
		while (itButtons.hasNext()) {
			String buttonLabel = itButtons.next();
			ButtonsInfo buttons = new ButtonsInfo();
			buttons.buttonLabel = buttonLabel;
			try { 
				buttons.frequency = jsonCodeset.getJSONObject(buttonLabel).getInt(FREQUENCY);
				JSONArray jsonCodeArray = jsonCodeset.getJSONObject(buttonLabel).getJSONArray(CODE);
				int[] c = new int[jsonCodeArray.length()];
				for (int i = 0; i < jsonCodeArray.length(); i++){          
					c[i] = jsonCodeArray.getInt(i);
				}
				buttons.code = c;	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listButtons.add(buttons);
		}
		return listButtons;
	}

	private void changeCurrentCodeset() {
		// Entries in listAllCodesets come from the database, so any codeset reached here is marked
		// saved.
		currentCodeset = listAllCodesets.get(currentCodesetPosition);
		setTitle(currentCodeset.name);
		isSaved = true;
		initCodeset();
	}

	/**
	 * The name dialog cannot be cancelled by back or outside touches; only OK or Close dismiss it.
	 */
	private void setCodesetName() {
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setContentView(R.layout.dialog_remote_name);
		if(!isFinishing())
			dialog.show();
		final EditText editTextName = (EditText) dialog.findViewById(R.id.editTextName);
		editTextName.requestFocus();

		dialog.findViewById(R.id.buttonOK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = editTextName.getText().toString();
				// A blank or whitespace-only name is replaced by brand and device type joined by a
				// space.
				if (name.trim().length() > 0) {
					currentCodeset.name = name;
				} else
					currentCodeset.name = currentCodeset.brand + " " + currentCodeset.deviceType;
				dialog.dismiss();
				saveCodesetToDB();
				setTitle(currentCodeset.name);
				// The list is reloaded so the newly stored codeset can be reached by swiping.
				getAllCodesets();
				isSaved = true;
			}
		});

		dialog.findViewById(R.id.buttonClose).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if(!isFinishing())
			dialog.show();
	}

	private void sortButtonsNames() {
		if (currentCodeset != null) {
			// Labels are compared with String.compareTo, so the order is case-sensitive and every
			// uppercase letter sorts before every lowercase one.
			Collections.sort(currentCodeset.buttonsList, new Comparator<ButtonsInfo>() {
				@Override
				public int compare(ButtonsInfo obj1, ButtonsInfo obj2) {
					return obj1.buttonLabel.compareTo(obj2.buttonLabel);
				}
			});
		}
	}

	private void showPrevious() {
		if (listAllCodesets.size() > 0) {
			currentCodesetPosition--;
			// Wraps around: with 3 codesets, stepping back from position 0 gives -1, which becomes
			// 2.
			if (currentCodesetPosition < 0)
				currentCodesetPosition = listAllCodesets.size() - 1;
			changeCurrentCodeset();
		}
	}

	private void showNext() {
		if (listAllCodesets.size() > 0) {
			currentCodesetPosition++;
			// Wraps forward: with 3 codesets, stepping past position 2 gives 3, which becomes 0.
			if (currentCodesetPosition == listAllCodesets.size())
				currentCodesetPosition = 0;
			changeCurrentCodeset();
		}
	}

	// Every touch on the screen, a button's included, is fed to the detector first. A swipe that
	// steps to another codeset reaches the views as a cancel, so no button under it sends.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev))
			ev.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}

	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float dX = 0;
			float dY = 0;
			// If either event is null, dX and dY stay 0, the vertical test fails and the fling
			// steps to the next codeset.
			if (e1 != null && e2 != null) {
				dX = e2.getX() - e1.getX();
				dY = e1.getY() - e2.getY();
			}
			
			// A fling counts as horizontal when its horizontal distance is at least its vertical
			// one; a right swipe (dX > 0) shows the previous codeset.
			if (Math.abs(dY) > Math.abs(dX)) {
				return false;
			} else {
				if (dX > 0)
					showPrevious();
				else
					showNext();
				return true;
			}
		}
	}

	/* ------------- DB methods ---------------- */
	private void getCodesetsFromDB() {
		DatabaseHelper db = new DatabaseHelper(this);
		// Replaces listAllCodesets with a new list from the database, so indexes held into the old
		// list refer to the new one.
		listAllCodesets = db.getAllCodesets();
		db.close();
	}

	private void saveCodesetToDB() {
		// Open database connection
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());

		// Add new Codeset
		long id = db.createCodeset(currentCodeset);
		// The returned id is kept on the codeset so a later delete can find its row.
		currentCodeset.id = id;
		db.close();
	}

	private void deleteCurrentRemote() {
		DatabaseHelper db = new DatabaseHelper(this);
		db.deleteCodeset(currentCodeset.id);
		db.close();
		// The LG device entry is removed only when the blaster exists and has reported ready.
		if (irLGE != null && irLGEReady)
			irLGE.deleteDevice(currentCodeset.lgeId);
	}

	/*----------------------------------------------
	------------- Graphical Buttons ----------------
	----------------------------------------------*/

	private void setUpGraphicalButtons() {
		// Returns without touching the list when no codeset is selected.
		if (currentCodeset == null || currentCodeset.buttonsList == null)
			return;
		
		// Each category keeps the index of its last matching label and a count of matches; a
		// shortcut is shown only when exactly one label matched.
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
		
		// Patterns are applied with matches(), so each must match the whole label, ignoring case.
		Pattern patternPower = Pattern.compile(POWER_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patternOn = Pattern.compile(ON_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patternOff = Pattern.compile(OFF_PATTERN, Pattern.CASE_INSENSITIVE);
		
		Pattern patternMute = Pattern.compile(MUTE_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patternPlay = Pattern.compile(PLAY_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patternPause = Pattern.compile(PAUSE_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patternVolume = Pattern.compile(VOLUME_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patternChannel = Pattern.compile(CHANNEL_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patternPlus = Pattern.compile(PLUS_PATTERN, Pattern.CASE_INSENSITIVE);
		Pattern patternMinus = Pattern.compile(MINUS_PATTERN, Pattern.CASE_INSENSITIVE);
		
		for (int i = 0; i < currentCodeset.buttonsList.size(); i++) {
			
			String buttonName = currentCodeset.buttonsList.get(i).buttonLabel;

			boolean power = patternPower.matcher(buttonName).matches();
			boolean isOn = patternOn.matcher(buttonName).matches();
			boolean isOff = patternOff.matcher(buttonName).matches();
			// A power label matching exactly one of the on and off patterns becomes power-on or
			// power-off; one matching both or neither counts as the plain power button.
			if (power && isOn && !isOff) {
				powerOnCount++;
				powerOnPosition = i;
			}
			if (power && !isOn && isOff) {
				powerOffCount++;
				powerOffPosition = i;
			}
			if (power && ((isOn && isOff) || (!isOn && !isOff))) {
				powerCount++;
				powerPosition = i;
			}
			
			if (patternMute.matcher(buttonName).matches()) {
				muteCount++;
				mutePosition = i;
			}
			if (patternPlay.matcher(buttonName).matches()) {
				playCount++;
				playPosition = i;
			}
			if (patternPause.matcher(buttonName).matches()) {
				pauseCount++;
				pausePosition = i;
			}
			boolean volume = patternVolume.matcher(buttonName).matches();
			boolean channel = patternChannel.matcher(buttonName).matches();
			boolean isPlus = patternPlus.matcher(buttonName).matches();
			boolean isMinus = patternMinus.matcher(buttonName).matches();
			// Volume and channel labels need exactly one of the plus and minus patterns; a label
			// matching both or neither gets no shortcut.
			if (volume && isPlus && !isMinus) {
				volumeUpCount++;
				volumeUpPosition = i;
			}
  			if (volume && !isPlus && isMinus) {
				volumeDownCount++;
				volumeDownPosition = i;
			}
			if (channel && isPlus && !isMinus) {
				channelUpCount++;
				channelUpPosition = i;
			}
			if (channel && !isPlus && isMinus) {
				channelDownCount++;
				channelDownPosition = i;
			}
		}
		
		// If two labels match mute, muteCount is 2 and the mute shortcut stays hidden, while both
		// buttons remain in the list below.
		boolean showPowerMuteArea = (powerPosition >= 0 && powerCount == 1) ||
									(powerOnPosition >= 0 && powerOnCount == 1) ||
									(powerOffPosition >= 0 && powerOffCount == 1) ||
									(mutePosition >= 0 && muteCount == 1);
		
		boolean showMiddleButtonsArea = (playPosition >= 0 && playCount == 1) ||
										(pausePosition >= 0 && pauseCount == 1) ||
										(volumeUpPosition >= 0 && volumeUpCount == 1) ||
										(volumeDownPosition >= 0 && volumeDownCount == 1) ||
										(channelUpPosition >= 0 && channelUpCount == 1) ||
										(channelDownPosition >= 0 && channelDownCount == 1);
		
		// The list is rebuilt before the shortcuts are bound, since the adapter and the bindings
		// both read the same sorted buttonsList.
		loadAllButtons(showPowerMuteArea, showMiddleButtonsArea);
		
		loadGraphicButton(powerButton, powerPosition, powerPosition >= 0 && powerCount == 1);
		loadGraphicButton(powerOnButton, powerOnPosition, powerOnPosition >= 0 && powerOnCount == 1);
		loadGraphicButton(powerOffButton, powerOffPosition, powerOffPosition >= 0 && powerOffCount == 1);
		loadGraphicButton(muteButton, mutePosition, mutePosition >= 0 && muteCount == 1);
		loadGraphicButton(playButton, playPosition, playPosition >= 0 && playCount == 1);
		loadGraphicButton(pauseButton, pausePosition, pausePosition >= 0 && pauseCount == 1);
		loadGraphicButton(volumeUpButton, volumeUpPosition, volumeUpPosition >= 0 && volumeUpCount == 1);
		loadGraphicButton(volumeDownButton, volumeDownPosition, volumeDownPosition >= 0 && volumeDownCount == 1);
		loadGraphicButton(channelUpButton, channelUpPosition, channelUpPosition >= 0 && channelUpCount == 1);
		loadGraphicButton(channelDownButton, channelDownPosition, channelDownPosition >= 0 && channelDownCount == 1);
	}
	
	private void loadGraphicButton(View button, int position, boolean show) {
		if (show) {
			button.setVisibility(View.VISIBLE);
			// The ButtonsInfo is captured when the shortcut is bound, and setUpGraphicalButtons
			// rebinds every shortcut on each codeset change.
			final ButtonsInfo buttonInfo = currentCodeset.buttonsList.get(position);
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Runnable r = new Runnable() {
						
						@Override
						public void run() {
							sendIRCode(buttonInfo);
							GoogleAnalyticsTracker.trackEvent(RemoteControlActivity.this, "ui_action", "graphical_button_press",  buttonInfo.buttonLabel + "_button", null);
						}
					};
					
					// The send is posted to the main-thread handler and runs after the click
					// callback returns.
					handler.post(r);
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
	}

	private void sendIRCode(ButtonsInfo button) {
		// Built-in IR sends the button's frequency and pattern; the LG path passes the codeset's
		// lgeId as device and the button's frequency field as function id.
		if (isHardwareIRSet) {
			irController.irSend(button.frequency, button.code);
		} else if (irLGEReady && irLGE != null) {
			int deviceId = currentCodeset.lgeId;
			int functionId = button.frequency;

			// stopIR follows sendIR straight away, with 300 as the third IRAction argument.
			irLGE.sendIR(new IRAction(deviceId, functionId, 300));
			irLGE.stopIR();
		}
	}

	@SuppressLint("InlinedApi")
	private void feedbackDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(View.inflate(this, R.layout.dialog_feedback, null));
		dialogBuilder.setCancelable(true);
		final AlertDialog dialog = dialogBuilder.create();
		// Views are looked up after show because an AlertDialog installs its content when it is
		// first shown.
		if (!isFinishing())
			dialog.show();

		final EditText editTextFeedback = (EditText) dialog.findViewById(R.id.editTextFeedback);
		LinearLayout layoutYes = (LinearLayout) dialog.findViewById(R.id.layoutYes);
		final ImageView imageViewYes = (ImageView) dialog.findViewById(R.id.imageViewYes);
		LinearLayout layoutNo = (LinearLayout) dialog.findViewById(R.id.layoutNo);
		final ImageView imageViewNo = (ImageView) dialog.findViewById(R.id.imageViewNo);

		Button buttonSend = (Button) dialog.findViewById(R.id.buttonSend);
		Button buttonAskLater = (Button) dialog.findViewById(R.id.buttonAskLater);
		Button buttonNeverAsk = (Button) dialog.findViewById(R.id.buttonNeverAsk);
		
		layoutYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageViewYes.setImageResource(R.drawable.checked_radio_button);
				imageViewNo.setImageResource(R.drawable.unchecked_radio_button);
				editTextFeedback.setVisibility(View.GONE);
				// isYesChecked is an activity field, default true, so the answer persists across
				// dialog instances; a Yes answer also hides the comment box.
				isYesChecked = true;
			}
		});

		layoutNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageViewYes.setImageResource(R.drawable.unchecked_radio_button);
				imageViewNo.setImageResource(R.drawable.checked_radio_button);
				editTextFeedback.setVisibility(View.VISIBLE);
				isYesChecked = false;
			}
		});

		buttonSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String number;
				if (isYesChecked)
					number = "1";
				else
					number = "0";
				String comment = editTextFeedback.getText().toString();
				sendFeedback(number, comment);
				dialog.dismiss();
				GoogleAnalyticsTracker.trackEvent(RemoteControlActivity.this, "ui_action", "button_press", "send_button", null);
			}
		});

		buttonAskLater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Editor editor = prefs.edit();
				// Ask later and a cancel by back or outside touch both record TC_FEEDBACK_LATER,
				// while Never records TC_FEEDBACK_NEVER.
				editor.putBoolean(TC_FEEDBACK_LATER, true);
				editor.commit();
				dialog.dismiss();
				GoogleAnalyticsTracker.trackEvent(RemoteControlActivity.this, "ui_action", "button_press", "ask_later_button", null);
			}
		});

		buttonNeverAsk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Editor editor = prefs.edit();
				editor.putBoolean(TC_FEEDBACK_NEVER, true);
				editor.commit();
				dialog.dismiss();
				GoogleAnalyticsTracker.trackEvent(RemoteControlActivity.this, "ui_action", "button_press", "never_later_button", null);
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Editor editor = prefs.edit();
				editor.putBoolean(TC_FEEDBACK_LATER, true);
				editor.commit();	
			}
		});
	}
	
	private void sendFeedback(String number, String comment) {
		final Loader loader = new Loader(this);
		// Showing the loader is guarded and any exception it throws is ignored, so the send starts
		// even if the loader cannot appear.
		if (loader != null && !isFinishing() && !loader.isShowing()) {
			try {
				loader.show();
			} catch (Exception e) {}
		}
		sendFeedbackTask = new SendFeedbackTask(this) {
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Clearing the field lets onDestroy tell a finished send from a running one.
				sendFeedbackTask = null;
				if (loader != null && loader.isShowing()) {
					try {
						loader.dismiss();
					} catch (Exception e) {}
				} 
			}
		};
		sendFeedbackTask.execute(number, comment);
		// TC_FEEDBACK_SENT is set as soon as the task starts, regardless of its result.
		Editor editor = prefs.edit();
		editor.putBoolean(TC_FEEDBACK_SENT, true);
		editor.commit();	
	}
	
	@Override
	public void onMenuClick(View v) {
		
		int y;
		// The menu's vertical offset is the anchor's bottom edge, or its height when the bottom
		// reads 0 before layout.
		if (v.getBottom() != 0)
			y = v.getBottom();
		else 
			y = v.getHeight();
		 
		if (dialogMenu == null) {
			initMenu(y);
		} else {
			// An existing menu has its Save or Delete entry refreshed, because isSaved can change
			// between openings.
			initSaveOrDelete();
		}
		
		// Repeated menu clicks toggle the dialog: a showing menu is dismissed, a hidden one shown
		// unless the activity is finishing.
		if (dialogMenu != null && dialogMenu.isShowing()) {
			dialogMenu.dismiss();
		} else {
			if (dialogMenu != null) {
				if (!isFinishing()) 
					dialogMenu.show();
			}
		}
	}
	
	private void initMenu(int yOffset) {
		dialogMenu = new Dialog(this);
		dialogMenu.setCancelable(true);
		dialogMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final WindowManager.LayoutParams wmlp = dialogMenu.getWindow().getAttributes();
        // The menu is pinned to the top right and placed 10 pixels above the anchor's bottom, with
        // no dimming behind it.
        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wmlp.x = 0;   //x position
         
        wmlp.y = yOffset - 10;   //y position
		dialogMenu.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogMenu.setContentView(View.inflate(this, R.layout.dialog_menu, null), wmlp);
		
		// The settings row and its separator are hidden on this screen.
		hideSettings();
		initSaveOrDelete();
	}
	private void hideSettings() {
		dialogMenu.findViewById(R.id.view_separator).setVisibility(View.GONE);
		dialogMenu.findViewById(R.id.layout_settings).setVisibility(View.GONE);
	}
	
	private boolean showRating() {
		DatabaseHelper db = new DatabaseHelper(this);
		// The rating prompt needs at least one stored codeset and TC_RATING_SENT still 0.
		if (db.getCodesetsCount() > 0) {
			int sentFlag = prefs.getInt(TC_RATING_SENT, 0);
			if (sentFlag == 0) {
				int count = prefs.getInt("Start", 0);
				// Fires at a count of 20 and then every 15 more: 35 qualifies since (35 - 20) % 15
				// is 0, while 30 does not.
				if (count == 20 || (count > 20 && (count - 20) % 15 == 0)) {
					HelperDialogs.showRatingDialog(this);
				}
			}
		}
		db.close();
		// The result is false in every case.
		return false;
	}
	
	private void initSaveOrDelete(){
		imageViewSaveOrDelete = (ImageView) dialogMenu.findViewById(R.id.imageViewSaveOrDelete);
		textViewSaveOrDelete = (TextView) dialogMenu.findViewById(R.id.textViewSaveOrDelete);

		// A saved codeset offers Delete and an unsaved one offers Save; onSaveOrDeleteClick
		// branches on the same flag.
		if (isSaved) {
			imageViewSaveOrDelete.setImageResource(R.drawable.delete_icon);
			textViewSaveOrDelete.setText(R.string.delete);
		} else {
			imageViewSaveOrDelete.setImageResource(R.drawable.save_icon);
			textViewSaveOrDelete.setText(R.string.save);
		}
	}
	
	private ImageView imageViewSaveOrDelete;
	private TextView textViewSaveOrDelete;
	private Dialog dialogMenu;

	private LinearLayout layoutVolAndCh;
	private LinearLayout layoutScrollIcon;
	private View headerView;
	
	private LinearLayout powerButton;
	private LinearLayout powerOnButton;
	private LinearLayout powerOffButton;
	private LinearLayout muteButton;
	private ImageView playButton;
	private ImageView pauseButton;
	private ImageView volumeUpButton;
	private ImageView volumeDownButton;
	private ImageView channelUpButton;
	private ImageView channelDownButton;
	
	/**
	 * Created on the main thread with the activity, so the posted sends from graphic shortcuts run
	 * there.
	 */
	Handler handler = new Handler();
	/**
	 * Set only when the LG add-device flow starts, and read and cleared in onResume.
	 */
	private boolean addDevice = false;
	private boolean isYesChecked = true;

}

/*
 * Shows every saved remote as one page of a ViewPager, building each page's button list from the
 * JSON stored with its codeset in the database. Buttons are parsed per codeset and then sorted by
 * label before the pager adapter receives the list. IR output goes through IrController when
 * irInit succeeds; otherwise, on LG devices, an IRBlaster is obtained whose readiness arrives
 * later through a callback. The overflow menu can delete the page on screen, which removes its
 * codeset, clears the saved color and either rebuilds the pager or leaves for TopBrandsActivity
 * when none remain. A color picked in settings is saved to preferences and reapplied on the next
 * create.
 */
package com.ir.totalcontroller.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ir.totalcontroller.IrController;
import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.adapters.RemoteControlPagerAdapter;
import com.ir.totalcontroller.db.DatabaseHelper;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;
import com.ir.totalcontroller.utils.HelperDialogs;
import com.ir.totalcontroller.utils.color_picker.ColorPickerDialog;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlActivity2 extends TCActivity implements TotalControllerConstants {

    /**
     * Navigation bar and page container together make up the remote's background: colors and
     * restored drawables are always applied to both.
     */
    private LinearLayout layoutNavigation;
    private RelativeLayout layoutContainer;
    private IrController irController;
    private boolean isHardwareIRSet = false;
    private ViewPager remotesPager;
    private Dialog dialogMenu;
    private ImageView imageViewDelete;
    private TextView textViewDelete;
    private SharedPreferences prefs;
    private ArrayList<CodesetInfo> listCodesets;
    private IRBlaster irLGE;
    /**
     * Set to true by mIrBlasterReadyCallback. An adapter receives a copy of the value current at
     * its construction, so a later callback does not reach an adapter already built.
     */
    boolean irLGEReady = false;
    /**
     * Set when the LG blaster's add-device flow is started, so that the next onResume moves on to
     * TopBrandsActivity.
     */
    private boolean addDevice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_remote_control_2);
	super.hideSearchIcon();
	super.showMenuIcon();
	setTitle(R.string.my_remotes);
	layoutNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
	layoutContainer = (RelativeLayout) findViewById(R.id.layout_container);
	remotesPager = (ViewPager) findViewById(R.id.pager);
	setBackgroundColor();
	irController = new IrController(this);

	// The LG path is tried only when the generic controller failed to initialise; irLGE stays null
	// on other manufacturers.
	isHardwareIRSet = irController.irInit();
	if (!isHardwareIRSet) {
	    if (Build.MANUFACTURER.equalsIgnoreCase("LGE") || Build.MANUFACTURER.equalsIgnoreCase("LG")) {
		irLGE = IRBlaster.getIRBlaster(this, mIrBlasterReadyCallback);
		if (irLGE == null)
		    HelperDialogs.noIRDialog(this).show();
	    }
	}
	// listCodesets must be filled before the adapter is built, because page positions are indexes
	// into this list.
	getAllCodesets();
	remotesPager.setAdapter(new RemoteControlPagerAdapter(this, listCodesets, isHardwareIRSet, irController, irLGE, irLGEReady));
	// prefs must be assigned before showRating, which reads from it.
	prefs = getSharedPreferences(TC_PREFS, MODE_PRIVATE);
	if (getIntent().hasExtra(EXTRA_CODESET_NUMBER)) {
	    int index = getIntent().getIntExtra(EXTRA_CODESET_NUMBER, 0);
	    // The extra is a list position from SavedRemotesActivity; both screens load their lists
	    // with getAllCodesets, so the position selects the same codeset here.
	    remotesPager.setCurrentItem(index, true);
	}
	showRating();
    }

    private void getCodesetsFromDB() {
	DatabaseHelper db = new DatabaseHelper(this);
	listCodesets = db.getAllCodesets();
	db.close();

    }

    /**
     * An absent key yields 0, which is read as "no saved color" and leaves the layout's own
     * backgrounds in place.
     */
    private void setBackgroundColor() {
	SharedPreferences prefs = getSharedPreferences(TC_COLOR_PREFS, MODE_PRIVATE);
	int color = prefs.getInt(TC_COLOR_KEY, 0);
	if (color != 0)
	    setRemoteBackgroundColor(color);
    }

    /**
     * If a codeset's stored JSON does not parse, its button list is set to empty instead of left
     * unset, so the sort and the adapter still get a list.
     */
    private void getAllCodesets() {
	getCodesetsFromDB();
	for (int i = 0; i < listCodesets.size(); i++) {
	    CodesetInfo codeset = listCodesets.get(i);
	    try {
		JSONObject json = new JSONObject(codeset.jsonAsString);
		codeset.buttonsList = parseButtons(json);
	    } catch (JSONException e) {
		e.printStackTrace();
		codeset.buttonsList = new ArrayList<ButtonsInfo>();
	    }

	}
	sortButtonsNames();

    }

    /**
     * Sorting uses String.compareTo, which is case-sensitive: "Power" sorts before "mute" because
     * capitals come first. Null entries are skipped.
     */
    private void sortButtonsNames() {
	for (int i = 0; i < listCodesets.size(); i++) {
	    CodesetInfo codeset = listCodesets.get(i);
	    if (codeset != null) {
		Collections.sort(codeset.buttonsList, new Comparator<ButtonsInfo>() {
		    @Override
		    public int compare(ButtonsInfo obj1, ButtonsInfo obj2) {
			return obj1.buttonLabel.compareTo(obj2.buttonLabel);
		    }
		});
	    }
	}
    }

    /**
     * Every top-level key of the codeset JSON is a button label whose value holds an integer
     * frequency and an integer array of code values. JSONObject gives no key order, which is why
     * the result is sorted afterwards.
     */
    private ArrayList<ButtonsInfo> parseButtons(JSONObject jsonCodeset) {
	ArrayList<ButtonsInfo> listButtons = new ArrayList<ButtonsInfo>();

	Iterator<String> itButtons = jsonCodeset.keys();

	while (itButtons.hasNext()) {
	    String buttonLabel = itButtons.next();

	    ButtonsInfo buttons = new ButtonsInfo();

	    buttons.buttonLabel = buttonLabel;
	    try {
		// If either field is missing the button is still added below, with only the fields read
		// before the exception set.
		buttons.frequency = jsonCodeset.getJSONObject(buttonLabel).getInt(FREQUENCY);
		JSONArray jsonCodeArray = jsonCodeset.getJSONObject(buttonLabel).getJSONArray(CODE);
		int[] c = new int[jsonCodeArray.length()];
		for (int i = 0; i < jsonCodeArray.length(); i++)
		    c[i] = jsonCodeArray.getInt(i);
		buttons.code = c;
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    listButtons.add(buttons);
	}
	return listButtons;
    }

    /**
     * Only the ready signal is used; new device ids are ignored.
     */
    public IRBlasterCallback mIrBlasterReadyCallback = new IRBlasterCallback() {
	@Override
	public void newDeviceId(int id) {
	}

	@Override
	public void IRBlasterReady() {
	    irLGEReady = true;
	}
    };

    private void deleteCurrentRemote(CodesetInfo currentCodeset) {
	DatabaseHelper db = new DatabaseHelper(this);
	db.deleteCodeset(currentCodeset.id);
	db.close();
	// The blaster's device is removed only when the blaster exists and has reported ready; the
	// database row is deleted in every case.
	if (irLGE != null && irLGEReady) {
	    irLGE.deleteDevice(currentCodeset.lgeId);
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Reset the flag first so a later resume does not navigate again.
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
	// The blaster is released before the framework tears the activity down.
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
    public void onMenuClick(View v) {
	// getBottom is 0 before the anchor has been laid out, so its height is used as the offset
	// instead.
	int y;
	if (v.getBottom() != 0)
	    y = v.getBottom();
	else
	    y = v.getHeight();
	// The dialog is built once; later clicks only reset its save-or-delete entry to the delete
	// icon and text. A click while shown dismisses it, so the button toggles the menu.
	if (dialogMenu == null)
	    initMenu(y);
	else
	    initDelete();

	if (dialogMenu != null && dialogMenu.isShowing())
	    dialogMenu.dismiss();
	else if (dialogMenu != null && !isFinishing())
	    dialogMenu.show();
    }

    private void initMenu(int yOffset) {
	Dialog dialog = new Dialog(this);
	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
	// Anchored to the top-right corner and pulled up 10 pixels from the anchor's bottom: an anchor
	// bottom of 96 puts the dialog at y = 86.
	wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
	wmlp.x = 0;
	wmlp.y = yOffset - 10;
	dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	dialog.setContentView(View.inflate(this, R.layout.dialog_menu, null), wmlp);
	dialogMenu = dialog;
	initDelete();
    }

    private void initDelete() {
	imageViewDelete = (ImageView) dialogMenu.findViewById(R.id.imageViewSaveOrDelete);
	textViewDelete = (TextView) dialogMenu.findViewById(R.id.textViewSaveOrDelete);
	imageViewDelete.setImageResource(R.drawable.delete_icon);
	textViewDelete.setText(R.string.delete);
    }

    public void onSaveOrDeleteClick(View v) {
	if (dialogMenu != null && dialogMenu.isShowing())
	    dialogMenu.dismiss();
	onDeleteClick();
    }

    @Override
    public void onAddNewRemoteClick(View v) {
	if (dialogMenu != null && dialogMenu.isShowing())
	    dialogMenu.dismiss();
	GoogleAnalyticsTracker.trackEvent(this, "ui_action", "button_press", "new_remote_button", null);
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
	GoogleAnalyticsTracker.trackEvent(this, "ui_action", "button_press", "my_remotes_button", null);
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
	GoogleAnalyticsTracker.trackEvent(this, "ui_action", "button_press", "about_button", null);
	Intent intent = new Intent(this, AboutUsActivity.class);
	startActivity(intent);
	finish();
	overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
    }

    /**
     * Starting color offered by the picker. It is updated after OK but is not read from the saved
     * preference, so each new instance starts from this value.
     */
    int lastColor = 0xFF2E3238;

    public void onSettingsClick(View v) {
	if (dialogMenu != null && dialogMenu.isShowing())
	    dialogMenu.dismiss();
	GoogleAnalyticsTracker.trackEvent(this, "ui_action", "button_press", "settings_button", null);
	final ColorPickerDialog dialog = new ColorPickerDialog(this, lastColor, new ColorPickerDialog.OnAmbilWarnaListener() {

	    @Override
	    public void onOk(ColorPickerDialog dialog, int color) {
		lastColor = color;
		setRemoteBackgroundColor(color);
		saveChosenColor(color);
		GoogleAnalyticsTracker.trackEvent(RemoteControlActivity2.this, "ui_action", "button_press", "color_ok_button:" + color, (long) color);
	    }

	    @Override
	    public void onCancel(ColorPickerDialog dialog) {
		GoogleAnalyticsTracker.trackEvent(RemoteControlActivity2.this, "ui_action", "button_press", "color_cancel_button", null);
	    }

	    @Override
	    public void onRestoreOriginalColor(ColorPickerDialog dialog) {
		restoreBackground();
		deleteColor();
		GoogleAnalyticsTracker.trackEvent(RemoteControlActivity2.this, "ui_action", "button_press", "color_restore_button", null);
	    }
	});
	dialog.show();
    }

    private void setRemoteBackgroundColor(int color) {
	layoutContainer.setBackgroundColor(color);
	layoutNavigation.setBackgroundColor(color);
    }

    private void restoreBackground() {
	layoutContainer.setBackgroundResource(R.drawable.background);
	layoutNavigation.setBackgroundResource(R.drawable.menu_background_tile);
    }

    private void saveChosenColor(int color) {
	SharedPreferences prefs = getSharedPreferences(TC_COLOR_PREFS, MODE_PRIVATE);
	// commit writes synchronously, so the color is stored before the next create reads it.
	prefs.edit().putInt(TC_COLOR_KEY, color).commit();
    }

    private void deleteColor() {
	SharedPreferences prefs = getSharedPreferences(TC_COLOR_PREFS, MODE_PRIVATE);
	// clear removes every key in the color preference file, not only TC_COLOR_KEY.
	prefs.edit().clear().commit();
    }

    private void onDeleteClick() {
	if (!isFinishing())
	    getDeleteDialog().show();
	GoogleAnalyticsTracker.trackEvent(this, "ui_action", "button_press", "delete_button", null);
    }

    /**
     * A new dialog is built on each call; Yes dismisses it before deleting so it is gone before
     * the activity may finish.
     */
    private Dialog getDeleteDialog() {
	final Dialog dialog = new Dialog(RemoteControlActivity2.this);
	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_delete_remote);
	dialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
		onDeleteYesClick();
	    }
	});
	dialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	return dialog;
    }

    private void onDeleteYesClick() {
	// The pager page index equals the list index because the adapter was built from listCodesets.
	int index = remotesPager.getCurrentItem();
	CodesetInfo currentCodeset = listCodesets.get(index);
	GoogleAnalyticsTracker.trackEvent(this, "ui_action", "button_press", "delete_yes_button", null);
	deleteCurrentRemote(currentCodeset);
	deleteColor();
	DatabaseHelper db = new DatabaseHelper(this);
	// The count is read from the database after deletion, so it reflects the row just removed.
	int count = db.getCodesetsCount();
	db.close();
	if (count == 0) {
	    Intent intent = new Intent(this, TopBrandsActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	    overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
	} else {
	    // Reload from the database and replace the adapter so the deleted page disappears and the
	    // indexes line up again.
	    getAllCodesets();
	    remotesPager.setAdapter(new RemoteControlPagerAdapter(this, listCodesets, isHardwareIRSet, irController, irLGE, irLGEReady));
	}
    }

    /**
     * The rating dialog appears only while at least one remote is saved and the rating flag is
     * still 0. It appears when "Start" is 20 and every 15 after that: 35 gives (35-20)%15 = 0 and
     * shows, 30 gives 10 and does not. The return value is always false.
     */
    private boolean showRating() {
	DatabaseHelper db = new DatabaseHelper(this);
	if (db.getCodesetsCount() > 0) {
	    int sentFlag = prefs.getInt(TC_RATING_SENT, 0); // 0 - not sent
	    if (sentFlag == 0) {
		int count = prefs.getInt("Start", 0);
		if (count == 20 || (count > 20 && ((count - 20) % 15 == 0))) {
		    HelperDialogs.showRatingDialog(this);
		}
	    }
	}
	db.close();
	return false;

    }
}

/*
 * Base screen shared by the app's activities: it picks the theme, drives the title bar's title,
 * search field and menu icon, and offers a pop-up menu whose entries navigate to other screens.
 * Widget lookups are lazy and need the subclass's content view, which contains these ids, to be
 * set first. Back and the logo share one handler, which first closes an open search field and
 * otherwise finishes with a reverse animation. Subclasses may override the menu and navigation
 * handlers.
 */
package com.ir.totalcontroller.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.db.DatabaseHelper;

@SuppressLint("InlinedApi")
public class TCActivity extends Activity implements TotalControllerConstants {

    private TextView textViewTitle;
    private EditText editTextSearch;
    private ImageView imageViewSearch, imageViewMenu;
    private Dialog dialogMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The theme is set here, before subclasses call setContentView, so that it applies to their
	// layouts.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    setTheme(android.R.style.Theme_Holo_NoActionBar);
	else
	    setTheme(android.R.style.Theme_Black_NoTitleBar);
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * v may be null, since onBackPressed passes null; it is not used.
     */
    public void onLogoClick(View v) {
	initWidgets();
	if (textViewTitle.getVisibility() == View.GONE) {
	    textViewTitle.setVisibility(View.VISIBLE);
	    imageViewSearch.setVisibility(View.VISIBLE);
	    editTextSearch.setText("");
	    editTextSearch.setVisibility(View.GONE);
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
	} else {
	    finish();
	    overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
	}
    }

    @Override
    public void onBackPressed() {
	onLogoClick(null);
    }

    public void onSearchClick(View v) {
	initWidgets();
	textViewTitle.setVisibility(View.GONE);
	imageViewSearch.setVisibility(View.GONE);
	editTextSearch.setVisibility(View.VISIBLE);
	editTextSearch.requestFocus();
	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	imm.showSoftInput(editTextSearch, 0);
    }

    @Override
    public void setTitle(int resID) {
	initWidgets();
	textViewTitle.setText(resID);
    }

    public void setTitle(String text) {
	initWidgets();
	if (textViewTitle != null && text != null)
	    textViewTitle.setText(text);
    }

    /**
     * Each view is looked up only while its field is null. Before setContentView the lookups
     * return null and callers would fail when using the views.
     */
    private void initWidgets() {
	if (textViewTitle == null)
	    textViewTitle = (TextView) findViewById(R.id.textViewTitle);
	if (imageViewSearch == null)
	    imageViewSearch = (ImageView) findViewById(R.id.imageViewSearch);
	if (editTextSearch == null)
	    editTextSearch = (EditText) findViewById(R.id.editTextSearch);
	if (imageViewMenu == null)
	    imageViewMenu = (ImageView) findViewById(R.id.imageViewMenu);
    }

    public void hideSearchIcon() {
	initWidgets();
	imageViewSearch.setVisibility(View.GONE);

    }

    public void showMenuIcon() {
	initWidgets();
	// Remote screens always show the menu; other screens show it only when the database holds at
	// least one codeset.
	if ((this instanceof RemoteControlActivity) || (this instanceof RemoteControlActivity2) || (this instanceof SavedRemotesActivity)) {
	    imageViewMenu.setVisibility(View.VISIBLE);
	} else {
	    final DatabaseHelper db = new DatabaseHelper(this);
	    int numRemotes = db.getCodesetsCount();
	    db.close();
	    if (numRemotes > 0) {
		imageViewMenu.setVisibility(View.VISIBLE);
	    } else {
		imageViewMenu.setVisibility(View.GONE);
	    }
	}
    }

    public void onMenuClick(View v) {
	int y;
	if (v.getBottom() != 0)
	    y = v.getBottom();
	else
	    y = v.getHeight();

	// The dialog is built on the first click only; later clicks toggle it between shown and
	// dismissed.
	if (dialogMenu == null)
	    initMenu(y);
	if (dialogMenu != null && dialogMenu.isShowing()) {
	    dialogMenu.dismiss();
	} else if (dialogMenu != null && !isFinishing())
	    dialogMenu.show();
    }

    private void initMenu(int yOffset) {
	Dialog dialog = new Dialog(this);
	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
	wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
	wmlp.x = 0;
	wmlp.y = yOffset - 10;
	dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	// The saved-remotes screen gets its own menu layout; every other subclass that keeps this
	// method gets dialog_menu_2.
	if (this instanceof SavedRemotesActivity)
	    dialog.setContentView(View.inflate(this, R.layout.dialog_menu_3, null), wmlp);
	else
	    dialog.setContentView(View.inflate(this, R.layout.dialog_menu_2, null), wmlp);
	dialogMenu = dialog;
    }

    public void onMyRemotesClick(View v) {
	if (dialogMenu != null && dialogMenu.isShowing())
	    dialogMenu.dismiss();
	DatabaseHelper db = new DatabaseHelper(this);
	int numRemotes = db.getCodesetsCount();
	db.close();
	// With no saved remotes the click does nothing beyond closing the menu.
	if (numRemotes > 0) {
	    Intent intent = new Intent(this, SavedRemotesActivity.class);
	    // CLEAR_TASK with NEW_TASK clears the current task, so the saved-remotes screen becomes
	    // its only activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    finish();
	    overridePendingTransition(R.anim.in_new_activity, R.anim.out_old_activity);
	}

    }

    public void onAddNewRemoteClick(View v) {
	if (dialogMenu != null && dialogMenu.isShowing())
	    dialogMenu.dismiss();
	Intent intent = new Intent(this, TopBrandsActivity.class);
	intent.putExtra(EXTRA_NEW_REMOTE, true);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	finish();
	overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);

    }

    public void onAboutClick(View v) {
	if (dialogMenu != null && dialogMenu.isShowing())
	    dialogMenu.dismiss();
	Intent intent = new Intent(this, AboutUsActivity.class);
	startActivity(intent);
	finish();
	overridePendingTransition(R.anim.in_old_activity, R.anim.out_new_activity);
    }
}

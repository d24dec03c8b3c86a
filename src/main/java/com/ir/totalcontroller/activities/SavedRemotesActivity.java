/*
 * Lists every saved codeset from the database. Tapping a row opens RemoteControlActivity2 at the
 * same position, so the row order and the remote screen's pager order must both come from
 * DatabaseHelper.getAllCodesets. With no codesets, no adapter is attached and the list stays
 * empty.
 */
package com.ir.totalcontroller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.adapters.SavedRemoteAdapter;
import com.ir.totalcontroller.db.DatabaseHelper;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class SavedRemotesActivity extends TCActivity implements TotalControllerConstants, AdapterView.OnItemClickListener {

    private ArrayList<CodesetInfo> listAllCodesets;
    private SavedRemoteAdapter adapterRemotes;
    private ListView listViewSavedRemotesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_saved_remotes);
	setTitle(getString(R.string.my_remotes).toUpperCase());
	super.hideSearchIcon();
	super.showMenuIcon();
	listViewSavedRemotesList = (ListView) findViewById(R.id.listViewAllButtons);
	listViewSavedRemotesList.setOnItemClickListener(this);
	LoadRemotes();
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
	super.onDestroy();
    }

    private void LoadRemotes() {
	getCodesetsFromDB();
	// No adapter is set for an empty list.
	if (listAllCodesets.size() > 0) {
	    adapterRemotes = new SavedRemoteAdapter(this, R.layout.list_item_saved_remotes, R.id.textView, listAllCodesets);
	    listViewSavedRemotesList.setAdapter(adapterRemotes);
	}
    }

    private void getCodesetsFromDB() {
	DatabaseHelper db = new DatabaseHelper(this);
	listAllCodesets = db.getAllCodesets();
	db.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	Intent intent = new Intent(this, RemoteControlActivity2.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	// The row position is passed as the pager index that RemoteControlActivity2 selects on create.
	intent.putExtra(EXTRA_CODESET_NUMBER, position);
	startActivity(intent);
	finish();
	// Slide-in animations are used here for moving forward, as opposed to the reverse pair used
	// when leaving back.
	overridePendingTransition(R.anim.in_new_activity, R.anim.out_old_activity);
    }
}

/*
 * Walks the browse screens against the remotes server data: brand search, the grouped list of all
 * brands, device types with icons and filtering, the choice between opening a remote and listing
 * codesets, an About link, and the menu's My remotes entry. Started screens are checked through
 * the captured intents; only the codeset list is actually launched, and it is started from its
 * intent.
 */
package com.ir.totalcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ir.totalcontroller.activities.AboutUsActivity;
import com.ir.totalcontroller.activities.AllBrandsActivity;
import com.ir.totalcontroller.activities.ConfigureCodesetsActivity;
import com.ir.totalcontroller.activities.DevicesActivity;
import com.ir.totalcontroller.activities.RemoteControlActivity;
import com.ir.totalcontroller.activities.SavedRemotesActivity;
import com.ir.totalcontroller.activities.TopBrandsActivity;
import com.ir.totalcontroller.types.CodesetInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class BrowseTest extends AppTestBase {

	private static void click(ListView list, int position) {
		// Builds the row through the adapter, so the item-click listener gets a real view for that
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void searchFiltersBrandsByPrefixAndATapOpensItsDeviceTypes() {
		TopBrandsActivity activity = start(TopBrandsActivity.class);
		activity.findViewById(R.id.imageViewSearch).performClick();
		((EditText) activity.findViewById(R.id.editTextSearch)).setText("so");
		idle();
		ListView results = (ListView) activity.findViewById(R.id.listViewSearchResults);
		assertEquals(View.VISIBLE, results.getVisibility());
		// While search results show, the top-brands list is GONE.
		assertEquals(View.GONE, activity.findViewById(R.id.listViewTopBrands).getVisibility());
		assertEquals(1, results.getAdapter().getCount());
		click(results, 0);
		assertEquals("Sony", next(activity).getStringExtra("brand"));
		// Even while hidden, the top list still opens a brand, LG at position 1.
		click((ListView) activity.findViewById(R.id.listViewTopBrands), 1);
		assertEquals("LG", next(activity).getStringExtra("brand"));
		((EditText) activity.findViewById(R.id.editTextSearch)).setText("zz");
		idle();
		// A prefix with no match leaves the results adapter empty.
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void allBrandsGroupsByFirstCharacterDigitsFirst() {
		AllBrandsActivity activity = start(AllBrandsActivity.class);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder groups = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			groups.append(((TextView) adapter.getGroupView(g, false, null, list).findViewById(android.R.id.text1)).getText());
		// Groups come out digit first, then letters: 3, L, P, S, Y, so group 3 is S.
		assertEquals("3LPSY", groups.toString());
		assertEquals("Sony", adapter.getChild(3, 1));
		list.expandGroup(3);
		// With only group 3 expanded, flat positions 0 to 3 are the groups 3, L, P and S, position
		// 4 is S's first brand, and 5 is its second, Sony.
		list.performItemClick(null, 5, 0);
		assertEquals("Sony", next(activity).getStringExtra("brand"));
	}

	@Test
	public void deviceTypesShowTheirIconsAndFilterBySubstring() {
		DevicesActivity activity = start(DevicesActivity.class, new Intent(app(), DevicesActivity.class).putExtra("brand", "Sony"));
		assertEquals("Sony", ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.gridViewDevices);
		ListAdapter adapter = grid.getAdapter();
		// Sony has three device types, and the cell at position 1 is av receiver.
		assertEquals(3, adapter.getCount());
		View cell = adapter.getView(1, null, grid);
		assertEquals("av receiver", ((TextView) cell.findViewById(R.id.textViewDeviceName)).getText().toString());
		assertEquals(R.drawable.av_receiver, shadowOf(((ImageView) cell.findViewById(R.id.imageViewIcon)).getDrawable()).getCreatedFromResId());
		((EditText) activity.findViewById(R.id.editTextSearch)).setText("ECE");
		idle();
		assertEquals(1, adapter.getCount());
		// getItem now indexes the filtered list, not the full one.
		assertEquals("av receiver", adapter.getItem(0));
		((EditText) activity.findViewById(R.id.editTextSearch)).setText("zz");
		idle();
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void oneCodesetOpensTheRemoteAndSeveralOpenTheCodesetListInNumberOrder() {
		DevicesActivity sony = start(DevicesActivity.class, new Intent(app(), DevicesActivity.class).putExtra("brand", "Sony"));
		GridView grid = (GridView) sony.findViewById(R.id.gridViewDevices);
		// Sony's av receiver has one codeset, 60, so the tap opens the remote with it straight
		// away.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		idle();
		Intent remote = next(sony);
		assertEquals(RemoteControlActivity.class.getName(), remote.getComponent().getClassName());
		assertEquals("60", ((CodesetInfo) remote.getSerializableExtra("codeset")).codesetNumber);

		DevicesActivity samsung = start(DevicesActivity.class, new Intent(app(), DevicesActivity.class).putExtra("brand", "Samsung"));
		grid = (GridView) samsung.findViewById(R.id.gridViewDevices);
		// Samsung's first device type has three codesets, so the tap opens the codeset list
		// instead.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		idle();
		Intent list = next(samsung);
		assertEquals(ConfigureCodesetsActivity.class.getName(), list.getComponent().getClassName());
		ConfigureCodesetsActivity codesets = start(ConfigureCodesetsActivity.class, list);
		ListView rows = (ListView) codesets.findViewById(R.id.listView);
		assertEquals(3, rows.getAdapter().getCount());
		assertNotNull(findText(rows, "tv 3"));
		@SuppressWarnings("unchecked")
		ArrayList<CodesetInfo> sorted = (ArrayList<CodesetInfo>) list.getSerializableExtra("codeset");
		// Numbers sort by value, giving 1 2 10 rather than the string order 1 10 2.
		assertEquals("1 2 10", sorted.get(0).codesetNumber + " " + sorted.get(1).codesetNumber + " " + sorted.get(2).codesetNumber);
		click(rows, 2);
		Intent opened = next(codesets);
		assertEquals("10", ((CodesetInfo) opened.getSerializableExtra("codeset")).codesetNumber);
		// Row index 2 is sent as codeset_position 3, so positions count from one.
		assertEquals(3, opened.getIntExtra("codeset_position", 0));
	}

	@Test
	public void anAboutLinkOpensItsAddressAndIsTracked() {
		AboutUsActivity activity = start(AboutUsActivity.class);
		activity.findViewById(R.id.clckFacebook).performClick();
		Intent view = next(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(TotalControllerConstants.FACEBOOK), view.getData());
		boolean tracked = false;
		// The event is confirmed from EasyTracker's log lines, matched on its category, action and
		// label.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			tracked |= item.msg.contains("category=ui_action, action=in_about, label=facebook_click");
		assertTrue(tracked);
	}

	@Test
	public void theMenuOffersMyRemotesOnlyWithASavedCodeset() {
		// With an empty database the menu icon is GONE.
		assertEquals(View.GONE, start(AllBrandsActivity.class).findViewById(R.id.imageViewMenu).getVisibility());
		saved(codeset("1", "Living room", "Power"));
		AllBrandsActivity activity = start(AllBrandsActivity.class);
		View menu = activity.findViewById(R.id.imageViewMenu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		idle();
		// My remotes is found by its text among the latest dialog's views.
		TextView myRemotes = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.my_remotes));
		myRemotes.performClick();
		assertEquals(SavedRemotesActivity.class.getName(), next(activity).getComponent().getClassName());
	}
}

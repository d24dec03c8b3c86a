/*
 * Tests the background tasks that fetch brands, device types and codesets from RemotesServer, and
 * how the launch reacts to the network. The tasks are run and then waited on with get(). The
 * screen tests change the shadowed ConnectivityManager state, send CONNECTIVITY_ACTION and idle
 * the looper so receivers and tasks finish before the asserts. A test that stops the server
 * restarts it in a finally block so later tests still reach it.
 */
package com.ir.totalcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;

import com.ir.totalcontroller.activities.DevicesActivity;
import com.ir.totalcontroller.activities.TopBrandsActivity;
import com.ir.totalcontroller.host.RemotesServer;
import com.ir.totalcontroller.tasks.GetBrandsTask;
import com.ir.totalcontroller.tasks.GetCodesetsTask;
import com.ir.totalcontroller.tasks.GetDevicesTask;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.types.CodesetInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkTest extends AppTestBase {

	@Test
	public void brandsDevicesAndCodesetsComeFromTheRemotesServer() throws Exception {
		assertEquals(Arrays.asList("Samsung", "Sony", "LG", "Philips", "Yamaha", "3M"), new GetBrandsTask().execute().get());
		assertEquals(Arrays.asList("tv", "av receiver", "dvd"), new GetDevicesTask().execute("Sony").get());
		// GetCodesetsTask takes the app context, then the brand and the device type in that order.
		ArrayList<CodesetInfo> codesets = new GetCodesetsTask(app()).execute("Sony", "av receiver").get();
		assertEquals(1, codesets.size());
		CodesetInfo codeset = codesets.get(0);
		assertEquals("60", codeset.codesetNumber);
		assertEquals("av receiver", codeset.deviceType);
		ButtonsInfo first = codeset.buttonsList.get(0);
		assertEquals("Power On", first.buttonLabel);
		assertEquals(40000, first.frequency);
		// Only the first four timings of the code are compared.
		assertArrayEquals(new int[] { 96, 24, 48, 24 }, Arrays.copyOf(first.code, 4));
	}

	@Test
	public void unknownNamesAndAnUnreachableServerGiveNull() throws Exception {
		// An unknown brand gets a 404 from the server, and the task returns null; the next line
		// checks the same for an unknown device type.
		assertNull(new GetDevicesTask().execute("Nobody").get());
		assertNull(new GetCodesetsTask(app()).execute("Sony", "toaster").get());
		// start() reuses the port kept from the first start, so the URL properties stay valid
		// after the restart.
		RemotesServer.stop();
		try {
			assertNull(new GetBrandsTask().execute().get());
		} finally {
			RemotesServer.start();
		}
	}

	@Test
	public void withoutNetworkTheLaunchShowsTheNoConnectionDialog() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the launch see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(TopBrandsActivity.class);
		assertNotNull(dialogWith(R.string.internet_needed));
	}

	@Test
	public void wifiConnectingFetchesTheFailedBrandsAgain() throws Exception {
		RemotesServer.stop();
		TopBrandsActivity activity;
		try {
			// The launch happens while the server is down, so its brand fetch fails and the search
			// list gets no adapter.
			activity = start(TopBrandsActivity.class);
		} finally {
			RemotesServer.start();
		}
		ListView brands = (ListView) activity.findViewById(R.id.listViewSearchResults);
		assertNull(brands.getAdapter());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reporting Wi-Fi as connected and broadcasting the change makes the launch screen fetch
		// the brands again; idle lets that fetch finish.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(6, brands.getAdapter().getCount());
	}

	@Test
	public void aConnectivityChangeWithoutWifiHardwareLeavesTheScreensRunning() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no Wi-Fi network info at all; the broadcast that follows must leave both
		// screens running.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		start(TopBrandsActivity.class);
		DevicesActivity devices = start(DevicesActivity.class, new Intent(app(), DevicesActivity.class).putExtra("brand", "Sony"));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Three is the number of device types the server lists for Sony, as the first test
		// asserts.
		assertEquals(3, ((GridView) devices.findViewById(R.id.gridViewDevices)).getAdapter().getCount());
	}
}

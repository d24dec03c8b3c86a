/*
 * Runs the app as an LG phone without a platform IR emitter, where remotes come from the static
 * devices list of the LG IR blaster SDK, and sends and deletes go back to it. Each test seeds or
 * empties that list and launches TopBrandsActivity. It then checks one of three things: the saved
 * codesets made from the devices, the add-a-remote prompt, or the no-IR dialog when the SDK
 * reports itself absent.
 */
package com.ir.totalcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ir.totalcontroller.activities.RemoteControlActivity2;
import com.ir.totalcontroller.activities.TopBrandsActivity;
import com.ir.totalcontroller.host.ShadowConsumerIrManager;
import com.ir.totalcontroller.types.CodesetInfo;
import com.lge.hardware.IRBlaster.Device;
import com.lge.hardware.IRBlaster.IRAction;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRFunction;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** An LG phone without the platform's IR service, working through the LG IR blaster SDK. */
public class LgeTest extends AppTestBase {

	@Before
	public void lgPhoneWithoutIrService() {
		// Together these make the phone report LG as maker and make ConsumerIrManager report no
		// emitter.
		ShadowBuild.setManufacturer("LGE");
		ShadowConsumerIrManager.hasEmitter = false;
	}

	private static void addBlasterDevice() {
		Device device = new Device();
		device.Id = 7;
		device.Brand = "LG";
		device.DeviceTypeName = "tv";
		device.Name = "Bedroom";
		device.KeyFunctions = new ArrayList<IRFunction>();
		for (String label : new String[] { "Power", "Input" }) {
			IRFunction function = new IRFunction();
			function.Name = label;
			// Each id follows the list size, so Power gets 10 and Input gets 11; the test below
			// looks for 11.
			function.Id = 10 + device.KeyFunctions.size();
			device.KeyFunctions.add(function);
		}
		IRBlaster.devices.add(device);
	}

	@Test
	public void blasterDevicesBecomeSavedRemotesThatSendAndDeleteThroughIt() {
		addBlasterDevice();
		Device keyless = new Device();
		// This device's KeyFunctions stays null; only the device with id 7 may become a saved
		// remote.
		IRBlaster.devices.add(keyless);
		TopBrandsActivity launch = start(TopBrandsActivity.class);
		assertEquals(1, savedCodesets().size());
		CodesetInfo saved = savedCodesets().get(0);
		assertEquals(7, saved.lgeId);
		assertEquals("Bedroom", saved.name);
		// The saved JSON puts the SDK function id where a button's frequency goes, here 11 for
		// Input.
		assertTrue(saved.jsonAsString.contains("\"Input\":{\"frequency\":11"));
		RemoteControlActivity2 pager = start(RemoteControlActivity2.class, next(launch));

		findText(pager.findViewById(R.id.pager), "Input").performClick();
		idle();
		IRAction sent = IRBlaster.sent.get(0);
		// Pressing Input reaches the SDK as one IRAction with device 7, function 11 and duration
		// 300.
		assertEquals("7 11 300", sent.deviceId + " " + sent.functionId + " " + sent.duration);

		pager.findViewById(R.id.imageViewMenu).performClick();
		idle();
		((android.view.View) findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				app().getString(R.string.delete)).getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
		idle();
		// Deleting the remote removes device 7 from the SDK's list and leaves the keyless device
		// in place.
		assertEquals(Arrays.asList(keyless), IRBlaster.devices);
	}

	@Test
	public void withoutDevicesItAsksToAddOne() {
		TopBrandsActivity activity = start(TopBrandsActivity.class);
		Dialog ask = dialogWith(R.string.add_remote_control);
		ask.findViewById(R.id.buttonYes).performClick();
		// Yes runs the SDK's add flow, which appends one device to the list, which was empty.
		assertEquals(1, IRBlaster.devices.size());

		// The list is emptied again, so the second launch also finds no device and asks again.
		IRBlaster.devices.clear();
		activity = start(TopBrandsActivity.class);
		dialogWith(R.string.add_remote_control).findViewById(R.id.buttonNo).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutTheSdkTheNoIrDialogShows() {
		// With the SDK absent, getIRBlaster returns null and isSdkSupported returns false.
		IRBlaster.present = false;
		start(TopBrandsActivity.class);
		assertNotNull(dialogWith(R.string.error_no_ir));
	}
}

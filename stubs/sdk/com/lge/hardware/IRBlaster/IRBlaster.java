/*
 * Stand-in for the LG IR blaster SDK, which no registry serves; the blaster is a device. It keeps
 * its devices in memory, tells the callback at once that it is ready and records what sendIR
 * receives. A test may give it devices (devices) or make it absent (present = false).
 */
package com.lge.hardware.IRBlaster;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class IRBlaster {
	public static boolean present = true;
	public static final List<Device> devices = new ArrayList<Device>();
	public static final List<IRAction> sent = new ArrayList<IRAction>();

	private final IRBlasterCallback callback;

	private IRBlaster(IRBlasterCallback callback) {
		this.callback = callback;
	}

	public static IRBlaster getIRBlaster(Context context, IRBlasterCallback callback) {
		if (!present)
			return null;
		IRBlaster blaster = new IRBlaster(callback);
		callback.IRBlasterReady();
		return blaster;
	}

	public static boolean isSdkSupported(Context context) {
		return present;
	}

	public Device[] getDevices() throws RemoteException {
		return devices.toArray(new Device[devices.size()]);
	}

	/** The SDK's own add flow: here it adds a device with no keys yet and reports its id. */
	public void addDevice() {
		Device device = new Device();
		device.Id = devices.isEmpty() ? 1 : devices.get(devices.size() - 1).Id + 1;
		device.KeyFunctions = new ArrayList<IRFunction>();
		devices.add(device);
		callback.newDeviceId(device.Id);
	}

	public void deleteDevice(int id) {
		for (int i = devices.size() - 1; i >= 0; i--)
			if (devices.get(i).Id == id)
				devices.remove(i);
	}

	public void sendIR(IRAction action) {
		sent.add(action);
	}

	public void stopIR() {
	}

	public void close() {
	}
}

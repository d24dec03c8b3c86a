/*
 * Stand-in for the LG IR blaster SDK's send request (see IRBlaster here).
 */
package com.lge.hardware.IRBlaster;

public class IRAction {
	public final int deviceId, functionId, duration;

	public IRAction(int deviceId, int functionId, int duration) {
		this.deviceId = deviceId;
		this.functionId = functionId;
		this.duration = duration;
	}
}

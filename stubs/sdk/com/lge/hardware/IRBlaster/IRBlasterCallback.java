/*
 * Stand-in for the LG IR blaster SDK's callback (see IRBlaster here).
 */
package com.lge.hardware.IRBlaster;

public interface IRBlasterCallback {
	void IRBlasterReady();

	void newDeviceId(int id);
}

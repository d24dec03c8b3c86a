/*
 * Stand-in for the LG IR blaster SDK's device (see IRBlaster here).
 */
package com.lge.hardware.IRBlaster;

import java.util.List;

public class Device {
	public int Id;
	public String Brand, DeviceTypeName, Name;
	public List<IRFunction> KeyFunctions;
}

/*
 * Stand-in for the LG IR blaster SDK's key function (see IRBlaster here).
 */
package com.lge.hardware.IRBlaster;

public class IRFunction {
	public String Name;
	public int Id;
}

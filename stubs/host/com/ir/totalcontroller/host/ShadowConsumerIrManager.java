/*
 * Stand-in for the phone's IR emitter, a device: a Robolectric shadow of ConsumerIrManager, which
 * Robolectric does not publish. It reports an emitter (a test may turn it off with hasEmitter)
 * and records each transmit in frequencies and patterns.
 */
package com.ir.totalcontroller.host;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {
	public static boolean hasEmitter = true;
	public static final List<Integer> frequencies = new ArrayList<Integer>();
	public static final List<int[]> patterns = new ArrayList<int[]>();

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected boolean hasIrEmitter() {
		return hasEmitter;
	}

	@Implementation
	protected void transmit(int carrierFrequency, int[] pattern) {
		frequencies.add(carrierFrequency);
		patterns.add(pattern);
	}
}

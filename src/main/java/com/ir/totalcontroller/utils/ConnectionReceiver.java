package com.ir.totalcontroller.utils;

import android.content.BroadcastReceiver;

/**
 * Receiver of connectivity changes; each screen supplies onReceive to fetch again.
 */
public abstract class ConnectionReceiver extends BroadcastReceiver {
}

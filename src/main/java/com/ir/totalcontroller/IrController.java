/*
 * Sends infrared patterns through one of two device back ends, chosen by platform level. Below API
 * 19 it uses a reflected "write_irsend" method on the "irda" system service, which takes a
 * comma-joined string. From API 19 on it uses ConsumerIrManager. irInit must run before irSend,
 * because it fills the service fields that irSend uses, and it reports whether an emitter was
 * found. On API 20 and up each pattern entry is first rescaled from carrier cycles to
 * microseconds, and failures are logged to Crashlytics rather than thrown.
 */
package com.ir.totalcontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IrController {
	private Context context;
	private ConsumerIrManager mIrManager;
	private Method irWrite;
	private Object irdaService;
	
	public IrController(Context c) {
		this.context = c;
	}
	
	@SuppressLint({"InlinedApi","NewApi"})
	public boolean irInit() {
		// Starts true, so on the legacy path success means the lookup finished without a missing
		// method or a null service.
		boolean hasIrEmitter = true;
		if(Build.VERSION.SDK_INT < 19) {
			try {
				irdaService = context.getSystemService("irda");
				Class<?>[] paramString = new Class<?>[1];
				paramString[0] = String.class;
				Class<?> cl = irdaService.getClass();
				irWrite = cl.getMethod("write_irsend", paramString);
			} catch (NoSuchMethodException e) {
				hasIrEmitter = false;
				Crashlytics.logException(e);
			} catch(NullPointerException e) {
				hasIrEmitter = false;
				Crashlytics.logException(e);
			}
		}
		else {
			mIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
			if (mIrManager == null) {
				hasIrEmitter = false;
			} else {
				hasIrEmitter = mIrManager.hasIrEmitter();
			}
		}
		return hasIrEmitter;
	}
	
	@SuppressLint("NewApi")
	public void irSend(int frequency, int[] pattern) {
		if(Build.VERSION.SDK_INT < 19) {
			String irCode = irCodesToStringFormatted(frequency, pattern);
			try {
				irWrite.invoke(irdaService, irCode);
			} catch (IllegalArgumentException e) {
				Crashlytics.logException(e);
			} catch (IllegalAccessException e) {
				Crashlytics.logException(e);
			} catch (InvocationTargetException e) {
				Crashlytics.logException(e);
			} catch(NullPointerException e){
				Crashlytics.logException(e);
			}	
		}
		else {
			if ( mIrManager.hasIrEmitter() ) {
	            try {
	            	// API 19 transmits the pattern unchanged, while 20 and up convert each entry
	            	// first.
	            	if(Build.VERSION.SDK_INT >= 20) {
	            		int[] calculatedPattern = calculateCodesForLollipop(frequency, pattern);
	            		mIrManager.transmit(frequency, calculatedPattern);
	            	}
	            	else {
	            		mIrManager.transmit(frequency, pattern);
	            	}  
	            } catch (IllegalArgumentException e) {
	            	Crashlytics.logException(e);
	            }
	        }
		}
	}
	
	private String irCodesToStringFormatted(int frequency, int[] pattern) {
		String irCode = frequency + ",";
		for (int i = 0; i < pattern.length; i++) {
			irCode = irCode + pattern[i] + ",";
		}
        // Drops the trailing comma: frequency 38000 with pattern {1,2} gives "38000,1,2", and an
        // empty pattern gives "38000".
        irCode = irCode.substring(0, irCode.length() - 1);
        return irCode;
	}
	
	private int[] calculateCodesForLollipop(int frequency, int[] pattern) {
		int oldCodes[]= pattern;
		int newCodes[];
		
		// A null pattern yields an empty array rather than failing.
		if(oldCodes==null) {
			newCodes= new int[0];
		}
		else {
			newCodes = new int[oldCodes.length];
			for(int i=0; i<oldCodes.length;i++) {
				
				//By frequency - set numbers to  the micro seconds unit. 
				//frequency * 1 000 000 microsecond * oldCode /  1 000 000 microsecond / frequency - strips frequency out of the oldCode
				double newCode = (double) oldCodes[i] / frequency * 1000000;
				// Example: 38 cycles at 38000 Hz give 38 / 38000 * 1000000 = 1000 microseconds,
				// and the cast truncates any fraction.
				newCodes[i] = (int) newCode;
			}
		}		
		return newCodes;
		
	}
}

package com.ir.totalcontroller.types;

import java.io.Serializable;

/**
 * One remote button: its label, carrier frequency and code in carrier cycles. For LG blaster
 * codesets the frequency holds the blaster's function id.
 */
public class ButtonsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String buttonLabel;
	public int frequency;
	public int[] code;
}

/*
 * Wraps a context, kept in ctx when built with registration details.
 */
package com.sydera.vvm.gcm.adk;

import android.content.Context;

public class RegisterVvmAdkCall {
	private Context ctx;
	public RegisterVvmAdkCall(Context context, String shortCode, String deviceNumber, String pin) {
		ctx = context;
	}
}

/*
 * Holds no state; its constructor takes context, short code and device number.
 */
package com.sydera.vvm.gcm.adk;

import android.content.Context;

public class GetPwdAdkCall {

	public GetPwdAdkCall(Context context, String shortCode, String deviceNumber) {
	}
}

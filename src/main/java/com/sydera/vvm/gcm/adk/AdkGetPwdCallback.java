/*
 * Callback told whether a GetPwd call finished successfully or not.
 */
package com.sydera.vvm.gcm.adk;

public interface AdkGetPwdCallback {
	void onFinishGetPwdCall(boolean isSuccess);
}

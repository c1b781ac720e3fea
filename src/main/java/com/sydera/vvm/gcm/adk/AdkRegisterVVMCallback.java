/*
 * Callback told whether a register VVM call succeeded or not.
 */
package com.sydera.vvm.gcm.adk;

public interface AdkRegisterVVMCallback {
	void onFinishRegisterVVMCall(boolean isSuccess);
}

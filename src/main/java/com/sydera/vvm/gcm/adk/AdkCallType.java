/*
 * Lists the two call kinds, GetPwd and RegisterVvm, as plain constants.
 */
package com.sydera.vvm.gcm.adk;

public enum AdkCallType {
	GetPwd,
	RegisterVvm
}

/*
 * Like AccountStore but without a user argument; updates take an AccountInfo.Builder.
 */
package com.sydera.vvm.imap;

public interface AccountStoreWrapper {
	AccountInfo getAccountInfo();
	void updateAccountInfo(AccountInfo.Builder accountInfoBuilder);
}

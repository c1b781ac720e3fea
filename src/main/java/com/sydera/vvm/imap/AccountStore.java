/*
 * Reads and updates AccountInfo records, with lookups keyed by an IMAP user name.
 */
package com.sydera.vvm.imap;

public interface AccountStore {

    AccountInfo getAccountInfo(String imapUser) ;

    void updateAccountInfo(AccountInfo accountInfo);
}

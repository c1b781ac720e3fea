package com.sydera.vvm.imap;

/**
 * Account data of one IMAP user. Only the types are used so far, by AccountStore and
 * AccountStoreWrapper.
 */
public class AccountInfo {

    public static class Builder {
    }
}

package com.sydera.vvm.imap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The IMAP account as a store URI: imap+tls+://user:password@host:port when secure (STARTTLS
 * where the server offers it, as port 143 from the STATUS SMS wants), imap://... otherwise. User
 * and password are percent-encoded, since the user name holds slashes.
 */
public class AccountDetails {

    private final String mUserName;
    private final String mPassword;
    private final String mServerAddress;
    private final int mPort;
    private final boolean mSecureConnection;

    public AccountDetails(String userName, String password, String serverAddress, int port,
            boolean secureConnection) {
        mUserName = userName;
        mPassword = password;
        mServerAddress = serverAddress;
        mPort = port;
        mSecureConnection = secureConnection;
    }

    public String getUriString() throws UnsupportedEncodingException {
        return (mSecureConnection ? "imap+tls+://" : "imap://") + encode(mUserName) + ":"
                + encode(mPassword) + "@" + mServerAddress + ":" + mPort;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }
}

// Stand-in for the mail library's Body, written for this app.
package com.android.email.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Body {

    /** The content, transfer-decoded. */
    InputStream getInputStream() throws MessagingException;

    /** The content as it goes into a message, i.e. already in its transfer encoding. */
    void writeTo(OutputStream out) throws IOException, MessagingException;
}

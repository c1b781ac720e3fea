// Stand-in for the mail library's MessagingException, written for this app.
package com.android.email.mail;

/** Checked failure of a mail operation; wraps the cause from the protocol layer. */
public class MessagingException extends Exception {

    public MessagingException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

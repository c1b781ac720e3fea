// Stand-in for the mail library's Flag, written for this app.
package com.android.email.mail;

/**
 * Message flags. The app sends ordinal() in broadcasts. On the server (ImapStore) SEEN, DELETED,
 * FLAGGED and RECENT are the IMAP system flags; UNHEARD and CNS_Greeting_On are the keywords
 * $UNHEARD and $CNS-Greeting-On.
 */
public enum Flag {
    DELETED, SEEN, FLAGGED, RECENT, UNHEARD, CNS_Greeting_On
}

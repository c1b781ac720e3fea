// Stand-in for the mail library's FetchProfile, written for this app.
package com.android.email.mail;

import java.util.ArrayList;

/** What Folder.fetch loads: BODY loads the whole message, every other item its flags and headers. */
public class FetchProfile extends ArrayList<FetchProfile.Item> {

    public enum Item {
        ENVELOPE, FLAGS, BODY, BODY_SANE
    }
}

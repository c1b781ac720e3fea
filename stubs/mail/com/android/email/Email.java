// Stand-in for the mail library's Email class, written for this app.
package com.android.email;

import android.content.Context;

public class Email {

    /** Fetched bodies are kept in memory, so there is no temporary directory to set. */
    public static void setTempDirectory(Context context) {
    }
}

// Stand-in for the mail library's BodyPart, written for this app.
package com.android.email.mail;

import java.util.Locale;

import javax.mail.internet.InternetHeaders;

public abstract class BodyPart {

    protected final InternetHeaders mHeaders = new InternetHeaders();
    protected Body mBody;

    /** Lower-case type/subtype of the Content-Type header, without parameters. */
    public String getMimeType() {
        return getHeader("Content-Type")[0].split(";")[0].trim().toLowerCase(Locale.ROOT);
    }

    /** All values of the header (name in any case), or null when the part has none. */
    public String[] getHeader(String name) {
        return mHeaders.getHeader(name);
    }

    public Body getBody() {
        return mBody;
    }
}

// Stand-in for the mail library's Message, written for this app.
package com.android.email.mail;

import java.text.ParseException;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MailDateFormat;

/** A message of a folder: its UID, and the headers, flags and body the last fetch loaded. */
public abstract class Message {

    protected String mUid;
    protected InternetHeaders mHeaders = new InternetHeaders();
    protected final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);
    protected Body mBody;

    public String getUid() {
        return mUid;
    }

    /** The Message-ID header, or null. */
    public String getMessageId() throws MessagingException {
        String[] id = getHeader("Message-ID");
        return id.length == 0 ? null : id[0];
    }

    /** The Date header, or null. */
    public Date getSentDate() throws MessagingException {
        String[] date = getHeader("Date");
        try {
            return date.length == 0 ? null : new MailDateFormat().parse(date[0]);
        } catch (ParseException e) {
            throw new MessagingException(e);
        }
    }

    public Flag[] getFlags() {
        return mFlags.toArray(new Flag[0]);
    }

    /** Sets or clears the flag on the server and then in this object. */
    public abstract void setFlag(Flag flag, boolean set) throws MessagingException;

    /** All values of the header (name in any case); empty when the message has none. */
    public String[] getHeader(String name) throws MessagingException {
        String[] values = mHeaders.getHeader(name);
        return values == null ? new String[0] : values;
    }

    public void addHeader(String name, String value) {
        mHeaders.addHeader(name, value);
    }

    public void setBody(Body body) {
        mBody = body;
    }

    public Body getBody() {
        return mBody;
    }
}

// Stand-in for the mail library's Multipart, written for this app.
package com.android.email.mail;

import java.util.ArrayList;
import java.util.List;

public abstract class Multipart implements Body {

    protected final List<BodyPart> mParts = new ArrayList<BodyPart>();
    protected String mContentType;

    public int getCount() {
        return mParts.size();
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public String getContentType() {
        return mContentType;
    }
}

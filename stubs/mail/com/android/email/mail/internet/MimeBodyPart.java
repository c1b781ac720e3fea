// Stand-in for the mail library's MimeBodyPart, written for this app.
package com.android.email.mail.internet;

import com.android.email.mail.Body;
import com.android.email.mail.BodyPart;
import com.android.email.mail.MessagingException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public class MimeBodyPart extends BodyPart {

    public MimeBodyPart(Body body, String contentType) {
        mBody = body;
        addHeader("Content-Type", contentType);
    }

    public void addHeader(String name, String value) {
        mHeaders.addHeader(name, value);
    }

    /** Writes the header lines, a blank line, then the body as it writes itself. */
    void writeTo(OutputStream out) throws IOException, MessagingException {
        for (Enumeration<String> lines = mHeaders.getAllHeaderLines(); lines.hasMoreElements(); ) {
            out.write((lines.nextElement() + "\r\n").getBytes("UTF-8"));
        }
        out.write("\r\n".getBytes("UTF-8"));
        mBody.writeTo(out);
    }
}

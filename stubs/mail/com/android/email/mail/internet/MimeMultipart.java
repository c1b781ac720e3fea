// Stand-in for the mail library's MimeMultipart, written for this app.
package com.android.email.mail.internet;

import com.android.email.mail.BodyPart;
import com.android.email.mail.MessagingException;
import com.android.email.mail.Multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class MimeMultipart extends Multipart {

    private String mBoundary;

    public MimeMultipart() {
        this("multipart/mixed");
    }

    /** A multipart read from a server, with the message's Content-Type. */
    public MimeMultipart(String contentType) {
        mContentType = contentType;
    }

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
    }

    /** Makes the boundary this multipart is written with; the caller names it in the message's Content-Type. */
    public String generateBoundary() {
        mBoundary = "vvm-" + UUID.randomUUID();
        return mBoundary;
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        for (BodyPart part : mParts) {
            out.write(("\r\n--" + mBoundary + "\r\n").getBytes("UTF-8"));
            ((MimeBodyPart) part).writeTo(out);
        }
        out.write(("\r\n--" + mBoundary + "--\r\n").getBytes("UTF-8"));
    }

    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException(e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}

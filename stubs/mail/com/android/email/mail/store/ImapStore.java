// Stand-in for the mail library's IMAP store, written for this app; Jakarta Mail does the protocol work.
package com.android.email.mail.store;

import android.content.Context;

import com.android.email.mail.Body;
import com.android.email.mail.FetchProfile;
import com.android.email.mail.Flag;
import com.android.email.mail.Folder;
import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;
import com.android.email.mail.Store;
import com.android.email.mail.internet.MimeBodyPart;
import com.android.email.mail.internet.MimeMultipart;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.imap.protocol.BODY;
import com.sun.mail.imap.protocol.FLAGS;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.IMAPResponse;
import com.sun.mail.imap.protocol.UID;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePartDataSource;

public class ImapStore extends Store {

    private static final Map<String, ImapStore> sStores = new HashMap<String, ImapStore>();

    private final Session mSession;
    private final IMAPStore mStore;
    private final Map<String, ImapFolder> mFolders = new HashMap<String, ImapFolder>();

    /**
     * uri is imap+tls+://user:password@host:port (STARTTLS when the server offers it) or
     * imap://user:password@host:port, user and password percent-encoded. All callers of one uri
     * share one store (its connections: one per open mailbox, one more); it connects on first use.
     */
    public static synchronized Store newInstance(String uri, Context context, Object callbacks)
            throws MessagingException {
        ImapStore store = sStores.get(uri);
        if (store == null) {
            store = new ImapStore(uri);
            sStores.put(uri, store);
        }
        return store;
    }

    private ImapStore(String uri) throws MessagingException {
        try {
            URI parsed = new URI(uri);
            String[] userInfo = parsed.getRawUserInfo().split(":", 2);
            Properties props = new Properties();
            props.setProperty("mail.imap.starttls.enable", String.valueOf(parsed.getScheme().startsWith("imap+tls")));
            mSession = Session.getInstance(props);
            mStore = new IMAPStore(mSession, new URLName("imap", parsed.getHost(), parsed.getPort(), null,
                    URLDecoder.decode(userInfo[0], "UTF-8"), URLDecoder.decode(userInfo[1], "UTF-8")));
        } catch (Exception e) {
            throw new MessagingException(e);
        }
    }

    private synchronized IMAPStore connected() throws javax.mail.MessagingException {
        if (!mStore.isConnected()) {
            mStore.connect();
        }
        return mStore;
    }

    public Folder[] getPersonalNamespaces() throws MessagingException {
        try {
            List<Folder> folders = new ArrayList<Folder>();
            for (javax.mail.Folder folder : connected().getDefaultFolder().list("*")) {
                if ((folder.getType() & javax.mail.Folder.HOLDS_MESSAGES) != 0) {
                    folders.add(getFolder(folder.getFullName()));
                }
            }
            return folders.toArray(new Folder[0]);
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e);
        }
    }

    public synchronized Folder getFolder(String name) throws MessagingException {
        ImapFolder folder = mFolders.get(name);
        if (folder == null) {
            try {
                folder = new ImapFolder(name, (IMAPFolder) connected().getFolder(name));
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(e);
            }
            mFolders.put(name, folder);
        }
        return folder;
    }

    public void Xclose_nut() throws MessagingException {
        try {
            command((IMAPFolder) connected().getDefaultFolder(), "XCLOSE_NUT");
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e);
        }
    }

    /**
     * Sends one command on the folder's connection (the store's when the folder is not open) and
     * returns the responses; NO or BAD throws.
     */
    private static Response[] command(IMAPFolder folder, final String command) throws javax.mail.MessagingException {
        return (Response[]) folder.doCommand(new IMAPFolder.ProtocolCommand() {
            public Object doCommand(IMAPProtocol protocol) throws ProtocolException {
                Response[] responses = protocol.command(command, null);
                protocol.notifyResponseHandlers(responses);
                protocol.handleResult(responses[responses.length - 1]);
                return responses;
            }
        });
    }

    /** SEEN, DELETED, FLAGGED and RECENT are IMAP system flags; the others the keyword "$" + name, "_" as "-". */
    private static Flags imapFlag(Flag flag) {
        switch (flag) {
            case SEEN:
                return new Flags(Flags.Flag.SEEN);
            case DELETED:
                return new Flags(Flags.Flag.DELETED);
            case FLAGGED:
                return new Flags(Flags.Flag.FLAGGED);
            case RECENT:
                return new Flags(Flags.Flag.RECENT);
            default:
                return new Flags("$" + flag.name().replace('_', '-'));
        }
    }

    /** Fully buffered content. */
    private static Body bytes(InputStream in) throws IOException {
        final byte[] data = IOUtils.toByteArray(in);
        return new Body() {
            public InputStream getInputStream() {
                return new ByteArrayInputStream(data);
            }

            public void writeTo(OutputStream out) throws IOException {
                out.write(data);
            }
        };
    }

    private class ImapFolder extends Folder {

        private final String mName;
        private final IMAPFolder mFolder;

        ImapFolder(String name, IMAPFolder folder) {
            mName = name;
            mFolder = folder;
        }

        public synchronized void open(OpenMode mode, Object callbacks) throws MessagingException {
            try {
                if (!mFolder.isOpen()) {
                    connected();
                    mFolder.open(javax.mail.Folder.READ_WRITE);
                }
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(e);
            }
        }

        public String getName() {
            return mName;
        }

        public Message createMessage(String uid) {
            return new ImapMessage(this, uid);
        }

        public Message getMessage(String uid) throws MessagingException {
            return search("UID " + uid).length == 0 ? null : new ImapMessage(this, uid);
        }

        public Message[] getMessages(Object listener) throws MessagingException {
            return search("NOT DELETED");
        }

        /** The messages UID SEARCH finds with these criteria. */
        private Message[] search(String criteria) throws MessagingException {
            List<Message> found = new ArrayList<Message>();
            try {
                for (Response response : command(mFolder, "UID SEARCH " + criteria)) {
                    if (response instanceof IMAPResponse && ((IMAPResponse) response).keyEquals("SEARCH")) {
                        for (long uid; (uid = response.readLong()) != -1; ) {
                            found.add(new ImapMessage(this, String.valueOf(uid)));
                        }
                    }
                }
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(e);
            }
            return found.toArray(new Message[0]);
        }

        public void fetch(Message[] messages, FetchProfile fp, Object listener) throws MessagingException {
            if (messages.length == 0) {
                return;
            }
            Map<Long, ImapMessage> byUid = new HashMap<Long, ImapMessage>();
            StringBuilder uids = new StringBuilder();
            for (Message message : messages) {
                byUid.put(Long.valueOf(message.getUid()), (ImapMessage) message);
                uids.append(uids.length() == 0 ? "" : ",").append(message.getUid());
            }
            boolean whole = fp.contains(FetchProfile.Item.BODY);
            try {
                for (Response response : command(mFolder, "UID FETCH " + uids + " (UID FLAGS "
                        + (whole ? "BODY.PEEK[]" : "BODY.PEEK[HEADER]") + ")")) {
                    UID uid = response instanceof FetchResponse ? ((FetchResponse) response).getItem(UID.class) : null;
                    ImapMessage message = uid == null ? null : byUid.get(uid.uid);
                    if (message != null) {
                        FetchResponse fetched = (FetchResponse) response;
                        message.load(fetched.getItem(FLAGS.class), IOUtils.toByteArray(fetched.getItem(BODY.class)
                                .getByteArrayInputStream()), whole);
                    }
                }
            } catch (javax.mail.MessagingException | IOException e) {
                throw new MessagingException(e);
            }
        }

        public void copyMessages(Message[] messages, Folder folder, Object callbacks) throws MessagingException {
            try {
                mFolder.copyMessages(imapMessages(messages), ((ImapFolder) folder).mFolder);
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(e);
            }
        }

        public void appendMessageWithFlags(Message[] messages, Flag[] flags) throws MessagingException {
            try {
                javax.mail.Message[] mime = new javax.mail.Message[messages.length];
                for (int i = 0; i < messages.length; i++) {
                    // Parsed from the message's own text, which Jakarta then sends unchanged.
                    mime[i] = new MimeMessage(mSession, new ByteArrayInputStream(((ImapMessage) messages[i]).text()));
                    for (Flag flag : flags) {
                        mime[i].setFlags(imapFlag(flag), true);
                    }
                }
                mFolder.appendMessages(mime);
            } catch (javax.mail.MessagingException | IOException e) {
                throw new MessagingException(e);
            }
        }

        public void expunge() throws MessagingException {
            try {
                mFolder.expunge();
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(e);
            }
        }

        public void UIDexpunge(List<Message> messages, Object callbacks) throws MessagingException {
            try {
                mFolder.expunge(imapMessages(messages.toArray(new Message[0])));
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(e);
            }
        }

        /** Jakarta's objects for the messages, found by UID. */
        private javax.mail.Message[] imapMessages(Message[] messages) throws javax.mail.MessagingException {
            javax.mail.Message[] found = new javax.mail.Message[messages.length];
            for (int i = 0; i < messages.length; i++) {
                found[i] = mFolder.getMessageByUID(Long.parseLong(messages[i].getUid()));
            }
            return found;
        }
    }

    private class ImapMessage extends Message {

        private final ImapFolder mFolder;

        ImapMessage(ImapFolder folder, String uid) {
            mFolder = folder;
            mUid = uid;
        }

        public void setFlag(Flag flag, boolean set) throws MessagingException {
            try {
                mFolder.imapMessages(new Message[] { this })[0].setFlags(imapFlag(flag), set);
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(e);
            }
            if (set) {
                mFlags.add(flag);
            } else {
                mFlags.remove(flag);
            }
        }

        /** Takes flags and headers from a fetch, and the body too when the whole message was fetched. */
        private void load(Flags flags, byte[] data, boolean whole) throws javax.mail.MessagingException, IOException {
            mFlags.clear();
            for (Flag flag : Flag.values()) {
                if (flags.contains(imapFlag(flag))) {
                    mFlags.add(flag);
                }
            }
            mHeaders = new InternetHeaders(new ByteArrayInputStream(data));
            if (!whole) {
                return;
            }
            MimeMessage mime = new MimeMessage(mSession, new ByteArrayInputStream(data));
            if (!mime.isMimeType("multipart/*")) {
                mBody = bytes(mime.getInputStream());
                return;
            }
            javax.mail.internet.MimeMultipart parts = new javax.mail.internet.MimeMultipart(new MimePartDataSource(mime));
            MimeMultipart multipart = new MimeMultipart(mime.getContentType());
            for (int i = 0; i < parts.getCount(); i++) {
                javax.mail.internet.MimeBodyPart part = (javax.mail.internet.MimeBodyPart) parts.getBodyPart(i);
                MimeBodyPart copy = new MimeBodyPart(bytes(part.getInputStream()), part.getContentType());
                for (Enumeration<Header> headers = part.getAllHeaders(); headers.hasMoreElements(); ) {
                    Header header = headers.nextElement();
                    if (!header.getName().equalsIgnoreCase("Content-Type")) {
                        copy.addHeader(header.getName(), header.getValue());
                    }
                }
                multipart.addBodyPart(copy);
            }
            mBody = multipart;
        }

        /** The message as RFC 822 text: header lines, a blank line, then the body as it writes itself. */
        private byte[] text() throws IOException, MessagingException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Enumeration<String> lines = mHeaders.getAllHeaderLines(); lines.hasMoreElements(); ) {
                out.write((lines.nextElement() + "\r\n").getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
            mBody.writeTo(out);
            return out.toByteArray();
        }
    }
}

// Stand-in for the mail library's Folder, written for this app.
package com.android.email.mail;

import java.util.List;

/** A mailbox. The callbacks and listeners the app passes are always null and unused. */
public abstract class Folder {

    public enum OpenMode {
        READ_WRITE
    }

    /** Selects the mailbox; does nothing when it is already open. */
    public abstract void open(OpenMode mode, Object callbacks) throws MessagingException;

    /** The full mailbox name, as Store.getFolder takes it. */
    public abstract String getName();

    /** A new message to fill with headers and a body and append. */
    public abstract Message createMessage(String uid);

    /** The message with this UID, flagged deleted or not; null when there is none. */
    public abstract Message getMessage(String uid) throws MessagingException;

    /** The messages not flagged deleted, by ascending UID; nothing is loaded until fetch. */
    public abstract Message[] getMessages(Object listener) throws MessagingException;

    /** Loads flags and all headers, or with FetchProfile.Item.BODY the whole message; never sets \Seen. */
    public abstract void fetch(Message[] messages, FetchProfile fp, Object listener) throws MessagingException;

    public abstract void copyMessages(Message[] messages, Folder folder, Object callbacks) throws MessagingException;

    /** Appends the messages as their bodies write themselves, with the given flags. */
    public abstract void appendMessageWithFlags(Message[] messages, Flag[] flags) throws MessagingException;

    /** Removes every message flagged deleted. */
    public abstract void expunge() throws MessagingException;

    /** Removes just these messages, which must be flagged deleted. */
    public abstract void UIDexpunge(List<Message> messages, Object callbacks) throws MessagingException;
}

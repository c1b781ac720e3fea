// Stand-in for the mail library's Store, written for this app.
package com.android.email.mail;

/** A mail account on a server. */
public abstract class Store {

    /** Every selectable mailbox of the account, INBOX included. */
    public abstract Folder[] getPersonalNamespaces() throws MessagingException;

    /** The one Folder object of this store for the mailbox name. */
    public abstract Folder getFolder(String name) throws MessagingException;

    /** Sends the OMTP XCLOSE_NUT command (closes the new-user tutorial); NO or BAD throws. */
    public abstract void Xclose_nut() throws MessagingException;
}

// Stand-in for the carrier's voicemail IMAP server, for tests and manual runs: GreenMail behind a proxy that answers XCLOSE_NUT.
package com.sydera.vvm.stubs;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeMessage;

/**
 * Serves IMAP on host:port. Each connection is relayed byte for byte to a GreenMail IMAP server on a
 * free loopback port, except the OMTP command "tag XCLOSE_NUT", which the relay answers OK itself and
 * records for the account named by the connection's LOGIN line. It answers at once, so only clients
 * that wait for each reply (as Jakarta Mail does) see replies in order.
 */
public class VoicemailServer {

    /** A client line ending in {n} or {n+} is followed by n bytes of literal data. */
    private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\+?\\}$");

    private final GreenMail mGreenMail;
    private final int mImapPort;
    private final ServerSocket mListener;
    private final Set<String> mNutClosed = Collections.synchronizedSet(new HashSet<String>());

    /** Starts listening on host:port; port 0 takes a free port (see getPort). */
    public VoicemailServer(String host, int port) throws IOException {
        ServerSocket probe = new ServerSocket(0);
        mImapPort = probe.getLocalPort();
        probe.close();
        mGreenMail = new GreenMail(new ServerSetup(mImapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        mGreenMail.start();
        mListener = new ServerSocket(port, 50, InetAddress.getByName(host));
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket client = mListener.accept();
                        final Socket server = new Socket("127.0.0.1", mImapPort);
                        daemon(new Runnable() {
                            public void run() {
                                relayFromServer(server, client);
                            }
                        });
                        daemon(new Runnable() {
                            public void run() {
                                relayFromClient(client, server);
                            }
                        });
                    }
                } catch (IOException closed) {
                    // stop() closed the listener
                }
            }
        });
    }

    public String getHost() {
        return mListener.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return mListener.getLocalPort();
    }

    public void stop() throws IOException {
        mListener.close();
        mGreenMail.stop();
    }

    /** Creates the account with the mailboxes INBOX, Greetings and Trash. */
    public void addAccount(String user, String password) throws Exception {
        GreenMailUser account = mGreenMail.setUser(user.replace('/', '.') + "@voicemail.invalid", user, password);
        mGreenMail.getManagers().getImapHostManager().createMailbox(account, "Greetings");
        mGreenMail.getManagers().getImapHostManager().createMailbox(account, "Trash");
    }

    /**
     * Puts a voicemail into the account's INBOX as the carrier's server does: headers Message-ID,
     * Date, X-MCPFrom and X-MCPCallbackNumber (caller number), X-MCPDuration (seconds), Importance
     * and Sensitivity ("normal"), and a multipart body with the audio as a base64 audio/amr part with
     * Content-Duration, plus a text/plain transcription when one is given. Returns the Message-ID.
     */
    public String deposit(String user, String caller, File audio, int seconds, String transcription) throws Exception {
        String messageId = "<" + UUID.randomUUID() + "@voicemail.invalid>";
        String boundary = "vm-" + UUID.randomUUID();
        StringBuilder text = new StringBuilder()
                .append("Message-ID: ").append(messageId).append("\r\n")
                .append("Date: ").append(new MailDateFormat().format(new Date())).append("\r\n")
                .append("X-MCPFrom: ").append(caller).append("\r\n")
                .append("X-MCPCallbackNumber: ").append(caller).append("\r\n")
                .append("X-MCPDuration: ").append(seconds).append("\r\n")
                .append("Importance: normal\r\nSensitivity: normal\r\nMIME-Version: 1.0\r\n")
                .append("Content-Type: multipart/mixed; boundary=").append(boundary).append("\r\n\r\n")
                .append("--").append(boundary).append("\r\n")
                .append("Content-Type: audio/amr; name=").append(audio.getName()).append("\r\n")
                .append("Content-Transfer-Encoding: base64\r\n")
                .append("Content-Duration: ").append(seconds).append("\r\n\r\n")
                .append(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(audio.toPath()))).append("\r\n");
        if (transcription != null) {
            text.append("--").append(boundary).append("\r\n")
                    .append("Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                    .append(Base64.getMimeEncoder().encodeToString(transcription.getBytes("UTF-8"))).append("\r\n");
        }
        text.append("--").append(boundary).append("--\r\n");
        mGreenMail.getUserManager().getUser(user).deliver(new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(text.toString().getBytes("UTF-8"))));
        return messageId;
    }

    /** What the mailbox holds now, flagged deleted or not: each message with its UID and flags. */
    public List<StoredMessage> messages(String user, String mailbox) {
        return mGreenMail.getManagers().getImapHostManager()
                .getFolder(mGreenMail.getUserManager().getUser(user), mailbox).getMessages();
    }

    /** Whether the account has sent XCLOSE_NUT. */
    public boolean nutClosed(String user) {
        return mNutClosed.contains(user);
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private static void relayFromServer(Socket server, Socket client) {
        try {
            InputStream in = server.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                synchronized (out) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException closed) {
            // either side hung up
        }
        close(server, client);
    }

    /** Passes the client's lines on, literals unread, but answers XCLOSE_NUT itself. */
    private void relayFromClient(Socket client, Socket server) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream toServer = new BufferedOutputStream(server.getOutputStream());
            OutputStream toClient = client.getOutputStream();
            String user = null;
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                line.write(b);
                if (b != '\n') {
                    continue;
                }
                String text = line.toString("UTF-8").trim();
                String[] words = text.split(" ");
                if (words.length == 2 && words[1].equalsIgnoreCase("XCLOSE_NUT")) {
                    if (user != null) {
                        mNutClosed.add(user);
                    }
                    synchronized (toClient) {
                        toClient.write((words[0] + (user == null ? " NO not logged in" : " OK XCLOSE_NUT completed")
                                + "\r\n").getBytes("UTF-8"));
                    }
                } else {
                    if (words.length > 2 && words[1].equalsIgnoreCase("LOGIN")) {
                        user = words[2].startsWith("\"")
                                ? words[2].substring(1, words[2].length() - 1).replace("\\\"", "\"").replace("\\\\", "\\")
                                : words[2];
                    }
                    line.writeTo(toServer);
                    Matcher literal = LITERAL.matcher(text);
                    for (long n = literal.find() ? Long.parseLong(literal.group(1)) : 0; n > 0; n--) {
                        toServer.write(in.read());
                    }
                    toServer.flush();
                }
                line.reset();
            }
        } catch (IOException closed) {
            // either side hung up
        }
        close(client, server);
    }

    private static void close(Socket a, Socket b) {
        try {
            a.close();
            b.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /**
     * Runs until killed. System properties: vvm.host (default 127.0.0.1), vvm.port (default 0, a
     * free port), vvm.user (default 15550100456/omtp/0/amr), vvm.password (default secret).
     */
    public static void main(String[] args) throws Exception {
        String user = System.getProperty("vvm.user", "15550100456/omtp/0/amr");
        String password = System.getProperty("vvm.password", "secret");
        VoicemailServer server = new VoicemailServer(System.getProperty("vvm.host", "127.0.0.1"),
                Integer.getInteger("vvm.port", 0));
        server.addAccount(user, password);
        System.out.println("Voicemail server on host " + server.getHost() + " port " + server.getPort()
                + ", user " + user + ", password " + password);
        Thread.currentThread().join();
    }
}

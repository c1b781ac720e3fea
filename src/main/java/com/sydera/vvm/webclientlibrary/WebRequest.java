/*
 * Sends HTTP GET and JSON POST requests to a base built from protocol, server and port, and
 * flattens each reply into a Bundle of strings. get repeats whole attempts while an optional
 * IWebFailHandler asks for a retry. It turns XML replies into lower-cased dotted keys with
 * per-parent indexes through parseNext, indexPath and parseAttributes, or keeps any other reply
 * under "body". "return[1]" holds the negated status for a non-200 reply or a 200 POST, "0" for a
 * non-XML GET, and "-1" after an exception that ends the request. getAsync runs get on AsyncTask's
 * pool and hands the bundle to a WebDelegate.
 */
package com.sydera.vvm.webclientlibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sydera.vvm.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WebRequest {

    public final String TAG = "WebRequest";
    /**
     * Timeouts in milliseconds, applied to each connection that get and post open. READ_TIMEOUT /
     * 2 is also the pause before retrying a ConnectException, 3500 ms by default.
     */
    public int CONNECT_TIMEOUT = 9000;
    public int READ_TIMEOUT = 7000;
    /**
     * Delegate used by getAsync(path); getAsync(path, d) replaces it.
     */
    public WebDelegate mExchange = null;
    private IWebFailHandler mFailHander = null;
    public String mProtocol = null;
    public String mServer = null;
    /**
     * Null means basePath() adds no port; set by the three-argument constructor or
     * setHttpProtocol.
     */
    public Integer mPort = null;

    /**
     * Passing null managers makes the context use the platform's default key and trust managers.
     * Its socket factory then becomes the default for every HttpsURLConnection opened afterwards
     * in the process, not just for this instance. A failure is only printed, leaving the previous
     * factory in place.
     */
    public static void trustAllSecureConnections() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing changes only when the current and new ports are both 8021.
     */
    public void setHttpProtocol(String protocol, int port) {
        // Any other call, including a switch to the plain port, overwrites protocol and port and
        // reinstalls the default SSL socket factory. In the unchanged case the protocol argument
        // is ignored as well.
        if (mPort == null || mPort != Constants.ADK.sPORT || port != Constants.ADK.sPORT) {
            mProtocol = protocol;
            mPort = port;
            trustAllSecureConnections();
        }
    }

    /**
     * Leaves mPort null, so basePath() has no port and the first setHttpProtocol call always
     * applies.
     */
    public WebRequest(String protocol, String server) {
        super();
        mProtocol = protocol;
        mServer = server;
    }

    public WebRequest(String protocol, String server, int port) {
        super();
        mProtocol = protocol;
        mServer = server;
        mPort = port;
        // Only the secure port installs the default SSL socket factory here; 8020 leaves it
        // untouched.
        if (mPort == Constants.ADK.sPORT) {
            trustAllSecureConnections();
        }
    }

    public String basePath() {
        StringBuilder sb = new StringBuilder();

        if (mProtocol != null && mServer != null) {
            sb.append(mProtocol).append("://").append(mServer);
        }
        if (mPort != null) {
            sb.append(":").append(mPort);
        }

        return sb.toString();
    }

    public void setFailHander(IWebFailHandler handler) {
        mFailHander = handler;
    }

    public void setDelegate(WebDelegate delegate) {
        mExchange = delegate;
    }

    /** Accepts full path.  Default is to append base path to requested path.  * */
    public Bundle get(String path, boolean fullPath) {
        // The bundle is cleared at the start of each attempt, so the result holds only the last
        // attempt's keys. Without a fail handler nothing is retried.
        Bundle bundle = new Bundle();
        boolean restart = true;
        HashMap<String, Integer> indexTally = new HashMap<String, Integer>();
        String request = basePath() + path;
        String fullURL = fullPath ? path : request;
        // the first tag is skipped once per attempt
        boolean bFirst = true;

        // An attempt repeats only when the fail handler returns true, after a non-200 status, a
        // ConnectException or another IOException. With WebFailHandler starting from a zero count,
        // a host refusing connections gets three attempts and two 3500 ms pauses, then "-1".
        while (restart) {
            restart = false;
            bundle.clear();
            // Index counts restart per attempt, so a retried reply numbers its elements from 1
            // again.
            indexTally.clear();
            bFirst = true;
            HttpURLConnection urlConnection = null;

            try {
                if (fullPath) {
                    fullURL = path;
                } else {
                    fullURL = basePath() + path;
                }
                Log.i(TAG, "Request: " + fullURL.split("\\?", 2)[0]);

                URL url = new URL(fullURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(READ_TIMEOUT /* milliseconds */);
                urlConnection.setConnectTimeout(CONNECT_TIMEOUT /* milliseconds */);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                int response = urlConnection.getResponseCode();
                String contentType = urlConnection.getContentType();

                Log.v(TAG, "Response Code: " + response);
                // Other replies skip the body. With no handler or a false answer the result is the
                // negated status, e.g. 404 gives "-404"; WebFailHandler answers false for every
                // status but -1. The continue still runs the finally block, so the connection is
                // disconnected.
                if (response != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Bad response from server: " + response);
                    // TODO - do we just want to hide badness?
                    if (mFailHander != null) {
                        restart = mFailHander.webStatus(response);
                    }
                    if (!restart) {
                        bundle.putString("return[1]", "" + -response);
                    }
                    continue;
                }

                InputStream stream = urlConnection.getInputStream();
                // Only a Content-Type containing "xml" is parsed; a missing type or any other type
                // is stored raw.
                if (contentType != null && contentType.contains("xml")) {
                    String prefix = "";
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    // Namespace awareness makes getName and getAttributeName return local names,
                    // so prefixes never appear in keys.
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();

                    // A null encoding leaves detection to the parser.
                    parser.setInput(stream, null);
                    for (int eventType = parser.getEventType();
                         eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                // The parser is advanced past the root's start tag, so parseNext
                                // starts inside the root: the root's name never appears in a key
                                // and its attributes are not read. For <r><a>1</a><a>2</a></r> the
                                // keys are "a[1]"="1" and "a[2]"="2". Later top-level start tags
                                // reach parseNext directly.
                                if (bFirst) {
                                    bFirst = false;
                                    // skip the first tag

                                    eventType = parser.next();
                                }
                                // parseNext stops on the element's END_TAG; this loop's next()
                                // then moves past it.
                                parseNext(parser, bundle, prefix, indexTally);
                                break;
                            // END_TAG handled in parseNext
                            case XmlPullParser.TEXT:
                                break;
                        }
                    }
                } else {
                    // Set first so a full read reports "0"; a read failure below overwrites it
                    // with "-1".
                    bundle.putString("return[1]", "" + 0);
                    byte[] buf = new byte[2048];
                    ByteArrayOutputStream builder = new ByteArrayOutputStream();
                    try {
                        int nread = 0;
                        // read returns -1 at end of stream. The whole reply is buffered before it
                        // is decoded as UTF-8, so a multi-byte character split across two reads
                        // still decodes intact.
                        while ((nread = stream.read(buf)) > 0) {
                            builder.write(buf, 0, nread);
                        }
                        bundle.putString("body", builder.toString("UTF-8"));
                    } catch (IOException e) {
                        Log.e(TAG, "IOException on ", e);
                        bundle.putString("return[1]", "" + -1);
                        bundle.putString("exception[1]", "IOException");
                    }
                }
                // Reached after a 200 reply unless parsing threw; WebFailHandler then clears its
                // retry count.
                if (mFailHander != null) {
                    mFailHander.webStatus(response);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException on " + fullURL, e);
                bundle.putString("return[1]", "" + -1);
            } catch (ConnectException e) {
                Log.e(TAG, "ConnectException on " + fullURL, e);
                if (mFailHander != null) {
                    // TODO - report network down to fail handler, for now, just retry after a bit, unless retry is hit.
                    restart = mFailHander.webStatus(-1);
                }
                if (!restart) {
                    bundle.putString("return[1]", "" + -1);
                } else {
                    // pause 
                    try {
                        // Only this failure pauses before a retry. If the sleep is interrupted,
                        // the exception is printed and the retry still happens.
                        Thread.sleep(READ_TIMEOUT / 2);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (SSLException e) {
                // SSL failures are never retried and are tagged "ConnectException" in
                // exception[1].
                Log.e(TAG, "Connection refused on " + fullURL, e);
                bundle.putString("return[1]", "" + -1);
                bundle.putString("exception[1]", "ConnectException");
            } catch (IOException e) {
                Log.e(TAG, "IOException on " + fullURL, e);
                // Other I/O failures, including ones raised while reading XML, are retried at once
                // with no pause.
                if (mFailHander != null) {
                    restart = mFailHander.webStatus(-1);
                }
                if (!restart) {
                    bundle.putString("return[1]", "" + -1);
                }
            } catch (XmlPullParserException e) {
                // Malformed XML is not retried and the handler is not told. Keys parsed before the
                // error stay in the bundle.
                Log.e(TAG, "XmlPullParserException on " + fullURL, e);
                bundle.putString("return[1]", "" + -1);
                bundle.putString("exception[1]", "XmlPullParserException");
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return bundle;
    }

    /** json input */
    public Bundle post(String fullURL, String listOfJsonPairs) {
        // Makes a single attempt with no fail handler. getInputStream is called before the status
        // check and throws for statuses of 400 and up, so those end in the IOException branch as
        // "-1". The non-200 branch sees only other codes.
        Bundle bundle = new Bundle();
        HashMap<String, Integer> indexTally = new HashMap<String, Integer>();

        Log.v(TAG, "Request: " + fullURL);
        try {
            URL url = new URL(fullURL);
            HttpURLConnection urlConnection;

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(READ_TIMEOUT /* milliseconds */);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setRequestProperty("charset", "utf-8");
            // Encoded once so Content-Length matches the bytes written, e.g. {"a":"é"} is 9
            // characters but 10 bytes.
            byte[] body = listOfJsonPairs.getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(body.length));
            urlConnection.setUseCaches(false);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            DataOutputStream wr;
            // A failure writing the body is only printed; the request still connects, and the
            // status read next decides the result.
            try {
                wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(body);
            } catch (IOException e) {
                e.printStackTrace();
            }

            urlConnection.connect();
            int response = urlConnection.getResponseCode();
            InputStream stream = urlConnection.getInputStream();
            byte[] buffer = null;
            // A length of -1 (unknown) or 0 leaves buffer null, so desc[1] stays "no incoming
            // stream".
            int length = urlConnection.getContentLength();

            if (length > 0) {
                buffer = new byte[length];
            }

            Log.v(TAG, "Response Code: " + response);
            if (response != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Bad response from server: " + response);
                bundle.putString("return[1]", "" + -response);
            } else {
                // A 200 is also stored negated, as "-200".
                bundle.putString("return[1]", "" + -response);
                bundle.putString("desc[1]", "no incoming stream");
                if (buffer != null) {
                    int total = 0;
                    int nread;
                    // Reads until the declared length is filled or read returns -1. For example,
                    // Content-Length 5 with body "hello" stores "hello".
                    while (total < buffer.length && (nread = stream.read(buffer, total, buffer.length - total)) > 0) {
                        total += nread;
                    }
                    if (total > 0) {
                        // Decoded with the platform default charset, whereas get decodes as UTF-8.
                        String str = new String(buffer, 0, total);

                        bundle.putString("desc[1]", str);
                    }
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException on " + fullURL, e);
            bundle.putString("return[1]", "" + -1);
        } catch (ConnectException | SSLException e) {
            Log.e(TAG, "Connection refused on " + fullURL, e);
            bundle.putString("return[1]", "" + -1);
            bundle.putString("exception[1]", "ConnectException");
        } catch (IOException e) {
            // Any other I/O failure, including error statuses thrown by getInputStream, gives "-1"
            // with no log entry.
            bundle.putString("return[1]", "" + -1);
        }
        return bundle;
    }

    /**
     * Counts each path per request and returns it with a 1-based index: the first "a[1].b" gives
     * "a[1].b[1]" and the next gives "a[1].b[2]". Because the path includes the parent's index, b
     * under a[2] starts again at 1. Counting is case-sensitive, while bundle keys are lower-cased
     * later.
     */
    private String indexPath(String tag, HashMap<String, Integer> indexTally) {
        int i = 1;

        if (indexTally.containsKey(tag)) {
            i = indexTally.get(tag).intValue();
            i = i + 1;
        }
        indexTally.put(tag, i);

        return (tag + "[" + i + "]");
    }

    /**
     * Stores each attribute of the current start tag under the element's indexed path plus "." and
     * the attribute name, lower-cased. For example, Id="7" on the first msg gives "msg[1].id"="7".
     */
    private void parseAttributes(XmlPullParser parser, Bundle bundle, String startTag) {
        String attrName;
        String attrValue;
        int attrCount = parser.getAttributeCount();

        for (int i = 0; i < attrCount; i++) {
            attrName = parser.getAttributeName(i);
            attrValue = parser.getAttributeValue(i);
            String key = startTag+ "." + attrName;
            key = key.toLowerCase();
            bundle.putString(key, attrValue);
            Log.v(TAG, "ATTR: " + key + " VAL: " + attrValue);
        }
    }

    /**
     * Consumes one element and leaves the parser on its END_TAG, or on END_DOCUMENT. The first
     * START_TAG names the element and extends startTag with its indexed name. Each further
     * START_TAG is a child handled by a recursive call with that path, and the loop's next() then
     * steps past the child's end tag. Trimmed non-empty text is stored under the element's key,
     * and a later chunk replaces an earlier one: <a>x<b/>y</a> keeps "y".
     */
    private void parseNext(XmlPullParser parser, Bundle bundle, String startTag, HashMap<String, Integer> indexTally)
            throws XmlPullParserException, IOException {
        boolean bFirst = true;
        String text = null;
        int eventType;

        // just hit start tag, or it is the node itself.
        for (eventType = parser.getEventType();
             (eventType != XmlPullParser.END_TAG) && (eventType != XmlPullParser.END_DOCUMENT);
             eventType = parser.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (bFirst) {
                        bFirst = false;

                        // At the top level startTag is "", so there is no leading dot. Under
                        // "a[1]", a tag b becomes "a[1].b[1]".
                        startTag = indexPath((startTag.length() > 0 ? (startTag + ".") : "") + parser.getName(), indexTally);

                        parseAttributes(parser, bundle, startTag);
                    } else {
                        parseNext(parser, bundle, startTag, indexTally); // get the firstTag down to the end at every call.
                    }
                    break;
                case XmlPullParser.TEXT:
                    text = parser.getText();
                    if (text != null) {
                        text = text.trim();
                    }
                    if (!TextUtils.isEmpty(text)) {
                        String key = startTag;
                        key = key.toLowerCase();
                        Log.v(TAG, "START_TAG: " + key + " VAL: " + text);
                        bundle.putString(key, text);
                    }
                    break;
                default:
                    Log.v(TAG, "WHAT event type? " + eventType);
                    break;
            }
        }
    }

    /**
     * Runs get with fullPath false for each path, so basePath() is always prepended. The delegate
     * sees every bundle on the worker thread, but postProcess receives only the last one, on the
     * main thread.
     */
    private class innerTask extends AsyncTask<String, Integer, Long> {

        Bundle b = null;

        WebDelegate mMyExchange = null;

        innerTask(WebDelegate d) {
            super();
            mMyExchange = d;
        }

        @Override
        protected Long doInBackground(String... strings) {
            for (String d : strings) {
                b = WebRequest.this.get(d, false);
                if (mMyExchange != null) {
                    mMyExchange.workThreadProcess(b);
                }
            }
            return (long) 0;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (mMyExchange != null) {
                mMyExchange.postProcess(b);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /** Accepts full path. */
    public void getAsync(String path) {
        // The path reaches get with fullPath false, so it is appended to basePath().
        // THREAD_POOL_EXECUTOR lets several requests run at once, and they share this object's
        // fail handler and its state.
        innerTask local = new innerTask(mExchange);
        local.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    public void getAsync(String path, WebDelegate d) {
        // Stored so later getAsync(path) calls reuse this delegate.
        mExchange = d;
        innerTask local = new innerTask(d);
        local.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }
}

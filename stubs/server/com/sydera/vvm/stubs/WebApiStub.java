// Stand-in for the carrier's web API (https, port 8021, /adk/services/mcpwebapi/...): keeps
// applications and auto-forward notifications in memory and answers list, add and modify. Its
// certificate is self-signed, made for its host by the JDK's keytool when it starts.
package com.sydera.vvm.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Run with -Dwebapi.host (default 127.0.0.1), -Dwebapi.port (default 8021) and -Dwebapi.appId
 * (id of the seeded "Message Me" application, default 7). A client trusts it through
 * {@link #sslContext()}, or through the keystore whose path it prints (password "webapi").
 */
public class WebApiStub implements HttpHandler {
    private static final String BASE = "/adk/services/mcpwebapi/";

    private static final char[] PASSWORD = "webapi".toCharArray();

    private final HttpsServer server;
    private final SSLContext sslContext;
    /** application id -> name */
    private final Map<String, String> applications = new LinkedHashMap<String, String>();
    /** ntfid -> child elements of its notification (application_id, destination, enabled, ntfid) */
    private final Map<String, Map<String, String>> notifications =
            new LinkedHashMap<String, Map<String, String>>();

    public WebApiStub(String host, int port, String messageMeAppId) throws IOException {
        applications.put(messageMeAppId, "Message Me");
        sslContext = selfSigned(host);
        server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(BASE, this);
    }

    /** Serves the stand-in's certificate and trusts it: a client's default makes it trusted. */
    public SSLContext sslContext() {
        return sslContext;
    }

    private static SSLContext selfSigned(String host) throws IOException {
        File store = File.createTempFile("webapi", ".p12");
        store.delete();
        String name = host.matches("[0-9.]+") ? "ip:" + host : "dns:" + host;
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "webapi", "-keyalg", "RSA", "-validity", "2",
                    "-dname", "CN=" + host, "-ext", "san=" + name, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(store);
            keys.load(in, PASSWORD);
            in.close();
            System.out.println("WebApiStub: keystore " + store);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        int status = 200;
        if (call.equals("applications/list")) {
            xml.append("<applications>");
            for (Map.Entry<String, String> app : applications.entrySet()) {
                xml.append("<application>").append(element("id", app.getKey()))
                        .append(element("name", app.getValue())).append("</application>");
            }
            xml.append("</applications>");
        } else if (call.equals("notifications/list")) {
            xml.append("<notifications>");
            for (Map<String, String> notification : notifications.values()) {
                xml.append("<notification>");
                for (Map.Entry<String, String> child : notification.entrySet()) {
                    xml.append(element(child.getKey(), child.getValue()));
                }
                xml.append("</notification>");
            }
            xml.append("</notifications>");
        } else if (call.equals("notifications/add")) {
            String appId = "";
            for (Map.Entry<String, String> app : applications.entrySet()) {
                if (app.getValue().equalsIgnoreCase(params.get("application_name"))) {
                    appId = app.getKey();
                }
            }
            Map<String, String> notification = new LinkedHashMap<String, String>();
            notification.put("application_id", appId);
            notification.put("destination", params.get("destination"));
            notification.put("enabled", params.get("enabled"));
            notification.put("ntfid", params.get("ntfid"));
            notifications.put(params.get("ntfid"), notification);
            xml.append(element("return", "true"));
        } else if (call.equals("notifications/modify") && notifications.containsKey(params.get("ntfid"))) {
            Map<String, String> notification = notifications.get(params.get("ntfid"));
            notification.put("destination", params.get("destination"));
            notification.put("enabled", params.get("enabled"));
            xml.append(element("return", "true"));
        } else {
            status = 404;
            xml.append(element("return", "false"));
        }
        System.out.println("WebApiStub: " + exchange.getRequestMethod() + " " + call + " -> " + status);
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String element(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        new WebApiStub(System.getProperty("webapi.host", "127.0.0.1"),
                Integer.getInteger("webapi.port", 8021),
                System.getProperty("webapi.appId", "7")).start();
    }
}

// Replacement for the vendor servers the app calls: a local HTTP proxy (with CONNECT and TLS for https) that answers from the data files it is given and records each request.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The app's URLs stay as they are: {@link #useAsProxy()} sets the JVM's proxy and trust store
 * properties so that its http and https requests reach this server on 127.0.0.1. A request for
 * {@code scheme://host/path?query} is answered with the file {@code <data>/host/path} (404 when
 * there is none), read anew for every request.
 */
public final class ReplacementServer {
    private static final String STORE_PASSWORD = "replacement";
    /** Host names the server's certificate is valid for. */
    private static final String NAMES = "dns:vendor.example,dns:*.vendor.example,dns:*.qd.vendor.example,"
            + "dns:*.hz.vendor.example,dns:*.feedback.example,dns:localhost,ip:127.0.0.1";

    /** One request as received: method, absolute URL, headers (names in lower case) and body. */
    public static final class Received {
        public final String method;
        public final String url;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String url, Map<String, String> headers, String body) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File dataDir;
    private final File keyStore;
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    private ReplacementServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        this.keyStore = keyStore();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore);
        try {
            store.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "replacement-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on a free port of 127.0.0.1 that answers from the files under dataDir. */
    public static ReplacementServer start(File dataDir) throws Exception {
        return new ReplacementServer(dataDir);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Points the JVM's http and https traffic at this server and trusts its certificate. */
    public ReplacementServer useAsProxy() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    /** The latest request whose URL contains the given text, or null. */
    public Received last(String urlPart) {
        List<Received> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).url.contains(urlPart)) {
                return all.get(i);
            }
        }
        return null;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "replacement-server-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if ("CONNECT".equals(requestLine[0])) {
                // https through the proxy: open the tunnel, then speak TLS as the named host
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory()
                        .createSocket(socket, "127.0.0.1", socket.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                InputStream tlsIn = tls.getInputStream();
                String[] inner = readLine(tlsIn).split(" ");
                Map<String, String> innerHeaders = readHeaders(tlsIn);
                // Only one request is served per CONNECT tunnel before the TLS socket is closed; a
                // client that reuses the tunnel for a second request gets no answer. The URL is
                // rebuilt from the Host header, so a request without one records a URL with host
                // "null".
                answer(tls, inner[0], "https://" + innerHeaders.get("host") + inner[1], innerHeaders, tlsIn);
                tls.close();
            } else {
                String target = requestLine[1];
                if (target.startsWith("/")) {
                    target = "http://" + headers.get("host") + target;
                }
                answer(socket, requestLine[0], target, headers, in);
            }
        } catch (Exception e) {
            // a client that went away or a malformed request: nothing to answer
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(Socket socket, String method, String url, Map<String, String> headers, InputStream in)
            throws IOException {
        byte[] body = new byte[0];
        String length = headers.get("content-length");
        if (length != null) {
            // Only a Content-Length body is read. A chunked request body is neither read nor
            // recorded, so its Received.body is empty.
            body = readFully(in, Integer.parseInt(length.trim()));
        }
        Received request = new Received(method, url, headers, new String(body, StandardCharsets.UTF_8));
        received.add(request);
        System.out.println("[replacement server] " + request);

        URI uri = URI.create(url);
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        File file = new File(new File(dataDir, uri.getHost()), path);
        OutputStream out = socket.getOutputStream();
        if (file.isFile()) {
            byte[] content = Files.readAllBytes(file.toPath());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            writeHead(out, "200 OK", type == null ? "application/json; charset=utf-8" : type, content.length);
            out.write(content);
        } else {
            byte[] content = ("no data file for " + url).getBytes(StandardCharsets.UTF_8);
            writeHead(out, "404 Not Found", "text/plain; charset=utf-8", content.length);
            out.write(content);
        }
        out.flush();
    }

    private static void writeHead(OutputStream out, String status, String type, int length) throws IOException {
        // Each response closes the connection, which HTTP/1.1 keep-alive does not do by default.
        // Clients therefore open a new connection for every request.
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        return data;
    }

    /** The server's key and certificate, made once with the JDK's keytool and kept in the temp folder. */
    private static synchronized File keyStore() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "replacement-server-v1.p12");
        if (store.isFile()) {
            return store;
        }
        File fresh = File.createTempFile("replacement-server", ".p12");
        fresh.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=vendor.example", "-ext", "SAN=" + NAMES,
                "-storetype", "PKCS12", "-keystore", fresh.getAbsolutePath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            output.write(c);
        }
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        try {
            // If another process stored a key store under the same name after the check above, the
            // move fails. This key store is then deleted, so every server shares the stored
            // certificate that the JVM trusts through useAsProxy.
            Files.move(fresh.toPath(), store.toPath());
        } catch (java.nio.file.FileAlreadyExistsException madeMeanwhile) {
            fresh.delete();
        }
        return store;
    }

    /** Runs the server alone: {@code ReplacementServer <data folder>}; prints the port it listens on. */
    public static void main(String[] args) throws Exception {
        ReplacementServer server = start(new File(args.length > 0 ? args[0] : "."));
        System.out.println("replacement server on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}

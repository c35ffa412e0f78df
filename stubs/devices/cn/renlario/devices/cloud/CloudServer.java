/* Stand-in for the firmware cloud (api.firmware-host.example, api.ota-host.example): an HTTPS server
 * on 127.0.0.1:443 serving /cardv/static/default/ota/<model>/config.json and the firmware file under
 * the same folder. stubs/hosts points the names here and stubs/cloud.p12 (its certificate, also the
 * tests' trust store) is given by surefire's argLine. */
package cn.renlario.devices.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
    private static final String ROOT = "/cardv/static/default/ota/";
    private final HttpsServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    public int requests;

    private CloudServer(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/cloud.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body;
                synchronized (files) {
                    requests++;
                    body = files.get(exchange.getRequestURI().getPath());
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the cloud on the port the URLs name (443; -Dcloud.port overrides). */
    public static CloudServer start() throws Exception {
        return new CloudServer(Integer.getInteger("cloud.port", 443));
    }

    /** Publishes a firmware of a model; md5 null means the file's real MD5. */
    public void publish(String model, String buildTime, String firmwareName, byte[] firmware, String md5) throws Exception {
        if (md5 == null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(firmware)) {
                hex.append(String.format("%02x", b));
            }
            md5 = hex.toString();
        }
        String config = "{\"model\":\"" + model + "\",\"build_time\":\"" + buildTime + "\",\"version\":\"V" + buildTime.substring(0, 10)
                + "\",\"firmware_name\":\"" + firmwareName + "\",\"firmware_md5\":\"" + md5 + "\",\"upgrade_log\":\"Fixes and improvements\"}";
        synchronized (files) {
            files.put(ROOT + model + "/config.json", config.getBytes(StandardCharsets.UTF_8));
            files.put(ROOT + model + "/" + firmwareName, firmware);
        }
    }

    public void stop() {
        server.stop(0);
    }
}

/*
 * Stand-in for the QLM license server (qlm.server.url), which can't be had here.
 *
 * Answers GET /ValidateLicenseHttp (the only call LicenseActivation makes) as the server does for
 * a key it doesn't know: an XML answer with status 0 (unknown key) and an error message. It holds
 * no license and can't sign with the product's private key, so its answers are unsigned and the
 * program's signature check refuses them: no key is ever activated through it.
 *
 * Used by the README's start command (main: port from qlm.server.url in conf/tools.conf, or the
 * file given as first argument) and in-process by tests (new QLMStandIn().start("127.0.0.1", 0)).
 */
package stubs.qlm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class QLMStandIn {

    private HttpServer server;

    /** Binds host:port (port 0 picks a free port) and returns the address actually bound. */
    public synchronized InetSocketAddress start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/ValidateLicenseHttp", this::validateLicense);
        server.start();
        return server.getAddress();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void validateLicense(HttpExchange exchange) throws IOException {
        Map<String, String> args = query(exchange.getRequestURI());
        String key = args.getOrDefault("is_avkey", "");
        String answer = "<?xml version='1.0' encoding='UTF-8'?><QuickLicenseManager>"
                + "<error>The activation key " + escape(key) + " was not found for product "
                + escape(args.getOrDefault("is_productid", "")) + ".</error>"
                + "<status>0</status><activationKey>" + escape(key) + "</activationKey>"
                + "</QuickLicenseManager>";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> args = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return args;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File file = new File(args.length > 0 ? args[0] : "conf/tools.conf");
        URI url = URI.create(ConfigFactory.parseFile(file, ConfigParseOptions.defaults().setAllowMissing(false))
                .resolve().getString("qlm.server.url"));
        QLMStandIn standIn = new QLMStandIn();
        InetSocketAddress address = standIn.start(url.getHost(), url.getPort());
        System.out.println("QLM license server stand-in (refuses every key) listening on "
                + address.getAddress().getHostAddress() + ":" + address.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        Thread.currentThread().join();
    }
}

/*
 * Stand-in for the MongoDB server, for machines where MongoDB can't be installed.
 *
 * Built on de.bwaldvogel mongo-java-server's in-memory backend (MemoryBackend), which speaks the
 * MongoDB wire protocol but has no authentication. This class adds the SCRAM login the program's
 * client makes (MongoConnectionFactory: user CaptureAdmin, database admin): hello/isMaster
 * answer saslSupportedMechs, and saslStart/saslContinue run SCRAM-SHA-256 and SCRAM-SHA-1 with a
 * fresh nonce, salt and iteration count per conversation. A wrong password fails with code 18
 * (AuthenticationFailed). Data lives in memory only and is lost when the process ends.
 *
 * Used by the README's start command (main: port from tools.data.mongodb.port in
 * conf/tools.conf, or the file given as first argument) and in-process by tests
 * (new MongoStandIn(user, password).start("127.0.0.1", 0)).
 */
package stubs.mongodb;

import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoStandIn {

    /** Users are defined in this database, as the program's credential expects. */
    private static final String AUTH_DB = "admin";
    private static final String SHA_1 = "SCRAM-SHA-1";
    private static final String SHA_256 = "SCRAM-SHA-256";

    private final Map<String, String> passwords;
    private final Map<Channel, Scram> conversations = new ConcurrentHashMap<>();
    private final AtomicInteger conversationIds = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private MongoServer server;

    /** One SCRAM conversation in progress on a connection. */
    private record Scram(int id, String digest, String hmac, byte[] saltedPassword, String gs2Header,
                         String nonce, String authMessageStart) {
    }

    public MongoStandIn(Map<String, String> passwords) {
        this.passwords = Map.copyOf(passwords);
    }

    public MongoStandIn(String user, String password) {
        this(Map.of(user, password));
    }

    /** Binds host:port (port 0 picks a free port) and returns the address actually bound. */
    public synchronized InetSocketAddress start(String host, int port) {
        server = new MongoServer(new AuthenticatingBackend());
        server.bind(host, port);
        return server.getLocalAddress();
    }

    public synchronized void stop() {
        if (server != null) {
            server.shutdownNow();
            server = null;
        }
        conversations.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        File file = new File(args.length > 0 ? args[0] : "conf/tools.conf");
        int port = ConfigFactory.parseFile(file, ConfigParseOptions.defaults().setAllowMissing(false))
                .resolve().getInt("tools.data.mongodb.port");
        MongoStandIn standIn = new MongoStandIn("CaptureAdmin", "<DB_ADMIN_PASSWORD>");
        InetSocketAddress address = standIn.start("127.0.0.1", port);
        System.out.println("MongoDB stand-in (in memory) listening on "
                + address.getAddress().getHostAddress() + ":" + address.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        Thread.currentThread().join();
    }

    /** The in-memory backend with the authentication commands added in front of it. */
    private class AuthenticatingBackend extends MemoryBackend {

        @Override
        public Document handleCommand(Channel channel, String database, String command, Document query) {
            if (command.equals("hello") || command.equalsIgnoreCase("isMaster")) {
                Document reply = super.handleCommand(channel, database, "isMaster", query);
                if (command.equals("hello")) {
                    reply.put("isWritablePrimary", Boolean.TRUE);
                }
                // the client names its user as "admin.CaptureAdmin"
                String mechsFor = String.valueOf(query.get("saslSupportedMechs"));
                String prefix = AUTH_DB + ".";
                if (mechsFor.startsWith(prefix) && passwords.containsKey(mechsFor.substring(prefix.length()))) {
                    reply.put("saslSupportedMechs", List.of(SHA_1, SHA_256));
                }
                return reply;
            } else if (command.equals("saslStart")) {
                return saslStart(channel, database, query);
            } else if (command.equals("saslContinue")) {
                return saslContinue(channel, query);
            }
            // Every other command runs whether or not the connection has logged in, unlike a
            // MongoDB server with access control enabled, which refuses such commands with code 13
            // (Unauthorized) until authentication succeeds.
            return super.handleCommand(channel, database, command, query);
        }

        @Override
        public void handleClose(Channel channel) {
            conversations.remove(channel);
            super.handleClose(channel);
        }
    }

    private Document saslStart(Channel channel, String database, Document query) {
        conversations.remove(channel);
        String mechanism = String.valueOf(query.get("mechanism"));
        boolean sha256 = mechanism.equals(SHA_256);
        if (!sha256 && !mechanism.equals(SHA_1)) {
            throw new MongoServerError(2, "BadValue", "Unsupported mechanism " + mechanism);
        }
        // client-first-message: gs2-header "n,," then the bare part "n=user,r=client-nonce"
        String clientFirst = payload(query);
        int bareStart = clientFirst.indexOf(',', clientFirst.indexOf(',') + 1) + 1;
        String gs2Header = clientFirst.substring(0, bareStart);
        String clientFirstBare = clientFirst.substring(bareStart);
        Map<String, String> attributes = attributes(clientFirstBare);
        String user = attributes.getOrDefault("n", "").replace("=2C", ",").replace("=3D", "=");
        String password = passwords.get(user);
        // Unlike MongoDB, where a user can be defined in any database and is checked against the
        // database the client names, this stub accepts a login only on admin; a saslStart on any
        // other database fails with code 18.
        if (!gs2Header.startsWith("n,") || password == null || !AUTH_DB.equals(database)
                || attributes.get("r") == null) {
            throw authenticationFailed();
        }
        // MongoDB's rules: SCRAM-SHA-1 hashes the MD5 hex digest of "user:mongo:password",
        // SCRAM-SHA-256 the SASLprep'd password (NFKC is enough for the passwords used here).
        String secret = sha256 ? Normalizer.normalize(password, Normalizer.Form.NFKC)
                : HexFormat.of().formatHex(digest("MD5", (user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
        String hmac = sha256 ? "HmacSHA256" : "HmacSHA1";
        byte[] salt = randomBytes(sha256 ? 28 : 16);
        int iterations = sha256 ? 15000 : 10000;
        String nonce = attributes.get("r") + Base64.getEncoder().encodeToString(randomBytes(24));
        String serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + iterations;
        Scram scram = new Scram(conversationIds.incrementAndGet(), sha256 ? "SHA-256" : "SHA-1", hmac,
                hi(hmac, secret, salt, iterations, sha256 ? 256 : 160), gs2Header, nonce,
                clientFirstBare + "," + serverFirst);
        conversations.put(channel, scram);
        return reply(scram.id(), false, serverFirst);
    }

    private Document saslContinue(Channel channel, Document query) {
        Scram scram = conversations.remove(channel);
        if (scram == null || !Integer.valueOf(scram.id()).equals(query.get("conversationId"))) {
            throw authenticationFailed();
        }
        // client-final-message: "c=base64(gs2-header),r=nonce,p=base64(ClientProof)"
        String clientFinal = payload(query);
        int proofStart = clientFinal.lastIndexOf(",p=");
        Map<String, String> attributes = attributes(clientFinal);
        String gs2Header = new String(Base64.getDecoder().decode(attributes.getOrDefault("c", "")), StandardCharsets.UTF_8);
        if (proofStart < 0 || !scram.gs2Header().equals(gs2Header) || !scram.nonce().equals(attributes.get("r"))) {
            throw authenticationFailed();
        }
        byte[] authMessage = (scram.authMessageStart() + "," + clientFinal.substring(0, proofStart))
                .getBytes(StandardCharsets.UTF_8);
        byte[] clientKey = hmac(scram.hmac(), scram.saltedPassword(), "Client Key".getBytes(StandardCharsets.UTF_8));
        byte[] storedKey = digest(scram.digest(), clientKey);
        byte[] clientSignature = hmac(scram.hmac(), storedKey, authMessage);
        byte[] proof = Base64.getDecoder().decode(attributes.get("p"));
        if (proof.length != clientSignature.length) {
            throw authenticationFailed();
        }
        for (int i = 0; i < proof.length; i++) {
            proof[i] ^= clientSignature[i];
        }
        if (!MessageDigest.isEqual(digest(scram.digest(), proof), storedKey)) {
            throw authenticationFailed();
        }
        byte[] serverKey = hmac(scram.hmac(), scram.saltedPassword(), "Server Key".getBytes(StandardCharsets.UTF_8));
        String serverFinal = "v=" + Base64.getEncoder().encodeToString(hmac(scram.hmac(), serverKey, authMessage));
        return reply(scram.id(), true, serverFinal);
    }

    private static MongoServerError authenticationFailed() {
        return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
    }

    private static String payload(Document query) {
        Object payload = query.get("payload");
        if (!(payload instanceof BinData)) {
            throw new MongoServerError(2, "BadValue", "Missing SASL payload");
        }
        return new String(((BinData) payload).getData(), StandardCharsets.UTF_8);
    }

    private static Document reply(int conversationId, boolean done, String payload) {
        Document reply = new Document("conversationId", conversationId);
        reply.put("done", done);
        reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
        reply.put("ok", 1.0);
        return reply;
    }

    /** Splits "a=1,b=2" into a map (values may themselves contain '='). */
    private static Map<String, String> attributes(String message) {
        Map<String, String> attributes = new HashMap<>();
        for (String part : message.split(",")) {
            if (part.length() > 1 && part.charAt(1) == '=') {
                attributes.put(part.substring(0, 1), part.substring(2));
            }
        }
        return attributes;
    }

    /** SCRAM's Hi(): PBKDF2 with the mechanism's HMAC, one hash-sized block (passwords as UTF-8). */
    private static byte[] hi(String hmac, String password, byte[] salt, int iterations, int bits) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2With" + hmac)
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, bits)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}

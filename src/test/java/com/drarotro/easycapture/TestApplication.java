package com.drarotro.easycapture;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import play.Application;
import play.Mode;
import play.inject.guice.GuiceApplicationBuilder;
import stubs.mongodb.MongoStandIn;
import stubs.qlm.QLMStandIn;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The program as Play starts it (prod mode, the Guice modules of conf/application.conf) over the
 * MongoDB stand-in and the QLM licence server stand-in, which listen on free ports; capture.home is
 * a copy of conf/ pointing at them.
 */
public final class TestApplication implements AutoCloseable {

    /** One stand-in per test JVM: MongoUtil keeps its first MongoConnectionFactory for the process. */
    private static MongoStandIn mongo;
    private static int mongoPort;

    private final QLMStandIn qlm;
    private final Path home;
    private final Application app;

    private TestApplication(String extraToolsConf) throws IOException {
        int port = mongoPort();
        qlm = new QLMStandIn();
        int qlmPort = qlm.start("127.0.0.1", 0).getPort();
        home = Files.createTempDirectory("capture-home");
        File conf = home.resolve("conf").toFile();
        FileUtils.copyDirectory(new File("conf"), conf);
        FileUtils.writeStringToFile(new File(conf, "tools.conf"), "\ntools.data.mongodb.port = " + port + "\n"
                + "qlm.server.url = \"http://127.0.0.1:" + qlmPort + "\"\n" + extraToolsConf + "\n", StandardCharsets.UTF_8, true);
        app = new GuiceApplicationBuilder()
                .in(Mode.PROD)
                .configure("capture.home", home.toString())
                .build();
    }

    private static synchronized int mongoPort() {
        if (mongo == null) {
            mongo = new MongoStandIn("CaptureAdmin", "<DB_ADMIN_PASSWORD>");
            mongoPort = mongo.start("127.0.0.1", 0).getPort();
        }
        return mongoPort;
    }

    /** An FTP server (Apache FtpServer) on a free port of 127.0.0.1: user capture/secret, writing in home. */
    public static FtpServer startFtpServer(Path home) throws Exception {
        Files.createDirectories(home);
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("capture");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        user.setAuthorities(List.of(new WritePermission()));
        serverFactory.getUserManager().save(user);
        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    public static TestApplication start() throws IOException {
        return new TestApplication("");
    }

    /** Same, with these lines added to the copy of conf/tools.conf. */
    public static TestApplication start(String extraToolsConf) throws IOException {
        return new TestApplication(extraToolsConf);
    }

    /**
     * Same, with the OBCluster on free ports: its seed is the port the stand-in node
     * (stubs/obcluster, started from this home's tools.conf) takes; the back end joins from any port.
     */
    public static TestApplication startWithClusterSeed() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        return start("OBCluster.pekko.cluster.seed-nodes = [\"pekko://OBCluster@127.0.0.1:" + port + "\"]\n"
                + "OBCluster.pekko.remote.artery.canonical.port = 0\n"
                + "OBCluster.node.pekko.remote.artery.canonical.port = " + port + "\n"
                + "OBCluster.node.pekko.management.http.port = 0");
    }

    public <T> T instanceOf(Class<T> type) {
        return app.injector().instanceOf(type);
    }

    public Path home() {
        return home;
    }

    @Override
    public void close() throws IOException {
        play.api.Play.stop(app.asScala());
        qlm.stop();
        FileUtils.deleteDirectory(home.toFile());
    }
}
